/*
 * Builds the file-related toolbar buttons and menu entries (file type, crypt and twin-mode
 * toggles, file information, line wrap, hex conversion, command execution and a save-time clean-up
 * option) and keeps their enabled and toggle states in step with the current FileSession. Controls
 * are created only when ItemVisibility approves their id. They share the MenuActionListener and
 * are registered in ComponentRegistry, so updateEnabledState can find them again by id. Several
 * toggles start disabled and unselected, and updateEnabledState is what later sets them from the
 * session's crypt, twin-mode, wrap and file-name state. iconFor supplies lazily loaded file-type
 * icons keyed by the same three labels as the file-type radio items.
 */
package talnovex.actions;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import pritalia.gui.ComponentRegistry;
import pritalia.gui.visibility.ItemVisibility;
import pritalia.resources.icons.IconLoader;
import talnovex.ActionCodes;
import talnovex.FileSession;
import talnovex.MenuActionListener;
import talnovex.ZeroInsets;
import talnovex.action.MiscAction;

/** "Toolbar- and Menuitem management" **/
final public class MainToolbar {
	/**
	 * Cached icons for iconFor. Each stays null until its mode is first requested and is reused
	 * once it has loaded.
	 */
	private static ImageIcon dosIcon = null;

	private static ImageIcon unixIcon = null;

	private static ImageIcon binaryIcon = null;

	/**
	 * Starts as an empty placeholder menu so updateEnabledState can call setEnabled on it without
	 * a NullPointerException even when addMenuItems never replaces it, which happens when the
	 * file-type item is hidden.
	 */
	public static JMenu fileTypeMenu = new JMenu();

