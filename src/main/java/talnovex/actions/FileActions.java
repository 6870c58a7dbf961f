/*
 * Creates the file-handling controls for a toolbar and a menu (close, new, open, open from
 * selected text, save, save as, print, and an exit menu entry) and keeps their enabled state in
 * step with the open file. Each control appears only if ItemVisibility allows it, shares the
 * singleton MenuActionListener, and is registered in ComponentRegistry under its ActionCodes id.
 * updateEnabled later walks all registered components and enables or disables them by id. It
 * decides from whether FileSession has a current file and whether that file is write-protected.
 */
package talnovex.actions;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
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

public final class FileActions
{
	public static void addToolbarButtons (Container container)
	{
		MenuActionListener al = MenuActionListener.getInstance();
		// Declared as AbstractButton so the setup calls apply to any button kind; every button
		// built here is a JButton.
		AbstractButton button;
		//
		int buttonId;
		//
		buttonId = ActionCodes.CLOSE;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Close", "close16.gif"))
		{
			button = new JButton (IconLoader.getIcon ("close16.gif"));
			button.setToolTipText ("Close");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			// Close, New, Open and Save get the mnemonics W, N, O and S; Open from selected text,
			// Save as and Print get none.
			button.setMnemonic (KeyEvent.VK_W);
			container.add (button);
			// The id stored here is what updateEnabled reads back through ComponentRegistry.getId.
			ComponentRegistry.register (button, buttonId);
		}
		//
		buttonId = ActionCodes.NEW;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "New"))
		{
			button = new JButton (IconLoader.getIcon ("New16.gif"));
			button.setToolTipText ("New");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			button.setMnemonic (KeyEvent.VK_N);
			container.add (button);
			ComponentRegistry.register (button, buttonId);
		}
		//
		buttonId = ActionCodes.OPEN;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Open"))
		{
			button = new JButton (IconLoader.getIcon ("Open16.gif"));
			button.setToolTipText ("Open");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			button.setMnemonic (KeyEvent.VK_O);
			container.add (button);
			ComponentRegistry.register (button, buttonId);
		}
		//
		buttonId = ActionCodes.OPEN_SELECTED_TEXT;	// open from selected text
		if (ItemVisibility.isToolbarItemVisible (buttonId,
				"Open from selected text",
				"Open_selected16.gif"))
		{
			button = new JButton (IconLoader.getIcon ("Open_selected16.gif"));
			button.setToolTipText ("Open from selected text (File or URL)");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			container.add (button);
			ComponentRegistry.register (button, buttonId);
		}
		//
		buttonId = ActionCodes.SAVE;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Save"))
		{
			button = new JButton (IconLoader.getIcon ("Save16.gif"));
			button.setToolTipText ("Save");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			button.setMnemonic (KeyEvent.VK_S);
			container.add (button);
			ComponentRegistry.register (button, buttonId);
		}
		//
		buttonId = ActionCodes.SAVE_AS;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "SaveAs"))
		{
			button = new JButton (IconLoader.getIcon ("SaveAs16.gif"));
			button.setToolTipText ("Save as");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			container.add (button);
			ComponentRegistry.register (button, buttonId);
		}
		//
		buttonId = ActionCodes.PRINT;
		if (ItemVisibility.isToolbarItemVisible (buttonId, "Print"))
		{
			button = new JButton (IconLoader.getIcon ("Print16.gif"));
			button.setToolTipText ("Print");
			button.addActionListener (al);
			button.setMargin (ZeroInsets.NO_INSETS);
			container.add (button);
			ComponentRegistry.register (button, buttonId);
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
		menuItemId = ActionCodes.CLOSE;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Close"))
		{
			menuItem = new JMenuItem ("Close");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
		//
		menuItemId = ActionCodes.NEW;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "New"))
		{
			menuItem = new JMenuItem ("New");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
		//
		menuItemId = ActionCodes.OPEN;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Open"))
		{
			// Menu labels can differ from the visibility keys: this item shows "Open..." but is
			// looked up as "Open", and Save as is looked up as "SaveAs".
			menuItem = new JMenuItem ("Open...");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
		//
		menuItemId = ActionCodes.OPEN_SELECTED_TEXT;	// open from selected text
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Open from selected text"))
		{
			menuItem = new JMenuItem ("Open from selected text...");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
		//
		menuItemId = ActionCodes.SAVE;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Save"))
		{
			menuItem = new JMenuItem ("Save");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
		//
		menuItemId = ActionCodes.SAVE_AS;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "SaveAs"))
		{
			menuItem = new JMenuItem ("Save as...");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
		//
		menuItemId = ActionCodes.PRINT;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Print"))
		{
			menuItem = new JMenuItem ("Print");
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
		//
		menuItemId = ActionCodes.EXIT;
		if (ItemVisibility.isMenuItemVisible (menuItemId, "Exit"))
		{

			// The separator is added only together with Exit, so a hidden Exit leaves no trailing
			// separator; the constructor's second argument gives Exit the mnemonic X.
			menu.addSeparator();
			menuItem = new JMenuItem ("Exit", KeyEvent.VK_X);
			menu.add (menuItem);
			menuItem.addActionListener (al);
			ComponentRegistry.register (menuItem, menuItemId);
		}
	}
	//
	public static void updateEnabled ()
	{
		// With no current file (index below 0), New and Open are enabled and Close, Save, Save as
		// and Print are disabled.
		final boolean editorFileIsPresent = FileSession.currentIndex >= 0;
		if (!editorFileIsPresent)
		{
			Enumeration e = ComponentRegistry.getRegisteredComponents().keys();
			while (e.hasMoreElements())
			{
				final JComponent jc = (JComponent) e.nextElement();
				final int id = ComponentRegistry.getId (jc);
				// Ids not listed, including OPEN_SELECTED_TEXT, EXIT and the edit and GC codes,
				// fall to default and keep whatever state they had.
				switch (id)
				{
				//
				case ActionCodes.NEW:
				case ActionCodes.OPEN:
					jc.setEnabled (true);
					break;
				//
				case ActionCodes.CLOSE:
				case ActionCodes.SAVE:
				case ActionCodes.SAVE_AS:
				case ActionCodes.PRINT:
					jc.setEnabled (false);
					break;
				default:
				}
			}
			// Returning here skips the second pass, so the with-file rules below never run while
			// no file is open.
			return;
		}
		//
		FileSession.getInstance().getSessionName();
		//
		Enumeration e = ComponentRegistry.getRegisteredComponents().keys();
		// With a file open, Close, New, Open, Save as and Print are all enabled, and Save depends
		// on write protection.
		while (e.hasMoreElements())
		{
			final JComponent jc = (JComponent) e.nextElement();
			final int id = ComponentRegistry.getId (jc);
			switch (id)
			{
			//
			case ActionCodes.CLOSE:
			case ActionCodes.NEW:
			case ActionCodes.OPEN:
				jc.setEnabled (true);
				break;
			//
			case ActionCodes.SAVE:
				// A write-protected file leaves Save disabled, while Save as and Print stay
				// enabled.
				jc.setEnabled (!FileSession.getInstance().isWriteProtected());
				break;
			case ActionCodes.SAVE_AS:
			case ActionCodes.PRINT:
				jc.setEnabled (true);
				break;
			default:
			}
		}
	}
}
