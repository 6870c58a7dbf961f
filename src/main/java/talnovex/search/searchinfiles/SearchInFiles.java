/*
 * Searches one file, one open editor document or a directory tree for a plain string or a regular
 * expression, and lists the matching lines in tabbed result panes that can be double-clicked to
 * jump to the line in the editor. The flow runs from showSearchDialog to startSearch, which runs
 * runSearch on a background thread while a 500 ms Swing timer redraws the progress counters.
 * runSearch walks searchDirectory, searchFile and searchDocument down to searchLine and addResult,
 * then sorts and writes the hits through displayResults and appendResultLine. Options, results and
 * the result document are all read through the currently selected tab, so the tabbed pane is
 * disabled while a search runs. The volatile aborted flag stops the walk; a click, the result
 * limit or a bad regular expression can set it.
 */
package talnovex.search.searchinfiles;

import pritalia.common.History;
import pritalia.io.FileUtil;
import pritalia.gui.MainFrameHolder;
import pritalia.caret.syntax.HighlightPainter;
import pritalia.util.log.Log;
import pritalia.util.log.Profiler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.DocumentTab;
import talnovex.FileSession;
import talnovex.action.FileAction;

/**
 * This class encapsulates the funcionality of the 'Search In Files' dialog
 *
 */

public class SearchInFiles {

	/**
	 * Shared split pane reference; nothing in this class reads or assigns it.
	 */
	public static JSplitPane splitPane = null;

	/**
	 * Single shared instance; the constructor sets it, and getInstance creates it lazily.
	 */
	private static SearchInFiles instance = null;
	/**
	 * ISO-8859-1 maps every byte to one character, so plain and RTF files are read without
	 * decoding errors whatever their real encoding.
	 */
	private static final String encoding = "ISO-8859-1";
	private static final int columnPad = 7;
	public static final int separatorWidth = 4;

	/**
	 * Once this many results are collected, addResult sets aborted, and the summary then reports
	 * too many results.
	 */
	private static final int maxResults = 1000;

	/**
	 * Both counters are incremented by the search thread and read by the status timer on the event
	 * thread.
	 */
	private int directoryCount;
	private int fileCount;

	private Timer refreshTimer;

	/**
	 * Holds one SearchResultsPanel per tab; most accessors below go through its selected tab.
	 */
	pritalia.gui.tabs.TabManager resultTabs;

	private static JPanel panel = null;

	/**
	 * Regex presets loaded from regex.txt and shared with SearchResultsPanel through a static
	 * field.
	 */
	private Vector regexTable;

	/**
	 * Volatile because handleClick sets it on the event thread while the search thread polls it
	 * between files and lines.
	 */
	private volatile boolean aborted;

	/**
	 * Widest estimated result line of the current search, used to right-align the second results
	 * count in the summary.
	 */
	private int maxLineWidth;

	/**
	 *  Constructor
	 */
	public SearchInFiles() {

		Log.info("Instanciate SearchInFiles");
		
		// instance is assigned first, so getInstance calls made during construction see this
		// object.
		instance = this;

		Profiler.start();

		Profiler.mark("loadRegExTable");
		regexTable = loadRegexTable();

		SearchResultsPanel.regexSpecials = regexTable;

		Profiler.mark("create GUI");

		resultTabs = new pritalia.gui.tabs.TabManager(SwingConstants.BOTTOM);

		// panel is used without a null check, so getPanel must have created it before the first
		// construction.
		panel.setLayout(new BorderLayout());

		// Gives the editor area 80 percent of the shared split pane, leaving the rest for the
		// result panel.
		FileSession.getInstance().splitPane.setDividerLocation(0.8);

		addResultTab();

		panel.add(resultTabs.getTabbedPane(), BorderLayout.CENTER);

		aborted = false;
		maxLineWidth = 0;

		Profiler.stop();
	}

	public static SearchInFiles getInstance() {

		if (instance == null) {
			new SearchInFiles();
		}

		return instance;
	}

	private void addResultTab() {

		// Makes the shared panel visible, since getPanel creates it hidden.
		panel.setVisible(true);

		SearchResultsPanel resultPanel = new SearchResultsPanel();

		resultTabs.addTab("Result-Pane", "", resultPanel.getComponent(), resultPanel);
	}

	public static JPanel getPanel() {

		if (panel == null) {
			panel = new JPanel();
			panel.setVisible(false);
		}

		return panel;
	}

