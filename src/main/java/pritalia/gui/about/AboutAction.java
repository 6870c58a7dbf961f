package pritalia.gui.about;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action "About...": a dialog naming the program and its version, as the frame's title does.
 */
public class AboutAction extends AbstractAction {

	private final JFrame frame;

	public AboutAction(JFrame frame) {
		super("About...");
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(frame, frame.getTitle(), "About",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
