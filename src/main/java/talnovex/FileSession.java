/*
 * Keeps the editor state of the open document tabs and builds the main panel: a vertical split
 * with the tab pane and two status labels on top and the search-in-files panel below. The last
 * FileSession constructed is published through a static instance, and the static currentIndex
 * marks the selected tab, or -1 when there is none; many accessors act on the DocumentTab from
 * getCurrentSession, so they need a selected tab. A tab change goes through stateChanged, which
 * runs EXECUTEON blocks found in the document text, then updateView, which refreshes menus,
 * toolbars, status and style editors. Caret moves reach updateStyleEditors through CaretTracker,
 * and it skips the refresh while the attributes at the selection start stay the same.
 */
package talnovex;

import pritalia.caret.CaretPositionListener;
import pritalia.caret.syntax.SyntaxHighlighter;
import pritalia.gui.MainFrameHolder;
import pritalia.gui.tabs.TabManager;
import pritalia.gui.visibility.Visibility;
import pritalia.util.Settings;
import pritalia.util.log.Log;
import pritalia.util.log.Profiler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.action.FileAction;
import talnovex.action.MiscAction;
import talnovex.actions.EditActions;
import talnovex.actions.ExpandToolbar;
import talnovex.actions.FileActions;
import talnovex.actions.GcActions;
import talnovex.actions.MainToolbar;
import talnovex.actions.SearchToolbar;
import talnovex.actions.SyntaxHighlightToolbar;
import talnovex.actions.UndoRedoToolbar;
import talnovex.expand.ExpandTable;
import talnovex.search.searchinfiles.SearchInFiles;
import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.FontFamilyButtons;
import talnovex.styleedit.FontSizeButtons;
import talnovex.styleedit.PatternButtons;
import talnovex.styleedit.StyleToggleButtons;
import talnovex.undoredo.RedoAction;
import talnovex.undoredo.UndoAction;
import talnovex.undoredo.UndoRedoManager;

/**
 * Holds the editor-state of the opened file.
 */
public class FileSession implements ChangeListener
{
    /**
     * Null until the first FileSession is constructed; after that each new constructor overwrites
     * it.
     */
    private static FileSession instance = null;

    /**
     * The same pane is also handed to SearchInFiles through its static field.
     */
    public JSplitPane splitPane;
    private JPanel mainPanel = new JPanel();

    private TabManager tabs;
    private DocumentTab selectedTab; // the selected tab, as stateChanged last saw it

    private JLabel positionLabel = new JLabel(); // Zeile: x/ Spalte: y
    private JLabel statusLabel = new JLabel();

    private UndoAction undoAction = new UndoAction();
    private RedoAction redoAction = new RedoAction();

    private ExpandTable contentExpander;
    private DocumentTransformer documentTransformer;
    private RTFEditorKit rtfEditorKit;

    // --------- SETTINGS ---------

    private Color backgroundColor;
    private Color foregroundColor;

    /**
     * Tab positions in character widths, every 4 columns up to 120; createTabAttributes turns them
     * into pixels.
     */
    private int[] tabStops = new int[] {4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64,  68, 72, 76, 80,
	                                 84, 88, 92, 96, 100, 104, 108, 112, 116, 120 };

    private Color parenthesisMarkColor;
    
    // ----------------------------

