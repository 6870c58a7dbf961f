/*
 * Builds the Cut, Copy, Paste and Clipboard-Watcher controls for a toolbar and an edit menu, then
 * enables or disables them as files open and close. Each control is created only when
 * ItemVisibility allows it, is wired to the single shared MenuActionListener, and is registered in
 * ComponentRegistry under its ActionCodes id. updateEnabled depends on that registration: it walks
 * every registered component, reads its id back and toggles the clipboard ones. The add methods
 * must therefore run first for their controls to be affected.
 */
package talnovex.actions;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pritalia.resources.icons.IconLoader;
import pritalia.gui.ComponentRegistry;
import pritalia.gui.visibility.ItemVisibility;

import talnovex.ActionCodes;
import talnovex.FileSession;
import talnovex.MenuActionListener;
import talnovex.ZeroInsets;

public final class EditActions
{
	public static void addToolbarButtons (Container container)
	{
		MenuActionListener al = MenuActionListener.getInstance();
		JButton button;
		//
		int buttonId;
		//
		buttonId = ActionCodes.CUT;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Cut"))
		{
			button = new JButton (IconLoader.getIcon ("Cut16.gif"));
			button.setToolTipText ("Cut");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			button.setMnemonic (KeyEvent.VK_X);
			// Registering under buttonId is what lets updateEnabled find this button later; a
			// control added without an id is never toggled there.
			ComponentRegistry.register (button, buttonId);
			container.add (button);
		}
		//
		buttonId = ActionCodes.COPY;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Copy"))
		{
			button = new JButton (IconLoader.getIcon ("Copy16.gif"));
			button.setToolTipText ("Copy");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			button.setMnemonic (KeyEvent.VK_C);
			ComponentRegistry.register (button, buttonId);
			container.add (button);
		}
		//
		buttonId = ActionCodes.PASTE;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Paste"))
		{
			button = new JButton (IconLoader.getIcon ("Paste16.gif"));
			button.setToolTipText ("Paste");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			button.setMnemonic (KeyEvent.VK_V);
			ComponentRegistry.register (button, buttonId);
			container.add (button);
		}
		//
		buttonId = ActionCodes.CLIPBOARD_WATCHER;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Clipboard-Watcher",
				"Open_selected16.gif"))
		{
			// Unlike the three buttons above, this one gets no mnemonic.
			button = new JButton (IconLoader.getIcon ("Open_selected16.gif"));
			button.setToolTipText ("Clipboard-Watcher");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			ComponentRegistry.register (button, buttonId);
			container.add (button);
		}
	}
	//
	public static void addMenuItems (JMenu menu)
	{
		MenuActionListener al = MenuActionListener.getInstance();
		JMenuItem menuItem;
		//
		int menuItemId;
		//
		menuItemId = ActionCodes.CUT;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Cut"))
		{
			menuItem = new JMenuItem ("Cut");
			menu.add (menuItem);
			ComponentRegistry.register (menuItem, menuItemId);
			menuItem.addActionListener (al);
		}
		//
		menuItemId = ActionCodes.COPY;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Copy"))
		{
			menuItem = new JMenuItem ("Copy");
			menu.add (menuItem);
			ComponentRegistry.register (menuItem, menuItemId);
			menuItem.addActionListener (al);
		}
		//
		menuItemId = ActionCodes.PASTE;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Paste"))
		{
			menuItem = new JMenuItem ("Paste");
			menu.add (menuItem);
			ComponentRegistry.register (menuItem, menuItemId);
			menuItem.addActionListener (al);
		}
		//
		menuItemId = ActionCodes.CLIPBOARD_WATCHER;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Clipboard-Watcher"))
		{
			menuItem = new JMenuItem ("Clipboard-Watcher");
			menu.add (menuItem);
			ComponentRegistry.register (menuItem, menuItemId);
			menuItem.addActionListener (al);
		}
	}
	//
	public static void updateEnabled ()
	{
		// A negative FileSession.currentIndex means no file is open, and then Cut, Copy and Paste
		// are disabled; they are enabled again as soon as the index is 0 or more.
		final boolean editorFileIsPresent = FileSession.currentIndex >= 0;
		//
		Enumeration e = ComponentRegistry.getRegisteredComponents().keys();
		// The registry also holds controls from the other action classes, so every entry is
		// visited and only the three clipboard ids are changed. Clipboard-Watcher keeps its state,
		// and a menu item and a toolbar button that share an id are both set.
		while (e.hasMoreElements())
		{
			final JComponent jc = (JComponent) e.nextElement();
			final int id = ComponentRegistry.getId (jc);
			switch (id)
			{
			//
			case ActionCodes.CUT:
			case ActionCodes.COPY:
			case ActionCodes.PASTE:
				jc.setEnabled (editorFileIsPresent);
				break;
			default:
			}
		}
	}
}
