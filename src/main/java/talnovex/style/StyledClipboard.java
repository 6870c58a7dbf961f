package talnovex.style;

import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import pritalia.util.log.Log;
import talnovex.DocumentImage;

/**
  Klasse zum Kopieren und Einfuegen von Bereichen inkl. ihrer
  Stylez-Attribute und Tags.
  Foto-Images muessen jedoch separat behandelte werden (siehe unten).

  Hier ist allerdings ein Problem: Bei grossen Strings kann die Ermittlung der Styles 
  und Tags schon recht lange dauern.
  Aehnlich verhaelt es sich beim Einfuegen (d.h. paste...Methoden).
*/

public class StyledClipboard {

  /**
   * attributes and runLengths run in parallel. Entry i of each describes run i, and the run
   * lengths add up to theText.length().
   */
  private Vector attributes;
  /** @supplierCardinality 0..* */
  private Vector runLengths;
  private String theText;

  /**
   * This leaves attributes and runLengths null, and insertRuns and getAttributeAt read them, so
   * copyRange must fill them before a paste.
   */
  public StyledClipboard() {
    theText = "";
  }

  /**
   * One run spans the whole text with an empty attribute set, so pasting it clears any styling at
   * the target.
   */
  public StyledClipboard(String text) {
    theText = text;
    attributes = new Vector();
    runLengths = new Vector();
    attributes.add(new SimpleAttributeSet());
    runLengths.add(new Integer(text.length()));
  }

  /**
    Merkt sich alles innerhalb einer bestimmten Region inkl. Styles 
    und anderen Informationen
  */
  public void copyRange(StyledDocument doc, int startPos, int endPos) {
    try {
      theText = doc.getText(startPos, endPos - startPos);
    }
    catch (BadLocationException e) {
      Log.error("StyleClipboard.get: Exception", e);
    }
    attributes = new Vector();
    runLengths = new Vector();
    if (theText == null || theText.equals("")) { // copy nothing
      theText = "";
      return;
    }
    // copy styles and other stuff
    if (startPos>endPos) {
      int tmp = startPos;
      startPos = endPos;
      endPos = tmp;
    }
    int len = endPos - startPos;
    // Consecutive characters with equal attributes are merged into one run. For example, "ab" bold
    // followed by "c" plain gives runs [bold,2] and [plain,1].
    for (int pos=0; pos<len;) {
      SimpleAttributeSet attsOfPos = new SimpleAttributeSet(doc.getCharacterElement(pos + startPos).getAttributes());
      int offLen = pos;
      int count = 0;
      do {
        count++;
        // This looks one character ahead. At the last character the offLen check ends the run
        // whatever that element holds.
        SimpleAttributeSet attsOfOffLen = new SimpleAttributeSet(doc.getCharacterElement(offLen + startPos + 1).getAttributes());
        if (offLen >= (len-1) || !attsOfOffLen.isEqual(attsOfPos)) {
          break;
        }
        offLen++;
      }
      while(true);
      attributes.add(attsOfPos);
      runLengths.add(new Integer(count));
      pos += count;
    }
  }


  /** Fuegt das "Clipboard" (Text mit Styles und anderen Stylez-Informationen) im Dokument
      ein. */
  public void paste(StyledDocument styledDoc, int startPos) {
    insertRuns(styledDoc, startPos, false);
  }
  
  /** Fuegt lediglich den "Text", haengt aber keine (zuvor im Clipboard abgespeicherten)
     Stylez-Informationen an.  */
  public void pasteTextOnly(StyledDocument styledDoc, int startPos) {
    insertRuns(styledDoc, startPos, true);
  }
  /**
   * The text goes in unstyled first, then each run is applied in order, with pos advancing by its
   * length.
   */
  public void insertRuns(StyledDocument styledDoc, int startPos, boolean onlyText) {
    try {
      styledDoc.insertString(startPos, theText, null);
    }
    catch (BadLocationException e) {
      Log.error("StyleClipboard.putIt()", e);
      return;
    }
    SimpleAttributeSet atts;
    int runLength;
    int pos = startPos;
    int numRuns = attributes.size();

    for (int nbrRun=0; nbrRun < numRuns; nbrRun++)  {
      atts = (SimpleAttributeSet)attributes.elementAt(nbrRun);
      runLength = ((Integer)runLengths.elementAt(nbrRun)).intValue();
      if (!onlyText) {
        // replace=true drops attributes inherited from the insertion point.
        styledDoc.setCharacterAttributes(pos, runLength, atts, true);
      }
      // +++ Spezialbehandlung fuer Images +++
      Object object = atts.getAttribute(StyleConstants.CharacterConstants.IconAttribute);
      // DocumentImage icons are restored even in text-only mode, because an icon character has no
      // visible text of its own.
      if (object != null && object instanceof DocumentImage) {
        if (onlyText) {  // kein "echter Text"
          SimpleAttributeSet st = new SimpleAttributeSet();
          StyleConstants.setIcon(st, (DocumentImage)object);
          styledDoc.setCharacterAttributes(pos, runLength, st, true);
        }
        // Each insert is undone at once, so the length is unchanged and pos stays valid for later
        // runs.
        try { // insert and remove a blank behind every image character
          for(int p=0; p<runLength; p++) {
            styledDoc.insertString(pos+p+1," ",null);
            styledDoc.remove(pos+p+1,1);
          }
        }
        catch(BadLocationException e) {
          Log.error("StyleClipboard.putIt[image]", e);
          return;
        }
      }
      pos += runLength;
    }
  }
  /** Liefert den gemerkten String zurueck.
  */
  public String getText() {
    return theText;
  }
  /** Liefert das Attribute an der gegebenen Position. */
  public SimpleAttributeSet getAttributeAt(int pos) {
    int runEnd = 0;
    int numRuns = attributes.size();
    int length;
    
    SimpleAttributeSet atts = null;
    for(int run=0; run<numRuns; run++) {
      atts = (SimpleAttributeSet)attributes.elementAt(run);
      length = ((Integer)runLengths.elementAt(run)).intValue();
      runEnd += length;
      if (pos < runEnd)
        break;
    }
    return atts;
  }
}
