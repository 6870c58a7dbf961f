package pritalia.gui.cancijframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Frame whose closing can be intercepted. Until <code>startCanci()</code> is called, closing the
 * window ends the program; after it, closing asks <code>confirmClose()</code> and, when that
 * answers true, calls <code>exitApplication()</code>.
 */
public abstract class CanciJFrame extends JFrame {

	public CanciJFrame() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		initBounds();
	}

	/** Sets the start position and size; called by the constructor. */
	protected abstract void initBounds();

	/** Answers whether the application may close now. */
	protected abstract boolean confirmClose();

	/** Ends the application once closing is confirmed. */
	protected abstract void exitApplication();

	/** From now on closing the window goes through confirmClose(). */
	public void startCanci() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (confirmClose()) {
					exitApplication();
				}
			}
		});
	}
}
