/*
 * Parses one line of text whose first whitespace-separated word names an editor command, and
 * carries it out. The possible actions are running an external program, setting colors, tab stops,
 * frame bounds or look and feel, moving tabs, turning leading spaces into tabs, extending
 * syntax-highlight word lists and pattern buttons, and passing JavaScript text to
 * JavascriptCrypter. isCommand only tests the first word, and execute dispatches on that same word
 * to a private handler. Most handlers first hand the whole line to checkSyntax, which shows an
 * error dialog and makes the handler return when the line does not match. Targets come from the
 * FileSession singleton through its current tab index, tab list and session path.
 */
package talnovex.command;

import pritalia.caret.highlight.DocumentUtils;
import pritalia.caret.syntax.SyntaxHighlighter;
import pritalia.caret.highlight.SyntaxType;
import pritalia.gui.MainFrameHolder;
import pritalia.util.ArgTokenizer;
import pritalia.util.log.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import talnovex.DocumentTab;
import talnovex.FileSession;
import talnovex.action.FileAction;
import talnovex.javascrypt.JavascriptCrypter;
import talnovex.style.StyledClipboard;
import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.PatternButtons;
import talnovex.undoredo.UndoRedoManager;

public class CommandExecutor
{
	/**
	 * Returns true only when the first token exactly matches one of the keywords, with case
	 * counted. Blank text has no token and gives false. The rest of the line is checked later by
	 * each handler's own regex.
	 */
	public static boolean isCommand(String s)
	{
		StringTokenizer tokens = new StringTokenizer(s);
		if (tokens.hasMoreTokens() == false)
			return false;
		
		String command = tokens.nextToken();
	
		if (command.equals("RUN")
			|| command.equals("JAVASCRYPT")
			|| command.equals("MOVETAB")
			|| command.equals("ADDSH")
			|| command.equals("BGCOLOR")
			|| command.equals("FGCOLOR")
			|| command.equals("COLORBUTTON")
			|| command.equals("PARENTHESISMARKCOLOR")
			|| command.equals("FRAMEBOUNDS")
			|| command.equals("LOOKANDFEEL")
			|| command.equals("PATTERN")
			|| command.equals("TABSTOPS")
			|| command.equals("CONVERTSPC2TAB")
			|| command.equals("SHALL"))
			return true;
		return false;
	}
	
	public void execute(StyledClipboard clipboard)
	{
		String s = clipboard.getText();
		StringTokenizer tokens = new StringTokenizer(s);
		// Throws NoSuchElementException on blank text, so callers should first use isCommand,
		// which returns false for such text.
		String command = tokens.nextToken();
		
		Log.info("Execute command: " + clipboard.getText());
		// Paired with the unindent after the dispatch, so any log lines written by a handler
		// appear nested under this entry.
		Log.indent();
		
		// ADDSH and PATTERN receive the clipboard itself because they read the character
		// attributes at each word's position. The other handlers only need the plain text.
		if (command.equals("ADDSH"))
			addSyntaxHighlight(clipboard);
		else if (command.equals("PATTERN"))
			setPatternStyles(clipboard);
		else if (command.equals("RUN"))
			runCommand(s);
		else if (command.equals("JAVASCRYPT"))
			encryptJavascript(s);
		else if (command.equals("MOVETAB"))
			moveTab(s);
		else if (command.equals("BGCOLOR"))
			setBackgroundColor(s);
		else if (command.equals("FGCOLOR"))
			setForegroundColor(s);
		else if (command.equals("COLORBUTTON"))
			setColorButton(s);
		else if (command.equals("PARENTHESISMARKCOLOR"))
			setParenthesisMarkColor(s);
		else if (command.equals("FRAMEBOUNDS"))
			setFrameBounds(s);
		else if (command.equals("LOOKANDFEEL"))
			setLookAndFeel(s);
		else if (command.equals("TABSTOPS"))
			setTabStops(s);
		else if (command.equals("CONVERTSPC2TAB"))
			convertSpacesToTabs(s);
		else if (command.equals("SHALL"))
			highlightSyntax(s);
		
		Log.unindent();
	}
	
