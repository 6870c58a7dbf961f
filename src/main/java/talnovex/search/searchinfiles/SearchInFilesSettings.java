/*
 * Holds one search tab's state: three histories, ordered most recent first and capped at ten
 * entries, the recursive, include-path and regex flags, and the list of regex presets. Index 0 of
 * each history is the current value, and the getters fall back to defaults when a history is
 * empty. recordSearch feeds all three histories through addRecent. getSearchDirectory and
 * matchesSuffixFilter work out the search scope from the current path and suffix, and both depend
 * on includePath.
 */
package talnovex.search.searchinfiles;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SearchInFilesSettings
{
	/**
	 * Index 0 is the most recent entry, and getDirectory reads it; the getter hands out this live
	 * vector.
	 */
	private Vector recentDirectories;
	private Vector recentSuffixes;
	private Vector recentSearchStrings;
	
	boolean recursive;
	boolean includePath;
	boolean useRegex;
	/**
	 * Held by reference; setRegexSpecials replaces it, and SearchResultsMouseHandler gives every
	 * settings object the same vector.
	 */
	Vector regexSpecials;
	
	public SearchInFilesSettings()
	{
		this.recentDirectories = new Vector();
		this.recentSuffixes = new Vector();
		this.recentSearchStrings = new Vector();
		this.recursive = true;
		this.includePath = true;
		this.useRegex = false;
		this.regexSpecials = new Vector();
	}

	public void setRegexSpecials(Vector regexSpecials)
	{
		this.regexSpecials = regexSpecials;
	}
	
	public Vector getRecentDirectories()
	{
		return this.recentDirectories;
	}
	
	public Vector getRecentSuffixes()
	{
		return this.recentSuffixes;
	}
	
	public Vector getRecentSearchStrings()
	{
		return this.recentSearchStrings;
	}
	
	public boolean isRecursive()
	{
		return this.recursive;
	}
	
	public boolean isIncludePath()
	{
		return this.includePath;
	}
	
	public boolean isUseRegex()
	{
		return this.useRegex;
	}
	
	public Vector getRegexSpecials()
	{
		return this.regexSpecials;
	}
	
	public String getDirectory()
	{
		// With no history, the working directory "." is returned as an absolute path.
		if(recentDirectories.size() == 0)
			return new File(".").getAbsolutePath();
		else
			return (String)recentDirectories.elementAt(0);
	}
	
	public String getCurrentSuffix()
	{
		// "RTF" is the default suffix until one has been recorded.
		if(recentSuffixes.size() == 0)
			return "RTF";
		else
			return (String)recentSuffixes.elementAt(0);
	}
	
	// Maps a preset label to its regex and a preset regex to its label
	public String getSearchStringLabel()
	{
		// With no history the default "TalnoVex" is returned. Otherwise each preset is checked for
		// the label form before the regex form, the first match wins, and an unmatched string is
		// returned unchanged.
		if(recentSearchStrings.size() == 0)
			return "TalnoVex";
		else
		{
			String searchString = (String)recentSearchStrings.elementAt(0);
			for(Enumeration enumeration = regexSpecials.elements(); enumeration.hasMoreElements(); )
			{
				RegexPreset regexPreset = (RegexPreset)enumeration.nextElement();
				String label = regexPreset.getKey() + "-" + regexPreset.getDescription();
				if(label.equals(searchString))
					return regexPreset.getRegex();
				if(regexPreset.getRegex().equals(searchString))
					return label;
			}
			return searchString;
		}
	}
	
	/**
	 * Reads the same field as isRecursive.
	 */
	public boolean isRecursiveEnabled()
	{
		return this.recursive;
	}
	
	/**
	 * Reads the same field as isUseRegex.
	 */
	public boolean isRegexSearch()
	{
		return this.useRegex;
	}
	
	public void setRecursive(boolean rec)
	{
		this.recursive = rec;
	}
	
	public void setIncludePath(boolean ipath)
	{
		this.includePath = ipath;
	}
	
	public void setUseRegex(boolean regex)
	{
		this.useRegex = regex;
	}
	
	/**
	 * The path is returned whole when includePath is off or the path is a directory; otherwise it
	 * is cut at the last slash of either kind, so "C:/docs/a.txt" gives "C:/docs" and "a.txt"
	 * gives "".
	 */
	public String getSearchDirectory()
	{
		String path = getDirectory();
		if (!this.includePath || new File(path).isDirectory())
			return path;
		int separatorPosition = path.lastIndexOf("/");
		int separatorPosition2 = path.lastIndexOf("\\");
		if (separatorPosition2 > separatorPosition)
			separatorPosition = separatorPosition2;
		if (separatorPosition == -1)
			return "";
		else
			return path.substring(0,separatorPosition);
	}
	
	/**
	 * With includePath off every file matches. Otherwise the suffix is split on whitespace, so
	 * "rtf txt" accepts "Notes.Txt"; an empty suffix accepts every file.
	 */
	public boolean matchesSuffixFilter(String filename)
	{
		if(!includePath)
			return true;
		StringTokenizer st = new StringTokenizer(getCurrentSuffix().toUpperCase());
		if(!st.hasMoreTokens())
			return true;
		for( ; st.hasMoreTokens();)
			if(filename.toUpperCase().endsWith("."+st.nextToken()))
				return true;
		return false;
	}
	
	/**
	 * With prestige set, an entry already in a history moves to the front; a search string is cut
	 * to its first 100 characters before it is stored, so a 150-character string keeps only 100.
	 */
	public void recordSearch(String path, String suffix, String searchstring, boolean prestige)
	{
		addRecent(this.recentDirectories,path,prestige);
		addRecent(this.recentSuffixes,suffix.toUpperCase(),prestige);
		if(searchstring.length()>100)
			searchstring = searchstring.substring(0,100);
		addRecent(this.recentSearchStrings,searchstring,prestige);
	}
	
	/**
	 * A new item goes to the front; an existing one moves to the front only with prestige,
	 * otherwise the order is kept. Size reaches at most 11, so removing index 10 restores the cap
	 * and drops the oldest entry.
	 */
	private void addRecent(Vector v, String item, boolean prestige)
	{
		final int maxSize = 10;
		if(!v.contains(item))
			v.add(0,item);
		else if(prestige)
			v.add(0,v.remove(v.indexOf(item)));
		if(v.size() > maxSize)
			v.remove(maxSize);
	}
}
