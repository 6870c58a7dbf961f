package pritalia.gui.splashscreen;

import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Undecorated window in the middle of the screen showing the splash image and the version.
 */
public class SplashScreen extends JWindow {

	/** The splash screen shown last, closed by closeSplashScreen(). */
	private static SplashScreen current = null;

	/**
	 * @param show true shows the window at once
	 */
	public SplashScreen(boolean show, Image image, String version) {
		getContentPane().add(new JLabel(new SplashScreenIcon(image, version)));
		pack();
		setLocationRelativeTo(null);
		current = this;
		setVisible(show);
	}

	/** Closes the splash screen, if one is open. */
	public static void closeSplashScreen() {
		if (current != null) {
			current.dispose();
			current = null;
		}
	}
}
