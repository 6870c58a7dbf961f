#!/usr/bin/env bash
# Stand-in for a printer (not part of the program): installs CUPS with Debian's cups-pdf driver and
# lpr (Java hands its print jobs to lpr), and adds a PDF printer as the default printer, so
# File > Print finds a print service. Printed pages arrive as PDF files in ~/PDF.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
command -v cupsd >/dev/null && command -v lpr >/dev/null && [ -e /usr/lib/cups/backend/cups-pdf ] || {
    apt-get update -q
    apt-get install -y -q cups cups-bsd printer-driver-cups-pdf
}
pgrep -x cupsd >/dev/null || { service cups start 2>/dev/null || cupsd; }
for i in $(seq 20); do lpstat -r >/dev/null 2>&1 && break; sleep 0.5; done
lpadmin -p PDF -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd 2>/dev/null \
    || lpadmin -p PDF -E -v cups-pdf:/ -m everywhere 2>/dev/null \
    || lpadmin -p PDF -E -v cups-pdf:/
lpadmin -d PDF
lpstat -d -p