	/**
	 * Adds up to seven buttons. The file-type, crypt and twin-mode buttons are created disabled.
	 * The info, wrap, hex and execute buttons keep Swing's default enabled state until
	 * updateEnabledState runs.
	 */
	public static void addToolbarButtons(Container container) {
		MenuActionListener actionListener = MenuActionListener.getInstance();
		final int fileTypeToggle = ActionCodes.FILE_TYPE;
		if (ItemVisibility.isToolbarItemVisible(fileTypeToggle, "File-Type-Toggle", "filetype_unix16.gif")) {
			JButton fileTypeBtn = new JButton(IconLoader.getIcon("filetype_unix16.gif"));
			fileTypeBtn.setToolTipText("FileType");
			fileTypeBtn.addActionListener(actionListener);
			fileTypeBtn.setMargin(ZeroInsets.NO_INSETS);
			fileTypeBtn.setEnabled(false);
			container.add(fileTypeBtn);
			ComponentRegistry.register(fileTypeBtn, fileTypeToggle);
		}

		final int zipIdeaModeToggle = ActionCodes.ZIP_IDEA_MODE;
		if (ItemVisibility.isToolbarItemVisible(zipIdeaModeToggle, "ZIP+IDEA-Toggle",
				"zipideamode_off16.gif")) {
			// The toggle is constructed selected and then explicitly deselected below, so it
			// starts in the off state with the off icon. The selected icon set next is what Swing
			// shows once the toggle is turned on.
			AbstractButton zipIdeaModeToggleBtn = new JToggleButton(IconLoader
					.getIcon("zipideamode_off16.gif"), true);
			zipIdeaModeToggleBtn.setSelectedIcon(IconLoader.getIcon("zipideamode_on16.gif"));
			zipIdeaModeToggleBtn.setToolTipText("Crypt (ZIP+IDEA)");
			zipIdeaModeToggleBtn.addActionListener(actionListener);
			zipIdeaModeToggleBtn.setMargin(ZeroInsets.NO_INSETS);
			zipIdeaModeToggleBtn.setSelected(false);
			zipIdeaModeToggleBtn.setEnabled(false);
			container.add(zipIdeaModeToggleBtn);
			ComponentRegistry.register(zipIdeaModeToggleBtn, zipIdeaModeToggle);
		}

		final int twinModeToggle = ActionCodes.TWIN_MODE;
		if (ItemVisibility.isToolbarItemVisible(twinModeToggle, "TwinMode-Toggle",
				"twinmode_off16.gif")) {
			AbstractButton twinModeToggleBtn = new JToggleButton(IconLoader
					.getIcon("twinmode_off16.gif"), true);
			twinModeToggleBtn.setSelectedIcon(IconLoader.getIcon("twinmode_on16.gif"));
			twinModeToggleBtn.setToolTipText("TwinMode: TXT+RTF save...");
			twinModeToggleBtn.addActionListener(actionListener);
			twinModeToggleBtn.setMargin(ZeroInsets.NO_INSETS);
			twinModeToggleBtn.setSelected(false);
			twinModeToggleBtn.setEnabled(false);
			container.add(twinModeToggleBtn);
			ComponentRegistry.register(twinModeToggleBtn, twinModeToggle);
		}

		final int fileInfo = ActionCodes.FILE_INFO;
		if (ItemVisibility.isToolbarItemVisible(fileInfo, "Information")) {
			JButton infoBtn = new JButton(IconLoader.getIcon("Information16.gif"));
			infoBtn.setToolTipText("Information");
			infoBtn.setMargin(ZeroInsets.NO_INSETS);
			infoBtn.addActionListener(actionListener);
			container.add(infoBtn);
			ComponentRegistry.register(infoBtn, fileInfo);
		}

		final int wrapToggle = ActionCodes.WRAP;
		if (ItemVisibility.isToolbarItemVisible(wrapToggle, "Wrap-Toggle", "wrap_off16.gif")) {
			// Unlike the crypt and twin toggles, the wrap toggle is left selected and enabled from
			// its constructor until updateEnabledState applies the session's wrap flag.
			AbstractButton wrapBtn = new JToggleButton(IconLoader
					.getIcon("wrap_off16.gif"), true);
			wrapBtn.setSelectedIcon(IconLoader.getIcon("wrap_on16.gif"));
			wrapBtn.setToolTipText("Wrap on/off");
			wrapBtn.addActionListener(actionListener);
			wrapBtn.setMargin(ZeroInsets.NO_INSETS);
			container.add(wrapBtn);
			ComponentRegistry.register(wrapBtn, wrapToggle);
		}
		
		final int convertToHex = ActionCodes.CONVERT_TO_HEX;
		if (ItemVisibility.isToolbarItemVisible(convertToHex, "Convert to HEX", "to_hex16.gif")) {
			AbstractButton toHexBtn = new JButton(IconLoader.getIcon("to_hex16.gif"));
			toHexBtn.setToolTipText("Document -> HEX");
			toHexBtn.setMargin(ZeroInsets.NO_INSETS);
			toHexBtn.addActionListener(actionListener);
			container.add(toHexBtn);
			ComponentRegistry.register(toHexBtn, convertToHex);
		}
		
		final int execCmd = ActionCodes.EXECUTE;
		if (ItemVisibility.isToolbarItemVisible(execCmd, "Execute command", "exe16.gif")) {
			AbstractButton execBtn = new JButton(IconLoader.getIcon("exe16.gif"));
			execBtn.setToolTipText("Execute Programm (Highlighted Text)");
			execBtn.setMargin(ZeroInsets.NO_INSETS);
			execBtn.addActionListener(actionListener);
			// Gives the execute button the mnemonic E, so it can be pressed with the
			// look-and-feel's mnemonic modifier.
			execBtn.setMnemonic(KeyEvent.VK_E);
			container.add(execBtn);
			ComponentRegistry.register(execBtn, execCmd);
		}
	}