	public SearchResultsPanel getResultPane() {
		return (SearchResultsPanel) resultTabs.getSelectedTab();
	}

	/**
	 * Gathers the settings object of every result tab, in tab order.
	 */
	public Vector getAllSettings() {

		Vector result = new Vector();
		Enumeration tabs = resultTabs.getTabList().elements();
		while (tabs.hasMoreElements()) {
			SearchResultsPanel pane = (SearchResultsPanel) tabs.nextElement();
			result.add(pane.settings);
		}

		return result;
	}

	private int getSelectedTabIndex() {
		return resultTabs.getTabbedPane().getSelectedIndex();
	}

	private JTextPane getTextPane() {
		return getResultPane().textPane;
	}

	private StyledDocument getResultDocument() {
		return getResultPane().document;
	}

	private Vector getResults() {
		return getResultPane().results;
	}

	private void setResults(Vector results) {
		getResultPane().results = results;
	}

	public SearchInFilesSettings getOptions() {
		return getResultPane().settings;
	}

	/**
	 * Shortens long titles to 16 characters: a 20 character title becomes its first 13 characters
	 * plus three dots. The full title is kept as the tooltip.
	 */
	private void setTabTitle(String title) {

		String s = title;
		if (title.length() == 0) {
			s = "ResultPane";
		} else if (title.length() > 16) {
			s = title.substring(0, 13) + "...";
		}

		resultTabs.getTabbedPane().setTitleAt(getSelectedTabIndex(), s);

		resultTabs.setToolTipAt(getSelectedTabIndex(), title);
	}

	/**
	 *	search
	 *	returns: true, if search has been executed, false if dialog has been
	 *		cancelled
	 */
	public boolean search() {
		// Reopens the dialog with the selected tab's last directory, suffix and search string.
		return showSearchDialog(
			getOptions().getDirectory(),
			getOptions().getCurrentSuffix(),
			getOptions().getSearchStringLabel());
	}


	/**
	 *	showSearchDialog
	 *	Shows 'Search in files' dialog
	 *
	 *	param: subDir
	 *		initial path, like '/home/me/' or '/home/me'
	 *	param: suffix
	 *		initial content of the Suffix-Field
	 *
	 *	returns: true if search has been created, false if search has been
	 *		cancelled
	 */
	public boolean showSearchDialog(
		String subDir,
		String suffix,
		String searchString) {
		
		// Recreates a result tab if all were closed, since getOptions needs a selected tab.
		if (resultTabs.getTabList().size() == 0) {
			addResultTab();
		}

		// Stores the initial values in the selected tab's settings so the input panel starts with
		// them.
		getOptions().recordSearch(subDir, suffix, searchString, false);

		SearchInFilesInputPanel inputPanel =
			new SearchInFilesInputPanel(getOptions());

		int result =
			JOptionPane.showConfirmDialog(
				MainFrameHolder.getMainFrame(),
				inputPanel,
				"Search in file(s)",
				JOptionPane.OK_CANCEL_OPTION);

		// Any answer but OK, including closing the dialog, counts as cancel.
		if (result != JOptionPane.OK_OPTION) {
			return false;
		}

		inputPanel.startSearch();

		// An empty search string after the dialog is reported as no search.
		if (getOptions().getSearchStringLabel().equals("")) {
			return false;
		}

		return true;
	}

