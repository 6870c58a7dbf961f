package pritalia.gui;

/**
 * Implemented by a main frame that can be refreshed.
 */
public interface Refreshable {
	/**
	 * Called by MainFrameHolder.refreshMainFrame on the registered frame.
	 */
	public abstract void refresh();
}