    /**
     * Constructor - generates the user interface.
     */
    public FileSession()
    {
	// Published before the GUI is built, so getInstance already returns this object while
	// construction is still running.
	instance = this;

	// Each color comes from Settings, with the given color as the fallback when no setting is
	// stored.
	setParenthesisMarkColor(Settings.getColor(PreferenceKeys.parenthesisMarkColor, new Color(170,170,255)));
	setForegroundColor(Settings.getColor(PreferenceKeys.defaultForegroundColor, Color.BLACK));
	setBackgroundColor(Settings.getColor(PreferenceKeys.defaultBackgroundColor, Color.WHITE));

	Profiler.start();
	Profiler.mark("generate GUI");

	JPanel tabPanel = new JPanel();
	tabPanel.setLayout(new BorderLayout());

	// --------- TAB MANAGER ---------
	tabs = new TabManager();
	tabPanel.add(tabs.getTabbedPane(), BorderLayout.CENTER);
	// -------------------------------

	positionLabel.setText("Zeile: 1 / Spalte: 1");
	positionLabel.setBorder(BorderFactory.createEtchedBorder());
	statusLabel.setBorder(BorderFactory.createEtchedBorder());

	// --------- CONTAINER FOR STATUS LABELS ---------
	JPanel statusPane = new JPanel();
	statusPane.setLayout(new BorderLayout());
	statusPane.add(positionLabel, BorderLayout.NORTH);
	statusPane.add(statusLabel, BorderLayout.SOUTH);
	// -----------------------------------------------

	tabPanel.add(statusPane, BorderLayout.SOUTH);

	// --------- SPLIT PANE ---------
	JPanel searchPanel = SearchInFiles.getPanel();
	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabPanel, searchPanel);
	splitPane.setTopComponent(tabPanel);
	splitPane.setBottomComponent(searchPanel);

	SearchInFiles.splitPane = splitPane;

	splitPane.setOneTouchExpandable(true);
	// The divider position comes from Settings, with a fallback of 520.
	splitPane.setDividerLocation(Settings.getInt(PreferenceKeys.fileSessionDividerPosition, 520));
	// A resize weight of 1 gives all extra height to the tab panel, so the search panel keeps its
	// size when the window grows.
	splitPane.setResizeWeight(1);
	// -------------------------------------------------

	// --------- MAIN PANEL ---------
	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(splitPane, BorderLayout.CENTER);
	// ------------------------------

	tabs.getTabbedPane().addChangeListener(this);

	// No tab is selected yet; stateChanged and addSession set the real index later.
	currentIndex = -1;

	Profiler.mark("generate SyntaxHighlighter");

	// The returned instance is not kept here; later code fetches it again through getInstance.
	SyntaxHighlighter.getInstance();

	Profiler.mark("generate ContentExpander");
	contentExpander = new ExpandTable();

	Profiler.mark("generate DocumentSpecials");
	documentTransformer = new DocumentTransformer();

	rtfEditorKit = new RTFEditorKit();

