/*
 * Holds a fixed key, description and regex; search code joins key and description with a dash to
 * form a label and maps that label back to the regex.
 */
package talnovex.search.searchinfiles;

public class RegexPreset
{
	private String key;
	private String description;
	private String regex;
	
	public RegexPreset(String key, String description, String regex)
	{
		this.key = key;
		this.description = description;
		this.regex = regex;
	}
	
	public String getKey()
	{
		return this.key;
	}
	
	public String getDescription()	
	{
		return this.description;
	}
	
	public String getRegex()
	{
		return this.regex;
	}
}
