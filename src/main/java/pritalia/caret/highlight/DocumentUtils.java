package pritalia.caret.highlight;

/**
 * Switches the recording of document edits for undo off and on, e.g. while tab stops are set.
 */
public class DocumentUtils {

	private static boolean undoEnabled = true;

	public static void setUndoEnabled(boolean enabled) {
		undoEnabled = enabled;
	}

	/** False while edits must be kept out of the undo history. */
	public static boolean isUndoEnabled() {
		return undoEnabled;
	}
}
