/*
 * Loads text-expansion rules from the files of the expand directory under History.appBase, keyed
 * by uppercased file name, and works out what to insert after a typed character. The rule named
 * ALL is parsed at once and its entries are appended to every other rule. With TalnoVex.jitLoad
 * set, the other files are only recorded in lazyTable and are parsed on first use by
 * getCompletions. getCompletions handles three cases: a newline copies the previous line's
 * indentation, a space expands the word before it, and a closing underscore turns a four-character
 * code into one character.
 */
package talnovex.expand;

import pritalia.common.History;
import pritalia.io.FileUtil;
import pritalia.util.log.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import talnovex.TalnoVex;

public class ExpandTable
{
	private String charset = "ISO-8859-1";
	//
	private Hashtable table = new Hashtable();		// name -> content-expand-rule
	//
	private Hashtable lazyTable = new Hashtable();	// name -> expand-filename
	//
	public ExpandTable ()
	{
		Log.begin();
		load();
		Log.end();
	}
	public void load ()
	{
		Log.info ("loadContentExpanderTable (jitLoad=" + TalnoVex.jitLoad + ")");
		Log.begin();
		// A missing or unlistable directory returns early and leaves the tables as they are (empty
		// at start).
		File dir = new File (History.appBase + "expand/");
		if (!dir.exists())
			return;
		//
		File[] files = dir.listFiles();
		if (files == null)
			return;
		//
		table = new Hashtable();
		if (TalnoVex.jitLoad)
			lazyTable = new Hashtable();
		//
		for (int n = 0;  n < files.length;  n++)	// for all dir-entries..
		{
			String path = files [n].getAbsolutePath();
			//
			String fileName = files [n].getName();
			// The key is the file name up to its last dot, uppercased: "java.txt" becomes "JAVA".
			// Entries without a dot are skipped.
			if (fileName.lastIndexOf (".") < 0)
				continue;
			String tableKey = fileName.substring (0, fileName.lastIndexOf (".")).toUpperCase();
			// ALL is parsed immediately whatever jitLoad says, since loadEntry and the pass below
			// merge its entries into the other rules.
			if (tableKey.equals ("ALL"))
			{
				loadEntry (tableKey, path);
			}
			else
				if (!TalnoVex.jitLoad)
					loadEntry (tableKey, path);
				else
					lazyTable.put (tableKey, path);
		}
		//
		ExpandRule ruleALL = (ExpandRule) table.get ("ALL");
		// ALL's entries go to the end of each other loaded rule, so getCompletions tries a rule's
		// own triggers first and the common ones after.
		if (ruleALL != null)
		{
			Enumeration enumeration = table.keys();
			while (enumeration.hasMoreElements())
			{
				String key = (String) enumeration.nextElement();
				if (!key.equals ("ALL"))
					mergeInto (ruleALL, (ExpandRule) table.get (key));
			}
		}
		Log.end();
	}
	/**	loadEntry()
	 *	@param tableKey		name, prefix or language
	 *	@param path			filename of txt-expand-file
	 */
	private void loadEntry (String tableKey, String path)
	{
		ExpandRule rule = parseExpandFile (path);
		if (rule == null)
			return;
		//
		ExpandRule ruleALL = (ExpandRule) table.get ("ALL");
		if (ruleALL != null)
			mergeInto (ruleALL, rule);
		//
		table.put (tableKey, rule);
	}
	/**
	 * Parses the rule for tableKey on first request in jitLoad mode; keys already loaded, or with
	 * no recorded file, are left alone.
	 */
	private void loadLazyEntry (String tableKey)
	{
		if (!TalnoVex.jitLoad)
			return;
		//
		if (table.containsKey (tableKey)) // Ersteintrag vorhanden...
			return;
		//
		String fileName = (String) lazyTable.get (tableKey);
		if (fileName == null)
			return;
		loadEntry (tableKey, fileName);
	}

