package talnovex.search.searchinfiles;

public class SortableSearchItem implements Comparable
{
	private String name;
	private int    priority;
	private String path;
	private String sortKey;
	
	public SortableSearchItem(String name, int priority, String path)
	{
		this.name = name;
		this.priority = priority;
		this.path = path;
		this.sortKey = null;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public String getSortKey()
	{
		return sortKey;
	}
	
	public void setSortKey(String sortKey)
	{
		this.sortKey = sortKey;
	}
	
	/**
	 * Items with a sort key come before items without one. Keys compare case-insensitively, two
	 * null keys count as equal, and a non-item argument throws ClassCastException.
	 */
	public int compareTo(Object obj)
	{
		SortableSearchItem other = (SortableSearchItem) obj;
		if (this.sortKey == null && other.getSortKey() != null)
			return 1;
		if (this.sortKey != null && other.getSortKey() == null)
			return -1;
		if(this.sortKey != null && other.getSortKey() != null)
			return this.sortKey.toLowerCase().compareTo(other.getSortKey().toLowerCase());
		return 0;
	}
}
