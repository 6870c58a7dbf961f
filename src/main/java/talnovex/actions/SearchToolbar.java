/*
 * Builds the search toolbar buttons and menu entries (backward, set search string, forward and
 * search in files) and keeps their enabled state in step with whether FileSession has a current
 * index. Each control is created only when ItemVisibility approves its id. It shares the
 * MenuActionListener and is registered in ComponentRegistry, which updateEnabledState walks to
 * find these four ids among all registered controls. The toolbar visibility of search-in-files
 * also decides whether the SearchInFiles panel is placed in its split pane.
 */
package talnovex.actions;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pritalia.gui.ComponentRegistry;
import pritalia.gui.visibility.ItemVisibility;
import pritalia.resources.icons.IconLoader;
import talnovex.ActionCodes;
import talnovex.FileSession;
import talnovex.MenuActionListener;
import talnovex.ZeroInsets;
import talnovex.search.searchinfiles.SearchInFiles;

/**
 * "Toolbar- and Menuitem management"
 */
final public class SearchToolbar {
	/**
	 * Buttons are added in the order backward, set, forward, search-in-files. The backward and
	 * forward buttons also get the mnemonics B and F.
	 */
	public static void addToolbarButtons(Container container) {
		MenuActionListener actionListener = MenuActionListener.getInstance();

		final int searchBackwardId = ActionCodes.SEARCH_BACKWARD;
		if (ItemVisibility.isToolbarItemVisible(searchBackwardId,
				"Search backward", "Back16.gif")) {
			JButton searchBackwardBtn = new JButton(IconLoader.getIcon("Back16.gif"));
			searchBackwardBtn.setToolTipText("Backward-Search");
			searchBackwardBtn.addActionListener(actionListener);
			searchBackwardBtn.setMargin(ZeroInsets.NO_INSETS);
			searchBackwardBtn.setMnemonic(KeyEvent.VK_B);
			ComponentRegistry.register(searchBackwardBtn, searchBackwardId);
			container.add(searchBackwardBtn);
		}

		final int setSearchId = ActionCodes.SET_SEARCH_STRING;
		if (ItemVisibility.isToolbarItemVisible(setSearchId, "Set search-string",
				"Find16.gif")) {
			JButton setSearchStringBtn = new JButton(IconLoader.getIcon("Find16.gif"));
			setSearchStringBtn.setToolTipText("Set Search-String (from Highlighted Text)");
			setSearchStringBtn.addActionListener(actionListener);
			setSearchStringBtn.setMargin(ZeroInsets.NO_INSETS);
			ComponentRegistry.register(setSearchStringBtn, setSearchId);
			container.add(setSearchStringBtn);
		}

		final int searchForwardId = ActionCodes.SEARCH_FORWARD;
		if (ItemVisibility.isToolbarItemVisible(searchForwardId,
				"Search forward", "Forward16.gif")) {
			JButton searchForward = new JButton(IconLoader.getIcon("Forward16.gif"));
			searchForward.setToolTipText("Forward-Search");
			searchForward.addActionListener(actionListener);
			searchForward.setMargin(ZeroInsets.NO_INSETS);
			searchForward.setMnemonic(KeyEvent.VK_F);
			ComponentRegistry.register(searchForward, searchForwardId);
			container.add(searchForward);
		}

		final int searchInFilesId = ActionCodes.SEARCH_IN_FILES;
		if (ItemVisibility.isToolbarItemVisible(searchInFilesId,
				"Search in files", "Search16.gif")) {
			JButton searchInFilesButton = new JButton(IconLoader.getIcon("Search16.gif"));
			searchInFilesButton.setToolTipText("Search-In-Files");
			searchInFilesButton.addActionListener(actionListener);
			searchInFilesButton.setMargin(ZeroInsets.NO_INSETS);
			ComponentRegistry.register(searchInFilesButton, searchInFilesId);
			container.add(searchInFilesButton);
			// The SearchInFiles panel becomes the bottom of SearchInFiles.splitPane only when the
			// toolbar button is visible. The menu entry's visibility plays no part, so a
			// configuration that shows only the menu entry leaves the split pane without the
			// panel.
			SearchInFiles.splitPane
					.setBottomComponent(SearchInFiles.getPanel());
		} else {
			// Clearing the bottom component removes the SearchInFiles panel from the split pane
			// whenever the toolbar button is hidden.
			SearchInFiles.splitPane.setBottomComponent(null);
		}
	}

	/**
	 * Menu entries reuse the toolbar ids. The separator is added only together with the
	 * search-in-files entry, so it is always followed by that entry.
	 */
	public static void addMenuItems(JMenu menu) {
		MenuActionListener actionListener = MenuActionListener.getInstance();
		final int searchBackwardId = ActionCodes.SEARCH_BACKWARD;
		if (ItemVisibility.isMenuItemVisible(searchBackwardId, "Search backward")) {
			JMenuItem searchBackward = new JMenuItem("Backward");
			searchBackward.addActionListener(actionListener);
			ComponentRegistry.register(searchBackward, searchBackwardId);
			menu.add(searchBackward);
		}

		final int setSearchId = ActionCodes.SET_SEARCH_STRING;
		if (ItemVisibility.isMenuItemVisible(setSearchId, "Set search-string")) {
			JMenuItem setSearchString = new JMenuItem("Set Search-String");
			setSearchString.addActionListener(actionListener);
			ComponentRegistry.register(setSearchString, setSearchId);
			menu.add(setSearchString);
		}

		final int searchForwardId = ActionCodes.SEARCH_FORWARD;
		if (ItemVisibility.isMenuItemVisible(searchForwardId, "Search forward")) {
			JMenuItem searchForward = new JMenuItem("Forward");
			searchForward.addActionListener(actionListener);
			ComponentRegistry.register(searchForward, searchForwardId);
			menu.add(searchForward);
		}

		final int searchInFilesId = ActionCodes.SEARCH_IN_FILES;
		if (ItemVisibility.isMenuItemVisible(searchInFilesId, "Search in files")) {
			menu.addSeparator();
			JMenuItem searchInFiles = new JMenuItem("Search-In-Files");
			searchInFiles.addActionListener(actionListener);
			ComponentRegistry.register(searchInFiles, searchInFilesId);
			menu.add(searchInFiles);
		}
		
		
	}
	
	
	/**
	 * The three in-document search actions follow tabAvail, while search-in-files is enabled in
	 * every case. Example: with currentIndex -1, backward, set and forward are disabled and
	 * search-in-files is enabled; with currentIndex 0 all four are enabled.
	 */
	public static void updateEnabledState() {
		boolean tabAvail = (FileSession.currentIndex>=0);
		
		Enumeration keys = ComponentRegistry.getRegisteredComponents().keys();
		while (keys.hasMoreElements()) {
			JComponent comp = (JComponent)keys.nextElement();
			switch (ComponentRegistry.getId(comp)) {
			// Grouping the case labels lets the three ids share one setEnabled call. A toolbar
			// button and a menu item registered under the same id are both reached.
			case ActionCodes.SEARCH_BACKWARD: case ActionCodes.SET_SEARCH_STRING: case ActionCodes.SEARCH_FORWARD: // backward,set,forward
					comp.setEnabled(tabAvail);
					break;
			case ActionCodes.SEARCH_IN_FILES:
					comp.setEnabled(true);
					break;
			default: break;
			}
		}
	}
	



}
