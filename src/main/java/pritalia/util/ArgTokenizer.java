package pritalia.util;

/**
 * Splits a command line into whitespace-separated tokens and hands them out in order.
 */
public class ArgTokenizer
{
	private final String[] tokens;
	private int index;

	public ArgTokenizer(String line)
	{
		String t = line.trim();
		tokens = t.isEmpty() ? new String[0] : t.split("\\s+");
	}

	/** The number of all tokens, read or not. */
	public int count()
	{
		return tokens.length;
	}

	public boolean hasNext()
	{
		return index < tokens.length;
	}

	public String next()
	{
		return tokens[index++];
	}
}
