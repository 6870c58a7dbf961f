/*
 * Turns each caret movement into a status line showing the line, the visual column, the line
 * count, the line length and the raw document offset. caretUpdate passes the event's dot to
 * updatePosLabel, which finds the caret's line through the document's root element. If a
 * TabStopProvider is set, tabs before the caret are expanded to the provider's stops, so the
 * column matches the on-screen layout. The label can be replaced or left null, and with null
 * nothing is shown.
 */
package pritalia.caret;

import pritalia.util.log.Log;

import javax.swing.JLabel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Display caret position in a text label.
 */ 
public class CaretPositionListener implements CaretListener {

	private StyledDocument document;

	/** label to display position in */
	public JLabel positionLabel = null;
	private TabStopProvider tabStopProvider;

	public CaretPositionListener(StyledDocument doc, JLabel label) {
		this(doc, label, null);
	}
	
	public CaretPositionListener(StyledDocument doc, JLabel label, TabStopProvider tabStopProvider) {
		document = doc;
		positionLabel = label;
		this.tabStopProvider = tabStopProvider;
	}

	public void setPositionLabel(JLabel posLabel) {
		positionLabel = posLabel;
	}

	public void caretUpdate (CaretEvent e) {
		updatePosLabel(e.getDot(), e.getMark());
	}
		
	public void updatePosLabel(int dot, int mark) {
		Element rootElement = document.getDefaultRootElement();

		int lineCount = rootElement.getElementCount();
		int lineIndex = rootElement.getElementIndex (dot);
		Element lineElement  = rootElement.getElement (lineIndex);

		int lineStart = lineElement.getStartOffset ();
		int lineEnd   = lineElement.getEndOffset ();
		// Element end offsets are exclusive and include the line's newline, so the length counts
		// it.
		int lineLength = lineEnd - lineStart;

		int line = lineIndex + 1;  // java numbers lines 0..n
		int column = (dot-lineStart) + 1;// java document starts column 0

		// if we have tabStops: count tabs to calculate the
		// caret position correctly 
		if( tabStopProvider != null ) {
			try{
				// Reads only the text left of the caret, since column-1 equals dot-lineStart.
				String currentLine = document.getText(lineStart, (column-1));
				if( currentLine.indexOf('\t') >= 0 ){
					column = 0;
					int[] tabStops = tabStopProvider.getTabStops();
					int nextStop = 0;
					int chr = 0;
					// Example with stops {8,16} and text "ab\tc": 'a' gives 1, 'b' gives 2, the
					// tab jumps to 8, then at 'c' column>=8 advances nextStop to 16 and column
					// becomes 9, and the final increment shows 10.
					while(chr < currentLine.length()) {
						if( column >= tabStops[nextStop] ) {
							// Past the last stop every remaining character, tabs included, counts
							// as one column.
							if( ++nextStop >= tabStops.length ) {
								// behind the last tab stop: just count chars
								column += currentLine.length() - chr;
								break;
							}
						}

						if( currentLine.charAt(chr)=='\t' ) 
							column = tabStops[nextStop];
						else 
							column++;
						chr ++;
					}
					// Converts the 0-based visual column back to the 1-based value shown.
					column++;
				}
			}
			catch( BadLocationException exc ){
				// getText fails before column is reset, so the plain character column is kept.
				Log.error("Error in MyCaretListener.updatePosLabel", exc);
			}
		}


		if( positionLabel != null )
			positionLabel.setText("Zeile: "+line+" / Spalte: "+column+
								  "       #("+lineCount+"/"+lineLength+")"+
								  " [Byte: "+dot+"]");
	}
}
