/*
 * Creates undo and redo buttons and menu entries bound to the FileSession's undo and redo Action
 * objects, and enables or disables all of them from the current index. Unlike the other toolbar
 * classes, these controls are neither wired to MenuActionListener nor registered in
 * ComponentRegistry. Instead they are collected in the static undoRedoButtons vector, which
 * updateEnabledState walks.
 */
package talnovex.actions;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pritalia.gui.visibility.ItemVisibility;
import pritalia.resources.icons.IconLoader;
import talnovex.ActionCodes;
import talnovex.FileSession;
import talnovex.ZeroInsets;

/** "Toolbar- and Menuitem management" **/
final public class UndoRedoToolbar {

	/**
	 * Holds every undo and redo toolbar button and menu item created here, in creation order.
	 * Entries are only ever appended, so each call to an add method adds further controls.
	 */
	public static Vector undoRedoButtons = new Vector(); // <JButton, JMenuItem>

	public static void addToolbarButtons(Container container) {

		final int undoId = ActionCodes.UNDO;
		if (ItemVisibility.isToolbarItemVisible(undoId, "Undo", "Undo16.gif")) {
			// Building the button from the Action takes its handler and properties from that
			// Action. Clearing the text afterwards leaves a button showing only the icon, with the
			// tooltip.
			JButton undoBtn = new JButton(FileSession.getInstance()
					.getUndoAction());
			undoBtn.setText(null);
			undoBtn.setIcon(IconLoader.getIcon("Undo16.gif"));
			undoBtn.setToolTipText("Undo");
			undoBtn.setMnemonic(KeyEvent.VK_Z);
			undoBtn.setMargin(ZeroInsets.NO_INSETS);
			undoRedoButtons.add(undoBtn);
			container.add(undoBtn);
		}

		final int redoId = ActionCodes.REDO;
		if (ItemVisibility.isToolbarItemVisible(redoId, "Redo", "Redo16.gif")) {
			JButton redoBtn = new JButton(FileSession.getInstance()
					.getRedoAction());
			redoBtn.setText(null);
			redoBtn.setIcon(IconLoader.getIcon("Redo16.gif"));
			redoBtn.setToolTipText("Redo");
			redoBtn.setMnemonic(KeyEvent.VK_Y);
			redoBtn.setMargin(ZeroInsets.NO_INSETS);
			undoRedoButtons.add(redoBtn);
			container.add(redoBtn);
		}

	}

	public static void addMenuItems(JMenu menu) {
		final int undoId = ActionCodes.UNDO;
		if (ItemVisibility.isMenuItemVisible(undoId, "Undo")) {
			// Menu entries share the same Action objects as the toolbar buttons but keep an
			// explicit text label.
			JMenuItem undo = new JMenuItem(FileSession.getInstance()
					.getUndoAction());
			undo.setText("Undo");
			undoRedoButtons.add(undo);
			menu.add(undo);
		}

		final int redoId = ActionCodes.REDO;
		if (ItemVisibility.isMenuItemVisible(redoId, "Redo")) {
			JMenuItem redo = new JMenuItem(FileSession.getInstance()
					.getRedoAction());
			redo.setText("Redo");
			undoRedoButtons.add(redo);
			menu.add(redo);
		}
	}

	/**
	 * Every collected control is enabled when currentIndex is zero or more and disabled when it is
	 * negative.
	 */
	public static void updateEnabledState() {
		boolean tabAvail = (FileSession.currentIndex >= 0);
		Enumeration enumeration = undoRedoButtons.elements();
		while (enumeration.hasMoreElements()) {
			((JComponent) enumeration.nextElement()).setEnabled(tabAvail);
		}
	}
}
