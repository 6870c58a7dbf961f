package pritalia.gui.visibility;

import pritalia.gui.tree.TreeEntry;

/**
 * Tree entry of the visibility dialog. A group shows its name, an item its name and whether the
 * user keeps it.
 */
public class VisTreeNode extends TreeEntry {

	private final VisLocalType type;

	public VisTreeNode(VisLocalType type) {
		this.type = type;
		if (type.isGroup())
			setLabel(type.getName());
		else
			showChoice(ItemVisibility.isKept(type.getId()));
	}

	public VisLocalType getType() {
		return type;
	}

	public void setLabel(String label) {
		setName(label);
	}

	/**
	 * Labels an item with its name and "on" or "off".
	 */
	void showChoice(boolean on) {
		setLabel(type.getName() + ": " + (on ? "on" : "off"));
	}
}
