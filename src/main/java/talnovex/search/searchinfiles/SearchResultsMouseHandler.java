/*
 * Listens for mouse clicks on a results text pane. A right click asks whether to rerun the search
 * or reload the regex preset table; any other click is passed to the controller with its point and
 * click count. reloadRegexFile loads the table once and hands it to all of the controller's
 * settings.
 */
package talnovex.search.searchinfiles;

import pritalia.gui.MainFrameHolder;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SearchResultsMouseHandler implements MouseListener
{
	private SearchInFiles controller;
	
	public SearchResultsMouseHandler(SearchInFiles controller)
	{
		this.controller = controller;
	}
	
	public void reloadRegexFile()
	{
		Vector regexSpecials = controller.loadRegexTable();
		// Every result tab's settings receive the same reloaded vector.
		for(Enumeration enumeration = controller.getAllSettings().elements(); enumeration.hasMoreElements(); )
		{
			SearchInFilesSettings settings = (SearchInFilesSettings)enumeration.nextElement();
			settings.setRegexSpecials(regexSpecials);
		}
		JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "File 'regex/regex.txt' reloaded.");
	}
	
	public void mouseClicked(MouseEvent e)
    {
       int clicks = e.getClickCount();
	   // BUTTON3 is the right button; choosing Cancel does nothing, and the return keeps right
	   // clicks out of handleClick.
	   if (e.getButton() == e.BUTTON3)
	   {
		   int result = JOptionPane.showConfirmDialog(MainFrameHolder.getMainFrame(),
			   "Do you want to update the Search-In-Files-Panel?\n\n"+
			   "YES -> Refreshes the Results-Panel\n"+
			   "NO -> Reloads the special-Regular-Expression File\n", "Refresh SIF-Panel", JOptionPane.YES_NO_CANCEL_OPTION,
			   JOptionPane.QUESTION_MESSAGE);
		   if( result == JOptionPane.YES_OPTION)
			   controller.startSearch();
		   if( result == JOptionPane.NO_OPTION)
			   reloadRegexFile();
		   return;
	   }
	   this.controller.handleClick(e.getPoint(),clicks);
    }
	
	/**
	 * Only mouseClicked reacts; the other listener methods do nothing.
	 */
	public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }
}