	/**
	 * When the file-type item is visible, this replaces the static fileTypeMenu with a new
	 * submenu. A later call drops the reference to the earlier submenu, and updateEnabledState
	 * then affects only the most recent one.
	 */
	public static void addMenuItems(JMenu menu) {
		MenuActionListener actionListener = MenuActionListener.getInstance();

		final int fileTypeToggle = ActionCodes.FILE_TYPE;
		if (ItemVisibility.isMenuItemVisible(fileTypeToggle, "File-Type-Toggle")) {
			fileTypeMenu = new JMenu("FileType");
			// The submenu starts disabled. updateEnabledState enables it only for a current
			// session whose name does not end in .rtf.
			fileTypeMenu.setEnabled(false);
			
			final int dosMode = ActionCodes.FILE_TYPE_DOS;
			// DOS starts as the selected radio item, with Unix and Binary unselected. The three
			// items are registered under their own mode ids rather than FILE_TYPE, so their
			// availability follows the enclosing submenu's enabled state.
			JRadioButtonMenuItem dosItem = new JRadioButtonMenuItem("DOS", true);
			fileTypeMenu.add(dosItem);
			dosItem.addActionListener(actionListener);
			ComponentRegistry.register(dosItem, dosMode);
			
			final int unixMode = ActionCodes.FILE_TYPE_UNIX;
			JRadioButtonMenuItem unixItem = new JRadioButtonMenuItem("Unix",
					false);
			fileTypeMenu.add(unixItem);
			unixItem.addActionListener(actionListener);
			ComponentRegistry.register(unixItem, unixMode);

			final int binaryMode = ActionCodes.FILE_TYPE_BINARY;
			JRadioButtonMenuItem binaryItem = new JRadioButtonMenuItem(
					"Binary", false);
			fileTypeMenu.add(binaryItem);
			binaryItem.addActionListener(actionListener);
			ComponentRegistry.register(binaryItem, binaryMode);
			
			menu.add(fileTypeMenu);
		}

		final int zipIdeaModeToggle = ActionCodes.ZIP_IDEA_MODE;
		if (ItemVisibility.isMenuItemVisible(zipIdeaModeToggle, "ZIP+IDEA-Toggle")) {
			// As with the toolbar toggle, the check box is constructed checked and then unchecked
			// and disabled, leaving updateEnabledState to set both states from the session.
			JCheckBoxMenuItem zipIdeaModeToggleCboxi = new JCheckBoxMenuItem(
					"Crypt (ZIP+IDEA)", true);
			menu.add(zipIdeaModeToggleCboxi);
			zipIdeaModeToggleCboxi.setSelected(false);
			zipIdeaModeToggleCboxi.setEnabled(false);
			zipIdeaModeToggleCboxi.addActionListener(actionListener);
			ComponentRegistry.register(zipIdeaModeToggleCboxi,
					zipIdeaModeToggle);
		}

		final int twinModeToggle = ActionCodes.TWIN_MODE;
		if (ItemVisibility.isMenuItemVisible(twinModeToggle, "TwinMode-Toggle")) {
			JMenuItem twinModeToggleCboxi = new JCheckBoxMenuItem("TwinMode",
					true);
			menu.add(twinModeToggleCboxi);
			twinModeToggleCboxi.setSelected(false);
			twinModeToggleCboxi.setEnabled(false);
			twinModeToggleCboxi.addActionListener(actionListener);
			ComponentRegistry.register(twinModeToggleCboxi, twinModeToggle);
		}

		final int fileInfo = ActionCodes.FILE_INFO;
		if (ItemVisibility.isMenuItemVisible(fileInfo, "File-Information")) {
			JMenuItem fileInfoMi = new JMenuItem("File Information");
			menu.add(fileInfoMi);
			fileInfoMi.addActionListener(actionListener);
			ComponentRegistry.register(fileInfoMi, fileInfo);
		}

		final int wrapToggle = ActionCodes.WRAP;
		if (ItemVisibility.isMenuItemVisible(wrapToggle, "Wrap-Toggle")) {
			JMenuItem wrapToggleMi = new JCheckBoxMenuItem("Line-Wrap", true);
			menu.add(wrapToggleMi);
			wrapToggleMi.addActionListener(actionListener);
			ComponentRegistry.register(wrapToggleMi, wrapToggle);
		}
		
		final int convertToHex = ActionCodes.CONVERT_TO_HEX;
		if (ItemVisibility.isMenuItemVisible(convertToHex, "Convert to HEX")) {
			JMenuItem toHex = new JMenuItem("Convert to HEX");
			menu.add(toHex);
			toHex.addActionListener(actionListener);
			ComponentRegistry.register(toHex, convertToHex);
		}
		
		final int execCmd = ActionCodes.EXECUTE;
		if (ItemVisibility.isMenuItemVisible(execCmd, "Execute command")) {
			JMenuItem execMi = new JMenuItem("Execute Text...");
			menu.add(execMi);
			execMi.addActionListener(actionListener);
			ComponentRegistry.register(execMi, execCmd);
		}
		
		final int removeUnnecessaryChars = ActionCodes.REMOVE_UNNECESSARY_CHARS;
		if (ItemVisibility.isMenuItemVisible(removeUnnecessaryChars, "Remove unnecessary characters")) {
			// The initial check state is read from MiscAction.removeUnnecessaryChars at the moment
			// the menu is built. updateEnabledState does not handle this id, so it never changes
			// this item's enabled state.
			JMenuItem removeCharsCbox = new JCheckBoxMenuItem("Remove Unnecessary Characters before save", MiscAction.removeUnnecessaryChars);
			menu.add(removeCharsCbox);
			removeCharsCbox.addActionListener(actionListener);
			ComponentRegistry.register(removeCharsCbox, removeUnnecessaryChars);
		}
	}

