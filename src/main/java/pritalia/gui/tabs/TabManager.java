package pritalia.gui.tabs;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * A tabbed pane whose tabs each carry a data object (TabContent) and a close control in the
 * header. The close control selects its tab and calls the data's closeRequested.
 */
public class TabManager {

	private final JTabbedPane tabbedPane;

	/** The data of the tabs, in tab order. */
	private final Vector<TabContent> tabList = new Vector<TabContent>();

	public TabManager() {
		this(SwingConstants.TOP);
	}

	/** @param placement where the tabs are, e.g. SwingConstants.BOTTOM */
	public TabManager(int placement) {
		tabbedPane = new JTabbedPane(placement);
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/** Appends a tab showing the component. */
	public void addTab(String title, String tooltip, Component component, TabContent data) {
		tabList.add(data);
		tabbedPane.addTab(title, null, component, tooltip);
		tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, createHeader(data));
	}

	/** Returns the data of the selected tab, or null when there is none. */
	public TabContent getSelectedTab() {
		int index = tabbedPane.getSelectedIndex();
		return index < 0 ? null : tabList.get(index);
	}

	/** Returns the data of the tabs, in tab order. */
	public Vector<TabContent> getTabList() {
		return tabList;
	}

	public TabContent getTabAt(int index) {
		return tabList.get(index);
	}

	public void removeTab(int index) {
		tabList.remove(index);
		tabbedPane.removeTabAt(index);
	}

	public void removeTab(TabContent data) {
		removeTab(tabList.indexOf(data));
	}

	public void setToolTipAt(int index, String text) {
		tabbedPane.setToolTipTextAt(index, text);
	}

	/** Moves the tab at <code>from</code> to <code>to</code> and selects it; nothing for a place outside the tabs. */
	public void moveTab(int from, int to) {
		if (from < 0 || to < 0 || from >= tabList.size() || to >= tabList.size()) {
			return;
		}
		String title = tabbedPane.getTitleAt(from);
		String tooltip = tabbedPane.getToolTipTextAt(from);
		Component component = tabbedPane.getComponentAt(from);
		Component header = tabbedPane.getTabComponentAt(from);
		TabContent data = tabList.remove(from);
		tabbedPane.removeTabAt(from);
		tabList.add(to, data);
		tabbedPane.insertTab(title, null, component, tooltip, to);
		tabbedPane.setTabComponentAt(to, header);
		tabbedPane.setSelectedIndex(to);
	}

	/** The header: the tab's title and a close control. */
	private Component createHeader(final TabContent data) {
		final JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		header.setOpaque(false);
		// shows the title the tabbed pane holds for this tab, so setTitleAt changes it
		header.add(new JLabel() {
			public String getText() {
				int index = tabbedPane.indexOfTabComponent(header);
				return index < 0 ? "" : tabbedPane.getTitleAt(index);
			}
		});
		JButton close = new JButton("x");
		close.setToolTipText("Close");
		close.setMargin(new Insets(0, 4, 0, 0));
		close.setBorderPainted(false);
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		close.addActionListener(e -> {
			tabbedPane.setSelectedIndex(tabList.indexOf(data));
			data.closeRequested(new TabEvent(this, data));
		});
		header.add(close);
		return header;
	}
}
