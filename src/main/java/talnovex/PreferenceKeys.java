package talnovex;

/**
 * All available keys for the Preferences (a property file).
 *
 */
public final class PreferenceKeys
{
	/** Toolbar layout: top toolbar/right toolbar/bottom toolbar. */
	public static final String topToolbarVisibility = "Top-Toolbar-Visibility";
	/**
	 * These strings are the property names in the preferences file; changing one makes values
	 * saved under the old name unreadable.
	 */
	public static final String bottomToolbarVisibility = "Bottom-Toolbar-Visibility";
	public static final String rightToolbarVisibility = "Right-Toolbar-Visibility";

	/** Toolbar layout: session panels. */
	public static final String fileToolbarVisibility = "File-Toolbar-Visibility";
	public static final String undoRedoToolbarVisibility = "UndoRedo-Toolbar-Visibility";
	public static final String clipboardToolbarVisibility = "Clipboard-Toolbar-Visibility";
	public static final String miscToolbarVisibility = "Misc-Toolbar-Visibility";
	/**
	 * The stored name is used exactly as written here, and saved files depend on that spelling.
	 */
	public static final String searchToolbarVisibility = "Search-Toolbar-Visiblity";
	public static final String syntaxHighlightToolbarVisibility = "Syntax-Highlight-Toolbar-Visibility";
	public static final String contentExpanderToolbarVisibility = "Content-Expander-Toolbar-Visibility";

	/** FileSession split pane divider position. */
	public static final String fileSessionDividerPosition = "FileSession-JSplitPane-Divider-Position";

	/** Prefix for the button colors of the color toolbar. */
	public static final String colorToolBarButtonColorPrefix = "ColorToolBar-Button-Color-";

	/** Color of bracket marking areas. */
	public static final String parenthesisMarkColor = "Parenthesis-Mark-Color";

	/** Default Colors for new documents. */
	public static final String defaultForegroundColor = "Default-Foreground-Color";
	public static final String defaultBackgroundColor = "Default-Background-Color";


	/** Prefix for pattern names. */
	public static final String patternNamePrefix = "Pattern-Name-";

	/** Prefix for pattern styles. */
	public static final String patternStylePrefix = "Pattern-Style-";

	/** Remove unnecessary characters. */
	public static final String removeUnnecessaryCharacters = "Remove-unnecessary-characters";

}
