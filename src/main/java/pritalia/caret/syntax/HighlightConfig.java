package pritalia.caret.syntax;

/**
 * Switches the highlighting while typing off and on.
 */
public class HighlightConfig {

	private static boolean enabled = true;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