	/*
	 *	startSearch
	 *	Starting the search in Thread
	 *	The Methods reads all files that match the suffix list and searches
	 *	for a string.
	 */
	public void startSearch() {

		// When the last tab is the selected one, a fresh tab is appended so a spare pane stays
		// free. The old index is reselected so this search still fills the current tab.
		int index = resultTabs.getTabbedPane().getSelectedIndex();
		if (index == resultTabs.getTabbedPane().getTabCount() - 1) {
			addResultTab();
			resultTabs.getTabbedPane().setSelectedIndex(index);
		}

		// Disabled so the selected tab, through which every result is read, cannot change while
		// the search thread runs.
		resultTabs.getTabbedPane().setEnabled(false);

		// Draws the status once now; the timer then redraws it every 500 ms on the event thread.
		updateStatus();

		refreshTimer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateStatus();
			}
		});

		refreshTimer.setRepeats(true);
		refreshTimer.start();

		Thread t =
			new Thread() {
				public void run() {
				runSearch();
				// Re-enabled from the search thread once runSearch returns, whether it finished,
				// was aborted or failed the existence check.
				resultTabs.getTabbedPane().setEnabled(true);
			}
		};

		t.start();
	}

	private void updateStatus() {

		getResultPane().textPane.setText(
			"Searching... (Click this panel to abort)\n"
				+ "  #Examined directories: "
				+ directoryCount
				+ "\n"
				+ "  #Examined files:       "
				+ fileCount
				+ "\n"
				+ "  #Found results:        "
				+ getResults().size());

	}

	public void runSearch() {

		aborted = false;
		directoryCount = 0;
		fileCount = 0;

		// The target may be a directory, a file on disk, or the path of a document that is open
		// only in the editor.
		String dirName = getOptions().getSearchDirectory();

		// Check if Directory or File exists
		File file = new File(dirName);
		StyledDocument doc = findDocument(dirName);

		boolean exists = file.exists();

		// Neither on disk nor open in the editor: report it and stop the timer, because runSearch
		// is the only place that stops it.
		if (!exists && doc == null) {
			JOptionPane.showMessageDialog(
				MainFrameHolder.getMainFrame(),
				"Directory/File not exists");
			refreshTimer.stop();
			return;
		}

		maxLineWidth = 0;

		// init results
		setResults(new Vector());

		// Search

		if (!exists && doc != null) {
			// Path exists only as an open document; searchFile finds it through findDocument.
			searchFile(dirName);
		} else if (file.isDirectory()) {
			searchDirectory(file);
		} else if (file.isFile()) {
			searchFile(file.getAbsolutePath());
		}

		// Stop timer for updating status
		if (refreshTimer != null) {
			refreshTimer.stop();
		}

		// Clear Display of old Search
		try {
			// Removes the status text that the timer kept writing.
			getResultDocument().remove(0, getResultDocument().getLength());
		} catch (BadLocationException e) {
			Log.error(e);
		}

		// Display results
		try {
			// Document writes are done on the event thread; if invokeAndWait fails, they are done
			// directly on this thread instead.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					displayResults();
				}
			});
		} catch (Exception e) {
			Log.error("displayResuts -> invokeAndWait", e);
			displayResults();
		}

		// Display summary
		try {

			int size = getResults().size();
			String s = "#Results: " + size;

			String buf = "";
			if (size != 0) {
				// Spaces between the two copies of the count push the second one to about the
				// widest result line. Example: "#Results: 12" is 12 characters, so with
				// maxLineWidth 120 the gap is 120 + 5 - 24 = 101 spaces. A negative gap gives no
				// spaces.
				int l = maxLineWidth + 5 - 2 * s.length();
				for (int i = 0; i < l; i++) {
					buf = buf + " ";
				}

				s = "\n" + s + buf + s + "\n";
			} else {
				s = "\n" + s + "\n";
			}

			if (!getOptions().isRegexSearch()) {
				s = s + "for Search-String:";
			} else {
				s = s + "for Regular-Expression:";
			}

			s =
				s
					+ " '"
					+ getOptions().getSearchStringLabel()
					+ "'\n"
					+ "  #Examined directories: "
					+ directoryCount
					+ "\n"
					+ "  #Examined files:       "
					+ fileCount
					+ "\n";

			// A full result list means the limit stopped the search; any other abort is reported
			// as a user abort.
			if (aborted) {
				s =
					(size >= maxResults
						? "\nToo many Results... Search aborted!"
						: "\nSearch aborted by user!")
						+ s;
			}

			getResultDocument().insertString(getResultDocument().getLength(), s, null);

			setTabTitle(getOptions().getSearchStringLabel());

		} catch (BadLocationException e) {
			Log.error(e);
		}

		// Scroll the result view back to the top left corner

		Container c = getTextPane();
		// Validates first so the scroll bar ranges match the new content before they are reset.
		c.validate();
		// Walks up the parents to the enclosing scroll pane so both bars can be reset to the top
		// left.
		while (c != null && !(c instanceof JScrollPane)) {
			c = c.getParent();
		}

		JScrollBar sb = ((JScrollPane) c).getHorizontalScrollBar();
		sb.setValue(sb.getMinimum());

		sb = ((JScrollPane) c).getVerticalScrollBar();
		sb.setValue(sb.getMinimum());
	}

	private void searchDirectory(File dir) {

		// Counted before listing, so an unreadable directory is still counted as examined.
		directoryCount++;
		File[] fileList = dir.listFiles();

		// listFiles returns null when the directory cannot be read; it is then skipped.
		if (fileList == null) {
			return;
		}

		// Files of this directory are searched before any subdirectory, giving a depth-first walk
		// with each directory's own files first.
		for (int i = 0; i < fileList.length; i++) {
			File other = fileList[i];

			if (other.isFile()) {

				searchFile(other.getAbsolutePath());
				if (aborted) {
					return;
				}
			}
		}

		// Subdirectories are entered only when recursion is enabled in the options.
		if (aborted || !getOptions().isRecursiveEnabled()) {
			return;
		}

		for (int i = 0; i < fileList.length; i++) {
			File other = fileList[i];

			if (other.isDirectory()) {
				searchDirectory(other);
				if (aborted) {
					return;
				}

			}
		}
	}

	/**
	 *	Searches a single file
	 */
	private void searchFile(String fileName) {

		// Counted before the suffix filter, so the examined-files figure includes files the filter
		// skips.
		fileCount++;

		if (!getOptions().matchesSuffixFilter(fileName)) {
			return;
		}

		// Document is open in EditPane
		StyledDocument doc = findDocument(fileName);
		// An open document is searched instead of the file on disk, so unsaved edits are what gets
		// matched.
		if (doc != null) {
			searchDocument(fileName, doc);
			return;
		}

		// Document is RTF (but is not open in EditePane)

		if (fileName.toUpperCase().endsWith(".RTF")) {

			// Skip the RTF file if the file without extension exists
			String fileWoExt =
				fileName.substring(0, fileName.length() - 4);
			if (new File(fileWoExt).exists()) {
				return;
			}

			RTFEditorKit kit =
				FileSession.getInstance().getRtfEditorKit();

			// The RTF content is loaded into a throwaway text pane document and then searched like
			// an open document.
			JTextPane rtfPane = new JTextPane();
			StyledDocument rtfDoc = (StyledDocument) rtfPane.getDocument();

			try (FileInputStream fStream =
					new FileInputStream(new File(fileName))) {

				InputStreamReader reader =
					new InputStreamReader(fStream, encoding);

				BufferedReader br = new BufferedReader(reader);

				kit.read(br, rtfDoc, 0);

				br.close();
				reader.close();
				fStream.close();

			} catch (Exception e) {
				// A null document marks the read as failed, so the search below is skipped.
				rtfDoc = null;
				JOptionPane.showMessageDialog(
					MainFrameHolder.getMainFrame(),
					"SearchInFiles.searchInFile: cant read RTF-File!");
				Log.error(e);
			}

			if (rtfDoc != null) {
				searchDocument(fileName, rtfDoc);
			}
			return;

		}

		// Other File Formats

		LineNumberReader in = null;

		try {

			in =
				new LineNumberReader(
					new InputStreamReader(
						new FileInputStream(new File(fileName)),
						encoding));

		} catch (Exception e) {
			JOptionPane.showMessageDialog(
				MainFrameHolder.getMainFrame(),
				"searchInFile: FileNotFoundException");
			Log.error(e);
			return;
		}

		String line;

		// Checked before each line, so an abort from a click, the limit or a bad regex stops
		// inside a large file.
		while (!aborted) {

			try {
				line = in.readLine();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(
					MainFrameHolder.getMainFrame(),
					"searchInFile: Cant read line");
				Log.error(e);
				break;
			}

			if (line == null) {
				break;
			}

			searchLine(fileName, in.getLineNumber(), line);
		}

		try {
			in.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(
				MainFrameHolder.getMainFrame(),
				"searchInFile: Cant close File");
			Log.error(e);
		}
	}

	/**
	 * Splits the document text on newlines and searches each piece as a numbered line, with
	 * numbering starting at 1.
	 */
	private void searchDocument(String name, StyledDocument doc) {

		try {
			int length = doc.getLength();
			String text = doc.getText(0, length);

			int lineCount = 1;
			int startIndex = 0;
			int end = 1;

			while (!aborted && startIndex < length) {

				end = text.indexOf("\n", startIndex);

				if (end == -1) {
					end = length;
				}

				if (startIndex < end) {
					String line = text.substring(startIndex, end);
					searchLine(name, lineCount, line);
				}

				startIndex = end + 1;
				lineCount++;
			}

		} catch (BadLocationException e) {
			JOptionPane.showMessageDialog(
				MainFrameHolder.getMainFrame(),
				"Exception: SearchInFiles.searchInDoc()");
			Log.error(e);
		}
	}

	private void searchLine(String name, int lineNumber, String line) {

		String fileName = name;
		String searchString = getOptions().getSearchStringLabel();

		// Plain text search
		if (!getOptions().isRegexSearch()) {
			// The plain search is case-sensitive and adds one result per line, however many times
			// the string occurs in it.
			if (line.indexOf(searchString) >= 0) {
				addResult(fileName, lineNumber, line, searchString, null);
			}
			// Regex search
		} else {

			try {

				// The pattern is compiled again for each line searched.
				Matcher m =
					Pattern.compile(searchString).matcher(line);

				if (m.find()) {

					String key = "";
					// When the pattern has a group, its first group's text becomes the sort key;
					// group(1) returns null if that group did not take part, and no key is then
					// set.
					if (m.groupCount() > 0) {
						try {
							key = m.group(1);
						} catch (IllegalStateException e) {
							// keep the empty key
						}
					}

					addResult(fileName, lineNumber,
						line, searchString, key);
				}

			} catch (PatternSyntaxException pse) {
				JOptionPane.showMessageDialog(
					MainFrameHolder.getMainFrame(),
					"Error in regular Expression");
				// A syntax error ends the whole search, not just this line, so the error dialog
				// appears only once.
				aborted = true;
				return;
			}

		}

	}

	private void addResult(String fileName,
		int lineNumber, String lineContent, String searchString, String key) {

		// The item that reaches the limit is still added below, so the list can end with one item
		// over the limit.
		if (getResults().size() >= maxResults) {
			aborted = true;
		}

		// Backslashes become slashes so paths match the normalised form used by findDocument and
		// appendResultLine.
		String s = fileName.replace('\\', '/');

		String name = s.substring(s.lastIndexOf('/') + 1);
		String path = s.substring(0, s.lastIndexOf('/') + 1);

		SortableSearchItem sItem =
			new SortableSearchItem(
				path + name,
				lineNumber,
				lineContent);

		getResults().add(sItem);

		if (key != null && key != "") {
			sItem.setSortKey(key);
		}
	}

	/**
	 *  Sorts the results and writes them into the result document.
	 */
	private void displayResults() {

		Vector currentResults = getResults();

		SortableSearchItem[] sortedItems =
			new SortableSearchItem[currentResults.size()];

		currentResults.toArray(sortedItems);

		// Sorts by the natural ordering of SortableSearchItem, which can use the regex sort key
		// that addResult sets.
		Arrays.sort(sortedItems);

		String searchString = getOptions().getSearchStringLabel();
		boolean isRegexSearch = getOptions().isRegexSearch();

		Vector results = new Vector();

		for (int i = 0; i < sortedItems.length; i++) {

			if (!appendResultLine(sortedItems[i], searchString, isRegexSearch)) {
				// If any line fails, the result list is emptied so clicks cannot map to lines that
				// were never written.
				setResults(new Vector());   // do not show partial result
				return;
			}

			results.add(sortedItems[i]);
		}

		setResults(results);
	}

	private boolean appendResultLine(
		SortableSearchItem sItem,
		String searchString,
		boolean isRegexSearch) {

		String filePath = sItem.getFilePath();

		int index = filePath.lastIndexOf('/');
		String name = filePath.substring(index + 1);
		String path = filePath.substring(0, index + 1);

		int lineNumber = sItem.getLineNumber();
		String text = sItem.getLineText();
		int pos = -1;

		try {
			// Estimated display width of the row: a fixed width for the padded columns plus the
			// text and newline.
			int x = 86 + text.length() + 1;

			// Each tab adds three columns, counting a tab as four. pos starts at -1, which indexOf
			// treats as 0.
			for (;;) {
				// Counter for '\t'
				pos = text.indexOf("\t", pos);
				if (pos < 0) {
					break;
				} else {
					x += 4 - 1;
				}
				pos++;

			}

			if (x > maxLineWidth) {
				maxLineWidth = x;
			}

			getResultDocument().insertString(
				getResultDocument().getLength(),
				padString(path, 39) + " "
					+ padString(name, 29) + " "
					+ padString(lineNumber + "", 5) + " "
					+ text + "\n",
				null);

			// Offset of the line text inside the document: the new end minus the text and its
			// newline.
			int start = getResultDocument().getLength() - text.length() - 1;

			// Regular Expression Search
			if (isRegexSearch) {

				Matcher m =
					Pattern.compile(searchString).matcher(text);

				boolean matchFound = m.find();

				// Every match of the pattern in the line is visited, and only its first group is
				// painted dark red and bold.
				while (matchFound) {

					if (m.groupCount() > 0) {
						int groupStart = -1;
						int groupEnd = -1;

						try {
							groupStart = m.start(1);
							groupEnd = m.end(1);
						} catch (IllegalStateException ise) {
							return false;
						}

						// groupStart and groupEnd are -1 when group 1 did not take part. Empty group spans are
						// skipped.
						if (start >= 0
							&& groupStart >= 0
							&& groupEnd >= 0
							&& groupStart < groupEnd) {
							SimpleAttributeSet attr =
								new SimpleAttributeSet();

							StyleConstants.setForeground(
								attr,
								new Color(170, 0, 0));

							StyleConstants.setBold(attr, true);

							getResultDocument().setCharacterAttributes(
								start + groupStart,
								groupEnd - groupStart,
								attr,
								false);
						}
					}

					matchFound = m.find();
				}

			} else {
				pos = 0;
				SimpleAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setBold(attr, true);

				// Each occurrence is made bold. pos advances by one, so overlapping hits count:
				// "aa" in "aaa" is found at 0 and 1.
				for (;;) {
					pos = text.indexOf(searchString, pos);
					if (pos < 0) {
						break;
					}

					getResultDocument().setCharacterAttributes(
						start + pos,
						searchString.length(),
						attr,
						false);

					pos++;

				}
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(
				MainFrameHolder.getMainFrame(),
				"Exception");
			Log.error(e);
			return false;
		}

		return true;
	}

	/**
	 * Left-pads with spaces up to padSize. A longer string keeps its last padSize - 3 characters
	 * after three dots, so "abcdefgh" with size 5 becomes "...gh".
	 */
	private String padString(String s, int padSize) {

		String buf = s;

		if (buf.length() <= padSize) {
			int n = padSize - buf.length();
			for (int i = 0; i < n; i++) {
				buf = " " + buf;
			}
		} else {
			buf = "..." + buf.substring(buf.length() - (padSize - 3));
		}

		return buf;
	}

	/**
	 * Reads whitespace-separated triples of key, description and regex from the application's
	 * regex.txt. None of the three fields can contain spaces, and an incomplete last triple is
	 * dropped.
	 */
	public Vector loadRegexTable() {

		String fileName = History.appBase + "regex/regex.txt";

		// No file means an empty preset list rather than an error.
		if (!(new File(fileName)).exists()) {
			return new Vector();
		}

		// Read File
		byte[] content = FileUtil.readBytes(fileName);
		String text = "";

		if (content == null) {
			Log.error((Exception) null);
		} else {
			// Bytes are decoded with the platform default charset, unlike the searched files.
			text = new String(content);
		}

		// Parse words
		StringTokenizer st = new StringTokenizer(text);
		Vector reTable = new Vector();

		while (true) {
			if (!st.hasMoreTokens()) {
				break;
			}
			String key = st.nextToken();

			if (!st.hasMoreTokens()) {
				break;
			}
			String description = st.nextToken();

			if (!st.hasMoreTokens()) {
				break;
			}
			String regex = st.nextToken();

			RegexPreset rp = new RegexPreset(key,
				description,
				regex);

			reTable.add(rp);
		}

		return reTable;
	}

	/**
	 * Any click on the result pane aborts a running search, which is how the status text's "click
	 * to abort" works.
	 */
	public void handleClick(Point p, int clickCount) {

		// Terminate current search
		aborted = true;

		// Find the clicked line
		int pos = getTextPane().viewToModel(p);

		Element root =
			((StyledDocument) getTextPane().getDocument())
				.getDefaultRootElement();

		// The paragraph index of the clicked point equals the index of its result, since
		// displayResults writes one line per item starting at offset 0.
		int index = root.getElementIndex(pos);

		Element elem = root.getElement(index);
		int start = elem.getStartOffset();
		int end = elem.getEndOffset();

		Highlighter hl = getTextPane().getHighlighter();
		hl.removeAllHighlights();

		Color col = new Color(200, 200, 255);

		// One click highlights the line light blue. A double click opens the hit and turns the
		// highlight green if the editor line still matches, red if not.
		if (clickCount == 2) {
			// Summary lines below the results have no item; the click then only clears highlights.
			if (index >= getResults().size()) {
				return;
			}

			boolean found =
				showInEditor(
					(SortableSearchItem) getResults().elementAt(index));

			if (found) {
				col = new Color(200, 255, 200);
			} else {
				col = new Color(255, 200, 200);
			}
		}

		HighlightPainter painter = new HighlightPainter(col);

		try {
			// end - 1 leaves the line's newline out of the highlight.
			hl.addHighlight(start, end - 1, painter);
		} catch (BadLocationException e) {
			JOptionPane.showMessageDialog(
				MainFrameHolder.getMainFrame(),
				"Exception: SearchInFiles.processEvent()");
			Log.error(e);
		}
	}

	/**
	 * Selects the hit's line in the editor, opening the file if needed, and returns whether that
	 * line still holds the text found by the search.
	 */
	private boolean showInEditor(SortableSearchItem si) {

		// Get Data
		String fileName = si.getFilePath();
		int lineNo = si.getLineNumber();
		String lineContent = si.getLineText();

		// Get document, if loaded so far
		StyledDocument from = null;
		JTextPane textPane = null;

		Enumeration fileList =
			FileSession.getInstance().getSessionList().elements();

		int count = 0;

		while (fileList.hasMoreElements()) {
			DocumentTab docTab = (DocumentTab) fileList.nextElement();

			// The matching entry's position in the session list is used as the editor tab index to
			// select.
			if (docTab.filePath.equals(fileName)) {
				textPane = docTab.textPane;
				from = (StyledDocument) textPane.getDocument();

				FileSession.getInstance().getTabHolder().getTabbedPane().
					setSelectedIndex(count);

				break;
			}
			count++;
		}

		// Open the file, if not open so far
		if (from == null) {
			// Not open yet: after openFile, the editor pane and document taken are the current
			// ones.
			FileAction.getInstance().openFile(new File(fileName));
			textPane = FileSession.getInstance().getEditorPane();
			from = FileSession.getInstance().getDocument();
		}

		Element rootElement = from.getDefaultRootElement();

		// Line numbers are 1-based, so a file that is now shorter than the stored line fails here.
		if (lineNo > rootElement.getElementCount()) {
			return false;
		}

		Element element = rootElement.getElement(lineNo - 1);
		int start = element.getStartOffset();
		int end = element.getEndOffset();

		textPane.setCaretPosition(start);
		// Math.min keeps the selection end within the document, because the last element ends one
		// past its length.
		textPane.moveCaretPosition(Math.min(end, from.getLength()));

		boolean found = true;
		Container c = textPane;

		String lineText = null;

		try {
			// end - start - 1 drops the newline before comparing with the stored line text.
			lineText = textPane.getText(start, end - start - 1);
		} catch (BadLocationException e) {
			found = false;
		}

		if (lineText == null || !lineText.equals(si.getLineText())) {
			found = false;
		}

		while (c != null && !(c instanceof JScrollPane)) {
			c = c.getParent();
		}

		if (c == null) {
			JOptionPane.showMessageDialog(
				MainFrameHolder.getMainFrame(),
				"JScrollPane not found");

			return found;
		}

		JScrollBar sb = ((JScrollPane) c).getVerticalScrollBar();
		int vsbMin = sb.getMinimum();
		int vsbMax = sb.getMaximum();

		Rectangle rect = null;

		try {

			rect = textPane.modelToView(start);
		} catch (BadLocationException e) {
			Log.error(e);
		}

		if (rect != null) {

			int y = rect.y;
			if (y < vsbMin) {
				y = vsbMin;
			}

			if (y > vsbMax) {
				y = vsbMax;
			}

			// The line's top is clamped to the scroll bar range, and the view is moved only when
			// it starts below that line.
			if (sb.getValue() > y) {
				sb.setValue(y);
			}
		}

		// Activate Selection
		textPane.getCaret().setSelectionVisible(true);

		return found;
	}

	/**
	 * Returns the document of an open editor tab whose path equals the name after backslashes
	 * become slashes, or null. The match is an exact string comparison.
	 */
	private StyledDocument findDocument(String fileName) {

		String buf = fileName.replace('\\', '/');
		Enumeration fileList =
			FileSession.getInstance().getSessionList().elements();

		while (fileList.hasMoreElements()) {
			DocumentTab docTab = (DocumentTab) fileList.nextElement();
			if (docTab.filePath.equals(buf)) {
				return (StyledDocument) docTab.textPane.getDocument();
			}
		}

		return null;
	}
}
