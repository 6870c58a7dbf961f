package talnovex;

/*
 * 
 * HexDumper
 * 
 * Creates hex-dumps of strings.
 * 
 */
public class HexDumper {

	/**
	 * Constructor
	 */
	public HexDumper() {
	}

	/**
	 * Creates a String with the hex-dump of the given input.
	 * 
	 * @param s
	 *			 String.
	 */
	public String hexDump(String s) {
		StringBuffer hex = new StringBuffer();
		StringBuffer norm = new StringBuffer();
		int i;
		for (i = 0; i < s.length(); i++) {
			int c = (int)s.charAt(i);
			if (c < 0)
				c += 256;
			// Only chars up to 0xFF give two digits, e.g. 'A' (65) gives "41"; larger chars give
			// more and shift the columns.
			String hexStr = Integer.toHexString(c);
			if (hexStr.length() == 1)
				hexStr = "0" + hexStr;
			hex.append(hexStr);
			if (c > 31 && c < 127)
				norm.append(s.charAt(i));
			else
				norm.append(".");
			// Eight chars per row, followed by their printable form.
			if ( (i + 1) % 8 == 0) {
				hex.append("  " + norm + "\n");
				norm = new StringBuffer();
			} else
				hex.append(" ");
		}
		// Pads a partial last row with three spaces per missing char so the text column lines up,
		// e.g. 5 chars get 3 pads.
		if (i % 8 != 0) {
			for (int x = 0; x < (8 - (i % 8)); x++)
				hex.append("   ");
			hex.append(" " + norm + "\n");
		}
		return hex.toString();
	}

}
