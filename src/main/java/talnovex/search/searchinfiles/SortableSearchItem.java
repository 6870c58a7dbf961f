/*
 * Holds one search hit, made of a file path, a line number and the line's text, with an optional
 * sort key. Ordering compares the keys without regard to case and puts items that have no key
 * after all keyed ones.
 */
package talnovex.search.searchinfiles;

public class SortableSearchItem implements Comparable
{
	private String filePath;
	private int    lineNumber;
	private String lineText;
	private String sortKey;
	
	public SortableSearchItem(String filePath, int lineNumber, String lineText)
	{
		this.filePath = filePath;
		this.lineNumber = lineNumber;
		this.lineText = lineText;
		this.sortKey = null;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	
	public int getLineNumber()
	{
		return lineNumber;
	}
	
	public String getLineText()
	{
		return lineText;
	}
	
	public String getSortKey()
	{
		return sortKey;
	}
	
	public void setSortKey(String sortKey)
	{
		this.sortKey = sortKey;
	}
	
	public int compareTo(Object obj)
	{
		SortableSearchItem other = (SortableSearchItem) obj;
		// Null keys sort last, so the keys "b", null and "A" order as "A", "b", null; two null
		// keys compare as equal.
		if (this.sortKey == null && other.getSortKey() != null)
			return 1;
		if (this.sortKey != null && other.getSortKey() == null)
			return -1;
		if(this.sortKey != null && other.getSortKey() != null)
			return this.sortKey.toLowerCase().compareTo(other.getSortKey().toLowerCase());
		return 0;
	}
}
