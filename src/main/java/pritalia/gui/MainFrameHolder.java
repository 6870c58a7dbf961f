package pritalia.gui;

import javax.swing.JFrame;

/**
 * Holds a reference to the main frame. From everywhere in the JVM 
 * you can now call MainFrameHolder.getMainFrame() and get access
 * to the main frame.
 * 
 * <p>If you implement <code>pritalia.gui.Refreshable</code> in your
 * main frame, you can call <code>MainFrameHolder.refreshMainFrame()</code>.
 */
public class MainFrameHolder {

	/**
	 * Static, so there is one holder per class loader and the last setMainFrame call wins.
	 */
	private static JFrame mainFrame;

	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	public static JFrame getMainFrame() {
		return mainFrame;
	}


	/**
	 * Does nothing if no frame is set or the frame is not Refreshable.
	 */
	public static void refreshMainFrame() {
		if( mainFrame instanceof Refreshable ) {
			((Refreshable)mainFrame).refresh();
		}
	}
}
