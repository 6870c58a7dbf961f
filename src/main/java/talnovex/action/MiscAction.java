/*
 * Groups editor commands that work on the current FileSession. They cycle the line-ending type
 * while keeping menu toggles and the toolbar icon in step, show document statistics, and dump the
 * document as hex into a new session. They also run selected text as commands, with an optional
 * counter increment, and toggle encryption and twin mode with prompts to delete the matching file.
 * saveZipIdea zips and then IDEA-encrypts the data, and readZipIdea decrypts and then unzips it,
 * with the zip entry name carrying the plain file name. Session state lives in FileSession and UI
 * state in ComponentRegistry; this class keeps only its own instance and one setting.
 */
package talnovex.action;

import pritalia.io.FileUtil;
import pritalia.util.Settings;
import pritalia.common.ZipUtil;
import pritalia.common.crypt.idea.IdeaCipher;
import pritalia.common.crypt.idea.PasswordPrompt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import pritalia.caret.syntax.SyntaxHighlighter;
import pritalia.gui.MainFrameHolder;
import pritalia.gui.ComponentRegistry;
import pritalia.util.TextChecker;
import pritalia.util.log.Log;
import talnovex.ActionCodes;
import talnovex.PreferenceKeys;
import talnovex.FileSession;
import talnovex.HexDumper;
import talnovex.actions.MainToolbar;
import talnovex.command.CommandExecutor;
import talnovex.style.StyledClipboard;
import talnovex.undoredo.UndoRedoManager;

public class MiscAction {

  private static MiscAction instance=null;
  /**
   * Suffix added to the plain file path to name the encrypted file, so "/docs/notes.txt" is stored
   * as "/docs/notes.txt.pieditzipidea". Both toggleCrypt and saveZipIdea build the name this way.
   */
  public static final String ZIP_EXTENSION = ".pieditzipidea";
  /**
   * Read from the settings once, when the class loads, with a default of true.
   */
  public static boolean removeUnnecessaryChars = Settings.getBoolean(PreferenceKeys.removeUnnecessaryCharacters,true);

  public MiscAction() {
    Log.info("Instanciate MiscAction");
    instance = this;
  }
  public static MiscAction getInstance() {
    if (instance==null)
      new MiscAction();
    return instance;
  }

