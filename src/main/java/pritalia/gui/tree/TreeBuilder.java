package pritalia.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Fills the model of a <code>TreeView</code> with <code>TreeEntry</code> objects. Each entry gets a
 * <code>DefaultMutableTreeNode</code> holding it as user object, and knows that node itself.
 */
public class TreeBuilder {

	private final TreeView treeView;

	private TreeEntry rootEntry;

	private boolean modified = false;

	public TreeBuilder(TreeView treeView) {
		this.treeView = treeView;
	}

	/**
	 * Starts a new tree at root; children are added below it, then setRoot shows it.
	 */
	public void build(TreeEntry root) {
		rootEntry = root;
		root.setNode(new DefaultMutableTreeNode(root));
	}

	/**
	 * Makes the entry's node the root of the model.
	 */
	public void setRoot(TreeEntry entry) {
		rootEntry = entry;
		getModel().setRoot(entry.getNode());
	}

	/**
	 * Gives the entry a node and shows it as the model's root at once.
	 */
	public void setRootEntry(TreeEntry entry) {
		entry.setNode(new DefaultMutableTreeNode(entry));
		setRoot(entry);
	}

	public TreeEntry getRootEntry() {
		return rootEntry;
	}

	/**
	 * Appends child below parent, one level deeper.
	 * @return child
	 */
	public TreeEntry addChild(TreeEntry parent, TreeEntry child) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
		child.setNode(node);
		child.setLevel(parent.getLevel() + 1);
		DefaultMutableTreeNode parentNode = parent.getNode();
		getModel().insertNodeInto(node, parentNode, parentNode.getChildCount());
		return child;
	}

	/**
	 * Refreshes the entries below the given one; subclasses add the work for each entry.
	 */
	protected void refreshNode(TreeEntry entry) {
		for (Object child : entry.getChildren())
			refreshNode((TreeEntry) child);
	}

	public TreeView getTreeView() {
		return treeView;
	}

	public DefaultTreeModel getModel() {
		return treeView.getTreeModel();
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
