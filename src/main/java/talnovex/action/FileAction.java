/*
 * Loads and saves the editor's documents for the tab-based FileSession. RTF goes through the
 * session's RTFEditorKit, and plain text goes through ISO-8859-1 with line-ending detection.
 * Zip-IDEA files are decrypted and encrypted through MiscAction. Twin mode pairs a text file with
 * a styled copy named with an added ".rtf". openFile and openUrl pick a path by file extension or
 * content type, open a session, fill its document, then set line-ending, crypt and twin flags.
 * save, saveAs and saveToFile do the reverse. openPath runs HTTP loads on a worker thread and
 * hands the result back to the event thread.
 */
package talnovex.action;

import pritalia.gui.MainFrameHolder;
import pritalia.gui.ComponentRegistry;
import pritalia.io.FileUtil;
import pritalia.io.LoadProgress;
import pritalia.common.crypt.idea.PasswordPrompt;
import pritalia.io.filters.ZipIdeaFileFilter;
import pritalia.io.filters.CssFileFilter;
import pritalia.io.filters.RtfFileFilter;
import pritalia.io.filters.HtmlFileFilter;
import pritalia.io.filters.TxtFileFilter;
import pritalia.io.filters.BatIniFileFilter;
import pritalia.io.filters.JsFileFilter;
import pritalia.io.filters.JavaFileFilter;
import pritalia.caret.syntax.SyntaxHighlighter;
import pritalia.util.log.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.ActionCodes;
import talnovex.FileSession;
import talnovex.PrintManager;
import talnovex.actions.MainToolbar;
import talnovex.undoredo.UndoRedoManager;

/**
 * Singleton reached through getInstance. The constructor stores each new object in the static
 * field, so a later explicit construction replaces the shared instance.
 */
public class FileAction{
	// Utility Fields
	private static FileAction instance;
	/**
	 * ISO-8859-1 maps each byte to the char of the same value and back, so RTF reads and TXT
	 * reads and writes keep every byte value.
	 */
	private static final String CHARSET_NAME = "ISO-8859-1";
	/**
	 * Set to false by save() while it writes both halves of a twin pair, so the TXT half does not
	 * warn about styles that the RTF half keeps. It is set back to true right after.
	 */
	private boolean showStyleWarning = true;
	/**
	 * Static and built lazily by getFileChooser, so one chooser is reused by every open and save
	 * dialog and keeps its directory and filter between calls.
	 */
	private static JFileChooser fileChooser = null;
	/**
	 * 512000 bytes is 500 * 1024, the "500 KB" named in openFile's warning. Only files strictly
	 * larger than this trigger the prompt.
	 */
	private static final int LARGE_FILE_LIMIT = 512000;
	private static final String URL_PATTERN = "http\\://[^\\s\\)\\(\\n\\\"]+";
	
	// Constructors -------------------------------------------------
	/** Creates a new instance of FileAction */
	public FileAction(){
		Log.debug("Instanciate FileAction");
		// Runs on every construction, including the lazy one in getInstance.
		instance = this;
	}

	// Getters and Setters ------------------------------------------	
	/** Liefert die einzige Instanz (Singleton) */
	public static FileAction getInstance(){
		if(instance == null) new FileAction();
		return instance;
	}
	
	/**
	 * Liefert den im Einsatz befindlichen Filechooser 
	 */
	private JFileChooser getFileChooser(){
		// The chooser starts in the working directory "." and accepts files only.
		if(fileChooser == null) {
			fileChooser = new JFileChooser(".");
			Log.begin();
			Log.info("generate filefilters");
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.addChoosableFileFilter(new RtfFileFilter());
			fileChooser.addChoosableFileFilter(new TxtFileFilter());
			fileChooser.addChoosableFileFilter(new JavaFileFilter());
			fileChooser.addChoosableFileFilter(new HtmlFileFilter());
			fileChooser.addChoosableFileFilter(new CssFileFilter());
			fileChooser.addChoosableFileFilter(new JsFileFilter());
			fileChooser.addChoosableFileFilter(new BatIniFileFilter());
			fileChooser.addChoosableFileFilter(new ZipIdeaFileFilter());
			// JFileChooser makes each newly added filter the selected one. Resetting to the
			// accept-all filter keeps the last added filter from being the default.
			fileChooser.setFileFilter(fileChooser.getAcceptAllFileFilter());
			Log.end();
		}
		return fileChooser;
	}
	
	// Control and Event  -------------------------------------------
	/**
	 * Liefert die aktuelle Uhrzeit als HH:mm:ss
	 */
	public String currentTimeString(){
		// Each field is zero-padded to two digits, so 9:05:03 becomes "09:05:03". The hour comes
		// from HOUR_OF_DAY and runs from 0 to 23.
		String th, tm, ts;
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		if(hour < 10) th = "0" + hour;
		else th = "" + hour;
		if(minute < 10) tm = "0" + minute;
		else tm = "" + minute;
		if(second < 10) ts = "0" + second;
		else ts = "" + second;
		return th + ":" + tm + ":" + ts;
	}
	