	Profiler.stop();
    }

    // --------------------------------------------------------------------------------------

    public static final FileSession getInstance()
    {
	return instance;
    }
    
    public final TabManager getTabs()
    {
	return tabs;
    }

    /**
     * Searches the whole document text for the first "EXECUTEON" plus eventName tag and the first
     * "ENDEXECUTE" at or after it, selects the text between them and runs it through
     * MiscAction.executeSelection. It does nothing when the text can't be read or when the start
     * tag is missing.
     */
    public void selectExecuteBlock(String eventName, JTextPane textPane)
    {
	StyledDocument document = (StyledDocument)(textPane.getDocument());
	String content = null;

	try
	{
	    // If reading fails, the exception is logged and content stays null, which ends the method
	    // below.
	    content = document.getText(0, document.getLength());
	}
	catch(BadLocationException ex)
	{
	    Log.error(ex);
	}

	if(content == null)
	    return;

	String startTag = "EXECUTEON" + eventName;
	String endTag = "ENDEXECUTE";

	int start = content.indexOf(startTag);
	// When start is -1, String.indexOf treats the negative start as 0, so end can still be found;
	// the start check below rejects that case.
	int end = content.indexOf(endTag, start);


	if(start >= 0 && end >= start)
	{
	    // 9 is the length of "EXECUTEON", and the +1 skips one more character after the tag. For
	    // example, with "EXECUTEONLOSTFOCUS" at offset 0 the selection starts at 0+9+9+1 = 19.
	    textPane.setCaretPosition(start + 9 + eventName.length() + 1);
	    // moveCaretPosition extends the selection from the caret set above, and it stops one
	    // character before ENDEXECUTE.
	    textPane.moveCaretPosition(end - 1);

	    MiscAction.executeSelection(textPane);
	}
    }

    /**
     * Returns the main panel of the user interface.
     *
     * @return The JPanel, which holds the whole userinterface.
     */
    public JPanel getMainPanel()
    {
	return mainPanel;
    }

    /**
     * Called by the tabbed pane when the selection changes, and also when addSession or
     * confirmCloseAll select a tab through it.
     */
    public void stateChanged(ChangeEvent e)
    {
	// LOSTFOCUS runs on the tab that was selected before, if it is still open; GAINEDFOCUS is
	// handled only after the view has been refreshed for the new index.
	if(selectedTab != null && tabs.getTabList().contains(selectedTab))
	    selectExecuteBlock("LOSTFOCUS", selectedTab.textPane);
	// The tab is remembered here so that the next change can send LOSTFOCUS to it.
	selectedTab = getCurrentSession();

	// This is -1 once the last tab is gone, and updateView then shows "No file loaded...".
	currentIndex = tabs.getTabbedPane().getSelectedIndex();
	updateView();

	if(currentIndex >= 0)
	    getEditorPane().getCaret().setSelectionVisible(true);

	// The index is also checked against the tab list, so GAINEDFOCUS runs only on a tab that the
	// list actually holds.
	if(currentIndex >= 0 && currentIndex < tabs.getTabList().size())
	    selectExecuteBlock("GAINEDFOCUS", getEditorPane());
    }

    /**
     * Update the view-state of the whole editor (menu, toolbars)
     */
    public void updateView()
    {

	// Style-related controls are shown only when styles are possible and the current tab is in RTF
	// or twin mode.
	Visibility.apply(TalnoVex.stylesPossible, isRtfOrTwinMode());
	
	// The status text and tab title read the current session, so they are updated only when a tab
	// is selected.
	if(currentIndex >= 0) // file loaded
	{
	    updateStatusLabel();
	    updateCurrentTabTitle();
	}
	else
	    statusLabel.setText("No file loaded...");

	FileActions.updateEnabled();
	MainToolbar.updateEnabledState();
	UndoRedoToolbar.updateEnabledState();

	EditActions.updateEnabled();

	SearchToolbar.updateEnabledState();
	
	// Each style editor is a singleton that may not exist yet, so every refresh below is guarded
	// by a null check.
	if(FontFamilyButtons.getInstance() != null)
	    FontFamilyButtons.getInstance().refreshEnabled();

	if(FontSizeButtons.getInstance() != null)
	    FontSizeButtons.getInstance().refreshEnabled();

	if(ColorButtons.getInstance() != null)
	    ColorButtons.getInstance().refreshEnabled();

	if(StyleToggleButtons.getInstance() != null)
	    StyleToggleButtons.getInstance().refreshEnabled();

	SyntaxHighlightToolbar.updateEnabledState();

	ExpandToolbar.updateEnabledState();

	GcActions.initialize();
	
	if(PatternButtons.getInstance() != null)
	    PatternButtons.getInstance().refreshEnabled();

	// Clears the cached attributes so the style editors show the new tab's attributes even when
	// they happen to equal the previous ones.
	if(currentIndex >= 0)
	    resetAttributes();
    }

    /**
     * Attributes seen at the selection start on the last refresh; null forces the next
     * updateStyleEditors call to refresh.
     */
    private AttributeSet lastAttributes = null;

    public void updateStyleEditors()
    {
	// These are the attributes of the character element at the selection start, so a selection
	// over mixed styles shows only its first character's style.
	AttributeSet currentAttr = getSelectionAttributes();

	// Repeated caret moves inside one run of equal attributes return here without touching the
	// editors.
	if(lastAttributes != null && currentAttr.isEqual(lastAttributes))
	    return;

	lastAttributes = currentAttr;

	if(FontFamilyButtons.getInstance() != null)
	    FontFamilyButtons.getInstance().updateSelection();

	if(FontSizeButtons.getInstance() != null)
	    FontSizeButtons.getInstance().updateSelection();

	if(ColorButtons.getInstance() != null)
	    ColorButtons.getInstance().updateHighlight();

	if(StyleToggleButtons.getInstance() != null)
	    StyleToggleButtons.getInstance().updateSelection();

	if(PatternButtons.getInstance() != null)
	    PatternButtons.getInstance().updateHighlight();
    }

    public void resetAttributes()
    {
	lastAttributes = null;

	updateStyleEditors();
    }

    /**
     * Returns true only in twin mode and when the red component of the cached foreground color is
     * odd; for example red 171 gives true and 170 gives false. It reads lastAttributes, so it
     * reflects the last updateStyleEditors call rather than the live caret.
     */
    public boolean isOddRedTextColor()
    {
	if(!getEffectiveMode().equals("RTF"))
	{
	    if(isTwinMode())
	    {
		Color currentColor = StyleConstants.getForeground(new SimpleAttributeSet(lastAttributes));

		if(currentColor.getRed() % 2 == 1)
		    return true;

		return false;
	    }
	}

	return false;
    }

    /**
     * Open a new file. This method also sets up a basic editor for this file
     * and adds it to the tab panel.
     *
     * @param filename Name of the file.
     * @return true, if the file was opened successfully.
     */
    public boolean openSession(String filename)
    {
	// createSession returns null when the path is already open, and that case yields false.
	DocumentTab session = createSession(filename);

	if(session != null)
	{
	    addSession(session);
	    return true;
	}

	return false;
    }

    /**
     * Returns null when any open tab has exactly this filePath. The check is plain string
     * equality, so two spellings of one path count as different.
     */
    public DocumentTab createSession(String filename)
    {
	// checks for already opened sessions
	Enumeration en = tabs.getTabList().elements();
	while(en.hasMoreElements())
	{
	    DocumentTab session = (DocumentTab) en.nextElement();

	    if(filename.equals(session.filePath))
		return null;
	}
	// checks for already opened sessions - end

	DocumentTab session = new DocumentTab(filename);
	// New tabs take the session-wide background color.
	session.textPane.setBackground(getBackgroundColor());

	return session;
    }

    /**
     * Appends the tab, selects it, refreshes its title, sets the note "Information", which also
     * shows in the status label, and moves focus to it. It always returns true.
     */
    public boolean addSession(DocumentTab session)
    {
	tabs.addTab(session.fileName, session.filePath, session.getPanel(), session);
	// The new tab is last in the list. The index is set here rather than left to stateChanged, so
	// it is right even when setSelectedIndex fires no change event because that index is already
	// selected.
	currentIndex = tabs.getTabList().size() - 1; // index of current file
	tabs.getTabbedPane().setSelectedIndex(currentIndex);
	updateCurrentTabTitle();
	setSessionNote("Information");
	focusEditor();

	return true;
    }

    /**
     * Removes the tab at currentIndex; the index itself is refreshed by stateChanged when the pane
     * reports the new selection.
     */
    public void closeCurrentTab()
    {
	int index = currentIndex;
	tabs.removeTab(index);
    }

    /**
     * Asks about each open tab in turn and returns false as soon as one close is refused. Without
     * a FileAction there is no one to ask, so it returns true.
     */
    public boolean confirmCloseAll()
    {
	if(FileAction.getInstance() == null)
	    return true;

	// The loop ends only when the list is empty, so it relies on confirmClose removing the tab
	// whenever it returns true; a tab left open would be selected and asked about again.
	while(tabs.getTabList().size() > 0)
	{
	    // The first tab is always selected and the view refreshed before asking, so confirmClose
	    // acts on that tab.
	    tabs.getTabbedPane().setSelectedIndex(0);
	    updateView();

	    if(!FileAction.getInstance().confirmClose())
		return false;
	}

	return true;
    }

    public DocumentTab getCurrentSession()
    {
	return (DocumentTab) tabs.getSelectedTab();
    }
    
    public void setBackgroundColor(Color background)
    {
	backgroundColor = background;
    }
    
    public Color getBackgroundColor()
    {
	return backgroundColor;
    }
    
    public void setForegroundColor(Color foreground)
    {
	foregroundColor = foreground;
    }
    
    public Color getForegroundColor()
    {
	return foregroundColor;
    }
    
    /**
     * Wires highlighting, undo, content expansion and caret tracking to the current tab. Every
     * call adds new listeners, so it should run once per tab; createTab calls it after inserting
     * the content, which keeps that first insert out of the undo history and away from the expand
     * listener.
     */
    public void installListeners()
    {
	JTextPane textPane = getEditorPane();
	SyntaxHighlighter.install(textPane, getEffectiveMode(), getUndoManager());

	StyledDocument document = getDocument();
	document.addUndoableEditListener(getUndoManager());
	document.addDocumentListener(new ContentExpandDocumentListener());
	// Puts the caret at the start before the caret listeners are attached, so they don't see this
	// move.
	textPane.setCaretPosition(0);

	textPane.addCaretListener(new CaretPositionListener(document, positionLabel, getCurrentSession()));
	textPane.addCaretListener(new CaretTracker());
    }

    public void setSessionFile(String path)
    {
	getCurrentSession().setFile(path);
	updateCurrentTabTitle();
    }

    public String getSessionName()
    {
	return getCurrentSession().filePath;
    }

    public String getSessionPath()
    {
	return getCurrentSession().getDirectory();
    }

    public String getLineEnding()
    {
	return getCurrentSession().lineEnding;
    }

    public void setLineEnding(String lineEnding)
    {
	getCurrentSession().lineEnding = lineEnding;
    }

    public JTextPane getEditorPane()
    {
	return getCurrentSession().textPane;
    }

    public StyledDocument getDocument()
    {
	return (StyledDocument) getEditorPane().getDocument();
    }

    public RTFEditorKit getRtfEditorKit()
    {
	return rtfEditorKit;
    }

    public void setParenthesisMarkColor(Color color)
    {
	this.parenthesisMarkColor = color;
    }

    public Color getParenthesisMarkColor()
    {
	return parenthesisMarkColor;
    }

    public void focusEditor()
    {
	if(currentIndex >= 0)
	{
	    JTextPane textPane = getEditorPane();

	    if(!textPane.hasFocus())
		textPane.requestFocus();
	}
    }

    public ExpandTable getContentExpander()
    {
	return contentExpander;
    }

    public DocumentTransformer getDocumentTransformer()
    {
	return documentTransformer;
    }

    /**
     * The mode is the tab's fileExtension, prefixed with "TWINMODE-" in twin mode; for example
     * "RTF" becomes "TWINMODE-RTF".
     */
    public String getEffectiveMode()
    {
	String mode = getCurrentSession().fileExtension;

	if(isTwinMode())
	    return "TWINMODE-" + mode;

	return mode;
    }

    public void setSessionMode(String mode)
    {
	getCurrentSession().fileExtension = mode;
    }

    /**
     * Checks currentIndex first because getEffectiveMode needs a selected tab; with no tab it
     * returns false.
     */
    public boolean isRtfOrTwinMode()
    {
	if(currentIndex < 0)
	    return false;

	String mode = getEffectiveMode();
	if(!mode.equals("RTF") && !mode.startsWith("TWINMODE-"))
	    return false;

	return true;
    }

    public int[] getSelectionRange(JTextPane textPane)
    {
	StyledDocument document = (StyledDocument)(textPane.getDocument());
	int[] range = new int[2];

	int start = textPane.getSelectionStart();
	int end = textPane.getSelectionEnd();

	// With no selection the range covers the caret's whole line. Element end offsets include the
	// line break, so for "ab\ncd" with the caret at 4 the range is 3 to 6, one past the document
	// length of 5.
	if(start == end) // no selection at carret position -> select whole line
	{
	    Element lineElement = document.getDefaultRootElement();
	    int caret = start;
	    int idx = lineElement.getElementIndex(caret);
	    Element line = lineElement.getElement(idx);
	    start = line.getStartOffset();
	    end = line.getEndOffset();
	}

	// Swaps the bounds so that start never exceeds end.
	if(start > end)
	{
	    int temp = start;
	    start = end;
	    end = temp;
	}

	range[0] = start;
	range[1] = end;

	return range;
    }

    /**
     * Merges the attributes into the selection or the caret's line, marks the styles as modified
     * and re-highlights that range when the mode supports syntax highlighting. The attribute
     * change and the re-highlighting both happen between beginSeries and endSeries of the tab's
     * undo manager.
     */
    public void applyCharacterStyle(SimpleAttributeSet attributes, boolean replace)
    {
	// attributes are always merged; the replace flag is not applied
	boolean replaceExisting = false;
	JTextPane textPane = getEditorPane();
	StyledDocument document = getDocument();

	int[] range = getSelectionRange(textPane);
	int start = range[0];
	int end = range[1];

	UndoRedoManager undoManager = getUndoManager();
	undoManager.beginSeries();
	getDocument().setCharacterAttributes(start, end - start, attributes, replaceExisting);
	setStylesModified(true);

	SyntaxHighlighter syntaxHighlighter = SyntaxHighlighter.getInstance();

	String syntaxMode = getEffectiveMode();
	// Re-highlighting after the merge applies the syntax coloring on top of the new attributes.
	if(syntaxHighlighter.supports(syntaxMode))
	{
	    syntaxHighlighter.highlightRange(syntaxMode, document, start, end - start);
	}

	undoManager.endSeries();
    }

    public AttributeSet getSelectionAttributes()
    {
	JTextPane textPane = getEditorPane();
	int position = textPane.getSelectionStart();
	StyledDocument document = getDocument();
	Element element = document.getCharacterElement(position);

	return element.getAttributes();
    }

    public int[] getTabStops()
    {
	return tabStops;
    }
    
    public void setTabStops(int[] tabStops)
    {
	this.tabStops = tabStops;
    }
    
    public SimpleAttributeSet createTabAttributes(JTextPane textPane)
    {
	return createTabAttributes(textPane, getTabStops());
    }

    /**
     * Each stop is its column count times the pixel width of 'w' in the pane's font. For example,
     * with 'w' 7 px wide, the stops 4 and 8 become 28 px and 56 px. It only builds the attribute
     * set; the caller must apply it.
     */
    public SimpleAttributeSet createTabAttributes(JTextPane textPane, int[] tabStops)
    {
	FontMetrics metrics = textPane.getFontMetrics(textPane.getFont());
	int charWidth = metrics.charWidth('w');
	int tabCount = tabStops.length;

	TabStop[] stops = new TabStop[tabCount];

	for(int i = 0; i < tabCount; i++)
	    stops[i] = new TabStop(tabStops[i] * charWidth);

	TabSet tabSet = new TabSet(stops);
	SimpleAttributeSet tabAttrs = new SimpleAttributeSet();
	StyleConstants.setTabSet(tabAttrs, tabSet);

	return tabAttrs;
    }

    /**
     * The tab title is rebuilt only when the flag actually changes.
     */
    public void setModified(boolean modified)
    {
	boolean wasModified = isModified();

	getCurrentSession().modified = modified;

	if(wasModified != modified)
	    updateCurrentTabTitle();
    }

    public boolean isModified()
    {
	return getCurrentSession().modified;
    }

    public boolean isWriteProtected()
    {
	return getCurrentSession().readOnly;
    }
    
    /**
     * Appends " [wp]" for read-only and then " !" for modified, so "a.txt" with both flags set
     * becomes "a.txt [wp] !".
     */
    private String buildTabTitle(int index)
    {
	DocumentTab session = (DocumentTab)tabs.getTabAt(index);
	String name = session.fileName;

	if(session.readOnly)
	    name += " [wp]";

	if(session.modified)
	    name += " !";

	return name;
    }
    
    public void updateTabTitle(int index)
    {
	tabs.getTabbedPane().setTitleAt(index, buildTabTitle(index));
	tabs.setToolTipAt(index, getCurrentSession().filePath);
    }

    public void updateCurrentTabTitle()
    {
	updateTabTitle(currentIndex);
    }

    public void setStylesModified(boolean stylesModified)
    {
	getCurrentSession().stylesModified = stylesModified;
    }

    public boolean isStylesModified()
    {
	return getCurrentSession().stylesModified;
    }

    public void setCrypted(boolean crypted)
    {
	getCurrentSession().crypted = crypted;
    }

    public boolean isCrypted()
    {
	return getCurrentSession().crypted;
    }

    public void setTwinMode(boolean twinMode)
    {
	getCurrentSession().twinMode = twinMode;
    }

    public boolean isTwinMode()
    {
	return getCurrentSession().twinMode;
    }

    /**
     * Stores the flag and also applies it to the tab's view through setWrapping.
     */
    public void setWrapLines(boolean wrap)
    {
	getCurrentSession().wrapLines = wrap;
	getCurrentSession().setWrapping(wrap);
    }

    public boolean isWrapLines()
    {
	return getCurrentSession().wrapLines;
    }

    public UndoRedoManager getUndoManager()
    {
	return getCurrentSession().undoManager;
    }

    public UndoAction getUndoAction()
    {
	return undoAction;
    }

    public RedoAction getRedoAction()
    {
	return redoAction;
    }

    public String getSessionNote()
    {
	return getCurrentSession().note;
    }

    /**
     * The note is stored on the tab and shown in the status label at once; updateStatusLabel shows
     * it again after a tab switch.
     */
    public void setSessionNote(String note)
    {
	getCurrentSession().note = note;
	statusLabel.setText(note);
    }

    public Vector getSessionList()
    {
	return tabs.getTabList();
    }

    public TabManager getTabHolder()
    {
	return tabs;
    }

    public void updateStatusLabel()
    {
	statusLabel.setText(getSessionNote());
    }

    /**
     * Opens a new tab under an unused name made from filePath, fills it with content in the
     * Monospaced font, highlights it when the mode is supported and then installs the listeners.
     */
    public void createTab(String filePath, String content)
    {
	// Backslashes become slashes so the lastIndexOf("/") check below also works on Windows-style
	// paths.
	String basePath = filePath.replace('\\', '/');
	
	String suffix = "";
	int idx = basePath.lastIndexOf(".");
	// A suffix is split off only when the last dot comes after the last slash. So
	// "C:\dir\note.txt" gives base "C:/dir/note" and suffix ".txt", while "dir.d/readme" keeps no
	// suffix.
	if(idx > basePath.lastIndexOf("/"))
	{
	    suffix = "." + basePath.substring(idx + 1);
	    basePath = basePath.substring(0, idx);
	}
	
	int count = 0;
	String fileName = "";
	// Tries base_1, base_2 and so on. openSession fails only when a tab with that path is already
	// open, so the loop stops at the first number not in use, for example "C:/dir/note_1.txt".
	do
	{
	    count++;
	    fileName = basePath + "_" + count + suffix;
	}
	while(openSession(fileName) == false);

	
	// The note names the path passed in, not the numbered name that was generated.
	if(FileAction.getInstance() != null)
	    setSessionNote("[" + filePath + " file] [created: " + FileAction.getInstance().currentTimeString() + "]");

	setTwinMode(false);

	StyledDocument document = getDocument();
	try
	{
	    SimpleAttributeSet attr = new SimpleAttributeSet();
	    StyleConstants.setFontFamily(attr, "Monospaced");
	    // The content is inserted before installListeners runs, so it is recorded neither as an
	    // undoable edit nor by the expand listener.
	    document.insertString(0, content, attr);
	    getEditorPane().setCaretPosition(0);
	}
	catch(BadLocationException ex)
	{
	    // After this message the method carries on and still highlights and installs the
	    // listeners.
	    JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Exception in FileSession.showTab\nNO EXCEPTION-OUTPUT IN TALNOVEX POSSIBLE!!!");
	}

	SyntaxHighlighter syntaxHighlighter = SyntaxHighlighter.getInstance();

	String syntaxMode = getEffectiveMode();
	if(syntaxHighlighter.supports(syntaxMode))
	{
	    syntaxHighlighter.highlight(syntaxMode, document);
	}

	installListeners();
    }

    /**
     * Static, so it is shared by every FileSession object; the constructor, stateChanged and
     * addSession write it.
     */
    public static int currentIndex; // -1 if no file is loaded
}
