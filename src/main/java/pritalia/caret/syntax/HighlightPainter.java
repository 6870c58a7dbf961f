package pritalia.caret.syntax;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/**
 * Marks text in a colour (error lines, search results); its own class, so the marks it made can
 * be told from others.
 */
public class HighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

	public HighlightPainter(Color color) {
		super(color);
	}
}
