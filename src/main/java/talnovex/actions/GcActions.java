/*
 * Adds the "Run Java Garbage-Collector" control as a toolbar button and as a menu item. Each is
 * added only when ItemVisibility allows it, is wired to the shared MenuActionListener, and is
 * registered under ActionCodes.GARBAGE_COLLECTOR.
 */
package talnovex.actions;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pritalia.gui.ComponentRegistry;
import pritalia.gui.visibility.ItemVisibility;

import talnovex.ActionCodes;
import talnovex.MenuActionListener;
import talnovex.ZeroInsets;

public final class GcActions
{
	/**
	 * Has an empty body, so calling it changes nothing for the add methods.
	 */
	public static void initialize ()
	{
	}
	public static void addToolbarButton (Container container)
	{
		MenuActionListener al = MenuActionListener.getInstance();
		JButton button;
		//
		int buttonId;
		//
		buttonId = ActionCodes.GARBAGE_COLLECTOR;	// run garbage collector
		// The button shows the text "GC" instead of an icon, and null is passed where the other
		// action classes pass an icon file name.
		if (ItemVisibility.isToolbarItemVisible (buttonId, 
			"Run Java Garbage-Collector",
			null))
		{
			button = new JButton ("GC");
			button.setToolTipText (
				"Run Java Garbage-Collector");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			ComponentRegistry.register (button, buttonId);
			container.add (button);
		}
	}
	//
	public static void addMenuItem (JMenu menu)
	{
		MenuActionListener al = MenuActionListener.getInstance();
		JMenuItem menuItem;
		//
		int menuItemId;
		//
		menuItemId = ActionCodes.GARBAGE_COLLECTOR;	// run garbage collector
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Run Java Garbage-Collector"))
		{
			menuItem = new JMenuItem ("Run Java Garbage-Collector");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
	}
}