	/**
	 * Maps a file-type label to its icon. "DOS", "Unix" and "Binary" match case-sensitively, like
	 * the radio item labels, and each loads and caches its image on first use. Any other string
	 * returns null, and a null mode throws NullPointerException from equals.
	 */
	public static ImageIcon iconFor(String mode) {
		if (mode.equals("DOS")) {
			if (dosIcon == null)
				dosIcon = IconLoader.loadIcon("talnovex.TalnoVex", "images/filetype_dos16.gif");
			return dosIcon;
		} else if (mode.equals("Unix")) {
			if (unixIcon == null)
				unixIcon = IconLoader.loadIcon("talnovex.TalnoVex", "images/filetype_unix16.gif");
			return unixIcon;
		} else if (mode.equals("Binary")) {
			if (binaryIcon == null)
				binaryIcon = IconLoader.loadIcon("talnovex.TalnoVex", "images/filetype_binary16.gif");
			return binaryIcon;
		} else
			return null;
	}

	/**
	 * With a negative currentIndex, this disables the info, execute and hex controls, the
	 * file-type button and the submenu, and passes false for both arguments to every crypt, twin
	 * and wrap toggle setter. Otherwise it enables the first three and derives the toggle states
	 * from the current session. Only registry entries with these ids are touched; the default case
	 * skips the rest.
	 */
	static public void updateEnabledState() {
		if (FileSession.currentIndex < 0) {
			Enumeration keys = ComponentRegistry.getRegisteredComponents().keys();
			while (keys.hasMoreElements()) {
				JComponent comp = (JComponent) keys.nextElement();
				switch (ComponentRegistry.getId(comp)) {
				case ActionCodes.FILE_INFO: // Information
					comp.setEnabled(false);
					break;

				case ActionCodes.EXECUTE: // Execute text
					comp.setEnabled(false);
					break;

				case ActionCodes.CONVERT_TO_HEX:
					comp.setEnabled(false);
					break;

				default:
					break;
				}
			}
			// The file-type button is reached by id through the registry, but the submenu is
			// reached through the static field because it was never registered.
			ComponentRegistry.setEnabledById(ActionCodes.FILE_TYPE, false); // FileType-Button
			fileTypeMenu.setEnabled(false);
			ComponentRegistry.setButtonToggleState(ActionCodes.ZIP_IDEA_MODE, false, false); // ZIP-Mode
			ComponentRegistry.setMenuToggleState(ActionCodes.ZIP_IDEA_MODE, false, false); // ZIP-Mode
			ComponentRegistry.setButtonToggleState(ActionCodes.TWIN_MODE, false, false);
			ComponentRegistry.setMenuToggleState(ActionCodes.TWIN_MODE, false, false);
			ComponentRegistry.setButtonToggleState(ActionCodes.WRAP, false, false); // Wrap-Toggle
			ComponentRegistry.setMenuToggleState(ActionCodes.WRAP, false, false); // Wrap-Toggle
		} else {
			// The name is read once, before the loop, and is used below to choose the RTF branch.
			String sessionName = FileSession.getInstance().getSessionName();

			Enumeration keys = ComponentRegistry.getRegisteredComponents().keys();
			while (keys.hasMoreElements()) {
				JComponent comp = (JComponent) keys.nextElement();
				switch (ComponentRegistry.getId(comp)) {
				case ActionCodes.FILE_INFO: // Information
					comp.setEnabled(true);
					break;

				case ActionCodes.EXECUTE: // Execute text
					comp.setEnabled(true);
					break;

				case ActionCodes.CONVERT_TO_HEX:
					comp.setEnabled(true);
					break;

				default:
					break;
				}

			}
			// The ZIP toggle gets the crypt flag first and "not twin mode" second. The twin toggle
			// below gets twin mode first and "not crypted" second.
			boolean notTwinMode = !FileSession.getInstance().isTwinMode();
			// Setting the toggles
			boolean notCrypted = !FileSession.getInstance().isCrypted();
			// Worked example: a crypted session without twin mode gives crypted=true,
			// notTwinMode=true and notCrypted=false. The ZIP toggles then receive (true, true),
			// and outside the RTF branch the twin toggles receive (false, false).
			boolean crypted = FileSession.getInstance().isCrypted();
			ComponentRegistry.setButtonToggleState(ActionCodes.ZIP_IDEA_MODE, crypted, notTwinMode); // ZIP-Mode
			ComponentRegistry.setMenuToggleState(ActionCodes.ZIP_IDEA_MODE, crypted,
					notTwinMode); // ZIP-Mode
			// set RTF-Mode
			if (sessionName.toLowerCase().endsWith(".rtf")) {
				// Example: the name "a.RTF" lowercases to "a.rtf" and takes this branch, so the
				// file-type controls are disabled and the twin toggles get (false, false) whatever
				// the session's twin and crypt flags are. The name "a.txt" takes the else branch
				// instead.
				ComponentRegistry.setEnabledById(ActionCodes.FILE_TYPE, false);
				fileTypeMenu.setEnabled(false);
				// setFileType runs with the session's line ending in both branches, so the file type
				// is refreshed even when its controls are disabled.
				MiscAction.setFileType(FileSession.getInstance().getLineEnding());
				ComponentRegistry.setButtonToggleState(ActionCodes.TWIN_MODE, false, false);
				ComponentRegistry.setMenuToggleState(ActionCodes.TWIN_MODE, false, false);
			} else {
				ComponentRegistry.setEnabledById(ActionCodes.FILE_TYPE, true);
				fileTypeMenu.setEnabled(true);
				MiscAction.setFileType(FileSession.getInstance().getLineEnding());
				ComponentRegistry.setButtonToggleState(ActionCodes.TWIN_MODE, FileSession.getInstance()
						.isTwinMode(), notCrypted);// TwinMode
				ComponentRegistry.setMenuToggleState(ActionCodes.TWIN_MODE, FileSession.getInstance()
						.isTwinMode(), notCrypted);// TwinMode
			}
			// The wrap toggles get the session's wrap flag and true in both the RTF and the
			// non-RTF case.
			ComponentRegistry.setButtonToggleState(ActionCodes.WRAP, FileSession.getInstance().isWrapLines(),
					true); // Wrap-Toggle
			ComponentRegistry.setMenuToggleState(ActionCodes.WRAP, FileSession.getInstance()
					.isWrapLines(), true); // Wrap-Toggle
		}

	}

}
