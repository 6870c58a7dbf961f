package pritalia.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Scrollable;

/**
 * Holds a text pane for a scroll pane. With wrap on, the lines break at the view's width; off,
 * they run on and the scroll pane scrolls sideways.
 */
public class WrapPanel extends JPanel implements Scrollable {

	private final JTextPane textPane;

	private boolean wrap;

	public WrapPanel(JTextPane textPane, boolean wrap) {
		super(new BorderLayout());
		this.textPane = textPane;
		this.wrap = wrap;
		add(textPane, BorderLayout.CENTER);
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		revalidate();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return textPane.getScrollableUnitIncrement(visibleRect, orientation, direction);
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return textPane.getScrollableBlockIncrement(visibleRect, orientation, direction);
	}

	/** With wrap on, the width follows the view; off, it is the text's own width, or more. */
	public boolean getScrollableTracksViewportWidth() {
		return wrap || getParent().getWidth() > textPane.getUI().getPreferredSize(textPane).width;
	}

	/** Fills the view when the text is shorter than it. */
	public boolean getScrollableTracksViewportHeight() {
		return getParent().getHeight() > getPreferredSize().height;
	}
}
