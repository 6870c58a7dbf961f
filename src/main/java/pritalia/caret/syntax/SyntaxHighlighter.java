package pritalia.caret.syntax;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import pritalia.caret.highlight.SyntaxType;
import pritalia.caret.undo.UndoRedoHandler;
import pritalia.common.History;
import pritalia.util.log.Log;

/**
 * Syntax highlighting: every whole word a syntax type defines (highlight/TYPE.rtf in the
 * application folder) gets its style. The red part of a colour tells who owns the text: odd for
 * highlighting, even for the user, whose coloured text highlighting leaves alone.
 * A document's type is its mode without a leading TWINMODE-.
 */
public class SyntaxHighlighter {

	private static final String TWIN = "TWINMODE-";
	private static SyntaxHighlighter instance;

	private final Hashtable<String, SyntaxType> types = new Hashtable<>();
	/** The style owned text returns to: the default text colour, with an odd red part. */
	private final SimpleAttributeSet plain = new SimpleAttributeSet();

	private SyntaxHighlighter() {
		StyleConstants.setFontFamily(plain, "Monospaced");
		StyleConstants.setForeground(plain, new Color(1, 0, 0));
	}

	public static synchronized SyntaxHighlighter getInstance() {
		if (instance == null) instance = new SyntaxHighlighter();
		return instance;
	}

	private static String typeOf(String mode) {
		return mode.startsWith(TWIN) ? mode.substring(TWIN.length()) : mode;
	}

	private static File fileOf(String type) {
		return new File(History.appBase + "highlight/" + type + ".rtf");
	}

	/** Whether the mode's type has a definition file. */
	public boolean supports(String mode) {
		return fileOf(typeOf(mode)).exists();
	}

	/** Loads the type from its file (again); null when there is none. */
	public SyntaxType registerType(String name) {
		if (!fileOf(name).exists()) return null;
		try {
			SyntaxType type = new SyntaxType(fileOf(name));
			types.put(name, type);
			return type;
		} catch (IOException | BadLocationException e) {
			Log.error("Cannot read syntax type " + name, e);
			return null;
		}
	}

	/** The loaded type, read on first use; null when there is no file. */
	public SyntaxType findType(String name) {
		SyntaxType type = types.get(name);
		return type != null ? type : registerType(name);
	}

	/** Forgets the loaded types, so their files are read again. */
	public void clear() {
		types.clear();
	}

	public void highlight(String mode, StyledDocument doc) {
		highlightRange(mode, doc, 0, doc.getLength());
	}

	/** Styles the defined words lying wholly in the range, except those in the user's colour. */
	public void highlightRange(String mode, StyledDocument doc, int start, int length) {
		SyntaxType type = findType(typeOf(mode));
		if (type == null || type.getPattern().isEmpty()) return;
		int end = Math.min(doc.getLength(), start + length);
		int from = Math.max(0, start - 1);
		int to = Math.min(doc.getLength(), end + 1);
		try {
			// the range with its neighbouring characters, a blank at the document's ends:
			// text index i is document offset start - 1 + i
			String text = (from < start ? "" : " ") + doc.getText(from, to - from) + (to > end ? "" : " ");
			// a lookahead also finds words that share their separating character
			Matcher m = Pattern.compile("(?=(" + type.getPattern() + "))").matcher(text);
			while (m.find()) {
				String found = m.group(1);
				int pos = start + m.start();
				SimpleAttributeSet style = found.length() < 3 ? null
					: type.getWords().get(found.substring(1, found.length() - 1));
				if (style != null && !isUsers(doc.getCharacterElement(pos).getAttributes()))
					doc.setCharacterAttributes(pos, found.length() - 2, style, false);
			}
		} catch (BadLocationException e) {
			Log.error(e);
		}
	}

	/**
	 * Returns the text highlighting owns to the plain style, then highlights. Outside twin mode
	 * highlighting owns all text, so the user's own styles are lost.
	 */
	public void rehighlight(String mode, StyledDocument doc) {
		reset(doc, 0, doc.getLength(), !mode.startsWith(TWIN));
		highlight(mode, doc);
	}

	private void reset(StyledDocument doc, int start, int end, boolean all) {
		while (start < end) {
			Element run = doc.getCharacterElement(start);
			int runEnd = Math.min(end, run.getEndOffset());
			if (all || isOwned(run.getAttributes()))
				doc.setCharacterAttributes(start, runEnd - start, plain, true);
			start = runEnd;
		}
	}

	private static boolean isOwned(AttributeSet attrs) {
		return StyleConstants.getForeground(attrs).getRed() % 2 == 1;
	}

	/** Text with a colour of its own with an even red part; text without a colour is plain. */
	private static boolean isUsers(AttributeSet attrs) {
		return attrs.isDefined(StyleConstants.Foreground) && !isOwned(attrs);
	}

	/**
	 * Highlights the lines the user edits in the pane: their owned text returns to the plain
	 * style (the pane's colour, odd) and is highlighted again. An edit and its highlighting
	 * form one undo step. HighlightConfig.setEnabled(false) pauses it.
	 */
	public static void install(JTextPane textPane, String mode, UndoRedoHandler undo) {
		SyntaxHighlighter sh = getInstance();
		Color c = textPane.getForeground();
		StyleConstants.setForeground(sh.plain, new Color(c.getRed() | 1, c.getGreen(), c.getBlue()));
		StyledDocument doc = textPane.getStyledDocument();
		doc.addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				edited(e.getOffset(), e.getOffset() + e.getLength(), e);
			}

			public void removeUpdate(DocumentEvent e) {
				edited(e.getOffset(), e.getOffset(), e);
			}

			public void changedUpdate(DocumentEvent e) {
			}

			private void edited(int start, int end, DocumentEvent e) {
				// undo and redo replay edits with events of another class: that text is highlighted
				if (!HighlightConfig.isEnabled() || !(e instanceof AbstractDocument.DefaultDocumentEvent)
					|| !sh.supports(mode))
					return;
				// the edit is recorded after the listeners ran, so it joins this series; the
				// document cannot change while it notifies, hence the highlighting comes later
				undo.beginSeries();
				SwingUtilities.invokeLater(() -> {
					try {
						Element root = doc.getDefaultRootElement();
						int from = root.getElement(root.getElementIndex(start)).getStartOffset();
						int to = Math.min(doc.getLength(), root.getElement(root.getElementIndex(end)).getEndOffset());
						sh.reset(doc, from, to, false);
						sh.highlightRange(mode, doc, from, to - from);
					} finally {
						undo.endSeries();
					}
				});
			}
		});
	}
}
