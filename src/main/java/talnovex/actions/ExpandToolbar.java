/*
 * Builds the toolbar buttons and menu entries for four actions (reloading expand tables, inserting
 * an image and the two text/image conversions) and later switches them all on or off together.
 * Each add method creates a control only when ItemVisibility approves its id, wires it to the
 * shared MenuActionListener and registers it in ComponentRegistry under its ActionCodes id.
 * updateEnabledState finds those controls again by walking the registry. It therefore reaches only
 * controls that were added and registered before it runs, and it switches a toolbar button and a
 * menu entry with the same id together.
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
final public class ExpandToolbar {

	/**
	 * Adds up to four buttons in a fixed order. A hidden item leaves no gap, so the next visible
	 * button simply follows the previous one in the container.
	 */
	public static void addToolbarButtons(Container container) {
		// The same listener instance is attached to every button here and to every entry in
		// addMenuItems, so both entry points reach one handler.
		MenuActionListener actionListener = MenuActionListener.getInstance();

		final int reloadExpandTable = ActionCodes.RELOAD_EXPAND_TABLES;
		if (ItemVisibility.isToolbarItemVisible(reloadExpandTable,
				"Reload_Expand-Tables", "exp_reload16.gif")) {
			JButton reloadBtn = new JButton(IconLoader.getIcon("exp_reload16.gif"));
			reloadBtn.setToolTipText("Reload Expand-Tables");
			reloadBtn.addActionListener(actionListener);
			// Removing the margin keeps the button no larger than its icon plus border.
			reloadBtn.setMargin(ZeroInsets.NO_INSETS);
			container.add(reloadBtn);
			// Registration is what lets updateEnabledState find this button later. A button that
			// was added but not registered would never be enabled or disabled by it.
			ComponentRegistry.register(reloadBtn, reloadExpandTable);
		}

		final int insertImage = ActionCodes.INSERT_IMAGE;
		if (ItemVisibility.isToolbarItemVisible(insertImage, "Insert_Image",
				"insertimg16.gif")) {
			JButton insertImageBtn = new JButton(IconLoader.getIcon("insertimg16.gif"));
			insertImageBtn.setToolTipText("Insert Image");
			insertImageBtn.addActionListener(actionListener);
			insertImageBtn.setMargin(ZeroInsets.NO_INSETS);
			container.add(insertImageBtn);
			ComponentRegistry.register(insertImageBtn, insertImage);
		}

		final int convertTxtToImg = ActionCodes.TXT_TO_IMG;
		if (ItemVisibility.isToolbarItemVisible(convertTxtToImg, "Txt2Img",
				"txt2img16.gif")) {
			JButton txt2img = new JButton(IconLoader.getIcon("txt2img16.gif"));
			txt2img.setToolTipText("TXT -> IMG");
			txt2img.addActionListener(actionListener);
			txt2img.setMargin(ZeroInsets.NO_INSETS);
			container.add(txt2img);
			ComponentRegistry.register(txt2img, convertTxtToImg);
		}

		final int convertImgToTxt = ActionCodes.IMG_TO_TXT;
		if (ItemVisibility.isToolbarItemVisible(convertImgToTxt, "Img2Txt",
				"img2txt16.gif")) {
			JButton img2txt = new JButton(IconLoader.getIcon("img2txt16.gif"));
			img2txt.setToolTipText("IMG -> TXT");
			img2txt.addActionListener(actionListener);
			img2txt.setMargin(ZeroInsets.NO_INSETS);
			container.add(img2txt);
			ComponentRegistry.register(img2txt, convertImgToTxt);
		}
	}

	/**
	 * Menu entries use the same ids as the toolbar but a separate visibility check, so an action
	 * can appear in the menu, the toolbar, both or neither.
	 */
	public static void addMenuItems(JMenu menu) {
		MenuActionListener actionListener = MenuActionListener.getInstance();

		final int reloadExpandTable = ActionCodes.RELOAD_EXPAND_TABLES;
		if (ItemVisibility.isMenuItemVisible(reloadExpandTable,
				"Reload_Expand-Tables")) {
			JMenuItem reloadExpandTables = new JMenuItem("Reload Expand files");
			menu.add(reloadExpandTables);
			reloadExpandTables.addActionListener(actionListener);
			ComponentRegistry.register(reloadExpandTables, reloadExpandTable);
		}

		final int insertImage = ActionCodes.INSERT_IMAGE;
		if (ItemVisibility.isMenuItemVisible(insertImage, "Insert_Image")) {
			JMenuItem insertImageMi = new JMenuItem("Insert Image...");
			menu.add(insertImageMi);
			insertImageMi.addActionListener(actionListener);
			ComponentRegistry.register(insertImageMi, insertImage);
		}

		final int convertTxtToImg = ActionCodes.TXT_TO_IMG;
		if (ItemVisibility.isMenuItemVisible(convertTxtToImg, "Txt2Img")) {
			JMenuItem txt2img = new JMenuItem("TXT -> IMG");
			menu.add(txt2img);
			txt2img.addActionListener(actionListener);
			ComponentRegistry.register(txt2img, convertTxtToImg);
		}

		final int convertImgToTxt = ActionCodes.IMG_TO_TXT;
		if (ItemVisibility.isMenuItemVisible(convertImgToTxt, "Img2Txt")) {
			JMenuItem img2txt = new JMenuItem("IMG -> TXT");
			menu.add(img2txt);
			img2txt.addActionListener(actionListener);
			ComponentRegistry.register(img2txt, convertImgToTxt);
		}
	}

	/**
	 * A negative FileSession.currentIndex disables every registered control with one of the four
	 * ids, and any other value enables them. All other registry entries fall through to default
	 * untouched, which matters because the registry also holds the controls of the other toolbar
	 * classes.
	 */
	public static void updateEnabledState() {
		if (FileSession.currentIndex < 0) {
			Enumeration keys = ComponentRegistry.getRegisteredComponents().keys();
			while (keys.hasMoreElements()) {
				JComponent comp = (JComponent) keys.nextElement();
				// Case labels must be compile-time constants, so the ActionCodes ids are constant
				// ints. The two branches differ only in the boolean passed to setEnabled.
				switch (ComponentRegistry.getId(comp)) {
				case ActionCodes.RELOAD_EXPAND_TABLES: // Reload Expand
					comp.setEnabled(false);
					break;
				case ActionCodes.TXT_TO_IMG: // Txt -> Img
					comp.setEnabled(false);
					break;
				case ActionCodes.IMG_TO_TXT: // Img -> Txt
					comp.setEnabled(false);
					break;
				case ActionCodes.INSERT_IMAGE:
					comp.setEnabled(false);
					break;
				default:
					break;
				}
			}
		} else {
			Enumeration keys = ComponentRegistry.getRegisteredComponents().keys();
			while (keys.hasMoreElements()) {
				JComponent comp = (JComponent) keys.nextElement();
				switch (ComponentRegistry.getId(comp)) {
				case ActionCodes.RELOAD_EXPAND_TABLES: // Reload Expand
					comp.setEnabled(true);
					break;
				case ActionCodes.TXT_TO_IMG: // Txt -> Img
					comp.setEnabled(true);
					break;
				case ActionCodes.IMG_TO_TXT: // Img -> Txt
					comp.setEnabled(true);
					break;
				case ActionCodes.INSERT_IMAGE:
					comp.setEnabled(true);
					break;
				default:
					break;
				}
			}
		}
	}
}
