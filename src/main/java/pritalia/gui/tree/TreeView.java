package pritalia.gui.tree;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * A scroll pane showing a <code>JTree</code> over its own, initially empty, tree model.
 */
public class TreeView extends JScrollPane {

	private final DefaultTreeModel treeModel = new DefaultTreeModel(null);

	private final JTree tree = new JTree(treeModel);

	public TreeView() {
		setViewportView(tree);
	}

	public JTree getTree() {
		return tree;
	}

	public DefaultTreeModel getTreeModel() {
		return treeModel;
	}
}
