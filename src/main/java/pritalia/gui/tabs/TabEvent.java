package pritalia.gui.tabs;

/**
 * Names the tab manager and the data of the tab whose close control was clicked.
 */
public class TabEvent {

	private final TabManager tabPanel;

	private final TabContent tab;

	public TabEvent(TabManager tabPanel, TabContent tab) {
		this.tabPanel = tabPanel;
		this.tab = tab;
	}

	public TabManager getTabPanel() {
		return tabPanel;
	}

	public TabContent getTab() {
		return tab;
	}
}
