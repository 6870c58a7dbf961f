package pritalia.gui.visibility;

import java.util.HashMap;
import java.util.Map;

import pritalia.common.History;
import pritalia.util.Settings;

/**
 * Decides whether a toolbar button or menu item is shown. A button and its menu item share an id
 * and one choice, kept in the preferences as "Visibility-&lt;id&gt;" (default: shown). Each item
 * asked for is registered with <code>VisRegistry</code>, so the visibility dialog lists it.
 */
public class ItemVisibility {

	private static final String KEY_PREFIX = "Visibility-";

	/** Choices read or made in this run, by id: prefs are read once per id, not per menu build. */
	private static final Map<Integer, Boolean> choices = new HashMap<>();

	/**
	 * @param iconName the button's icon; not part of the decision
	 */
	public static boolean isToolbarItemVisible(int id, String name, String iconName) {
		return isToolbarItemVisible(id, name);
	}

	/**
	 * A visible toolbar item makes the next <code>VisRegistry.needsSeparator</code> answer true.
	 */
	public static boolean isToolbarItemVisible(int id, String name) {
		boolean visible = VisRegistry.isVisible(id, name);
		if (visible)
			VisRegistry.toolbarItemAdded();
		return visible;
	}

	public static boolean isMenuItemVisible(int id, String name) {
		return VisRegistry.isVisible(id, name);
	}

	/**
	 * @return whether the user keeps the item with this id
	 */
	static boolean isKept(int id) {
		return choices.computeIfAbsent(id, key -> Settings.getBoolean(KEY_PREFIX + key, true));
	}

	/**
	 * Stores the user's choice for an id in the preferences.
	 */
	static void keep(int id, boolean on) {
		choices.put(id, on);
		History.put(KEY_PREFIX + id, on);
	}
}
