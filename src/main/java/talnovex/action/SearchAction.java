/*
 * Finds text in the current session's editor and starts searches across files. searchText is
 * shared by all four methods: findInFiles and setSearchText set it from the selection or a prompt,
 * and findPrevious and findNext look for it before or after the caret. A match becomes the
 * selection, so repeated calls step through the matches.
 */
package talnovex.action;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import pritalia.gui.MainFrameHolder;
import pritalia.util.log.Log;
import talnovex.FileSession;
import talnovex.search.searchinfiles.SearchInFiles;

/**
  Dieses ist alles im Zusammenhang mit dem Suche ...
*/

public class SearchAction {

  private static SearchAction instance=null;
  /**
   * The last search string, starting empty; every method here reads or sets it.
   */
  private String searchText;
  
  public SearchAction() {
    Log.info("Instanciate SearchAction");
    instance = this;
    searchText = "";
  }
  public static SearchAction getInstance() {
    if (instance==null)
      new SearchAction();
    return instance;
  }

  /** Mutli-File-Searcher
   */
  public void findInFiles() {
    SearchInFiles sif = SearchInFiles.getInstance();
    // With no open session (index below 0), the search runs without the prefilled dialog.
    if (FileSession.currentIndex<0) {
      if (sif.search()) {
        sif.startSearch();
      }
    }
    else {
      String text = FileSession.getInstance().getEditorPane().getSelectedText();
      if (text!=null && !text.equals(""))
        searchText = text;  // copy it for later use...
      String syntaxClass = FileSession.getInstance().getEffectiveMode();
      // Strips the twin-mode prefix, so "TWINMODE-java" is passed on as "java".
      if (syntaxClass.startsWith("TWINMODE-"))
        syntaxClass = syntaxClass.substring("TWINMODE-".length());
      if (sif.showSearchDialog(
        FileSession.getInstance().getSessionName(),
        syntaxClass,
        searchText))
      {
        sif.startSearch();
      }
    }
  }
  /** Ermittelt den "vorherigen" vom Cursor aus z.Z. nur String/Zeichen */
  public void findPrevious() {
    JTextPane textPane = FileSession.getInstance().getEditorPane();
    StyledDocument styledDoc = FileSession.getInstance().getDocument();
    int cursorPos = textPane.getCaretPosition();
    if (cursorPos < 1) return;
    String fullText = "";
    try {
      // Only the text before the caret is searched, and the match is selected with the caret at
      // its start, so the next call looks further back. For example, "abcabc" with "bc" and the
      // caret at 6 selects 4 to 6, and the next call selects 1 to 3.
      fullText = styledDoc.getText(0, cursorPos);
    }
    catch(BadLocationException ex) {
      Log.error(ex);
      return;
    }
    int newOffset = fullText.lastIndexOf(searchText);
    if (newOffset<0) {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"'"+searchText+"' not found.");
      return; 
    }
    // Setting the caret and then moving it creates a selection from the match end back to its
    // start.
    textPane.setCaretPosition(newOffset + searchText.length());
    textPane.moveCaretPosition(newOffset);
  }
  /** Ermittelt den "nächsten" vom Cursor aus z.Z. nur String/Zeichen */
  public void findNext() {
    JTextPane textPane = FileSession.getInstance().getEditorPane();
    StyledDocument styledDoc = FileSession.getInstance().getDocument();
    int cursorPos = textPane.getCaretPosition();
    // With the caret at the end of the document there is nothing to search forward.
    if (cursorPos > styledDoc.getLength()-1) return;
    String fullText = "";
    try {
      fullText = styledDoc.getText(0, styledDoc.getLength());
    }
    catch(BadLocationException ex) {
      Log.error(ex);
      return;
    }
    // The search starts at the caret, and the selection ends with the caret at the match end, so
    // repeated calls move forward. An empty searchText matches at the caret itself.
    int newOffset = fullText.indexOf(searchText,cursorPos);
    if (newOffset<0) {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),"'"+searchText+"' not found.");
      return; 
    }
    textPane.setCaretPosition(newOffset);
    textPane.moveCaretPosition(newOffset + searchText.length());
  }
  
  /**
   * A non-empty selection becomes the search text. Otherwise a prompt offers the current text, and
   * a cancel (null) keeps it unchanged.
   */
  public void setSearchText() {
    String text = FileSession.getInstance().getEditorPane().getSelectedText();
    if (text==null || text.equals(""))
      text = JOptionPane.showInputDialog(MainFrameHolder.getMainFrame(),"Enter search string:",searchText);
    else
      searchText=text;
    if (text!=null)
      searchText = text;
  }
}