  /** Toggle the file type (DOS/Unix/Bin) */
  public void changeFileType() {
    // Cycles DOS to Unix, Unix to Binary, and Binary back to DOS. Any other value shows an error
    // and is still passed on unchanged, and setFileType then reports it again.
    String fileType = FileSession.getInstance().getLineEnding();
    if (fileType.equals("DOS"))
      fileType = "Unix";
    else if (fileType.equals("Unix"))
      fileType = "Binary";
    else if (fileType.equals("Binary"))
      fileType = "DOS";
    else
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"Programm-internal error: changeFileType()");
    setFileType(fileType);
  }
  public static void setFileType(String fileType) {
    FileSession.getInstance().setLineEnding(fileType);
    // All three toggles are cleared first, so at most one is selected afterwards. An unknown type
    // leaves all three cleared and sets a null icon.
    ComponentRegistry.setMenuToggleState(ActionCodes.FILE_TYPE_DOS,false,true);
    ComponentRegistry.setMenuToggleState(ActionCodes.FILE_TYPE_UNIX,false,true);
    ComponentRegistry.setMenuToggleState(ActionCodes.FILE_TYPE_BINARY,false,true);
    ImageIcon icon = null;
    if (fileType.equals("DOS")) {
      icon = MainToolbar.iconFor("DOS");  
      ComponentRegistry.setMenuToggleState(ActionCodes.FILE_TYPE_DOS,true,true); } // <Dos>
    else if (fileType.equals("Unix")) {
      icon = MainToolbar.iconFor("Unix");
      ComponentRegistry.setMenuToggleState(ActionCodes.FILE_TYPE_UNIX,true,true); } // <Unix>
    else if (fileType.equals("Binary")) {
      icon = MainToolbar.iconFor("Binary");
      ComponentRegistry.setMenuToggleState(ActionCodes.FILE_TYPE_BINARY,true,true); } // <Binary>
    else {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"Programm-internal error: setFileTypeButton(String)");
    }
    ComponentRegistry.setIcon(ActionCodes.FILE_TYPE, icon);
  }

  /** Show file-properties of current tab. */
  public void showDocumentInfo() {
    StyledDocument document = FileSession.getInstance().getDocument();
    // Counts the children of the root element, one per paragraph, as the number of lines.
    int nbrLines = document.getDefaultRootElement().getElementCount();
    String nl = "\n";
    String message =
    	"Tab-Nr.[0..x]:   " + FileSession.currentIndex + nl +
    	"Filename:        " + FileSession.getInstance().getSessionName() + nl +
    	"Syntax-Type:     " + FileSession.getInstance().getEffectiveMode() + nl +
    	"File-Type:       " + FileSession.getInstance().getLineEnding() + nl +
    	"Modified:        " + FileSession.getInstance().isModified() + nl +
    	"Styles-Modified: " + FileSession.getInstance().isStylesModified() + nl +
    	"ZipIdea-Mode:    " + FileSession.getInstance().isCrypted() + nl +
	    "Twin-Mode:       " + FileSession.getInstance().isTwinMode() + nl +
   	  "Wrap:            " + FileSession.getInstance().isWrapLines() + nl +
    	"#Lines:          " + nbrLines + nl +
    	"Length:          " + document.getLength() + " Characters\n";
    JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),message);
  }

  /** Umwandeln des aktuellen Files in ein Hex-Texts
  */
  public void newHexFile() {
    String origContent = "";
    StyledDocument document = FileSession.getInstance().getDocument();
    try {
      // The text, its line ending and the session name are captured before openSession is called,
      // because after that call getInstance refers to the new session's document.
      origContent = document.getText(0, document.getLength());
    }
    catch (BadLocationException ex) {
      Log.error(ex);
    }
    // The text goes through addCarriageReturns with the session's line-ending type before it is
    // dumped.
    origContent = FileAction.getInstance().addCarriageReturns(origContent,
                          		   FileSession.getInstance().getLineEnding());
    String origFileName = FileSession.getInstance().getSessionName();
    String newHexFileName = origFileName + "[HEX]";
    String uniqueFileName = "";
    int count = 0;
    // try numbered names until a new session can be opened
    do {
      count++;
      uniqueFileName = newHexFileName + "_" + count;
    } while (!FileSession.getInstance().openSession(uniqueFileName));
    String content = new HexDumper().hexDump(origContent);

    StyledDocument doc = FileSession.getInstance().getDocument();
    SimpleAttributeSet atSet = new SimpleAttributeSet();
    // A monospaced font keeps the hex dump columns aligned.
    StyleConstants.setFontFamily(atSet,"Monospaced");
    try {
      doc.insertString(0,content,atSet);
    }
    catch (BadLocationException ex) {
      Log.error(ex);
    }
    FileSession.getInstance().installListeners();
    FileSession.getInstance().setSessionNote("[new hex file] [created: "+FileAction.getInstance().currentTimeString()+"] ["+content.length()+" Bytes]");
    // The new hex session starts with twin mode off, in both toggles and in the session flag.
    ComponentRegistry.setButtonToggleState(ActionCodes.TWIN_MODE,false,true);
    ComponentRegistry.setMenuToggleState(ActionCodes.TWIN_MODE,false,true);
    FileSession.getInstance().setTwinMode(false);
  }
  
  /** Befehls-Interpreter-Mode
      oder #0000018#+#0000012# also "aktualisiere" eine Zahl!
  */
  public static void executeSelection(JTextPane editPane) {
    StyledDocument doc = (StyledDocument) editPane.getDocument();
    // Element 0 is the selection start and element 1 its end, so the text read spans the
    // selection.
    int[] positions = FileSession.getInstance().getSelectionRange(editPane);
    int fromPos = positions[0];
    int lastPos = positions[1];
    
    String userText = null;
    try {
      userText = doc.getText(fromPos,lastPos-fromPos);
    }
    catch(BadLocationException e) {
      Log.error(e);
    }
    // An empty selection shows a message and returns before any checks or commands.
    if (userText == null || userText.equals("")) { // copy nothing
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"Cant run programm");
      return;
    }
    
	TextChecker tc = new TextChecker(userText);
	if (! tc.isValid()) return;

    // When the checked text is exactly '#', seven digits and '#', the number is incremented in
    // place and keeps its zero padding. For example, "#0000018#" becomes "#0000019#", and
    // "#0000099#" becomes "#0000100#".
    if (tc.getText().matches("#\\d{7}#")) {
      int start1 = userText.indexOf("#");
      String string = userText.substring(start1+1, start1+1+7);
      int num = Integer.parseInt(string);
      num++;
      string = "" + num;
      while(string.length()<7) string = "0" + string;  // formatierung beibehalten
      UndoRedoManager undoManager = FileSession.getInstance().getUndoManager();
      undoManager.beginSeries();
      try {
        // The attributes of the first digit are copied before the removal, so the new digits keep
        // the old style.
        SimpleAttributeSet sas = new SimpleAttributeSet(doc.getCharacterElement(fromPos+start1+1).getAttributes());
        doc.remove(fromPos+start1+1, 7);
        doc.insertString(fromPos+start1+1, string, sas);
      }
      catch(BadLocationException e) {
        Log.error(e);
        return;
      }
      undoManager.endSeries();
      // Skips past the closing '#', since start1+9 covers the '#', seven digits and '#'. fromPos
      // moves by the same amount so later offsets still match the document. When the selection was
      // only the counter, the remainder is empty and no command runs.
      userText = userText.substring(start1+9);
      fromPos += start1+9;
    }

    // Splits the remainder at each '&'. For example, "a&&b" yields "a" at offset 0 and "b" at
    // offset 3.
    String regex = "[^&]+";     // means "all but not ampersand"
    Pattern pattern = Pattern.compile(regex);
    java.util.regex.Matcher matcher = pattern.matcher(userText);
    while (matcher.find()) {
      String command = matcher.group();
      int offset = matcher.start();
      if (CommandExecutor.isCommand(command)) {
        CommandExecutor executor = new CommandExecutor();
        StyledClipboard cb = new StyledClipboard();
        // Each part that is a command is copied with its styles from the document, at fromPos plus
        // its offset, and executed from that styled copy.
        cb.copyRange(doc, fromPos+offset, fromPos+offset+command.length());
        executor.execute(cb);
      }
    }
  }

  /** Schaltet das ZIP-IDEA-crypting ein und aus.
      Dabei muss auf jegliche gefundene/vorhandene Files reagiert werden!
  */
  public void toggleCrypt() {
    String cryptedFileName;
    String uncryptedFileName;
    boolean state = FileSession.getInstance().isCrypted();
    // filePath serves as the plain file name, and the crypted name appends ZIP_EXTENSION.
    uncryptedFileName = FileSession.getInstance().getCurrentSession().filePath;
    if (state) {
      // =========== TURN CRYPTING OFF ===========
      FileSession.getInstance().setCrypted(false);
      FileSession.getInstance().updateView();
      FileSession.getInstance().setModified(true);
      cryptedFileName = uncryptedFileName + MiscAction.ZIP_EXTENSION;
      File f = new File(cryptedFileName);
      if (f.exists()) {
        int result = JOptionPane.showConfirmDialog(
          MainFrameHolder.getMainFrame(),
          "Do you want to delete the crypted file:\n'" + cryptedFileName + "'",
          "Delete file?", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          f.delete();
          JOptionPane.showMessageDialog(
            MainFrameHolder.getMainFrame(), 
            "Caution!\n\n" +
            "Dont forget to save this file (uncrypted)!");
        }
      }
    }
    else { 
      // Turning encryption on needs a password. The current session password is passed to the
      // prompt, and a cancel (null) returns before any flag changes.
      String password = PasswordPrompt.askPassword(uncryptedFileName,
                           FileSession.getInstance().getCurrentSession().password);
      if (password == null) return;
      // ======= TURN CRYPTING ON =======
      FileSession.getInstance().getCurrentSession().password = password; 
      FileSession.getInstance().setCrypted(true);
      FileSession.getInstance().setModified(true);
      FileSession.getInstance().updateView();
      File file = new File(uncryptedFileName);
      if (file.exists()) {
        int result = JOptionPane.showConfirmDialog(
          MainFrameHolder.getMainFrame(), 
          "Do you want to delete the uncrypted file:\n'" + uncryptedFileName + "'",
          "Delete file?",
          JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          file.delete();
          JOptionPane.showMessageDialog(
            MainFrameHolder.getMainFrame(),
            "Caution!\n\n" +
            "Dont forget to save this file (crypted)!");
        }
      }
    }
  }

  /** 
    Schaltet den TwinMode aus (nach Rueckfrage) bzw. wieder ein.
   */
  public void toggleTwinMode() {
    // Turning twin mode off needs an OK and the removal of "<session name>.rtf"; otherwise the
    // method returns and the mode stays on.
    if (FileSession.getInstance().isTwinMode()) {
      int result = JOptionPane.showConfirmDialog(
        MainFrameHolder.getMainFrame(),
        "WARNING: This Operation is NOT REVERSIBLE!!!\n\n" +
        "- All your own-defined-styles will be lost!\n" +
        "- All undo-redo-Tables will be cleared!\n" +
        "- The corresponding RTF-File will be deleted!\n\n" +
        "Do you want to proceed ?", 
        "Turning TwinMode OFF",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
      if (result==JOptionPane.OK_OPTION) {
        // For example, the session "notes.txt" pairs with "notes.txt.rtf".
        File fi = new File(FileSession.getInstance().getSessionName() + ".rtf");
        boolean success = true;
        try {
          // A missing file counts as success; only an existing file that fails to delete blocks
          // the change.
          if (fi.exists() && fi.delete() == false)
            success = false;
        }
        catch(Exception e) {
          JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"Exception occured: Cant delete file\nTwinMode stays ON.");
          Log.error(e);
          return;
        }
        if (!success) {
          JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"Cant delete file\nTwinMode stays ON.");
          return;
        }
      }
      else {
        return;
      }
      // Reached only after OK and a successful delete. The styles-modified flag and undo history
      // are reset with the mode.
      FileSession.getInstance().setTwinMode(false);
      // After the mode is off, the document is re-highlighted for the session's effective mode.
      SyntaxHighlighter.getInstance().rehighlight(
        FileSession.getInstance().getEffectiveMode(),
        FileSession.getInstance().getDocument());
      FileSession.getInstance().setStylesModified(false);
      FileSession.getInstance().getUndoManager().clear();
      FileSession.getInstance().updateView();
    }
    else {
      // Turning twin mode on needs no confirmation and deletes nothing.
      FileSession.getInstance().setTwinMode(true);
      FileSession.getInstance().updateView();
    }
  }

  /** Saves a zip-idea-file (encrypted)
      @return saved size */
  public static long saveZipIdea(String filename, byte[] data) {
    String outFileName = filename + MiscAction.ZIP_EXTENSION;
    Log.info("Saving (ZIPIDEA) " + outFileName);

    // The zip entry is named after the last path segment, so "/docs/notes.txt" gives "notes.txt".
    // With no '/', lastIndexOf returns -1, the start becomes 0 and the whole name is used. The
    // name is set on ZipUtil before zip is called.
    ZipUtil.setEntryName(filename.substring(filename.lastIndexOf("/")+1));
    byte[] zipIdeaData = ZipUtil.zip(data);
    //Save to file
    IdeaCipher cipher = new IdeaCipher();
    // The key is the current session's password, so it must be set first, as toggleCrypt does when
    // encryption is turned on.
    cipher.setKey(FileSession.getInstance().getCurrentSession().password);
    byte[] cryptedData = cipher.encrypt(zipIdeaData);
    // The stream is closed by try-with-resources. On failure a message is shown and -1 is
    // returned; otherwise the result is the encrypted byte count, not the input size.
    try (FileOutputStream out = new FileOutputStream(outFileName)) {
      out.write(cryptedData);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
        "Exception occured during zip-idea-saving!\n"
        +"=> cant save file!");
      Log.error(e);
      return -1;
    }
    return cryptedData.length;
  }
  /** Reads a zip idea file (encrypted) 
      @return Vector: [0] the uncrypted filename, [1] the decrypted content */
  public static Vector readZipIdea(String filename, String pw) {
    //Read from file
    byte[] cryptedData = FileUtil.readBytes(filename);
    // A failed read is shown to the user and logged.
    if (cryptedData==null) {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"cant read TXT file!");
      Log.error((Exception)null);
    }
    IdeaCipher cipher = new IdeaCipher();
    cipher.setKey(pw);
    byte[] unzippedData = cipher.decrypt(cryptedData);
    // Decrypting and then unzipping reverses the order saveZipIdea used.
    unzippedData = ZipUtil.unzip(unzippedData);
    Vector container = new Vector();
    // The directory part, including its trailing '/', is joined with the entry name read from
    // ZipUtil after unzip. For example, "/docs/a.pieditzipidea" with entry "notes.txt" gives
    // "/docs/notes.txt".
    String path = filename.substring(0, filename.lastIndexOf("/")+1);
    String name = ZipUtil.getEntryName();
    container.add(path+name); // der uncrypted filename.
    container.add(unzippedData);
    return container;
  }
  
  
  /** utility */
  public static void setTwinModeFlags(boolean twinMode, boolean active) {
    // Updates the session flag, the button and the menu toggle together so they stay consistent.
    FileSession.getInstance().setTwinMode(twinMode);
    ComponentRegistry.setButtonToggleState(ActionCodes.TWIN_MODE,twinMode,active);
    ComponentRegistry.setMenuToggleState(ActionCodes.TWIN_MODE,twinMode,active);
  }
  public static void setCryptedFlags(boolean crypted, boolean active) {
    // The session's crypt flag, the toggle state and the state of tool 205 are updated together.
    FileSession.getInstance().setCrypted(crypted);
    ComponentRegistry.setButtonToggleState(ActionCodes.ZIP_IDEA_MODE,crypted,active);
    ComponentRegistry.setMenuToggleState(ActionCodes.ZIP_IDEA_MODE,crypted,active);
  }
}
