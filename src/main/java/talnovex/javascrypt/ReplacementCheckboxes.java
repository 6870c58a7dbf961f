/*
 * Builds a Swing panel that shows every function name and every variable name as a checkbox,
 * ticked in advance when the name is also in the matching selected set, plus a text field holding
 * a maximum line length. The two checkbox vectors keep the boxes in creation order, so the getters
 * can later read back the labels that are still ticked. getMaxLineLength reads the field's text at
 * call time, so whatever the user has typed is what is returned.
 */
package talnovex.javascrypt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import talnovex.ZeroInsets;

public class ReplacementCheckboxes extends JPanel 
{	
	
	/**
	 * Function checkboxes in the iteration order of allFuns; getSelectedFunctions reads them back.
	 */
	Vector funCBs;
	Vector varCBs;
	
	JTextField maxLineLengthTextField = new JTextField("",5);
	
	public ReplacementCheckboxes( HashSet allVars, HashSet allFuns, HashSet selVars, HashSet selFuns, int maxLineLength )
	{
		JPanel funsPanel = new JPanel();
		funCBs = new Vector();
		
		funsPanel.setBorder(
			BorderFactory.createTitledBorder("Functions [" + allFuns.size() + "]")
		);
		// Zero rows lets GridLayout add rows as needed across six columns, so 14 names fill three
		// rows.
		funsPanel.setLayout( new GridLayout(0,6,0,0) );
	
		for( Iterator it = allFuns.iterator(); it.hasNext(); )
		{			
			String fun = (String)it.next();
			// A box starts ticked only if its name is also in selFuns; a name in selFuns but not
			// in allFuns gets no box and never comes back from getSelectedFunctions.
			JCheckBox cb = new JCheckBox( fun, selFuns.contains(fun) );
            cb.setFont( new Font(null,Font.PLAIN,10) );
			cb.setMargin(ZeroInsets.NO_INSETS);
			funsPanel.add(cb);
			funCBs.add(cb);
		}
		
		JPanel varsPanel = new JPanel();
		varCBs = new Vector();
		
		varsPanel.setBorder(
			BorderFactory.createTitledBorder("Variables [" + allVars.size() + "]")
		);
		varsPanel.setLayout(new GridLayout(0,6,0,0));
		
		for( Iterator it = allVars.iterator(); it.hasNext(); )
		{			
			String var = (String)it.next();			
			JCheckBox cb = new JCheckBox( var, selVars.contains(var) );
            cb.setFont( new Font(null,Font.PLAIN,10) );
			cb.setMargin(ZeroInsets.NO_INSETS);
			varsPanel.add(cb);
			varCBs.add(cb);
		}
		
		this.setLayout(new BorderLayout());

		JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT,
											   new JScrollPane(funsPanel),
											   new JScrollPane(varsPanel) );
		add(new JLabel("Don`t replace the following ..."),BorderLayout.NORTH);
		// The divider starts 125 pixels from the top, fixing the initial height of the functions
		// pane.
		splitPane.setDividerLocation(125);
		add(splitPane,BorderLayout.CENTER);
		
		maxLineLengthTextField.setText(maxLineLength+"");
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		bottomPanel.add( new JLabel("Maximum Line-Length >=40 (in chars):") );
		bottomPanel.add( maxLineLengthTextField );
		add(bottomPanel, BorderLayout.SOUTH);
	}
	
	
	public Vector getSelectedFunctions()
	{	return getSelectedTexts( funCBs );
	}
	
	public Vector getSelectedVariables()
	{	return getSelectedTexts( varCBs );
	}
	
	
	/**
	 * Walks the given vector in order and collects the label of each ticked box; the result is an
	 * empty vector when none is ticked.
	 */
	public Vector getSelectedTexts( Vector cbs )
	{
		Vector rg = new Vector();
		
		for( Enumeration e = cbs.elements(); e.hasMoreElements(); )
		{
			JCheckBox cb = (JCheckBox)e.nextElement();
			
			if(cb.isSelected())
				rg.add(cb.getText());
		}
			
		return rg;
	}
	
	/**
	 * Parses the field text as typed; empty or non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getMaxLineLength()
	{	return Integer.parseInt(maxLineLengthTextField.getText());
	}
	
	
	/**
	 * A fixed 700 by 400 size is returned whatever the content; the scroll panes take up any
	 * overflow.
	 */
	public Dimension getPreferredSize()
	{	return new Dimension(700,400);
	}
}
