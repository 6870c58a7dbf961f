package talnovex;

import pritalia.caret.TabStopProvider;
import pritalia.gui.WrapPanel;
import pritalia.gui.tabs.TabContent;
import pritalia.gui.tabs.TabEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import talnovex.action.FileAction;
import talnovex.undoredo.UndoRedoManager;

/**
 * DocumentTab holds one open document: its text pane, panel, undo manager and file information.
 *
 */
public class DocumentTab
implements TabContent, TabStopProvider
{

	public String filePath, fileExtension;
	public String lineEnding, fileName;
	public String note;
	public String tempPath = null;

	public boolean crypted = false, autoSave = false, wrapLines = false;
	public boolean modified = false;
	public boolean closed = false;
	public boolean readOnly = false;
	public boolean stylesModified = false, twinMode = false;
	/** The Zip-IDEA password. */
	public String password;
	public int[] tabStops;

	public JPanel panel;
	public JTextPane textPane;
	private WrapPanel wrapPanel;
	public UndoRedoManager undoManager;

	/**
	 * Initialize a new DocumentTab with an empty content and an initial pathname.
	 * @param pathname The filepath that provides the initial file name and type.
	 */
	public DocumentTab(String pathname)
	{
		// Only .rtf and .txt paths, in any case, start with line wrapping.
		if(pathname.toLowerCase().endsWith(".rtf")||pathname.toLowerCase().endsWith(".txt"))
		{
			wrapLines = true;
		}
		else
		{
			wrapLines = false;
		}
		undoManager = new UndoRedoManager();
		panel = new JPanel();
		textPane = new JTextPane();
		wrapPanel = new WrapPanel(textPane, wrapLines);
		panel.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(wrapPanel);
		// Scrolls 17 pixels per arrow step in both directions.
		scrollPane.getVerticalScrollBar().setUnitIncrement(17);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(17);
		panel.add(scrollPane, BorderLayout.CENTER);
		textPane.setEditorKit(FileSession.getInstance().getRtfEditorKit());
		StyledDocument doc = (StyledDocument)textPane.getDocument();
		textPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attrs, "Monospaced");
		StyleConstants.setFontSize(attrs, 12);
		textPane.setCharacterAttributes(attrs, true);
		// At offset 0 with length 0 this sets the tab stops of the empty document's first
		// paragraph.
		doc.setParagraphAttributes(0, 0, FileSession.getInstance().createTabAttributes(textPane), false);
		tabStops = FileSession.getInstance().getTabStops();
		setFile(pathname);
		setLineEnding("Unix");
	}

	public void setFile(String pathname)
	{
		// determine type
		int i;
		filePath = pathname.replace('\\', '/');
		i = filePath.lastIndexOf(".");
		// Without a '.', lastIndexOf gives -1 and the whole upper-cased path becomes the
		// extension.
		this.fileExtension = filePath.substring(i+1).toUpperCase();
		i = filePath.lastIndexOf("/");
		fileName = filePath.substring(i+1);
		if(fileName.equals("")) fileName = "?";
		// shorten long names
		if(fileName.length() > 24)
		{
			// Longer names become 15 characters, "..." and the last 6, which is 24 in all.
			fileName = fileName.substring(0,15) + "..." + fileName.substring(fileName.length()-6);
		}
		// mark the type in the parity of the red part: even for RTF, odd otherwise
		Color c = FileSession.getInstance().getForegroundColor();
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		if((fileExtension != null)&&(fileExtension.equals("RTF")))
		{
			// An odd red part is at least 1, so decrementing stays within 0..255; an even one is
			// at most 254 before incrementing.
			if((r%2) == 1) r--;
		}
		else
		{
			if((r%2) == 0) r++;
		}
		textPane.setForeground(new Color(r,g,b));
		File f = new File(filePath);
		// A file that does not exist yet counts as writable; paths starting with http: are always
		// read-only.
		readOnly = ((f.canWrite() == false) && f.exists()) || (filePath.toLowerCase().startsWith("http:"));
	}

	public void setLineEnding(String lineEnding)
	{
		this.lineEnding = lineEnding;
	}

	/**
	 * Directory part of the file path, or "" if there is none.
	 */
	public String getDirectory()
	{
		int i = filePath.lastIndexOf("/");
		// Both separators are checked, so a path set without the '/' conversion works as well.
		// Example: "a/b/c.txt" gives "a/b".
		int j = filePath.lastIndexOf("\\");
		if(j > i) i = j;
		if(i == -1)
		{
			return "";
		}
		return filePath.substring(0, i);
	}

	/**
	 * Set word wrapping of the WrapPanel.
	 */
	public void setWrapping(boolean wrap)
	{
		wrapPanel.setWrap(wrap);
	}

	public JPanel getPanel()
	{
		return panel;
	}

	/**
	 * Called when the tab is closed: lets the file action confirm the close.
	 */
	public void closeRequested(TabEvent wce)
	{
		FileAction.getInstance().confirmClose();
	}

	public int[] getTabStops()
	{
		return tabStops;
	}

}