	/**
	 * - if "is" != null => lies Istream
	 * - sonst liest Datei 'dateiname'
	 */
	public void readRtfFile(String dateiname, InputStream is){
		// A non-.rtf name only shows the internal-error dialog; reading still goes ahead.
		if(!dateiname.toLowerCase().endsWith(".rtf")) JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Program-Internal-Error:\nMethod readRTFFileToDoc called with non RTF-File");
		StyledDocument doc = FileSession.getInstance().getDocument();
		RTFEditorKit rtfKit = FileSession.getInstance().getRtfEditorKit();
		try{
			// gibt es einen InputStream, der zwischengeschaltet werden soll?
			// dann Stream laden, sonst Datei laden
			if(is == null) is = new FileInputStream(dateiname);
			// ISO-8859-1 hands the kit one char per byte, so the RTF bytes reach the parser
			// unchanged.
			InputStreamReader isr = new InputStreamReader(is, CHARSET_NAME);
			BufferedReader reader = new BufferedReader(isr);
			// Inserts the parsed content at offset 0 of the current session's document. The
			// session must already be opened by openSession.
			rtfKit.read(reader, doc, 0);
			reader.close();
		}catch(Exception e){
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "cant read RTF-File!");
			Log.error(e);
		}
		// Runs even when reading failed. It applies the current session's tab stops to every
		// paragraph, and the false flag merges them with the existing paragraph attributes instead
		// of replacing them.
		doc.setParagraphAttributes(0, doc.getLength(), FileSession.getInstance().createTabAttributes(FileSession.getInstance().getEditorPane(), FileSession.getInstance().getCurrentSession().tabStops), false);
	}
	
	/**
	 * Liest txt-Datei ein; returnt Linend-Modus ('DOS', 'Unix', 'Binary') und Code
	 * @return String[0] = lineending('DOS', 'Unix', 'Binary')
	 * <br />    String[1] = code
	 */
	public String[] readTxtFile(String dateiname, InputStream is){
		// A .rtf name only triggers the dialog; the file is still read as plain text.
		if(dateiname.toLowerCase().endsWith(".rtf")) JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Program-Internal-Error:\nMethod readTXTFile called with RTF-File");
		String[] code = {null, null};
		byte b[];
		try{
			// gibt es einen InputStream, der zwischengeschaltet werden soll?
			// dann Stream laden, sonst Datei laden
			if(is == null) is = new FileInputStream(dateiname);
			// The whole stream is read into memory before decoding.
			b = FileUtil.readAll(is);
			// One char per byte, so detectLineEnding's counts equal byte counts.
			String n = new String(b, CHARSET_NAME);
			// detect linebreakmode DOS/Unix/Binary
			 code[0] = detectLineEnding(n);
			// wenn Unix oder Binary entspricht Inhalt der Datei, wenn DOS muessen die '\r't noch geloescht werden
			code[1] = stripCarriageReturns(n, code[0]);
			return code;
		}catch(Exception e){
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "cant read TXT file!");
			Log.error(e);
			return null;
		}
	}
	
	/**
	 * - ermittelt den Linend-Modus ('DOS', 'Unix', 'Binary') eines Textes
	 */
	private String detectLineEnding(String n){
		// Builds a histogram of char values below 256. ISO-8859-1 text has no higher values, so
		// every char is counted.
		int ac[] = new int[256];
		Arrays.fill(ac, 0);
		int leno = n.length();
		for(int i = 0; i < leno; i++){
			char ch = n.charAt(i);
			if(ch < 256){
				if(ch < 0) ch += 256;
				ac[ch]++;
			}
		}
		// Sum of all control characters 0 to 31, including tab, LF and CR.
		int sum = 0;
		for(int a=0; a<32; a++) sum += ac[a];
		// DOS needs equal CR and LF counts and no controls besides tab, CR and LF. Unix allows
		// only tab and LF. Anything else is Binary. For example, "a\r\nb\r\n" has CR=2, LF=2 and
		// sum=4, and 4-4=0, so it is DOS. "a\nb" has CR=0 and LF=1, so it is not DOS but is Unix.
		// Empty text or text with only tabs has CR=LF=0, so it counts as DOS. "a\rb\n" also counts
		// as DOS, because only the counts are compared, not the pairing.
		String code = "Binary";
		if(ac[0x0d] == ac[0x0a] && sum - (ac[0x09] + ac[0x0a] + ac[0x0d]) == 0)
			code = "DOS";
		else if(sum - (ac[0x09] + ac[0x0a]) == 0)
			code = "Unix";
		return code;
	}
	
	/**
	 * returns linebreak mode by analysing file 'fileName'
	 * - null, wenn die Datei nicht gelesen werden kann
	 */
	private String detectLineEndingOfFile(String fileName){
		// Same classification as detectLineEnding, but counted over the raw bytes of a file on
		// disk. openFile uses it for the text half of a twin pair, whose content is read from the
		// RTF half.
		int ac[] = new int[256];
		Arrays.fill(ac, 0);
		try{
			FileInputStream fis = new FileInputStream(fileName);
			byte b[] = new byte[2048];
			int left;
			// Reads in 2048-byte chunks, and only the first 'left' bytes of each chunk are
			// counted.
			while((left = fis.read(b))!= -1){
				for(int i=0; i<left; i++){
					int val = b[i];
					// Java bytes are signed, so adding 256 maps -128..-1 to 128..255 for use as an
					// index.
					if(val < 0) val += 256;
					ac[val]++;
				}
			}
			fis.close();
		}catch(Exception e){
			Log.error(e);
			// A read failure returns null instead of a mode name.
			return null;
		}
		int sum = 0;
		for(int a=0; a<32; a++) sum += ac[a];
		String code = "Binary";
		// unix and dos may contain tab
		if(ac[0x0d] == ac[0x0a] && sum - (ac[0x09] + ac[0x0a] + ac[0x0d]) == 0)
			code = "DOS";
		else if(sum - (ac[0x09] + ac[0x0a]) == 0)
			code = "Unix";
		return code;
	}
	
	/**
	 * Binary text is returned untouched. For DOS and Unix every '\r' is removed. Unix text
	 * contains none by the classification above, so it comes back unchanged.
	 */
	public String stripCarriageReturns(String n, String code){
		if(code.equals("Binary")) return n;
		StringBuffer sb = new StringBuffer(n);
		// The index only advances when nothing was deleted, so runs of CRs are fully removed:
		// "a\r\r\nb" becomes "a\nb".
		for(int z = 0; z < sb.length(); ){
			if(sb.charAt(z) == '\r' ){
				sb.deleteCharAt(z);
			}else{
				z++;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reverses stripCarriageReturns for DOS mode only; Unix and Binary text is written as is.
	 */
	public String addCarriageReturns(String n, String code){
		if(!code.equals("DOS")) return n;
		StringBuffer sb = new StringBuffer(n);
		for(int z = 0; z < sb.length(); z++){
			// z++ inside insert plus the loop's z++ steps past both the new '\r' and the '\n'. For
			// "a\nb", '\r' goes in at 1, z moves to 2 and then to 3 ('b'), so the same '\n' is
			// never seen twice.
			if(sb.charAt(z) == '\n') sb.insert(z++, '\r');
		}
		return sb.toString();
	}

	// File Operations ----------------------------------------------
	/**
	 * Prueft, ob das aktuelle Dokument ungespeichert ist, fragt ggf. nach
	 * und speichert es; schliesst danach den aktuellen Tab.
	 * @return true = Tab wurde geschlossen
	 *         false = abgebrochen
	 */
	public boolean confirmClose(){
		// Set only when a save attempt reports success. It ends the retry loop.
		boolean saved = false;
		String fileName = FileSession.getInstance().getSessionName();
		// The save prompt appears only when isModified() is true; otherwise the tab closes at
		// once.
		if(FileSession.getInstance().isModified()){
			int option = askSaveModified(fileName);
			// Each failed save asks again. Any answer other than YES or CANCEL, including NO, ends
			// the loop, and the tab is then closed without saving.
			while(!saved && option==JOptionPane.YES_OPTION){
				boolean saveOkay = false;
				String saveName = fileName;
				// A crypted session is stored as name + ".pieditzipidea". Whether that file exists
				// decides between save() and saveAs().
				if(FileSession.getInstance().isCrypted()) saveName += MiscAction.ZIP_EXTENSION;
				// A missing file on disk (a new file, or a crypted file never stored) needs a
				// name, so saveAs is used. Otherwise save() writes to the known name.
				if(!new File(saveName).exists()) 
					saveOkay = saveAs();
				else saveOkay = save();
				if(saveOkay)
					saved = true;
				else
					option = askSaveModified(fileName);
			}
			// Speichern verweigert
			if(option == JOptionPane.CANCEL_OPTION) return false;
		}
		// Reached when the document is unmodified, the save succeeded, or the user declined to
		// save.
		Log.info("Closing: " + fileName);
		FileSession.getInstance().closeCurrentTab();
		return true;
	}
	
	/**
	 * Neues File erzeugen
	 */
	public void newFile(){
		// Endung fuer die neue Datei eingeben lassen
		String suffix = "";
		// A null return means the dialog was cancelled. An empty answer gives names without a
		// suffix, such as "untitled_1".
		String s = JOptionPane.showInputDialog(MainFrameHolder.getMainFrame(), "Enter suffix for new file:\n(e.g. 'rtf', 'java', ...):\n", suffix);
		if(s == null) return;
		if(s.length() > 0) suffix = "." + s;
		// naechsten moeglichen Dateinamen ermitteln
		String prefix = "untitled";
		String suggestion = "";
		int i = 0;
		// Counts upward until openSession accepts the name. openSession returns false for a name
		// it refuses, as openFile treats it for already loaded files. With "untitled_1.java" open,
		// "untitled_2.java" is tried next.
		do{
			i++;
			suggestion = prefix + "_" + i + suffix;
		} while(!FileSession.getInstance().openSession(suggestion));
		Log.info("Creating new file '" + suggestion + "'");
		// Listeners are installed only after the session and its document exist.
		FileSession.getInstance().installListeners();
		FileSession.getInstance().setSessionNote("[new file] [created: " + currentTimeString() + "]");
		// Twin mode is switched off in the menu, the toolbar button and the session, so the three
		// agree for the new file.
		ComponentRegistry.setMenuToggleState(ActionCodes.TWIN_MODE, false, true);
		ComponentRegistry.setButtonToggleState(ActionCodes.TWIN_MODE, false, true);
		FileSession.getInstance().setTwinMode(false);
	}
	
	/**
	 * Speichert die Datei unter ihrem Namen, ist kein Name vorhanden wird saveAs durchgefuehrt.
	 */
	public boolean save(){
		// An empty session path means the file was never stored. saveAs asks for a name, sets the
		// session file and calls save() again.
		if(FileSession.getInstance().getSessionPath().equals("")){
			return saveAs();
		}else{
			// Trailing whitespace is removed from the document itself before writing, so the
			// change stays visible in the editor.
			if(MiscAction.removeUnnecessaryChars) FileSession.getInstance().getDocumentTransformer().trimTrailingWhitespace();
			String fileName = FileSession.getInstance().getSessionName();
			String lineOption = FileSession.getInstance().getLineEnding();
			// Warnung, wenn BAT oder INI im "falschen" Linebreak-Modus gespeichert werden soll
			if((fileName.toLowerCase().endsWith(".bat") || fileName.toLowerCase().endsWith(".ini"))
				&& lineOption.equals("DOS") == false
			){
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Windows BAT- or INI-Files need to be saved in 'DOS-Mode'.\nThe file work with '"+lineOption+"-Mode' not correctly\n\n"
					+"File will be nevertheless saved after this message.");
			}
			// Twin mode writes the styled copy to name + ".rtf" and the plain text to the name
			// itself. For example, "notes.txt" gives "notes.txt.rtf" and "notes.txt". Both writes
			// run even if the first fails, and only both succeeding returns true.
			if(FileSession.getInstance().isTwinMode()){
				boolean rtfSaveOk, txtSaveOk;
				showStyleWarning = false;
				rtfSaveOk = saveToFile(fileName+".rtf");
				txtSaveOk = saveToFile(fileName);
				showStyleWarning = true;
				if(rtfSaveOk && txtSaveOk) return true;
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "TwinMode:\n\nError while saving:\nRTF: "+rtfSaveOk+"\n"+"TXT: "+txtSaveOk+"\n");
				return false;
			}else{
				return saveToFile(fileName);
			} // if(TwinMode)
		} // if(FileSession.getInstance().getSessionPath().equals(""))
	}
	
	/** Inhalt des EditorPane speichern - das Format (RTF oder TXT) ergibt sich aus der Dateiendung
	 * 
	 * @param fileName Dateiname, in den speichern
	 * @return boolean
	 */
	private boolean saveToFile(String fileName){
		// The format follows the extension: ".rtf" (any case) writes RTF, and any other name
		// writes text.
		StyledDocument doc = FileSession.getInstance().getDocument();
		RTFEditorKit rtfKit = FileSession.getInstance().getRtfEditorKit();
		long bytes = -1;
		if(fileName.equals("")){
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "No filename, because of new file.\nSelect 'save as', to save current file.");
			return false;
		}
		File f = new File(fileName);
		// Only an existing read-only file is refused; a file that does not yet exist passes.
		if(f.exists() && !f.canWrite()){
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "The destination file:\n'"+fileName+"'\n"
				+"is write-protected\n\n"
				+"Cant save file!!!");
			return false;
		}
		boolean okForNote = true;
		try{
			if(fileName.toLowerCase().endsWith(".rtf")){
				Log.info("Saving (RTF) " + fileName);
				// Slashes are normalized so the highlight check and the note's name cut below work
				// with Windows paths too.
				fileName = fileName.replace('\\','/');
				// Hack, to hilight highlighter-files with unreset attributes at the end
				int pos = fileName.indexOf("/highlight/");
				// "/highlight/" is 11 chars long, so pos + 11 is the first char after it. A match
				// needs no further "/", meaning the file sits directly in a highlight folder.
				// "/x/highlight/java.rtf" matches, and "/x/highlight/sub/a.rtf" does not.
				if(pos >= 0 && fileName.indexOf("/", pos + 11) < 0){
					Log.indent();
					Log.debug("recognized as highlight-file"); Log.unindent();
					UndoRedoManager undoManager = FileSession.getInstance().getUndoManager();
					// The transformer's edit is wrapped as one undo series, so it is undone as a
					// single step.
					undoManager.beginSeries();
					FileSession.getInstance().getDocumentTransformer().markRedParityUp(doc);
					undoManager.endSeries();
				}
				// The document returned here (sdoc) is what gets written, not the live session
				// document.
				StyledDocument sdoc = FileSession.getInstance().getDocumentTransformer().convertImagesToImgTags(true);
				if(!FileSession.getInstance().isCrypted()){
					FileOutputStream fos = new FileOutputStream(fileName);
					// try-with-resources closes the buffered stream and with it the
					// FileOutputStream, so the length read next is the final size.
					try(BufferedOutputStream bos = new BufferedOutputStream(fos)){
						rtfKit.write(bos, sdoc, 0, sdoc.getLength());
					}
					bytes = new File(fileName).length();
				}else{
					// The RTF is collected in memory and passed to saveZipIdea. A negative byte
					// count from it marks failure.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Dokument wird als Zip-IDEA gespeichert
					rtfKit.write(bos, sdoc, 0, sdoc.getLength());
					bos.close();
					bytes = MiscAction.saveZipIdea(fileName, bos.toByteArray());
					if(bytes < 0){
						okForNote = false;
					}
				}
			}else{ // != RTF
				// Text saves write image placeholders as text and add CRs only in DOS mode. The
				// writer then encodes with ISO-8859-1.
				String s = FileSession.getInstance().getDocumentTransformer().imagesToImgText();
				String lineEnding = FileSession.getInstance().getLineEnding();
				s = addCarriageReturns(s, lineEnding);
				if(!FileSession.getInstance().isCrypted()){
					Log.info("Saving (TXT) " + fileName);
					FileOutputStream fos = new FileOutputStream(fileName);
					try(OutputStreamWriter osw = new OutputStreamWriter(fos, CHARSET_NAME)){
						osw.write(s);
					}
					bytes = new File(fileName).length();
				}else{
					bytes = MiscAction.saveZipIdea(fileName, s.getBytes(CHARSET_NAME));
					if(bytes < 0){
						okForNote = false;
					}
				}
				// The warning applies only to text saves and is suppressed during a twin-mode
				// save.
				if(showStyleWarning && FileSession.getInstance().isStylesModified()){
					JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "WARNING:\nYou have modified Styles in this Document,"+
						" but the Styles cannot be saved in TXT-Format!\n"+
						"To save styles, choose 'save as' and save to an .rtf-File.");
				}
			}
			// The note shows the part after the last "/" and the byte count. For example,
			// "/docs/a.txt" gives "a.txt [saved: 10:02:03] [120 Bytes]".
			if(okForNote){
				FileSession.getInstance().setSessionNote(
					fileName.substring(fileName.lastIndexOf("/") + 1) + " [saved: " + currentTimeString() + "] [" + bytes + " Bytes]");
			}
		}catch(Exception e){
				// Any exception during writing ends up in the same error dialog and a false
				// result.
				Log.error(e);
				okForNote = false;
		}
		if(okForNote == false){
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Error occured during saving!\n" +
				"=> cant save file!");
		}
		return okForNote;
	}
	
	/**
	 * - zeigt den Oeffnen-Dialog und laedt die gewaehlten Dateien (openFile)
	 */
	public void openFileDialog(){
		// Multi-selection is enabled only for this dialog and switched off at the end, so the
		// shared chooser is single-select again for saveAs.
		getFileChooser().setMultiSelectionEnabled(true);
		int returnVal = getFileChooser().showOpenDialog(MainFrameHolder.getMainFrame());
		if(returnVal == JFileChooser.APPROVE_OPTION){
			File files[] = getFileChooser().getSelectedFiles();
			if(files.length > 0){
				for(int i = 0; i < files.length; i++){
					File file = files[i];
					// pruefen, ob es sich um eine Datei handelt-- nicht Verzeichniss
					if(file.isFile()){
						openFile(file);
					}else{
						JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Error:\n'"+file.getAbsolutePath()+"' is not a FILE!\n\n=> Not loaded!");
					}
				}
			}else
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "no file selected.");
		}
		getFileChooser().setMultiSelectionEnabled(false);
	}
	
	/**
	 * The selected text is treated as a path or http URL and resolved by openPath.
	 */
	public void openSelectedText(){
		String selText = FileSession.getInstance().getEditorPane().getSelectedText();
		if(selText == null || selText.length() <= 0){
			return;
		}
		openPath(selText);
	}
	
	/**
	 * - laedt eine Datei (RTF, TXT, TwinMode oder Zip-IDEA) in eine neue Session
	 * - entscheidet anhand der Dateiendung, ob txt oder rtf geladen werden soll
	 */
	public void openFile(File file){
		if(file == null) {
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Error: openFile(null)");
			FileSession.getInstance().updateView();
			return;
		}
		// Backslashes become slashes so later name cuts at "/" work on every platform.
		String fileName = file.getAbsolutePath().replace('\\', '/');
		long bytes = file.length();
		// Only an explicit NO stops the load; closing the dialog lets it continue.
		if(bytes > LARGE_FILE_LIMIT){
			Log.debug("File greater than "+LARGE_FILE_LIMIT+" Bytes");
			String info = "File:\n'"+fileName+"'\nis greater than 500 KB !\n\n"
				+"Size: "+file.length()+" Bytes\n\n"
				+"On PCs with low Main-Memory TalnoVex might CRASH while loading!!\nDo you want to load it anyway?";
			String type = "Load File?";
			int optionType = JOptionPane.YES_NO_OPTION;
			int messageType = JOptionPane.WARNING_MESSAGE;
			int confirm = JOptionPane.showConfirmDialog(MainFrameHolder.getMainFrame(), info, type, optionType, messageType);
			if(confirm == JOptionPane.NO_OPTION) return;
		}
		String password = null;
		byte decrypted[] = null;
		// Nur bei Zip-Idea-Dateien muss ueberhaupt konvertiert werden
		if(fileName.toLowerCase().endsWith(MiscAction.ZIP_EXTENSION)){
			// so lange nach dem Passwort fragen, bis gelesen werden kann oder abgebrochen wird
			while(true){
				// A null password (prompt cancelled) ends the load. A wrong password shows an
				// error and asks again.
				password = PasswordPrompt.askPassword(fileName);
				if(password == null){
					return;
				}
				Log.info("Loading (ZIP-IDEA)" + fileName);
				// Element 0 is the inner plain file name and element 1 the decrypted bytes, which
				// are null on failure. The inner name replaces fileName, so its extension decides
				// RTF or text. bytes still holds the size of the encrypted file.
				Vector v = MiscAction.readZipIdea(fileName, password);
				String plainName = (String) v.elementAt(0);
				decrypted = (byte[]) v.elementAt(1);
				if(decrypted != null){
					fileName = plainName;
					break;
				}
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "ERROR while reading file!\n\nPossibly a false password!");
			}
		}
		// je nach Dateiendung wird
		// 1.txt oder rtf geladen und
		// 2.bei txt die "twinfilesbedingung" ueberprueft und ggf. fragt, ob die
		//      dateien versionsunterschiede haben...
		// 1.txt oder rtf geladen ------------
		if(fileName.toLowerCase().endsWith(".rtf")){
			// check for twinmode
			String p = fileName.substring(0, fileName.length() - 4); // "cut rtf", to get possible twin file
			// If the name without ".rtf" exists, this file is the RTF half of a twin pair and is
			// refused. For example, "a.txt.rtf" is refused when "a.txt" exists.
			if(new File(p).exists()){
				Log.debug(fileName + " is a twinmode-file!");
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "File: "+fileName+"\n"
					+"... is a TwinMode-File !\n"
					+"=> not loaded\n\n"
					+"Please load: "+p);
				return;
			}
			Log.info("Loading (RTF) " + fileName);
			// A false result from openSession is shown as an already loaded file and nothing else
			// happens.
			if(!FileSession.getInstance().openSession(fileName)){
				showAlreadyLoaded(fileName);
				return;
			}
			if(decrypted == null)
				// read RTF from sourcefile
				readRtfFile(fileName, null);
			else
				// read RTF from byte-Array-Obhjekt (ZIP-IDEA)
				readRtfFile(fileName, new ByteArrayInputStream(decrypted));
			FileSession.getInstance().getDocumentTransformer().loadImageTags();
			FileSession.getInstance().selectExecuteBlock("OPEN", FileSession.getInstance().getEditorPane());
			// RTF sessions always get the Unix file type and no twin mode.
			MiscAction.setFileType("Unix");
			MiscAction.setCryptedFlags((decrypted != null), true);
			MiscAction.setTwinModeFlags(false, false);
			FileSession.getInstance().installListeners();
			// ------- ENDE rtf load -------
		}else{ // -------------------------------------------------------
			// check for twinmode
			File f2 = new File(fileName + ".rtf");
			if(f2.exists()){
				if(checkTwinModeTimestamps(new File(fileName), f2)){
					if(!FileSession.getInstance().openSession(fileName)){
						showAlreadyLoaded(fileName);
						return;
					}
					Log.info("Loading (TwinMode RTF) " + fileName + ".rtf");
					// The reported size is that of the RTF half.
					bytes = new File(fileName + ".rtf").length();
					if(decrypted == null){
						readRtfFile(fileName + ".rtf", null);
					}else{
						readRtfFile(fileName + ".rtf", new ByteArrayInputStream(decrypted));
					}
					FileSession.getInstance().getDocumentTransformer().loadImageTags();
					FileSession.getInstance().selectExecuteBlock("OPEN", FileSession.getInstance().getEditorPane());
					// The line-ending mode comes from the plain text file on disk, because the
					// document was filled from the RTF half.
					String fileType = detectLineEndingOfFile(fileName);
					MiscAction.setTwinModeFlags(true, true);
					SyntaxHighlighter highlighter = SyntaxHighlighter.getInstance();
					// Twin-mode loads call rehighlight, while plain text loads call highlight;
					// both run only when the highlighter supports the session's effective mode.
					if(highlighter.supports(FileSession.getInstance().getEffectiveMode())) highlighter.rehighlight(FileSession.getInstance().getEffectiveMode(), FileSession.getInstance().getDocument());
					FileSession.getInstance().installListeners();
					MiscAction.setFileType(fileType);
					MiscAction.setCryptedFlags((decrypted != null), true);
				}else return; // Abfrage, ob Twin-File
			}else{ // es gibt kein zweiten File
				if(!FileSession.getInstance().openSession(fileName)){
					showAlreadyLoaded(fileName);
					return;
				}
				Log.info("Loading (TXT) " + fileName);
				String[] sCode = null;
				if(decrypted == null){
					sCode = readTxtFile(fileName, null);
				}else{
					sCode = readTxtFile(fileName, new ByteArrayInputStream(decrypted));
				}
				// A file that cannot be read leaves no half-opened tab behind.
				if(sCode == null){
					FileSession.getInstance().closeCurrentTab();
					return;
				}
				// insert text into codedoc (without linestyle-attributes)
				SimpleAttributeSet as = new SimpleAttributeSet();
				StyleConstants.setFontFamily(as, "Monospaced");
				StyledDocument codeDoc = FileSession.getInstance().getDocument();
				try{
					codeDoc.insertString(0, sCode[1], as);
				}catch(BadLocationException ble){
					Log.error(ble);
				}
				FileSession.getInstance().getDocumentTransformer().loadImageTags();
				FileSession.getInstance().selectExecuteBlock("OPEN", FileSession.getInstance().getEditorPane());
				SyntaxHighlighter highlighter = SyntaxHighlighter.getInstance();
				if(highlighter.supports(FileSession.getInstance().getEffectiveMode())) highlighter.highlight(FileSession.getInstance().getEffectiveMode(), codeDoc);
				FileSession.getInstance().installListeners();
				MiscAction.setFileType(sCode[0]);
				MiscAction.setCryptedFlags((decrypted != null), true);
				MiscAction.setTwinModeFlags(false, true);
			}
		}
		// For Zip-IDEA files the entered password is kept in the session's password field.
		if(decrypted != null) FileSession.getInstance().getCurrentSession().password = password;
			// The note uses the session's name after the last "/", with the size counted above.
			String n = FileSession.getInstance().getSessionName();
			FileSession.getInstance().setSessionNote(n.substring(n.lastIndexOf("/") + 1) + " [loaded: " + currentTimeString() + "] [" + bytes + " Bytes]");
		FileSession.getInstance().updateView();
	}
	
	/**
	 * - oeffnet einen (relativen oder absoluten) Dateipfad oder eine http-URL
	 * - relative Pfade werden zum Verzeichnis der aktuellen Datei aufgeloest
	 */
	public void openPath(String path){
		// checks if rel or abs file-URL
		if(!path.matches(URL_PATTERN)){
			// An existing path, absolute or relative to the working directory, is opened as is.
			File file = new File(path);
			if(file.exists()){
				openFile(file);
				return;
			}
			// The current session's name serves as the base for resolving a relative path.
			String base = FileSession.getInstance().getSessionName();
			// A last segment with exactly one dot counts as a file name and is cut off. Otherwise
			// the whole name counts as a directory and gets a "/". "/p/doc/a.txt" becomes
			// "/p/doc/", while "/p/doc/a.tar.gz" becomes "/p/doc/a.tar.gz/".
			if(!base.endsWith("/")){
				String lastPart = base.substring(base.lastIndexOf("/") + 1);
				int dots = 0;
				for(int i = 0; i < lastPart.length(); i++){
					if(lastPart.charAt(i) == '.') dots++;
				}
				// genau ein Punkt: letzter Teil gilt als Dateiname
				if(dots == 1) base = base.substring(0, base.lastIndexOf("/") + 1);
				else base = base + "/";
			}
			// A leading "/" is dropped too, so such a path is taken relative to the base once the
			// direct check above has failed.
			if(path.startsWith("./")) path = path.substring(2);
			else if(path.startsWith("/")) path = path.substring(1);
			// Each "../" removes one directory from the base. With base "/p/doc/" and path
			// "../img/x.png", the base becomes "/p/" and the result is "/p/img/x.png". For a
			// session loaded from an http URL, the result is again an http URL and is fetched.
			for(; path.startsWith("../"); path = path.substring(path.indexOf("/") + 1)){
				if(base.endsWith("/")) base = base.substring(0, base.length() - 1);
				base = base.substring(0, base.lastIndexOf("/") + 1);
			}
			path = base + path;
		}
		if(path.matches(URL_PATTERN)){
			URL url = null;
			try{
				url = new URL(path);
			}catch(MalformedURLException mue){
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "False URL");
			}
			if(url != null){
				// When LoadProgress refuses a new load, the path is dropped silently.
				if(!LoadProgress.canStart(1)) return;
				LoadProgress.start();
				final URL furl = url;
				// The download runs off the event thread. finish() is called after openUrl
				// returns, which covers the failure cases that openUrl catches.
				new Thread(){
					public void run(){
						openUrl(furl);
						LoadProgress.finish();
					}
				}.start();
			}
		}else{
			// Not an http URL: the resolved path must exist as a file or an error is shown.
			File file = new File(path);
			if(file.exists()){
				openFile(file);
			}else{ // also keine URL / kein abs. File
				Log.debug("'"+
				path+"' not recognized as a file/URL which can be loaded!");
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), path+
				"\n"+
				"not recognized as a URL which can be loaded!");
			}
		} // URL istValid wahr
	}
	
	/**
	 * - laedt den Inhalt einer HTTP-URL als Textdokument in eine neue Session
	 * @param url java.net.URL
	 */
	public void openUrl(URL url){
		String fileName = url.toString();
		long bytes = -1;
		Log.info("Open URL: " + fileName);
		Log.indent();
		boolean urlLoaded = false;
		String type = "TXT";
		String[] sCode = new String[2];
		try{
			// Opening and closing a stream first makes an unreachable resource throw IOException
			// here, before any connection handling.
			url.openStream().close();
			URLConnection urlc = url.openConnection();
			// Only HTTP connections are loaded. Any other connection leaves urlLoaded false
			// without a dialog.
			if(urlc instanceof HttpURLConnection){
				Log.debug("URL: "+urlc.getURL());
				try{
					Log.debug("URI: "+url.toURI());
				}catch(URISyntaxException urise){
				}
				// HTTP-URL
				HttpURLConnection httpc = (HttpURLConnection) urlc;
				// Inhalt-Typ steht in dem Header-Tag "Content-Type"
				String contentType = String.valueOf(httpc.getContentType()).toLowerCase();
				// getContentLength gives -1 when the server sends no length.
				bytes = httpc.getContentLength();
				// Groesse an die Fortschrittsanzeige melden (-1 = unbekannt)
				LoadProgress.setLength(bytes);
				Object content = httpc.getContent();
				Log.debug("Last-Modified: "+DateFormat.getDateTimeInstance().format(new Date(httpc.getLastModified())));
				Log.debug("Content-Type: " + contentType);
				// The first matching content type wins. "text/html" gives HTML, "text/css" gives
				// CSS, both JavaScript types give JS, and anything else stays TXT.
				if(contentType.indexOf("text/html") >= 0) type = "HTML";
				else if(contentType.indexOf("text/css") >= 0) type = "CSS";
				else if(contentType.indexOf("text/javascript") >= 0) type = "JS";
				else if(contentType.indexOf("application/x-javascript") >= 0) type = "JS";
				Log.debug(" --> " + type);
				Log.debug("Content-Length: " + bytes + " Bytes");
				if(content instanceof InputStream){
					InputStream stream = (InputStream) content;
					// The body is decoded and split by line ending in the same way as readTxtFile.
					byte b[] = FileUtil.readAll(stream);
					if(b != null){
						String n = new String(b, CHARSET_NAME);
						sCode[0] = detectLineEnding(n);
						sCode[1] = stripCarriageReturns(n, sCode[0]);
						urlLoaded = true;
					}
				}else {
					Log.debug("Content-Type is not instance of InputStream!");
					Log.debug("--> abort loading!");
				}
			} // _ instanceof HttpURLConnewction------------------
		}catch(IOException ioe){
			// Runs on the worker thread, so the dialog is posted to the event thread.
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Cant read URL:\n"+url));
			Log.debug("Cant read URL: '"+url+"'");
		}
		// The load runs on its own thread (openPath); the tab is opened and filled on the event
		// thread.
		final String ftype = type;
		final long fbytes = bytes;
		// The tab is opened only after a successful read. The session mode is set from the content
		// type before highlighting.
		if(urlLoaded) SwingUtilities.invokeLater(() -> {
			if(!FileSession.getInstance().openSession(fileName)){
				showAlreadyLoaded(fileName);
				return;
			}
			FileSession.getInstance().setSessionMode(ftype);
			// insert into codedoc (ohne Linestyle-Attribute)
			SimpleAttributeSet style = new SimpleAttributeSet();
			StyleConstants.setFontFamily(style, "Monospaced");
			StyledDocument codeDoc = FileSession.getInstance().getDocument();
			try{
				codeDoc.insertString(0, sCode[1], style);
			}catch(BadLocationException ble){
				Log.error(ble);
			}
			SyntaxHighlighter highlighter = SyntaxHighlighter.getInstance();
			if(highlighter.supports(FileSession.getInstance().getEffectiveMode())) highlighter.highlight(FileSession.getInstance().getEffectiveMode(), codeDoc);
			FileSession.getInstance().installListeners();
			MiscAction.setFileType(sCode[0]);
			MiscAction.setCryptedFlags(false, true);
			MiscAction.setTwinModeFlags(false, true);
			// The note takes the part of the URL after its last "/".
			FileSession.getInstance().setSessionNote(fileName.substring(fileName.lastIndexOf("/") + 1) + " [loaded: " + currentTimeString() + "] [" + fbytes + " Bytes]");
			FileSession.getInstance().updateView();
		});
		// Runs right after posting the event-thread task, before that task has run.
		Log.unindent();
	}
	
	// Confirmation Dialogs -----------------------------------------
	private void showAlreadyLoaded(String fileName){
		String info = "File:\n'"+fileName+"'\n"
			+" already loaded.\n\n"
			+" => nothing done.";
		JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), info);
	}
	
	private boolean confirmOverwrite(String fileName){
		String info = "File:\n'"+fileName+"'\n"
			+"already exists !\n\n"
			+"Overwrite ?";
		String type = "Overwrite ?";
		int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
		int messageType = JOptionPane.WARNING_MESSAGE;
		int confirm = JOptionPane.showConfirmDialog(MainFrameHolder.getMainFrame(), info, type, optionType, messageType);
		// Only YES allows overwriting; NO, CANCEL or a closed dialog refuse it.
		if(confirm == JOptionPane.YES_OPTION) return true;
		return false;
	}
	
	private int askSaveModified(String fileName){
		String info = "File:\n'"+fileName+"'\n"
			+"not saved (modified) !\n\n"
			+"Do you want to save it ?";
		String type = "Save File ?";
		int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
		int messageType = JOptionPane.WARNING_MESSAGE;
		// Returns the raw dialog option for confirmClose's loop to interpret.
		return JOptionPane.showConfirmDialog(MainFrameHolder.getMainFrame(), info, type, optionType, messageType);
	}
	
	private boolean checkTwinModeTimestamps(File f, File f2){
		boolean ready = true;
		long limit = 5000;
		// Positive when the text file is newer than the RTF file.
		long msDifference = f.lastModified() - f2.lastModified();
		// A gap of 5000 ms or more asks before loading. For example, a text file modified 7000 ms
		// after its RTF prompts, and one within 4999 ms loads without asking. Only YES continues.
		if(Math.abs(msDifference) >= limit){
			String info = "  "+f.getName()+" [lastModified]\n"
			+"- "+f2.getName()+" [lastModified]\n"
			+"= "+msDifference+"ms > "+limit+"ms !\n"
			+"The Files might be inconsistent !\n\n"
			+"Proceed loading (as TwinMode) ?";
			String type = "TwinMode";
			int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
			int messageType = JOptionPane.WARNING_MESSAGE;
			int confirm = JOptionPane.showConfirmDialog(MainFrameHolder.getMainFrame(), info, type, optionType, messageType);
			if(confirm != JOptionPane.YES_OPTION) ready = false;
		}
		return ready;
	}
	
	// Save Dialogs ------------------------------------------------
	/**
	 * Bei Abbruch des Dialogs "SaveAs" wird false zurueckgegeben
	 */
	public boolean saveAs(){
		boolean ready = true;
		String sessionName = FileSession.getInstance().getSessionName();
		// The current session name is preselected in the dialog.
		getFileChooser().setSelectedFile(new File(sessionName));
		String dateiName;
		int returnVal = getFileChooser().showSaveDialog(null);
		//returnVal ist abbrechen / speichern
		File datei = getFileChooser().getSelectedFile();
		// Cancelling or not selecting a file returns false.
		if(datei != null && returnVal == JFileChooser.APPROVE_OPTION){
			dateiName = datei.getAbsolutePath();
			dateiName = dateiName.replace('\\', '/');
			if(datei.exists()){
				ready = confirmOverwrite(dateiName);
				if(!ready) JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "file not saved !");
			}
			if(ready){
				// The session takes the new name before the extension sets the UI. RTF forces the
				// Unix type, disables the file-type controls and turns off twin mode. Other files
				// enable the controls and keep the session's twin state.
				FileSession.getInstance().setSessionFile(dateiName);
				if(dateiName.toLowerCase().endsWith(".rtf")){
					MiscAction.setFileType("Unix");
					ComponentRegistry.setEnabledById(ActionCodes.FILE_TYPE, false);
					if(MainToolbar.fileTypeMenu != null) MainToolbar.fileTypeMenu.setEnabled(false);
					MiscAction.setTwinModeFlags(false, false);
				}else{
					ComponentRegistry.setEnabledById(ActionCodes.FILE_TYPE, true);
					if(MainToolbar.fileTypeMenu != null) MainToolbar.fileTypeMenu.setEnabled(true);
					MiscAction.setTwinModeFlags(FileSession.getInstance().isTwinMode(), true);
				}
				FileSession.getInstance().updateView();
				// save() writes under the new name and gives the result of saveAs.
				return save();
			}
		}
		return false;
	}
	
	public void printDocument(){
		// Printing uses the editor pane together with the current session's tab stops.
		SimpleAttributeSet as = FileSession.getInstance().createTabAttributes(FileSession.getInstance().getEditorPane(), FileSession.getInstance().getCurrentSession().tabStops);
		new PrintManager(FileSession.getInstance().getEditorPane(), as);
	}
}