	public void executeLine(String s)
	{
		// Wraps plain text so that it goes through the same dispatcher as clipboard content.
		execute(new StyledClipboard(s));
	}
	
	private boolean checkSyntax(String s, String pattern, String expectedSyntax)
	{
		// String.matches requires the whole trimmed line to match, not just a prefix. A match
		// returns false, which means "no error", and the caller goes on.
		if (s.trim().matches(pattern))
			return false;
		
		String msg = "Your Command:     '" + s.trim() + "'\n"
				+ "Required Syntax:  '" + expectedSyntax + "'\n"
				+ "Reg-Expr (check): '" + pattern + "'";
		JTextArea textArea = new JTextArea(msg,3,1);
		textArea.setEditable(false);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textArea.setBackground(new Color(200,200,200));
		textArea.setBorder(BorderFactory.createTitledBorder("Wrong command syntax!"));
		JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), textArea);
		
		// True tells the caller to stop, after the modal dialog has shown the command, the
		// expected form and the regex.
		return true;
	}
	
	private void runCommand(String s)
	{
		// The regex only demands RUN and at least two more tokens; NOTHREAD, the timeout and the
		// placeholders are parsed below.
		if (checkSyntax(s, "RUN\\s+\\S+\\s+.*",
				"RUN [NOTHREAD TimeToDestroySeconds] WorkingDirectory Programm [Parameter1 Parameter2 ...]"))
			return;
		
		ArgTokenizer tokens = new ArgTokenizer(s);
		int count = tokens.count();
		if (count < 2)
			return;
		
		String workDirName = "";
		
		tokens.next();
		String nextToken = tokens.next();
		// count now covers the token just read plus all later ones. Example: "RUN /tmp ls -l" has
		// 4 tokens, so count becomes 3 and the argument loop runs 2 times, for "ls" and "-l".
		count--;
		
		long destroySeconds = 0;
		boolean isStartNoThread = false;
		if (nextToken.equals("NOTHREAD"))
		{
			isStartNoThread = true;
			destroySeconds = Long.parseLong(tokens.next());
			workDirName = tokens.next();
			// NOTHREAD consumes two more tokens, the seconds and the directory, so count stays one
			// above the number of program tokens that remain.
			count -= 2;
		}
		else // start in thread
		{
			workDirName = nextToken;
		}
		
		String workDirPath = replaceSpaceMarkers(workDirName);
		String filePath = FileSession.getInstance().getSessionPath();
		if (workDirPath.startsWith("FILEPATH"))
		{
			// A FILEPATH prefix is swapped for the session path; with session path "/p",
			// "FILEPATH/build" becomes "/p/build". Here no slash is needed after the marker.
			workDirPath = filePath + workDirPath.substring("FILEPATH".length());
		}
		File workDir = new File(workDirPath);
		
		// The working directory must exist and be a directory.
		if (workDir.exists() == false || workDir.isDirectory() == false)
		{
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
				"Command:\n" + s + " failed\n"
				+ "WorkingDirectory does not exists\n\n"
				+ "Working-Directory = '" + workDirPath + "'\n"
				+ "--> exists = " + workDir.exists() + "\n"
				+ "--> isDirecotry = " + workDir.isDirectory() + "\n");
			return;
		}
		
		Vector args = new Vector();
		
		for (int i=0; i<count-1; i++)
		{
			String token = tokens.next();
			token = replaceSpaceMarkers(token);
			
			// The text after ALLINWD is a suffix filter. Each regular file directly inside the
			// working directory whose name ends with it is added by bare name, in listFiles order.
			// "ALLINWD.c" adds every name ending in ".c", and a bare "ALLINWD" adds every file.
			if (token.startsWith("ALLINWD"))
			{
				String extension = token.substring("ALLINWD".length());
				File[] files = workDir.listFiles();
				for (int j=0; j<files.length; j++)
				{
					String childName = files[j].getName();
					if (files[j].isFile() && childName.endsWith(extension))
						args.add(childName);
				}
			}
			else if (token.startsWith("FILEPATH" + "/"))
				args.add(filePath + token.substring("FILEPATH".length()));
			else if (token.startsWith("WORKDIR" + "/"))
				args.add(workDirPath + token.substring("WORKDIR".length()));
			else
				args.add(token);
		}
		String[] cmdArray = new String[args.size()];
		try { args.toArray(cmdArray); } catch (Exception e) { Log.error(e); }
		ProcessThread thread = new ProcessThread(isStartNoThread, cmdArray, null, workDir);
		// With NOTHREAD, runWithTimeout gets the parsed seconds; otherwise start is called.
		if (isStartNoThread)
			thread.runWithTimeout(destroySeconds);
		else
			thread.start();
	}
	
	/**
	 * Replaces each "!SPACE!" with one space so a single token can hold spaces, for example
	 * "My!SPACE!Dir" becomes "My Dir". The search resumes just after the inserted space.
	 */
	private String replaceSpaceMarkers(String s)
	{
		String oldStr = "!SPACE!";
		String newStr = " ";
		
		int index = 0;
		while (true)
		{
			index = s.indexOf(oldStr, index);
			if (index < 0)
				return s;
			
			s = s.substring(0,index) + newStr + s.substring(index + oldStr.length());
			index++;
		}
	}
	
	private void convertSpacesToTabs(String s)
	{
		// The count must be a positive integer; leading zeros are allowed, but 0 and negatives
		// fail the regex.
		if (checkSyntax(s, "CONVERTSPC2TAB\\s+(THIS|ALL|\\d+)\\s+0*[1-9]\\d*",
			"CONVERTSPC2TAB (THIS | ALL | index) spacecount"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();
		
		String indexString = tokens.nextToken();
		int start;
		int end;
		Vector fileSessionList = FileSession.getInstance().getSessionList();
		
		if (indexString.equals("THIS"))
		{
			// The current tab index is a static field read directly, not through getInstance.
			start = FileSession.currentIndex;
			end = start + 1;
		}
		else if (indexString.equals("ALL"))
		{
			start = 0;
			end = fileSessionList.size();
		}
		else
		{
			start = Integer.parseInt(indexString);
			if (start < 0 || start >= fileSessionList.size())
			{
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
					"Index out of Range: " + start);
				return;
			}
			end = start + 1;
		}
		int spacecount = Integer.parseInt(tokens.nextToken());
		
		String space = "";
		for (int i=0; i<spacecount; i++)
			space += " ";

		for (int f=start; f<end; f++)
		{
			DocumentTab docTab = (DocumentTab) fileSessionList.elementAt(f);
			StyledDocument doc = (StyledDocument) docTab.textPane.getDocument();
			StringBuffer docText = null;
			// copy of the document text, kept in step with the document
			try
			{
				docText = new StringBuffer(doc.getText(0, doc.getLength()));
			}
			catch (BadLocationException ble)
			{
				Log.error(ble);
			}
			
			if (docText == null)
				return;

			// UndoManager
			UndoRedoManager undoManager = docTab.undoManager;
			undoManager.beginSeries();

			// Only runs of spaces at the start of each line are converted. After the inner loop, i
			// jumps to the next newline, and the for step moves i to the first character of the
			// next line.
			for (int i=0; i<docText.length(); i++)
			{
				// Example with spacecount 4: eight leading spaces become two tabs, since after
				// each replacement i moves past the new tab. Six spaces become one tab plus two
				// spaces. The strict less-than means a run that ends exactly at the end of the
				// document is left alone.
				while (i + spacecount < docText.length()
					&& docText.substring(i, i + spacecount).equals(space))
				{
					// Leerzeichen durch Tabulator ersetzen
					try
					{
						doc.remove(i, spacecount);
						doc.insertString(i, "\t", null);
					}
					catch (BadLocationException ble)
					{
						Log.error(ble);
						return;
					}
					// Mirrors the edit in the buffer so that its offsets and newline search keep
					// matching the document.
					docText.replace(i, (i + spacecount), "\t");
					i++;
				}
				
				int index = docText.indexOf("\n", i);
				if (index >= 0)
					i = index;
				else
					break;
			}
			
			undoManager.endSeries();
		}
		
	}
	
	private void setTabStops(String s)
	{
		if (checkSyntax(s, "TABSTOPS\\s+(DEFAULT|THIS|ALL|\\d+)\\s+(CONSTANT\\s+\\d+|POSITIONS\\s+[\\d\\s]*)",
			"TABSTOPS (DEFAULT | THIS | ALL | index) (CONSTANT a)|(POSITIONS a b c d e f ...)"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		// Tokens are counted before any is consumed, so POSITIONS gives count - 3 values, leaving
		// out the keyword, the target and POSITIONS. "TABSTOPS ALL POSITIONS 40 80 120" gives 3
		// stops.
		int count = tokens.countTokens();
		tokens.nextToken();
			
		String indexString = tokens.nextToken();
		String kindOfPositions = tokens.nextToken();
		int[] tabStops = null;
		
		if (kindOfPositions.equals("POSITIONS"))
		{
			tabStops = new int[count - 3];
			for (int i=0; i<count-3; i++)
			{
				tabStops[i] = Integer.parseInt(tokens.nextToken());
			}
		}
		else if (kindOfPositions.equals("CONSTANT"))
		{
			int stopDistance = Integer.parseInt(tokens.nextToken());
			// CONSTANT always builds 30 stops at multiples of the distance, so 50 gives 50, 100,
			// up to 1500.
			tabStops = new int[30];
			for (int i=0; i<30; i++)
			{
				tabStops[i] = (i+1) * stopDistance;
			}
		}
			
		if (tabStops == null)
		{
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
				"no kind of number-parameters specified");
			return;
		}
		
		Vector fileSessionList = FileSession.getInstance().getSessionList();
			
		// DEFAULT only stores the stops in the session; no open tab is changed.
		if (indexString.equals("DEFAULT"))
		{
			FileSession.getInstance().setTabStops(tabStops);
			return;
		}

		int start;
		int end;
		
		if (indexString.equals("THIS"))
		{
			start = FileSession.currentIndex;
			end = start + 1;
		}
		else if (indexString.equals("ALL"))
		{
			start = 0;
			end = fileSessionList.size();
		}
		else
		{
			start = Integer.parseInt(indexString);
			if (start < 0 || start >= fileSessionList.size())
			{
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
					"Index out of Range: " + start);
				return;
			}
			end = start + 1;
		}
		
		for (int i=start; i<end; i++)
		{
			DocumentTab docTab = (DocumentTab) fileSessionList.elementAt(i);
			JTextPane textPane = docTab.textPane;
			StyledDocument doc = (StyledDocument) textPane.getDocument();
					
			DocumentUtils.setUndoEnabled(false);
			// Every target tab gets the same tabStops array. The attributes cover the whole
			// document, and replace=false merges them into the existing paragraph attributes
			// instead of replacing them.
			SimpleAttributeSet tabAttri = FileSession.getInstance().createTabAttributes(textPane, tabStops);
			doc.setParagraphAttributes(0, doc.getLength(), tabAttri, false);
			DocumentUtils.setUndoEnabled(true);
			docTab.tabStops = tabStops;
		}
	}
	
	
	private void setLookAndFeel(String s)
	{
		if (checkSyntax(s, "LOOKANDFEEL\\s+.+",
			"LOOKANDFEEL look&feel"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();
		// Only the first token after the keyword is used, as the look-and-feel class name for
		// UIManager.
		String lookAndFeel = tokens.nextToken();
		
		try
		{
			UIManager.setLookAndFeel(lookAndFeel);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
				"Set Look&Feel Error");
			return;
		}
		// Runs only after the look and feel was set without an exception, and refreshes the main
		// frame's component tree.
		SwingUtilities.updateComponentTreeUI(MainFrameHolder.getMainFrame());
	}
	
	private void highlightSyntax(String s)
	{
		if (checkSyntax(s, "SHALL\\s*", "SHALL"))
			return;

		SyntaxHighlighter sh = SyntaxHighlighter.getInstance();
		// The current session's file extension serves as the syntax-type key.
		String syntaxType = FileSession.getInstance().getCurrentSession().fileExtension;
		if (sh.supports(syntaxType) == false)
		{
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
				"The actual File cannot be highlighted.\n"
				+ "No Syntax-Highlighting available for this File-Type.");
			return;
		}
		UndoRedoManager undoManager = FileSession.getInstance().getUndoManager();
		// The highlight edits of the current document are wrapped in one undo series.
		undoManager.beginSeries();
		sh.highlight(syntaxType, FileSession.getInstance().getDocument());
		undoManager.endSeries();
	}
	
	/*
	 * the Command-String can only contain words and spaces
	 */
	private void addSyntaxHighlight(StyledClipboard clipboard)
	{
		String s = clipboard.getText();
		if (checkSyntax(s, "ADDSH\\s+\\w+\\s+\\w+[\\w\\s]*", "ADDSH SyntaxType Word1 Word2 ..."))
			return;
		
		// The first find matches ADDSH and the second the syntax type; the matcher then goes on to
		// the words.
		Matcher matcher = Pattern.compile("\\S+").matcher(s);
		matcher.find();
		matcher.find();
		String syntaxType = matcher.group();
		
		SyntaxHighlighter sh = SyntaxHighlighter.getInstance();
		sh.registerType(syntaxType);
		SyntaxType shType = sh.findType(syntaxType);
		if (shType == null)
		{
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
				"ADDSH can only applied to existing Syntax-Types in the highlight-Directory");
			return;
		}
		Hashtable highlightWords = shType.getWords();
		String highlightPattern = shType.getPattern();
		
		while (matcher.find())
		{
			String word = matcher.group();
			// Each word takes the attributes found at its first character in the clipboard.
			SimpleAttributeSet attri = clipboard.getAttributeAt(matcher.start());
			
			// the red component of a highlight color is always made odd
			Color color = StyleConstants.getForeground(attri);
			// Example: red 200 becomes 201. The largest even red is 254, so adding one never goes
			// past 255.
			if (color.getRed() % 2 == 0)
				StyleConstants.setForeground(attri, new Color(color.getRed()+1, color.getGreen(), color.getBlue()));
			
			// Only new words extend the pattern, for example "foo" appends "|\Wfoo\W". Known words
			// just get new attributes. The ADDSH regex limits words to word characters, so they
			// need no regex escaping.
			if (highlightWords.containsKey(word) == false)
			{
				String newPattern = "\\W" + word + "\\W";
				highlightPattern += "|" + newPattern;
			}
			
			highlightWords.put(word, attri);
		}
		shType.setWords(highlightWords);
		shType.setPattern(highlightPattern);
		shType.save();
	}
	
	private void setPatternStyles(StyledClipboard clipboard)
	{
		String command = clipboard.getText();
		if (checkSyntax(command, "PATTERN\\s+([\\w/:äöüÄÖÜ]+\\d|\\s)+",
				"PATTERN [TEXT0] [TEXT1] [TEXT2] [TEXT3]"))
			return;
		
		Matcher matcher = Pattern.compile("\\S+").matcher(command);
		matcher.find();
		// The first find skipped PATTERN, so each later token ends in a digit that selects the
		// button. Only the last character is the index: "ab12" gives text "ab1" and index 2.
		while (matcher.find())
		{
			String token = matcher.group();
			int index = Integer.parseInt(token.substring(token.length()-1));
			SimpleAttributeSet attri = clipboard.getAttributeAt(matcher.start());
			
			PatternButtons pb = PatternButtons.getInstance();
			pb.setPattern(token.substring(0,token.length()-1), index, attri);
		}
	}
	
	private void setFrameBounds(String s)
	{
		if (checkSyntax(s, "FRAMEBOUNDS\\s+(\\d+\\s+\\d+\\s+\\d+\\s+\\d+|SHOW)",
				"FRAMEBOUNDS (x y width height | SHOW)"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();
		String xString = tokens.nextToken();
		
		// SHOW prints the bounds in the same x y width height order that this command accepts.
		if (xString.equals("SHOW"))
		{
			Rectangle bounds = MainFrameHolder.getMainFrame().getBounds();

			int x = bounds.x;
			int y = bounds.y;
			int width = bounds.width;
			int height = bounds.height;
			
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
				"Actual Bounds:\n"
				+ x + " " + y + " " + width + " " + height);		
		}
		else
		{
			int x = Integer.parseInt(xString);
			int y = Integer.parseInt(tokens.nextToken());
			int width = Integer.parseInt(tokens.nextToken());
			int height = Integer.parseInt(tokens.nextToken());
			
			MainFrameHolder.getMainFrame().setBounds(x, y, width, height);
			// Invalidate followed by validate lays the frame's contents out again for the new
			// size.
			MainFrameHolder.getMainFrame().invalidate();
			MainFrameHolder.getMainFrame().validate();
		}
	}
	
	private void setParenthesisMarkColor(String s)
	{
		if (checkSyntax(s, "PARENTHESISMARKCOLOR\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
				"PARENTHESISMARKCOLOR (red green blue | CHOOSER)"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();
		
		Color sessionColor = FileSession.getInstance().getParenthesisMarkColor();
		// The current mark color is the starting color for CHOOSER, and evenRed=true makes its red
		// value even.
		Color color = parseColor(sessionColor, tokens, true);
		FileSession.getInstance().setParenthesisMarkColor(color);
	}
	
	private void setColorButton(String s)
	{
		if (checkSyntax(s, "COLORBUTTON\\s+\\d+\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
				"COLORBUTTON index (red green blue | CHOOSER)"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();
		int index = Integer.parseInt(tokens.nextToken());
		
		Color itemColor = ColorButtons.getInstance().getColor(index);
		// When there is no color for the index, the command does nothing.
		if (itemColor == null)
			return;
		Color color = parseColor(itemColor, tokens, true);
		ColorButtons.getInstance().setColor(index, color);
	}
	
	private void setBackgroundColor(String s)
	{
		if (checkSyntax(s, "BGCOLOR\\s+(DEFAULT|THIS|ALL|\\d+)\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
				"BGCOLOR (DEFAULT | THIS | ALL | index) (red green blue | CHOOSER)"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();
		String indexString = tokens.nextToken();
		Vector fileSessionList = FileSession.getInstance().getSessionList();
		int start = 0;
		int end = 0;
		boolean setDefault = false;
		
		if (indexString.equals("DEFAULT"))
		{
			setDefault = true;
		}
		else if (indexString.equals("THIS"))
		{
			start = FileSession.currentIndex;
			end = start + 1;
		}
		else if (indexString.equals("ALL"))
		{
			start = 0;
			end = fileSessionList.size();
		}
		else
		{
			// A numeric index has to address an open tab; THIS and ALL are not range-checked here.
			start = Integer.parseInt(indexString);
			if (start < 0 || start >= fileSessionList.size())
			{
				JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
					"Index out of Range: " + start);
				return;
			}
			end = start + 1;
		}

		Color sessionColor;
		// The starting color for CHOOSER is the session default or the first target tab's
		// background.
		if (setDefault)
			sessionColor = FileSession.getInstance().getBackgroundColor();
		else
		{
			DocumentTab docTab = (DocumentTab) fileSessionList.elementAt(start);
			sessionColor = docTab.textPane.getBackground();
		}
		Color color = parseColor(sessionColor, tokens, true);
		
		if (setDefault == false)
		{
			for (int i=start; i<end; i++)
			{
				DocumentTab docTab = (DocumentTab) fileSessionList.elementAt(i);
				docTab.textPane.setBackground(color);
			}
		}
		else
		{
			FileSession.getInstance().setBackgroundColor(color);
		}
	}
	
	private void setForegroundColor(String s)
	{
		if (checkSyntax(s, "FGCOLOR\\s+(\\d+\\s+\\d+\\s+\\d+|CHOOSER)",
				"FGCOLOR (red green blue | CHOOSER)"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();

		Color sessionColor = FileSession.getInstance().getForegroundColor();
		// evenRed=false, so foreground colors always get an odd red value.
		Color color = parseColor(sessionColor, tokens, false);
		FileSession.getInstance().setForegroundColor(color);
	}
	
	/*
	 * evenRed == true makes the red component even, otherwise odd
	 */
	private Color parseColor(Color srcColor, StringTokenizer tokens, boolean evenRed)
	{
		String token = tokens.nextToken();
		int r = srcColor.getRed();
		int g = srcColor.getGreen();
		int b = srcColor.getBlue();
		
		if (token.equals("CHOOSER"))
		{
			// The chooser starts from srcColor. If it is cancelled, c is null, so the source
			// components are kept but still parity-adjusted: cancelling with red 100 and evenRed
			// false gives 101.
			Color c = JColorChooser.showDialog(MainFrameHolder.getMainFrame(), "Choose Color", srcColor);
			if (c != null)
			{
				r = c.getRed();
				g = c.getGreen();
				b = c.getBlue();
			}
		}
		else
		{
			r = Integer.parseInt(token);
			g = Integer.parseInt(tokens.nextToken());
			b = Integer.parseInt(tokens.nextToken());
		}
		
		// Values are not range checked; a component outside 0 to 255 makes the Color constructor
		// throw. For example, 255 becomes 254 when evenRed is true, and 0 becomes 1 when it is
		// false.
		if (evenRed && (r % 2 == 1))
		{
			r--;	
		}
		if (evenRed == false && (r % 2 == 0))
		{
			r++;
		}
		
		return new Color(r,g,b);
	}
	
	private void moveTab(String s)
	{
		if (checkSyntax(s, "MOVETAB\\s+(\\d+\\s+\\d+|THIS\\s+(\\-1|\\+1))",
				"MOVETAB (qindex zindex) | (THIS (-1|+1))"))
			return;
		
		StringTokenizer tokens = new StringTokenizer(s);
		tokens.nextToken();
		String sourceToken = tokens.nextToken();
		String destToken = tokens.nextToken();
		
		int source;
		int dest;
		
		// THIS uses the current tab, and with -1 or +1 the target is relative to it: current tab 2
		// with +1 calls moveTab(2, 3). Numeric pairs are absolute indices.
		if (sourceToken.equals("THIS"))
		{
			source = FileSession.currentIndex;
		}
		else
		{
			source = Integer.parseInt(sourceToken);
		}
		
		if (destToken.equals("-1"))
		{
			dest = source - 1;
		}
		else if (destToken.equals("+1"))
		{
			dest = source + 1;
		}
		else
		{
			dest = Integer.parseInt(destToken);
		}
		FileSession.getInstance().getTabHolder().moveTab(source, dest);
	}
	
	private void encryptJavascript(String s)
	{
		// Each key names a section. A token equal to a key switches the active section, and any
		// other token is added to it. "JAVASCRYPT a.js FUNCTIONS f1 f1 DESTFILE out.js" gives
		// files [a.js], functions {f1} and destfile [out.js]. Sets drop duplicates, while Vectors
		// keep order.
		Hashtable commandHash = new Hashtable();
		commandHash.put("JAVASCRYPT", new Vector());
		commandHash.put("FUNCTIONS", new HashSet());
		commandHash.put("VARIABLES", new HashSet());
		commandHash.put("DESTFILE", new Vector());
		commandHash.put("WATERMARK", new Vector());
		ArgTokenizer tokens = new ArgTokenizer(s);
		
		// The first token is the command word, so tokens start out collected under JAVASCRYPT.
		String activeKey = tokens.next();
		while (tokens.hasNext())
		{
			String next = tokens.next();
			if (commandHash.containsKey(next))
			{
				activeKey = next;
				continue;
			}
			AbstractCollection activeCollection = (AbstractCollection) commandHash.get(activeKey);
			activeCollection.add(next);
		}
		
		// collect the JavaScript source text
		String filePath = FileSession.getInstance().getSessionPath();
		StringBuffer jsText = new StringBuffer();
		Vector jsFilesVector = (Vector) commandHash.get("JAVASCRYPT");
		Enumeration jsFilesEnum = jsFilesVector.elements();
		while (jsFilesEnum.hasMoreElements())
		{
			String jsFilePath = (String) jsFilesEnum.nextElement();
			
			if (jsFilePath.startsWith("FILEPATH"))
				jsFilePath = filePath + jsFilePath.substring("FILEPATH".length());
			
			boolean isOpenedFile = false;
			Enumeration docTabsEnum = FileSession.getInstance().getSessionList().elements();
			// An open tab whose path matches is read instead of the disk file, so its current
			// editor text is used.
			while (isOpenedFile == false && docTabsEnum.hasMoreElements())
			{
				DocumentTab docTab = (DocumentTab) docTabsEnum.nextElement();
				if (docTab.filePath.equals(jsFilePath))
				{
					Log.debug("Append text of opened file: " + jsFilePath);
					StyledDocument doc = (StyledDocument) docTab.textPane.getDocument();
					try
					{
						jsText.append(doc.getText(0, doc.getLength()));
					}
					catch (BadLocationException e)
					{
						Log.error(e);
					}
					isOpenedFile = true;
				}
			}
			if (isOpenedFile == false)
			{
				Log.debug("Open and read file: " + jsFilePath);
				File jsFile = new File(jsFilePath);
				// A missing file ends the whole command. Texts read before that point are
				// discarded.
				if (jsFile.exists() == false)
				{
					Log.indent();
					Log.debug("not exists!");
					Log.debug("crypting aborted");
					Log.unindent();
					JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
						"File: '" + jsFilePath + "' not exists!"
						+ "\nCrypting aborted!");
					return;
				}
				String[] fileVal = FileAction.getInstance().readTxtFile(jsFilePath, (InputStream)null);
				if (fileVal == null)
					return;
				// Element 1 of readTxtFile's result is appended; a null result ends the command
				// without a message.
				jsText.append(fileVal[1]);
			}
		}
		// When no source texts were gathered, or all were empty, the current document's text is
		// used instead.
		if (jsText.length() == 0)
		{
			Log.debug("Using actual file");
			Log.indent();
			StyledDocument doc = FileSession.getInstance().getDocument();
			try
			{
				jsText.append(doc.getText(0, doc.getLength()));
			}
			catch (BadLocationException ble)
			{
				Log.debug("ERROR: Cant get text from actual file!");
			}
			Log.unindent();
		}
		
		String destFile = "CRYPT.js";
		Vector destFileVector = (Vector) commandHash.get("DESTFILE");
		// A DESTFILE value is used only when exactly one token follows it; "DESTFILE a b" keeps
		// "CRYPT.js".
		if (destFileVector.size() == 1)
		{
			destFile = (String) destFileVector.elementAt(0);
			if (destFile.startsWith("FILEPATH"))
			{
				destFile = filePath + destFile.substring("FILEPATH".length());
			}
		}
		Log.debug("Out-Filename: " + destFile);
		JavascriptCrypter crypter = new JavascriptCrypter(jsText.toString());
		crypter.setVariables((HashSet) commandHash.get("VARIABLES"));
		crypter.setFunctions((HashSet) commandHash.get("FUNCTIONS"));
		String watermark = "";
		Vector watermarkVector = (Vector) commandHash.get("WATERMARK");
		Enumeration watermarkEnum = watermarkVector.elements();
		while (watermarkEnum.hasMoreElements())
		{
			// Tokens are joined with single spaces, and the leading one is removed below: ["Demo",
			// "v2"] gives "Demo v2". An empty result sets no watermark.
			watermark += " " + (String) watermarkEnum.nextElement();
		}
		if (watermark.length() > 0)
		{
			watermark = watermark.substring(1);
			crypter.setWatermark(watermark);			
		}
		crypter.process();
		
		// Both results go to createTab, one named by destFile and one named INFO.txt.
		FileSession.getInstance().createTab(destFile, crypter.getEncrypted());
		FileSession.getInstance().createTab("INFO.txt", crypter.getInfo());
	}
}
