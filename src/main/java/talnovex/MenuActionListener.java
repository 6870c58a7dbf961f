/*
 * Turns the registry id of the component that fired an event into a call on one of the action
 * singletons. The same id goes through three switches in a row: the first focuses the editor
 * before the action for every id except the seven markup and content-expander ids, the second runs
 * the action, and the third focuses the editor again, after resetting the editor attributes for
 * those seven ids. The single shared listener lives in a static field that the constructor fills
 * and getInstance creates lazily.
 */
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
        // Every construction overwrites the shared reference, so getInstance returns the most
        // recently built listener.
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
       // The new object is not kept here because its constructor already stores itself in
       // instance.
       if (instance == null) {
           new MenuActionListener();
       }
		 return instance;
    }

	/** Responds to an ActionEvent fired by a menu item.
	 * @param	e <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {
      // The event source must be a JComponent, or the cast throws ClassCastException. Ids that
      // match no case below fall through to the default branches, so the editor is only focused.
      int id = ComponentRegistry.getId((JComponent) e.getSource());
		// For these seven ids the focus change waits until the third switch, after the action has
		// run.
		switch (id) {
			case ActionCodes.REHIGHLIGHT:
			case ActionCodes.RELOAD_SYNTAX_HIGHLIGHT:
			case ActionCodes.STYLED_TO_SYNTAX:
			case ActionCodes.RELOAD_EXPAND_TABLES:
			case ActionCodes.TXT_TO_IMG:
			case ActionCodes.IMG_TO_TXT:
			case ActionCodes.INSERT_IMAGE:
				// do not set to text pane after translation and reload content
				// in these cases:
				break;
			default:
				FileSession.getInstance().focusEditor();
		}

		switch (id) {
			// File
			case ActionCodes.CLOSE:
				FileAction.getInstance().confirmClose();
				break;
			case ActionCodes.NEW:
				FileAction.getInstance().newFile();
				break;
			case ActionCodes.OPEN:
				FileAction.getInstance().openFileDialog();
				break;
			case ActionCodes.OPEN_SELECTED_TEXT:
				FileAction.getInstance().openSelectedText();
				break;
			case ActionCodes.SAVE:
				// The save result is read first, so a successful save clears the modified flag
				// without consulting isModified. A failed save keeps the previous state: modified
				// true and save false gives true, and modified false gives false.
				FileSession.getInstance().setModified(!FileAction.getInstance().save() && FileSession.getInstance().isModified());
				break;
			case ActionCodes.SAVE_AS:
				// Same rule as SAVE. If the Save As call returns false, for example when it is
				// cancelled, the earlier modified state is kept.
				boolean b = FileAction.getInstance().saveAs();
				FileSession.getInstance().setModified(!b && FileSession.getInstance().isModified());
				break;
			case ActionCodes.PRINT:
				FileAction.getInstance().printDocument();
				break;
			case ActionCodes.EXIT:
				// Cancel on an unsaved tab keeps the program running. System.exit ends the JVM,
				// which also runs the deleteOnExit of the lock-file.
				if (FileSession.getInstance().confirmCloseAll()) System.exit(0);
				break;
			// Special
			case ActionCodes.FILE_TYPE:
				MiscAction.getInstance().changeFileType();
				break;
			case ActionCodes.FILE_TYPE_DOS:
				// These three cases set the file type directly by name, while FILE_TYPE calls
				// changeFileType on the MiscAction instance.
				MiscAction.setFileType("DOS");
				break;
			case ActionCodes.FILE_TYPE_UNIX:
				MiscAction.setFileType("Unix");
				break;
			case ActionCodes.FILE_TYPE_BINARY:
				MiscAction.setFileType("Binary");
				break;
			case ActionCodes.ZIP_IDEA_MODE:
				MiscAction.getInstance().toggleCrypt();
				// After the toggle, the menu item and toolbar button are set to the new crypt
				// state so both stay in sync.
				ComponentRegistry.setMenuToggleState(ActionCodes.ZIP_IDEA_MODE, FileSession.getInstance().isCrypted(), true);
				ComponentRegistry.setButtonToggleState(ActionCodes.ZIP_IDEA_MODE, FileSession.getInstance().isCrypted(), true);
				break;
			case ActionCodes.TWIN_MODE:
				MiscAction.getInstance().toggleTwinMode();
				ComponentRegistry.setMenuToggleState(ActionCodes.TWIN_MODE, FileSession.getInstance().isTwinMode(), true);
				ComponentRegistry.setButtonToggleState(ActionCodes.TWIN_MODE, FileSession.getInstance().isTwinMode(), true);
				break;
			case ActionCodes.FILE_INFO:
				MiscAction.getInstance().showDocumentInfo();
				break;
			case ActionCodes.WRAP:
				// Toggling reads the current state and writes its negation. The menu and button
				// states are then set from the re-read value, so they follow what FileSession
				// actually holds.
				FileSession.getInstance().setWrapLines(!FileSession.getInstance().isWrapLines());
				ComponentRegistry.setMenuToggleState(ActionCodes.WRAP, FileSession.getInstance().isWrapLines(), true);
				ComponentRegistry.setButtonToggleState(ActionCodes.WRAP, FileSession.getInstance().isWrapLines(), true);
				break;
			case ActionCodes.CONVERT_TO_HEX:
				MiscAction.getInstance().newHexFile();
				break;
			case ActionCodes.EXECUTE:
				MiscAction.executeSelection(FileSession.getInstance().getEditorPane());
				break;
			case ActionCodes.REMOVE_UNNECESSARY_CHARS:
				// The flag is a static field on MiscAction, so the toggle affects every later use
				// of it, not just the current document.
				MiscAction.removeUnnecessaryChars = !MiscAction.removeUnnecessaryChars;
				Log.println("Set remove unnecessary characters to "+MiscAction.removeUnnecessaryChars);
				break;
			// Edit
			case ActionCodes.CUT:
				ClipboardAction.getInstance().cut(true);
				break;
			case ActionCodes.COPY:
				ClipboardAction.getInstance().cut(false);
				break;
			case ActionCodes.PASTE:
				ClipboardAction.getInstance().paste();
				break;
			case ActionCodes.CLIPBOARD_WATCHER:
				ClipboardAction.getInstance().checkClipboard();
				break;
			// Search
			case ActionCodes.SEARCH_BACKWARD:
				SearchAction.getInstance().findPrevious();
				break;
			case ActionCodes.SET_SEARCH_STRING:
				SearchAction.getInstance().setSearchText();
				break;
			case ActionCodes.SEARCH_FORWARD:
				SearchAction.getInstance().findNext();
				break;
			case ActionCodes.SEARCH_IN_FILES:
				SearchAction.getInstance().findInFiles();
				break;
			// Markup
			case ActionCodes.REHIGHLIGHT:
				SyntaxHighlightAction.getInstance().highlight();
				break;
			case ActionCodes.RELOAD_SYNTAX_HIGHLIGHT:
				SyntaxHighlightAction.getInstance().reloadAll();
				break;
			case ActionCodes.STYLED_TO_SYNTAX:
				SyntaxHighlightAction.getInstance().grayOutSelection();
				break;
			// Content Expander
			case ActionCodes.RELOAD_EXPAND_TABLES:
				ContentExpanderAction.getInstance().reloadExpandTables();
				break;
			case ActionCodes.TXT_TO_IMG:
				ContentExpanderAction.getInstance().loadImageTags();
				break;
			case ActionCodes.IMG_TO_TXT:
				ContentExpanderAction.getInstance().convertImagesToImgTags();
				break;
			case ActionCodes.INSERT_IMAGE:
				ContentExpanderAction.getInstance().chooseImage();
				break;
			// Garbage collection
			case ActionCodes.GARBAGE_COLLECTOR:
				Log.println("runFinalization + gc");
				// Finalization is requested before the collection so that objects waiting for
				// finalizers can be freed in the same gc call.
				System.runFinalization();
				System.gc();
				FileSession.getInstance().focusEditor();
				break;
			default:
				break;
		}

		// The same seven ids as the first switch reset the editor attributes changed by their
		// action before focusing. Every other id focuses the editor a second time, because it was
		// already focused before its action ran.
		switch (id) {
			case ActionCodes.REHIGHLIGHT:
			case ActionCodes.RELOAD_SYNTAX_HIGHLIGHT:
			case ActionCodes.STYLED_TO_SYNTAX:
			case ActionCodes.RELOAD_EXPAND_TABLES:
			case ActionCodes.TXT_TO_IMG:
			case ActionCodes.IMG_TO_TXT:
			case ActionCodes.INSERT_IMAGE:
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
