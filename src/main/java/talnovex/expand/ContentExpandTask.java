package talnovex.expand;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

import pritalia.util.log.Log;
import talnovex.FileSession;
import talnovex.undoredo.UndoRedoManager;

/**
 * Replaces a range of the editor's text with an expansion, as one undo step, and puts the caret
 * at the expansion's content offset or else behind the inserted text. Runs on the event thread.
 */
public class ContentExpandTask implements Runnable
{
	private JEditorPane editorPane;
	private int offset;
	private int length;
	private String tag;
	private int contentOffset = -1;

	public void setEditorPane (JEditorPane pane)	{ editorPane = pane; }
	public void setOffset (int offset)				{ this.offset = offset; }
	/** @param length	the length of the range to replace */
	public void setLength (int length)			{ this.length = length; }
	public void setTag (String tag)					{ this.tag = tag; }
	/** @param contentOffset	caret position after the expansion, -1 for none */
	public void setContentOffset (int contentOffset)	{ this.contentOffset = contentOffset; }

	public void run ()
	{
		Document doc = editorPane.getDocument();
		// The inserted text takes the style of the text it replaces.
		AttributeSet attributes = doc instanceof StyledDocument
			? new SimpleAttributeSet (((StyledDocument) doc).getCharacterElement (offset).getAttributes()) : null;
		UndoRedoManager undoManager = FileSession.getInstance().getUndoManager();
		undoManager.beginSeries();
		try
		{
			doc.remove (offset, length);
			doc.insertString (offset, tag, attributes);
		}
		catch (BadLocationException e)
		{
			Log.error ("ContentExpandTask", e);
			return;
		}
		finally
		{
			undoManager.endSeries();
		}
		editorPane.setCaretPosition (contentOffset >= 0 ? contentOffset : offset + tag.length());
	}
}
