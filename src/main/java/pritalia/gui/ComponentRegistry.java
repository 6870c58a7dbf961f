package pritalia.gui;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Keeps the id of each toolbar button and menu item. A button and its menu item share an id, so
 * their state can be set together and an action listener can dispatch on the id.
 */
public class ComponentRegistry {

	/** component -> id */
	private static final Hashtable<JComponent, Integer> registered = new Hashtable<JComponent, Integer>();

	/**
	 * Registers the component under the id. A component of the same kind (toolbar button or menu
	 * item) registered under that id before, from a menu bar or toolbar since rebuilt, is dropped.
	 */
	public static void register(JComponent comp, int id) {
		registered.entrySet().removeIf(e -> e.getValue() == id
				&& (e.getKey() instanceof JMenuItem) == (comp instanceof JMenuItem));
		registered.put(comp, id);
	}

	/** Returns the id of the component, 0 for one not registered. */
	public static int getId(JComponent comp) {
		return registered.getOrDefault(comp, 0);
	}

	/** Returns the map component -> id. */
	public static Hashtable<JComponent, Integer> getRegisteredComponents() {
		return registered;
	}

	/** Enables or disables all components of the id. */
	public static void setEnabledById(int id, boolean enabled) {
		for (Map.Entry<JComponent, Integer> e : registered.entrySet()) {
			if (e.getValue() == id) {
				e.getKey().setEnabled(enabled);
			}
		}
	}

	/** Sets the selection and enabled state of the toolbar buttons of the id. */
	public static void setButtonToggleState(int id, boolean selected, boolean enabled) {
		for (AbstractButton b : getButtons(id, false)) {
			b.setSelected(selected);
			b.setEnabled(enabled);
		}
	}

	/** Sets the selection and enabled state of the menu items of the id. */
	public static void setMenuToggleState(int id, boolean selected, boolean enabled) {
		for (AbstractButton b : getButtons(id, true)) {
			b.setSelected(selected);
			b.setEnabled(enabled);
		}
	}

	/** Sets the icon of the toolbar buttons of the id. */
	public static void setIcon(int id, Icon icon) {
		for (AbstractButton b : getButtons(id, false)) {
			b.setIcon(icon);
		}
	}

	/** The menu items, or the other buttons (toolbar), registered under the id. */
	private static Vector<AbstractButton> getButtons(int id, boolean menuItems) {
		Vector<AbstractButton> buttons = new Vector<AbstractButton>();
		for (Map.Entry<JComponent, Integer> e : registered.entrySet()) {
			JComponent c = e.getKey();
			if (e.getValue() == id && c instanceof AbstractButton && (c instanceof JMenuItem) == menuItems) {
				buttons.add((AbstractButton) c);
			}
		}
		return buttons;
	}
}
