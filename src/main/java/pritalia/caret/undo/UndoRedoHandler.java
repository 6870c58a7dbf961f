package pritalia.caret.undo;

/**
 * An undo history that can record a series of edits as one step.
 */
public interface UndoRedoHandler {

	/** Starts a series; series may nest, only the outermost end records it. */
	void beginSeries();

	/** Ends a series begun with beginSeries. */
	void endSeries();
}
