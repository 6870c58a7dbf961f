package pritalia.util;

/**
 * Looks at a text for its first whitespace-separated token.
 */
public class TextChecker
{
	private final String token;

	public TextChecker(String text)
	{
		String t = text.trim();
		token = t.isEmpty() ? "" : t.split("\\s+", 2)[0];
	}

	/** Whether the text holds a non-blank token. */
	public boolean isValid()
	{
		return !token.isEmpty();
	}

	/** The first token, "" when there is none. */
	public String getText()
	{
		return token;
	}
}
