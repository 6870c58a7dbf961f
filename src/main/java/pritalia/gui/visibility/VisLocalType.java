package pritalia.gui.visibility;

/**
 * A toolbar or menu item, or a group of them, as listed in the visibility dialog. Ids that are
 * multiples of 100 are groups; an item belongs to the group of its hundred (201 to 200).
 */
public class VisLocalType {

	private final int id;

	private final String name;

	public VisLocalType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isGroup() {
		return id % 100 == 0;
	}
}
