/*
 * Builds toolbar buttons and menu entries for re-highlighting a whole document, reloading
 * syntax-highlight tables and converting styled programming to syntax highlighting, and switches
 * them on or off from the current FileSession. Controls are created only when ItemVisibility
 * approves their id. They share the MenuActionListener and are registered in ComponentRegistry,
 * where updateEnabledState finds them by id. The conversion action has an extra rule based on the
 * session's RTF and twin-mode state.
 */
package talnovex.actions;

import java.awt.Container;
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

/**
 * "Toolbar- and Menuitem management"
 */
final public class SyntaxHighlightToolbar {

	/**
	 * Each button is registered under the same id as its menu counterpart in addMenuItems, so one
	 * pass of updateEnabledState covers both.
	 */
	public static void addToolbarButtons(Container container) {
		MenuActionListener actionListener = MenuActionListener.getInstance();
		final int batchSyntaxHighLight = ActionCodes.REHIGHLIGHT;
		if (ItemVisibility.isToolbarItemVisible(batchSyntaxHighLight,
				"Syntax-highlight entire Document", "sh_all16.gif")) {
			JButton highlightAllBtn = new JButton(IconLoader.getIcon("sh_all16.gif"));
			highlightAllBtn.setToolTipText("Syntax-Highlight entire Document");
			highlightAllBtn.addActionListener(actionListener);
			highlightAllBtn.setMargin(ZeroInsets.NO_INSETS);
			ComponentRegistry.register(highlightAllBtn, batchSyntaxHighLight);
			container.add(highlightAllBtn);
		}

		final int reloadSyntaxHighlightTable = ActionCodes.RELOAD_SYNTAX_HIGHLIGHT;
		if (ItemVisibility.isToolbarItemVisible(reloadSyntaxHighlightTable,
				"Reload syntax-highlight-tables", "sh_reload16.gif")) {
			JButton reloadBtn = new JButton(IconLoader.getIcon("sh_reload16.gif"));
			reloadBtn.setToolTipText("Reload Syntax-Highlight-Tables");
			reloadBtn.addActionListener(actionListener);
			reloadBtn.setMargin(ZeroInsets.NO_INSETS);
			ComponentRegistry.register(reloadBtn, reloadSyntaxHighlightTable);
			container.add(reloadBtn);
		}

		final int styledProgToSyntaxHighBatch = ActionCodes.STYLED_TO_SYNTAX;
		if (ItemVisibility.isToolbarItemVisible(styledProgToSyntaxHighBatch,
				"Styled-Programming -> Syntax-Highlighting", "sp2sh16.gif")) {
			JButton spToSyntaxButton = new JButton(IconLoader.getIcon("sp2sh16.gif"));
			spToSyntaxButton.setToolTipText("Styled-Programming -> Syntax-Highlighting");
			spToSyntaxButton.addActionListener(actionListener);
			spToSyntaxButton.setMargin(ZeroInsets.NO_INSETS);
			ComponentRegistry.register(spToSyntaxButton, styledProgToSyntaxHighBatch);
			container.add(spToSyntaxButton);
		}
	}

	/**
	 * Up to three menu entries are added in the same order as the toolbar buttons, each wired to
	 * the shared listener and registered under the matching id.
	 */
	public static void addMenuItems(JMenu menu) {
		MenuActionListener actionListener = MenuActionListener.getInstance();
		final int batchSyntaxHighLight = ActionCodes.REHIGHLIGHT;
		if (ItemVisibility.isMenuItemVisible(batchSyntaxHighLight,
				"Syntax-highlight entire Document")) {
			JMenuItem highlightAll = new JMenuItem("Re-Highlight all");
			highlightAll.addActionListener(actionListener);
			ComponentRegistry.register(highlightAll, batchSyntaxHighLight);
			menu.add(highlightAll);
		}

		final int reloadSyntaxHighlightTable = ActionCodes.RELOAD_SYNTAX_HIGHLIGHT;
		if (ItemVisibility.isMenuItemVisible(reloadSyntaxHighlightTable,
				"Reload syntax-highlight-tables")) {
			JMenuItem reloadSyntaxHighlightTables = new JMenuItem(
					"Reload Syntax-Highlight files");
			reloadSyntaxHighlightTables.addActionListener(actionListener);
			ComponentRegistry.register(reloadSyntaxHighlightTables,
					reloadSyntaxHighlightTable);
			menu.add(reloadSyntaxHighlightTables);
		}

		final int styledProgToSyntaxHighBatch = ActionCodes.STYLED_TO_SYNTAX;
		if (ItemVisibility.isMenuItemVisible(styledProgToSyntaxHighBatch,
				"Styled-Programming -> Syntax-Highlighting")) {
			JMenuItem spToSyntaxBatch = new JMenuItem("Styled-Programming -> Syntax-Highlighting");
			spToSyntaxBatch.addActionListener(actionListener);
			ComponentRegistry.register(spToSyntaxBatch, styledProgToSyntaxHighBatch);
			menu.add(spToSyntaxBatch);
		}
	}

	/**
	 * The re-highlight and reload ids follow tabAvail directly. Every other registered id falls
	 * through to default unchanged.
	 */
	public static void updateEnabledState() {
		boolean tabAvail = (FileSession.currentIndex >= 0);
		Enumeration keys = ComponentRegistry.getRegisteredComponents().keys();
		while (keys.hasMoreElements()) {
			JComponent comp = (JComponent) keys.nextElement();
			switch (ComponentRegistry.getId(comp)) {
			case ActionCodes.REHIGHLIGHT:
				comp.setEnabled(tabAvail);
				break;
			case ActionCodes.RELOAD_SYNTAX_HIGHLIGHT: // Reload Syntax-Rules
				comp.setEnabled(tabAvail);
				break;
			case ActionCodes.STYLED_TO_SYNTAX: // StyledProgramming -> Syntax
				if (tabAvail) {
					// The conversion is enabled only when a session is current, isRtfOrTwinMode
					// returns true and the effective mode is not "RTF". Example: if
					// isRtfOrTwinMode returns true but getEffectiveMode returns "RTF", the flag is
					// forced to false and the control is disabled; with any other mode string it
					// stays enabled.
					boolean isRtfOrTwinMode = FileSession.getInstance()
							.isRtfOrTwinMode();
					if (FileSession.getInstance().getEffectiveMode().equals(
							"RTF"))
						isRtfOrTwinMode = false; //StyledProgramming only in TXT-Mode!
					comp.setEnabled(isRtfOrTwinMode);
				} else {
					// tabAvail is false here, so this simply disables the control.
					comp.setEnabled(tabAvail);
				}
				break;
			default:
				break;
			}
		}
	}
}