	private ExpandRule parseExpandFile (String expandFileName)
	{
		if (expandFileName == null)
			return null;
		//
		ExpandRule contentExpanderRule = new ExpandRule ();
		Pattern pattern = Pattern.compile ("\\S+");	// one whitespace-separated token
		//
		String text = "";
		byte[] bytes = FileUtil.readBytes (expandFileName);
		// An unreadable file is logged and parsed as empty text, which yields an empty rule rather
		// than null.
		if (bytes == null)
			Log.error ("cant read Expand-TXT file!", null);
		else
		{
			text = new String (bytes, Charset.forName (charset));
		}
		// Tokens are split on whitespace, so blanks inside an expansion must be written as
		// !SPACE!, !LF! or !TAB!. For example, the tokens 3 sys System.out.println(!CUR!); form
		// one entry.
		Matcher matcher = pattern.matcher (text);

		int chunkIndex = 0;
		Vector minLengths = new Vector();
		Vector triggers = new Vector();
		Vector expansions = new Vector();
		//
		String trigger   = "";
		String expansion = "";
		int minLength = 0;
		//
		while (matcher.find())	// every three tokens form one entry: min length, trigger, expansion
		{
			matcher.start();
			// A first token of a group that is not an integer makes Integer.parseInt throw
			// NumberFormatException, and nothing here catches it.
			String chunk = matcher.group();
			//
			if (chunkIndex == 0)
				minLength = Integer.parseInt (chunk);
			//
			if (chunkIndex == 1)
			{
				trigger   = chunk;
			}
			//
			if (chunkIndex == 2)
			{
				if (chunk.equals ("%"))
					expansion = trigger;
				else
					expansion = chunk;
			}
			//
			chunkIndex++;
			// An entry is stored only after its third token, so a trailing group of one or two
			// tokens is dropped.
			if (chunkIndex > 2)
			{
				minLengths.add (new Integer (minLength));
				triggers.add (trigger);
				expansions.add (expandSpecialChars (expansion));
				chunkIndex = 0;
			}
		}
		contentExpanderRule.setMinLengths (minLengths);
		contentExpanderRule.setTriggers (triggers);
		contentExpanderRule.setExpansions (expansions);
		contentExpanderRule.prepare ();
		//
		return contentExpanderRule;
	}
	/**
	 * Appends every entry of from to into, keeping the three parallel vectors aligned by index.
	 */
	private void mergeInto (ExpandRule from, ExpandRule into)
	{
		final int h = from.getMinLengths().size();
		for (int n = 0;  n < h;  n++)
		{
			into.getMinLengths().add (from.getMinLengths().elementAt (n));
			into.getTriggers().add (from.getTriggers().elementAt (n));
			into.getExpansions().add (from.getExpansions().elementAt (n));
		}
	}
	/**
	 * args holds from/to pairs at even and odd indices. The search resumes after each inserted
	 * text, so a replacement is not rescanned: "a!TAB!b" becomes "a", a tab, then "b".
	 */
	private String replaceAll (String originalString, Vector args)
	{
		int numberOfStrings = args.size() / 2;
		String text = originalString;
		//
		int n = 0;
		while (n < numberOfStrings)
		{
			String f = (String) args.elementAt (n*2);	// from
			String t = (String) args.elementAt (n*2 + 1);	// to
			int s = 0;
			while(true)
			{
				s = text.indexOf (f, s);
				if (s < 0)
					break;
				text = text.substring (0, s) + t + text.substring (s + f.length());
				s = s + t.length();
			}
			n++;
		}
		return text;
	}
	private String expandSpecialChars (String originalString)
	{
		Vector args = new Vector();
		args.add ("!SPACE!");
		args.add (" ");
		args.add ("!LF!");
		args.add ("\n");
		args.add ("!TAB!");
		args.add ("\t");
		return replaceAll (originalString, args);
	}
	/**
	 * Runs at every completion rather than at parse time, so the date and time are current and the
	 * memory figures are the current Runtime byte counts.
	 */
	private String expandDynamicValues (String originalString)
	{
		Vector args = new Vector();
		args.add ("!ACTUALDATE!");
		args.add (DateFormat.getDateInstance().format (new Date()));
		args.add ("!ACTUALTIME!");
		args.add (DateFormat.getTimeInstance().format (new Date()));
		//
		Runtime runtime = java.lang.Runtime.getRuntime();
		long freeMemoryBytes = runtime.freeMemory();
		long totalMemoryBytes = runtime.totalMemory();
		long maxMemoryBytes = runtime.maxMemory();
		args.add ("!FREEMEMORY!");
		args.add ("" + freeMemoryBytes);
		args.add ("!TOTALMEMORY!");
		args.add ("" + totalMemoryBytes);
		args.add ("!MAXMEMORY!");
		args.add ("" + maxMemoryBytes);
		//
		return replaceAll (originalString, args);
	}
	/**
	 *	@param tableKey_or_name	TableKey, name, prefix or language
	 *	@return			Vector (offset, len, string, curPosition), or null if nothing to expand
	 */
	public Vector getCompletions (String tableKey_or_name, final Document doc, int offset) throws BadLocationException
	{
		final int len = doc.getLength();
		if (len == 0)
			return null;
		if (tableKey_or_name.startsWith ("TWINMODE-"))
			 /* remove prefix TWINMODE-  */
			tableKey_or_name = tableKey_or_name.substring (9);
		// The key is used as given, while table keys are uppercased file names.
		loadLazyEntry (tableKey_or_name);
		//
		final String chr = doc.getText (offset, 1);
		String str = null;
		int length = 0;		// length of the text to be replaced
		int curPosition = -1;
		//
		if (chr.equals ("\n"))
		{
			final String textBefore = doc.getText (0, offset);
			int indent = 0;	// counts the leading whitespace
			boolean seenText = false;	// a non-blank character seen?
			// Scanning back to the previous newline, each non-blank resets indent, so at the line
			// start indent equals the leading whitespace. Example: for "  foo", indent is 2 and
			// str is a newline plus two spaces, replacing the typed newline. A line with no
			// leading blanks, or only blanks, returns null.
			int n = offset - 1;
			for (;  n >= 0   &&   textBefore.charAt (n) != '\n';  n--)
			{
				final char c = textBefore.charAt (n);
				if (c != ' '   &&   c != '\t')
				{
					seenText = true;
					indent = 0;		// counts only whitespace before the text
					continue;
				}
				if (seenText)
					indent++;
			}
			if (indent == 0)
				return null;
			//
			n = n + 1;
			length = 1;	// the typed newline
			str = "\n" + textBefore.substring (n, n + indent);
		}
		else	if (chr.equals (" "))
		{
			ExpandRule expandRule = (ExpandRule) table.get (tableKey_or_name);
			if (expandRule == null)
				expandRule = (ExpandRule) table.get ("ALL");	// fall back to the common rule
			if (expandRule == null)
				return null;
			//

			Element root = doc.getDefaultRootElement();
			int idx = root.getElementIndex (offset);
			Element line = root.getElement (idx);
			int beginLineOffset = line.getStartOffset();
			// diff is the column of the typed space; at column 0, or right after another space,
			// nothing is expanded.
			int diff = offset - beginLineOffset;
			//
			if (diff == 0)
				return null;
			final String textBefore = doc.getText (0, offset);
			final char lastChar = (textBefore.endsWith (" ") ? ' ' : textBefore.charAt (textBefore.length() - 1));
			if (lastChar == ' ')
				return null;
			// The word runs back to a space, tab or '('; the scan can cross a newline, which is
			// why n is clamped to the line start.
			int n = offset - 1;
			for (;  n >= 0   &&   
				textBefore.charAt (n) != ' '   &&   
				textBefore.charAt (n) != '\t'   &&
				textBefore.charAt (n) != '(';  n--)
			{
			}
			n++;
			if (n < beginLineOffset)
				n = beginLineOffset;
			final String word = textBefore.substring (n);
			diff = word.length();	// word and/or completion string length
			offset = n;
			length = diff + /* for SPACE */ 1;
			//
			Vector minLengths = expandRule.getMinLengths();
			Vector triggers = expandRule.getTriggers();
			Vector expansions = expandRule.getExpansions();
			final int h = minLengths.size();
			// Entries are tried in order, and the first one matches whose minimum length the word
			// reaches and whose trigger starts with the word. Example: the entry (3, sys,
			// System.out.println(!CUR!);) with the word "sys" gives curPosition 19 plus n; the
			// word "sy" is too short for it.
			for (int x = 0;  x < h;  x++)
			{
				int minLength = ((Integer) minLengths.elementAt(x)).intValue();
				if (diff >= minLength)	// Groesse stimmt
				{
					String prefix = (String) triggers.elementAt(x);
					str = (String) expansions.elementAt(x);
					// An expansion equal to the word is already in place, so null prevents
					// expanding it again.
					str = expandDynamicValues (str);
					curPosition = str.indexOf ("!CUR!");
					if (curPosition >= 0)
						str = str.substring (0, curPosition) + str.substring (curPosition + 5);
					if (str.equals (word))
						return null;
					//
					if (prefix.startsWith (word))
					{
						if (curPosition >= 0)
							curPosition = n + curPosition;
						break;
					}
					str = null;
				}
			}
			if (str == null)
				return null;
		} else
		{
			int specialStrLen = 4;
			// The underscore must end a code such as _ue_; all four characters are replaced by the
			// single character with the listed code, and any other text returns null.
			if (chr.equals ("_")   &&   offset >= specialStrLen - 1)
			{
				offset = offset - specialStrLen + 1;
				int charCode = -1;	// code of the replacement char
				String special = doc.getText (offset, specialStrLen);
				if (special.equals ("_ue_"))		charCode = 252;
				if (special.equals ("_Ue_"))		charCode = 220;
				if (special.equals ("_ae_"))		charCode = 228;
				if (special.equals ("_Ae_"))		charCode = 196;
				if (special.equals ("_oe_"))		charCode = 246;
				if (special.equals ("_Oe_"))		charCode = 214;
				if (special.equals ("_ss_"))		charCode = 223;
				if (charCode < 0)
					return null;
				str = new Character ((char) charCode).toString();
				length = specialStrLen;
			} else
				return null;
		}
		// Each leading !BS! widens the replaced range one character to the left, and curPosition
		// drops by 5 (the 4 marker characters plus the moved offset); at offset 0 the marker is
		// only removed.
		final String backspaceMarker = "!BS!";
		while (str.startsWith (backspaceMarker))
		{
			if (offset > 0)
			{
				offset--;
				length++;
				curPosition = curPosition - (backspaceMarker.length() + 1);
			}
			str = str.substring (backspaceMarker.length());
		}
		// Returns the offset, the length of the text to replace, the replacement text, and the
		// absolute cursor position, which is negative when none was set.
		Vector returnValue = new Vector();	
		returnValue.add (new Integer (offset));
		returnValue.add (new Integer (length));
		returnValue.add (str);
		returnValue.add (new Integer (curPosition));
		//
		return returnValue;
	}
}
