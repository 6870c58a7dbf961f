package pritalia.gui.visibility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import pritalia.gui.MainFrameHolder;
import pritalia.gui.tree.TreeView;

/**
 * Window menu action "Visibility...": a dialog listing the registered toolbar and menu items by
 * group. A click on an item switches it on or off; OK keeps the choices and rebuilds the main
 * frame's toolbars and menus, Cancel discards them.
 */
public class VisAction extends AbstractAction {

	public VisAction() {
		super("Visibility...");
	}

	public void actionPerformed(ActionEvent e) {
		final TreeView view = new TreeView();
		new StyleTree(view, VisRegistry.getLocalTypes());
		for (int row = 0; row < view.getTree().getRowCount(); row++)
			view.getTree().expandRow(row);
		final Map<Integer, Boolean> changes = new HashMap<>();

		view.getTree().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				TreePath path = view.getTree().getPathForLocation(me.getX(), me.getY());
				if (path == null)
					return;
				VisTreeNode entry = (VisTreeNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				VisLocalType type = entry.getType();
				if (type.isGroup())
					return;
				boolean on = !changes.getOrDefault(type.getId(), ItemVisibility.isKept(type.getId()));
				changes.put(type.getId(), on);
				entry.showChoice(on);
				view.getTreeModel().nodeChanged(entry.getNode());
			}
		});
		view.setPreferredSize(new Dimension(320, 420));

		int answer = JOptionPane.showConfirmDialog(MainFrameHolder.getMainFrame(), view,
				"Visibility (click an item to switch it)", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (answer == JOptionPane.OK_OPTION && !changes.isEmpty()) {
			for (Map.Entry<Integer, Boolean> change : changes.entrySet())
				ItemVisibility.keep(change.getKey(), change.getValue());
			MainFrameHolder.refreshMainFrame();
		}
	}
}
