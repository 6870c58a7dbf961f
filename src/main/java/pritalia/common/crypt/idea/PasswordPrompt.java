package pritalia.common.crypt.idea;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import pritalia.gui.MainFrameHolder;

/**
 * A modal dialog that asks for the password of a file.
 */
public class PasswordPrompt {

	/** @return the password entered, or null on cancel */
	public static String askPassword(String fileName) {
		return askPassword(fileName, null);
	}

	/**
	 * @param current the password shown in the field at first, or null for an empty field
	 * @return the password entered, or null on cancel
	 */
	public static String askPassword(String fileName, String current) {
		JPasswordField field = new JPasswordField(current, 20);
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel("Password for:"));
		panel.add(new JLabel(fileName));
		panel.add(field);
		JOptionPane pane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = pane.createDialog(MainFrameHolder.getMainFrame(), "Password");
		dialog.addWindowFocusListener(new WindowAdapter() {
			public void windowGainedFocus(WindowEvent e) {
				field.requestFocusInWindow();
			}
		});
		field.addActionListener(e -> pane.setValue(JOptionPane.OK_OPTION));
		dialog.setVisible(true);
		dialog.dispose();
		if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) return null;
		return new String(field.getPassword());
	}
}
