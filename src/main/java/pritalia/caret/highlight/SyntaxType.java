package pritalia.caret.highlight;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import pritalia.util.log.Log;

/**
 * A syntax type: its words, each with the style it is highlighted with, kept in an RTF file
 * in which every word is written in that style.
 */
public class SyntaxType {

	private final File file;
	private Hashtable<String, SimpleAttributeSet> words = new Hashtable<>();
	private String pattern;

	/** Reads the words from the file: each whitespace-separated word takes the style of its first character. */
	public SyntaxType(File file) throws IOException, BadLocationException {
		this.file = file;
		RTFEditorKit kit = new RTFEditorKit();
		StyledDocument doc = (StyledDocument) kit.createDefaultDocument();
		try (InputStream in = new FileInputStream(file)) {
			kit.read(in, doc, 0);
		}
		Matcher m = Pattern.compile("\\S+").matcher(doc.getText(0, doc.getLength()));
		while (m.find()) {
			words.put(m.group(), new SimpleAttributeSet(doc.getCharacterElement(m.start()).getAttributes()));
		}
		pattern = words.keySet().stream()
			.map(w -> "\\W" + (w.matches("\\w+") ? w : Pattern.quote(w)) + "\\W")
			.collect(Collectors.joining("|"));
	}

	public Hashtable<String, SimpleAttributeSet> getWords() {
		return words;
	}

	public void setWords(Hashtable<String, SimpleAttributeSet> words) {
		this.words = words;
	}

	/** A regular expression of the form {@code \Wword\W|\Wother\W}. */
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/** Writes the words, one a line in its style, back to the file. */
	public void save() {
		RTFEditorKit kit = new RTFEditorKit();
		StyledDocument doc = (StyledDocument) kit.createDefaultDocument();
		try {
			for (String word : new TreeSet<>(words.keySet())) {
				doc.insertString(doc.getLength(), word + "\n", words.get(word));
			}
			try (OutputStream out = new FileOutputStream(file)) {
				kit.write(out, doc, 0, doc.getLength());
			}
		} catch (IOException | BadLocationException e) {
			Log.error("Cannot save " + file, e);
		}
	}
}
