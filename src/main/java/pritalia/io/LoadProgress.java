package pritalia.io;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import pritalia.gui.MainFrameHolder;

/**
 * Counts the loads that run at once and shows a small window while any of them runs, with the
 * length of the data being loaded when it is known.
 */
public class LoadProgress {

	private static int running = 0;
	private static JWindow window;
	private static JLabel label;

	/** @return whether fewer than max loads run now */
	public static synchronized boolean canStart(int max) {
		return running < max;
	}

	/** Counts a load as running and shows the window. */
	public static synchronized void start() {
		running++;
		show("Loading...");
	}

	/** @param bytes the length of the data being loaded, -1 when unknown */
	public static void setLength(long bytes) {
		show(bytes < 0 ? "Loading... (size unknown)" : "Loading " + bytes + " bytes...");
	}

	/** Counts a load as done; the window closes when none runs any more. */
	public static synchronized void finish() {
		running--;
		if (running > 0) return;
		SwingUtilities.invokeLater(() -> {
			if (window != null) window.dispose();
			window = null;
		});
	}

	private static void show(String text) {
		SwingUtilities.invokeLater(() -> {
			if (window == null) {
				window = new JWindow(MainFrameHolder.getMainFrame());
				label = new JLabel();
				JProgressBar bar = new JProgressBar();
				bar.setIndeterminate(true);
				JPanel panel = new JPanel(new BorderLayout(0, 5));
				panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
				panel.add(label, BorderLayout.NORTH);
				panel.add(bar, BorderLayout.CENTER);
				window.add(panel);
			}
			label.setText(text);
			window.pack();
			window.setLocationRelativeTo(MainFrameHolder.getMainFrame());
			window.setVisible(true);
		});
	}
}
