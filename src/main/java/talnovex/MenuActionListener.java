package talnovex;

import pritalia.gui.ComponentRegistry;
import pritalia.util.log.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import talnovex.action.ClipboardAction;
import talnovex.action.ContentExpanderAction;
import talnovex.action.FileAction;
import talnovex.action.MiscAction;
import talnovex.action.SearchAction;
import talnovex.action.SyntaxHighlightAction;

/**
 * ActionListener of the main application.
 * Dispatches the actions by their ids and sets the focus back to the
 * editor afterwards.
 */
public class MenuActionListener implements ActionListener {

	/** Constructor. Registers the instance.
	 */
	public MenuActionListener() {
        // Every new instance replaces the registered one.
        instance = this;
	}

    /**
     * The one and only instance.
     */
    private static MenuActionListener instance = null;

	/**
    * Returns a reference to the one and only instance of the MenuActionListener.
    *
    * @return Reference to instance.
    */
    public static MenuActionListener getInstance() {
       if (instance == null) {
           new MenuActionListener();
       }
		 return instance;
    }

	/** Responds to an ActionEvent fired by a menu item.
	 * @param	e <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {
      int id = ComponentRegistry.getId((JComponent) e.getSource());
		// Markup and content-expander ids skip the early focus; they refocus after resetting
		// attributes below.
		switch (id) {
			case 601:
			case 602:
			case 603:
			case 701:
			case 702:
			case 703:
			case 704:
				// do not set to text pane after translation and reload content
				// in these cases:
				break;
			default:
				FileSession.getInstance().focusEditor();
		}

		switch (id) {
			// File
			case 101:
				FileAction.getInstance().confirmClose();
				break;
			case 102:
				FileAction.getInstance().newFile();
				break;
			case 103:
				FileAction.getInstance().openFileDialog();
				break;
			case 104:
				FileAction.getInstance().openSelectedText();
				break;
			case 105:
				// The flag is cleared only when saving succeeds; on failure its previous value
				// stays.
				FileSession.getInstance().setModified(!FileAction.getInstance().save() && FileSession.getInstance().isModified());
				break;
			case 106: // SaveAs
				boolean b = FileAction.getInstance().saveAs();
				FileSession.getInstance().setModified(!b && FileSession.getInstance().isModified());
				break;
			case 107:
				FileAction.getInstance().printDocument();
				break;
			case 108:
				// Cancel on an unsaved tab keeps the program running. System.exit ends the JVM,
				// which also runs the deleteOnExit of the lock-file.
				if (FileSession.getInstance().confirmCloseAll()) System.exit(0);
				break;
			// Special
			case 201:
				MiscAction.getInstance().changeFileType();
				break;
			case 202:
				MiscAction.setFileType("DOS");
				break;
			case 203:
				MiscAction.setFileType("Unix");
				break;
			case 204:
				MiscAction.setFileType("Binary");
				break;
			case 205:
				MiscAction.getInstance().toggleCrypt();
				// After the toggle, the menu item and toolbar button are set to the new crypt
				// state so both stay in sync.
				ComponentRegistry.setMenuToggleState(205, FileSession.getInstance().isCrypted(), true);
				ComponentRegistry.setButtonToggleState(205, FileSession.getInstance().isCrypted(), true);
				break;
			case 206:
				MiscAction.getInstance().toggleTwinMode();
				// Menu item and button show the twin mode as it is after the call.
				ComponentRegistry.setMenuToggleState(206, FileSession.getInstance().isTwinMode(), true);
				ComponentRegistry.setButtonToggleState(206, FileSession.getInstance().isTwinMode(), true);
				break;
			case 207:
				MiscAction.getInstance().showDocumentInfo();
				break;
			case 208:
				FileSession.getInstance().setWrapLines(!FileSession.getInstance().isWrapLines());
				ComponentRegistry.setMenuToggleState(208, FileSession.getInstance().isWrapLines(), true);
				ComponentRegistry.setButtonToggleState(208, FileSession.getInstance().isWrapLines(), true);
				break;
			case 209:
				MiscAction.getInstance().newHexFile();
				break;
			case 210:
				MiscAction.executeSelection(FileSession.getInstance().getEditorPane());
				break;
			case 211:
				// Static flag, toggled for all later actions.
				MiscAction.removeUnnecessaryChars = !MiscAction.removeUnnecessaryChars;
				Log.println("Set remove unnecessary characters to "+MiscAction.removeUnnecessaryChars);
				break;
			// Edit
			case 401:
				ClipboardAction.getInstance().cut(true);
				break;
			case 402:
				ClipboardAction.getInstance().cut(false);
				break;
			case 403:
				ClipboardAction.getInstance().paste();
				break;
			case 404:
				ClipboardAction.getInstance().checkClipboard();
				break;
			// Search
			case 501:
				SearchAction.getInstance().findPrevious();
				break;
			case 502:
				SearchAction.getInstance().setSearchText();
				break;
			case 503:
				SearchAction.getInstance().findNext();
				break;
			case 504:
				SearchAction.getInstance().findInFiles();
				break;
			// Markup
			case 601:
				SyntaxHighlightAction.getInstance().highlight();
				break;
			case 602:
				SyntaxHighlightAction.getInstance().reloadAll();
				break;
			case 603:
				SyntaxHighlightAction.getInstance().grayOutSelection();
				break;
			// Content Expander
			case 701:
				ContentExpanderAction.getInstance().reloadExpandTables();
				break;
			case 702:
				ContentExpanderAction.getInstance().loadImageTags();
				break;
			case 703:
				ContentExpanderAction.getInstance().convertImagesToImgTags();
				break;
			case 704:
				ContentExpanderAction.getInstance().chooseImage();
				break;
			// Garbage collection
			case 705:
				Log.println("runFinalization + gc");
				// Finalization runs first so objects waiting for it can be reclaimed by the
				// following gc.
				System.runFinalization();
				System.gc();
				FileSession.getInstance().focusEditor();
				break;
			default:
				break;
		}

		// Every action ends with the editor focused; the ids skipped above first reset the editor
		// attributes.
		switch (id) {
			case 601:
			case 602:
			case 603:
			case 701:
			case 702:
			case 703:
			case 704:
				// reset editor attributes
				FileSession.getInstance().resetAttributes();
				FileSession.getInstance().focusEditor();
				break;
			default:
				FileSession.getInstance().focusEditor();
				break;
		}

	}

}
