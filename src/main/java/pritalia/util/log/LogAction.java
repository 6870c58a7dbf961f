/*
 * Builds the log window on the first action and keeps it in frame, so later actions only show and
 * raise it; its text area keeps receiving log text while hidden.
 */
package pritalia.util.log;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import pritalia.gui.MainFrameHolder;

/**
 * Window menu action "Log...": shows the log text in a window that follows new text.
 */
public class LogAction extends AbstractAction {

	private JFrame frame;

	public LogAction() {
		super("Log...");
	}

	public void actionPerformed(ActionEvent e) {
		if (frame == null) {
			JTextArea area = new JTextArea();
			area.setEditable(false);
			area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			// Log.watch and Log's writes share one lock, so the text so far and later pieces
			// neither overlap nor leave gaps; appends move to the event thread.
			area.setText(Log.watch(s -> SwingUtilities.invokeLater(() -> area.append(s))));
			frame = new JFrame("Log");
			frame.add(new JScrollPane(area));
			frame.setSize(700, 450);
			frame.setLocationRelativeTo(MainFrameHolder.getMainFrame());
		}
		frame.setVisible(true);
		frame.toFront();
	}
}
