package pritalia.gui.tabs;

/**
 * The data of a tab in a TabManager.
 */
public interface TabContent {

	/** Called when the close control of the tab is clicked; the tab is then selected. */
	public void closeRequested(TabEvent e);
}
