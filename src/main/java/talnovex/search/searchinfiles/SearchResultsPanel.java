/*
 * Represents one result tab: a read-only monospaced text pane inside a WrapPanel and a scroll
 * pane, its own SearchInFilesSettings seeded from the static preset vector, and a results vector.
 * Clicks on the pane go to a SearchResultsMouseHandler bound to the SearchInFiles singleton.
 * Closing the last tab hides the SearchInFiles panel.
 */
package talnovex.search.searchinfiles;

import pritalia.gui.WrapPanel;
import pritalia.gui.tabs.TabContent;
import pritalia.gui.tabs.TabEvent;
import pritalia.gui.tabs.TabManager;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class SearchResultsPanel implements TabContent
{
	/**
	 * Read at construction, so it must be set before a panel is created; if it is still null, the
	 * new settings' empty default is replaced with null.
	 */
	public static Vector regexSpecials;
	
	public JTextPane textPane;
	public StyledDocument document;
	public JScrollPane scrollPane;
	public SearchInFilesSettings settings;
	public Vector results;
	
	public SearchResultsPanel()
	{	
		Font font = new Font ("Monospaced", Font.PLAIN, 12);
        // labelSet starts null, so the tab-stop block below always runs.
        SimpleAttributeSet labelSet = null;
		
		SearchResultsMouseHandler mouseHandler = new SearchResultsMouseHandler(SearchInFiles.getInstance());
        
		textPane = new JTextPane();
		document = (StyledDocument)textPane.getDocument();
		textPane.setFont(font);
		textPane.setEditable(false);
        textPane.setText("'Search-In-Files'-Panel");
		textPane.addMouseListener(mouseHandler);
		scrollPane = new JScrollPane(new WrapPanel(textPane,false));
        // Each scroll step moves 17 pixels in either direction.
        scrollPane.getVerticalScrollBar().setUnitIncrement(17);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(17);
		
		settings = new SearchInFilesSettings();
		settings.setRegexSpecials(regexSpecials);
		results = new Vector();
		
        if (labelSet == null) {
			// Tab stops every four widths of the character 'w'
			int fontSize = textPane.getFontMetrics(textPane.getFont()).charWidth('w');
			int tabs = 40;
			TabStop[] tva = new TabStop[tabs];
			for(int i=0; i<tva.length; ++i)
			tva[i] = new TabStop(0+i*4 * fontSize);
			TabSet tabSet = new TabSet(tva);
			labelSet = new SimpleAttributeSet();
			StyleConstants.setTabSet(labelSet, tabSet);
		}
        // The tab stops are applied as paragraph attributes over the whole current document.
        document.setParagraphAttributes(0, document.getLength(), labelSet, false);
	}
	
	public JComponent getComponent()
	{	return this.scrollPane;
	}
	
	public void closeRequested(TabEvent event)
	{
        TabManager parent = event.getTabPanel();
        parent.removeTab(event.getTab());
        // Once no tabs remain, the whole SearchInFiles panel is hidden.
        if(parent.getTabbedPane().getTabCount() == 0) SearchInFiles.getPanel().setVisible(false);
	}

}
