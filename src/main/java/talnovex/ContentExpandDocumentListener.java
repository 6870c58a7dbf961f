package talnovex;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import pritalia.util.log.Log;
import talnovex.expand.ContentExpandTask;

/**
 * Document listener which marks the document as changed and starts the
 * content expander after single characters were inserted.
 */
public class ContentExpandDocumentListener implements DocumentListener
{
	/**
	 * Constructor
	 */
	public ContentExpandDocumentListener() {
	}

	/** Runnable performing the expansion. */
	public ContentExpandTask expander = new ContentExpandTask();

	/** Enable/disable content expand. */
	private static boolean enabled = true;

	/**
	 * Set enable/disable.
	 * @param b  enabled?
	 */
	public static void setEnabled(boolean b) {
		enabled = b;
	}

	/**
	 * Is called if new chars are inserted to attached document.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (!enabled) return;
		// Document has even been changed:
		FileSession.getInstance().setModified(true);
		// Only real inserts may trigger expansion.
		if (e.getType() != DocumentEvent.EventType.INSERT) return;
		int offset = e.getOffset();
		int length = e.getLength();
		// only single typed characters
		if (length <= 1) {
			// Position of the inserted char, e.g. offset 10 and length 1 give 10.
			checkChange(offset+length-1);
		}
	}

	/** Marks the document as changed. */
	public void changedUpdate(DocumentEvent e) {
		if (!enabled) return;
		// Document has even been changed:
		FileSession.getInstance().setModified(true);
	}

	/** Marks the document as changed. */
	public void removeUpdate(DocumentEvent e) {
		if (!enabled) return;
		// Document has even been changed:
		FileSession.getInstance().setModified(true);
	}

	/**
	 * Checks if a tag to expand was found at the given position, passes the
	 * tag data to the expander and schedules it via SwingUtilities.invokeLater.
	 */
	private void checkChange(int caretpos) {
		Vector expand = null;
		try {
			expand = FileSession.getInstance().getContentExpander().getCompletions(FileSession.getInstance().getEffectiveMode(), FileSession.getInstance().getDocument(), caretpos);
		} catch (BadLocationException e) {
			Log.error("ContentExpandDocumentListener.checkChange", e);
		}
		// null means no tag ends at this position, or the lookup failed.
		if (expand == null) return;

		expander.setEditorPane(FileSession.getInstance().getEditorPane());
		// The vector holds offset, length, text to insert and content offset, in this order.
		expander.setOffset((Integer)expand.elementAt(0));
		expander.setLength((Integer)expand.elementAt(1));
		expander.setTag((String)expand.elementAt(2));
		expander.setContentOffset((Integer)expand.elementAt(3));
		// Deferred because a Swing document must not be modified while it is notifying its
		// listeners.
		SwingUtilities.invokeLater(expander);
	}

}
