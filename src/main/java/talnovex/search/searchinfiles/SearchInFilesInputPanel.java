/*
 * Builds the search form on top of one SearchInFilesSettings: a directory field, buttons for a
 * file chooser and for recent files, path, recursive and regex checkboxes, editable suffix and
 * search-string combos seeded from copies of the settings' history, and a combo of regex presets.
 * The panel listens to its own controls. Each action that is not cancelled copies the three
 * checkbox states into the settings and records the current directory, suffix and search string. A
 * path picked from either dialog goes through applyChosenPath, which also derives the suffix from
 * the file extension.
 */
package talnovex.search.searchinfiles;

import pritalia.gui.MainFrameHolder;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SearchInFilesInputPanel extends JPanel implements ActionListener
{
	/**
	 * Settings shared with the caller; this panel writes checkbox flags and history into it on
	 * each action.
	 */
	SearchInFilesSettings searchInFilesSettings;
	
	JTextField directoryInput;
	JButton fileChooserButton;
	JFileChooser fileChooser;
	JButton listFilesButton;
	
	JComboBox suffixInput;
	JComboBox searchStringInput;
	JCheckBox recursiveInput;
	JCheckBox pathInput;
    JCheckBox regexInput;
	JComboBox regexSpecialsInput;
	
	public SearchInFilesInputPanel(SearchInFilesSettings sifs)
	{
        searchInFilesSettings = sifs;
        
		String dir = searchInFilesSettings.getDirectory();
		// The chooser opens at the most recent directory, or at the absolute working directory
		// when no history exists.
		fileChooser = new JFileChooser(dir);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        Font monospaced = new Font("Monospaced", Font.PLAIN, 12);
        directoryInput = new JTextField(dir,80);
        // This preferred size overrides the 80-column width, so the grid cell decides how wide the
        // field is.
        directoryInput.setPreferredSize(new Dimension(150,20));
        directoryInput.setEditable(true);
        directoryInput.setFont(monospaced);
        // Pressing Enter in the field fires actionPerformed, which records the typed directory.
        directoryInput.addActionListener(this);
        
		JPanel fileButtonPanel = new JPanel();
		fileButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		fileChooserButton = new JButton("Choose file");
		fileChooserButton.addActionListener(this);
		fileButtonPanel.add(fileChooserButton);
		
		listFilesButton = new JButton("List recent files");
		listFilesButton.addActionListener(this);
		fileButtonPanel.add(listFilesButton);

		pathInput = new JCheckBox("Search in Path of above declaration (with Suffix-Check)",
        						  searchInFilesSettings.isIncludePath());
		pathInput.addActionListener(this);
        
		recursiveInput = new JCheckBox("Include subdirectories (recursive search)",
        							   searchInFilesSettings.isRecursive());
		recursiveInput.addActionListener(this);
        
        // A JComboBox built from a Vector uses that vector as its model, so cloning keeps the
        // combo's addItem and removeItem calls out of the settings' history; history changes only
        // through recordSearch.
        suffixInput = new JComboBox((Vector)searchInFilesSettings.getRecentSuffixes().clone());
        suffixInput.setEditable(true);
        suffixInput.setFont(monospaced);
        suffixInput.addActionListener(this);
        
		Vector recentSearchStrings = (Vector)searchInFilesSettings.getRecentSearchStrings().clone();
        searchStringInput = new JComboBox(recentSearchStrings);
        searchStringInput.setEditable(true);
        searchStringInput.setFont(monospaced);
        searchStringInput.addActionListener(this);
        
		regexInput = new JCheckBox("Regular Expression",searchInFilesSettings.isUseRegex());
		regexInput.addActionListener(this);
        
        regexSpecialsInput = new JComboBox();
        // This placeholder occupies index 0, so preset i appears at combo index i+1, and
        // actionPerformed subtracts one.
        regexSpecialsInput.addItem("Choose a regular Expression...");
        for( Enumeration enumeration = searchInFilesSettings.getRegexSpecials().elements(); enumeration.hasMoreElements(); )
        {
        	RegexPreset preset = (RegexPreset)enumeration.nextElement();
        	regexSpecialsInput.addItem(preset.getKey() + " " + preset.getDescription());
        }
        regexSpecialsInput.setEditable(false);
        regexSpecialsInput.addActionListener(this);
		// The preset combo is enabled only while the regex box is ticked; actionPerformed re-syncs
		// this on every event.
		regexSpecialsInput.setEnabled(regexInput.isSelected());
		
		// Define layout
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints cst = new GridBagConstraints();
        // GridBagLayout.setConstraints copies the constraints, so the single cst object can be
        // reused; placeComponent resets position and span before each use.
        cst.fill = GridBagConstraints.BOTH;
        cst.insets = new Insets(2, 2, 2, 2);
        setLayout(grid);
        
        // Place components
        add( placeComponent( new JLabel("Directory or File:"), grid, cst, 0, 0, 1, 1) );   
        // All components share column 0 and stack top to bottom in rows 0 to 10.
        add( placeComponent( directoryInput, grid, cst, 0, 1, 1, 1) );   
        add( placeComponent( fileButtonPanel, grid, cst, 0, 2, 1, 1) );   
        add( placeComponent( pathInput, grid, cst, 0, 3, 1, 1) );   
        add( placeComponent( recursiveInput, grid, cst, 0, 4, 1, 1) );   
        add( placeComponent( new JLabel("Suffix:"), grid, cst, 0, 5, 1, 1) );   
        add( placeComponent( suffixInput, grid, cst, 0, 6, 1, 1) );
        add( placeComponent( new JLabel("Search-String:"), grid, cst, 0, 7, 1, 1) );   
        add( placeComponent( searchStringInput, grid, cst, 0, 8, 1, 1) ); 
        add( placeComponent( regexInput, grid, cst, 0, 9, 1, 1) );
        add( placeComponent( regexSpecialsInput, grid, cst, 0, 10, 1, 1) ); 
    }   
    
    /**
     * Sets the cell position and span, registers them for the component, and returns the component
     * so that add can wrap the call.
     */
    private JComponent placeComponent( JComponent component,
                                       GridBagLayout grid,
                                       GridBagConstraints cst,
                                       int x, int y,
                                       int width, int height )
    {
        cst.gridx = x;
        cst.gridy = y;
        cst.gridwidth = width;
        cst.gridheight = height;
        grid.setConstraints( component, cst);
        return component;
    }
	
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == fileChooserButton)
		{
			// Cancelling the chooser returns before the settings sync, leaving the form and the
			// settings unchanged.
			if (fileChooser.showOpenDialog(MainFrameHolder.getMainFrame()) != JFileChooser.APPROVE_OPTION)
				return;
			applyChosenPath(fileChooser.getSelectedFile().getAbsolutePath());
		}
		else if(e.getSource() == listFilesButton)
		{
			JList directoryList = new JList(searchInFilesSettings.getRecentDirectories());
			JScrollPane directoryScrollPane = new JScrollPane(directoryList);
			directoryScrollPane.setPreferredSize(new Dimension(400,150));
			// Only CANCEL_OPTION returns here; closing the window yields CLOSED_OPTION, which
			// falls through to the selection check.
			if (JOptionPane.showConfirmDialog(MainFrameHolder.getMainFrame(),directoryScrollPane,
										"Recent files", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION)
				return;
			// With no row selected nothing is applied, and the flags and history below are
			// skipped.
			if (directoryList.getSelectedIndex() < 0)
				return;
			applyChosenPath((String)directoryList.getSelectedValue());
		}
		
		// Reached for every other source as well, including the checkboxes and combos, so the
		// settings flags mirror the checkboxes after any event that was not cancelled.
		regexSpecialsInput.setEnabled(regexInput.isSelected());
        searchInFilesSettings.setRecursive(recursiveInput.isSelected());
        searchInFilesSettings.setIncludePath(pathInput.isSelected());
        searchInFilesSettings.setUseRegex(regexInput.isSelected());
		
		// A chosen preset is turned into its "key-description" label, added to the search-string
		// combo and recorded; getSearchStringLabel later maps that label back to the regex.
		// setSelectedItem can fire the combo's own action event, which records the same label
		// first.
		if(e.getSource() == regexSpecialsInput)
		{	
			int selIdx = regexSpecialsInput.getSelectedIndex();
			// Index 0 is the placeholder entry, not a preset.
			if(selIdx == 0) return;
			// Combo rows are offset by the placeholder: picking row 2 selects preset element 1.
			RegexPreset regexPreset = (RegexPreset)searchInFilesSettings.getRegexSpecials().elementAt(selIdx-1);
			String s = regexPreset.getKey() + "-" + regexPreset.getDescription();
			searchStringInput.addItem(s);
			searchStringInput.setSelectedItem(s);
			searchInFilesSettings.recordSearch(directoryInput.getText(),(String)suffixInput.getSelectedItem(),s,true);
		}
		else
			searchInFilesSettings.recordSearch(directoryInput.getText(),(String)suffixInput.getSelectedItem(),(String)searchStringInput.getSelectedItem(),true);
	}
	
	public void startSearch()
	{
		// Records the current form into history without reading the checkboxes.
		searchInFilesSettings.recordSearch(directoryInput.getText(),(String)suffixInput.getSelectedItem(),(String)searchStringInput.getSelectedItem(),true);
	}
	
	private void applyChosenPath(String dir)
	{
		// A null, empty or nonexistent path leaves the form unchanged.
		if(dir == null || dir.equals("")) return;
		File file = new File(dir);
		if (!file.exists())
			return;
        // Backslashes become forward slashes, so C:\docs\a.txt is shown as C:/docs/a.txt.
        dir = dir.replace('\\','/');
        if (!dir.equals(directoryInput.getText()))
            directoryInput.setText(dir);
		// The extension is the text after the last dot, upper-cased, so "notes.old.rtf" gives
		// "RTF"; a file name with no dot leaves the suffix combo as it is.
		int separatorPosition = file.getName().lastIndexOf(".");
		String fileSuffix = "";
        if(file.isFile())
		{
			if (separatorPosition >= 0)
			{
				fileSuffix = file.getName().substring(separatorPosition+1).toUpperCase();
				if (!fileSuffix.equals(suffixInput.getSelectedItem()))
				{
					// Removing before adding moves an existing entry to the end instead of adding
					// a duplicate.
					suffixInput.removeItem(fileSuffix);
					suffixInput.addItem(fileSuffix);
					suffixInput.setSelectedItem(fileSuffix);
				}
			}
		}
		else
		{
			// For a directory the empty suffix is selected, which matchesSuffixFilter treats as
			// accepting every file.
			suffixInput.removeItem("");
			suffixInput.addItem("");
			suffixInput.setSelectedItem("");
		}
	}
}
