package pritalia.gui.visibility;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Knows the groups and items the visibility dialog lists, sorted by id so that each group is
 * followed by its items, and the selections that hide items. Registering an id again changes
 * nothing, so the menu bar can be built any number of times.
 */
public class VisRegistry {

	private static final TreeMap<Integer, VisLocalType> types = new TreeMap<>();

	private static final List<VisSelection> selections = new ArrayList<>();

	private static boolean separator = false;

	/**
	 * Registers a group (id a multiple of 100) or an item; the first name given for an id stays.
	 */
	public static void addLocalType(int id, String name) {
		types.putIfAbsent(id, new VisLocalType(id, name));
	}

	public static void resetSeparator() {
		separator = false;
	}

	/**
	 * @return true when a visible toolbar item was added since the last call or reset
	 */
	public static boolean needsSeparator() {
		boolean needed = separator;
		separator = false;
		return needed;
	}

	/**
	 * Registers the item and answers whether it is shown: the user keeps it and no selection that
	 * is off hides it.
	 */
	public static boolean isVisible(int id, String name) {
		addLocalType(id, name);
		return isShown(id);
	}

	static boolean isShown(int id) {
		for (VisSelection selection : selections) {
			if (selection.hides(id))
				return false;
		}
		return ItemVisibility.isKept(id);
	}

	static void toolbarItemAdded() {
		separator = true;
	}

	static void addSelection(VisSelection selection) {
		selections.add(selection);
	}

	/**
	 * @return the groups and items, each group followed by its items
	 */
	static VisLocalType[] getLocalTypes() {
		return types.values().toArray(new VisLocalType[0]);
	}
}
