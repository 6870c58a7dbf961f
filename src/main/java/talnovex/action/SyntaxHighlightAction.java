/*
 * Runs syntax highlighting on the active tab, re-highlights every open highlightable tab after the
 * user confirms, and grays out the selected text. Each method takes the active tab's document,
 * editor pane, undo manager and effective mode from the FileSession singleton and hands the
 * highlighting to the SyntaxHighlighter singleton. Document changes are wrapped in beginSeries and
 * endSeries on an UndoRedoManager so that they form one undo series. The single instance is
 * created lazily by getInstance, and the constructor itself stores it in the static field.
 */
package talnovex.action;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import pritalia.caret.syntax.HighlightConfig;
import pritalia.caret.syntax.SyntaxHighlighter;
import pritalia.gui.MainFrameHolder;
import pritalia.util.log.Log;
import talnovex.DocumentTab;
import talnovex.FileSession;
import talnovex.undoredo.UndoRedoManager;

/**
 * This class encapsulates all Syntax-Highlight operations, as e.g. highlight,
 * reload and gray-out.
 * It uses the singleton pattern, so it only wrapps one object instance:
 * Use getInstance() to get the encapsulated object.
 */
public class SyntaxHighlightAction
{
  private static SyntaxHighlightAction instance = null;

  /**
   * The constructor
   */
  public SyntaxHighlightAction ()
  {
    Log.info ("Instanciate SyntaxHighlightAction");
    // getInstance relies on this assignment, so calling the constructor again replaces the stored
    // instance.
    instance = this;
  }

  /**
   * Returns the singleton of this Class: SyntaxHighlightAction
   */
  public static SyntaxHighlightAction getInstance ()
  {
    if (instance == null) new SyntaxHighlightAction ();
    return instance;  // was set at constructor call!
  }

  public void highlight ()
  {
    SyntaxHighlighter syntaxHighlighter = SyntaxHighlighter.getInstance ();
    String type = FileSession.getInstance().getEffectiveMode ();
    // An unsupported mode only shows a message and leaves the document and undo history untouched.
    if (!syntaxHighlighter.supports (type))
    {
      JOptionPane.showMessageDialog (MainFrameHolder.getMainFrame(),
                                     "The actual File cannot be highlighted.\n"
                                     +
                                     "No Syntax-Highlighting available for this File-Type.");
    }
    else
    {
      UndoRedoManager um = FileSession.getInstance ().getUndoManager ();
      // The series makes all changes made by highlight undo as one step.
      um.beginSeries ();
      syntaxHighlighter.highlight (type, FileSession.getInstance ().getDocument ());
      um.endSeries ();
    }
  }



  public void reloadAll ()
  {

    SyntaxHighlighter sh = SyntaxHighlighter.getInstance (); // the singleton

    // Opened Highlightable files count -----------------------
    int supportedCount = 0;
    // This first pass only counts supported tabs, so the confirmation dialog appears only when at
    // least one tab would be refreshed.
    Enumeration<DocumentTab> en = FileSession.getInstance ().getSessionList ().elements (); // enumeration of open files
    while (en.hasMoreElements ())
    {
      DocumentTab docTab = en.nextElement ();
      String type = docTab.fileExtension;
      if (sh.supports (type)) supportedCount++;
    }

    if (supportedCount == 0) // Nothing to reload ?
    {
      // The highlighter is cleared even when no open tab needs re-highlighting.
      sh.clear ();
      return;
    }

    // Confirm ---------------------------
    int answer = JOptionPane.showConfirmDialog (MainFrameHolder.getMainFrame(),
                                           "WARNING: This Operation refreshes all opened syntax-highlightable files!"
                                           + "\n\n- It CLEARS all UNDO-REDO-Tables of this files!!!"
                                           + "\n- Self-specified Highlights (by ADDSH-Command) will be removed!"
                                           + "\n\nDo you want to proceed ?", "Reload Syntax-Highlight Files", JOptionPane.OK_CANCEL_OPTION,
                                           JOptionPane.WARNING_MESSAGE);
    // Cancel or closing the dialog aborts.
    if (answer != JOptionPane.OK_OPTION) return;

    // Re-load opened Highlightable files ---------------------------------
    sh.clear ();
    String files = "";
    // Highlight configuration stays disabled while the tabs are refreshed and is enabled again
    // after the loop.
    HighlightConfig.setEnabled (false);
    en = FileSession.getInstance ().getSessionList ().elements (); // get a new enumeration
    while (en.hasMoreElements ())
    {
      DocumentTab docTab = en.nextElement ();
      String type = docTab.fileExtension;
      if (sh.supports (type))
      {
        // Each tab uses its own undo manager here, not the active tab's one from FileSession.
        UndoRedoManager um = docTab.undoManager;
        um.beginSeries ();
        sh.highlight (type, (StyledDocument) docTab.textPane.getDocument ());
        um.endSeries ();
        // Clearing right after the series discards that tab's whole undo history, as the dialog
        // warns.
        um.clear ();
        // Paths are collected one per line for the summary dialog.
        files += docTab.filePath + "\n";
      }
    }
    HighlightConfig.setEnabled (true);
    JOptionPane.showMessageDialog (MainFrameHolder.getMainFrame(), "Refreshed following opened files:\n\n" + files);
  }



  // ------------------------------------------------------------------------------------
  // ------------------------------------------------------------------------------------


  // Text gray out  // ------ 
  public void grayOutSelection ()
  {
    UndoRedoManager um = FileSession.getInstance ().getUndoManager ();
    um.beginSeries ();
    SimpleAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setForeground(attributes, new Color(127,127,127));
    // The gray foreground is applied to the selection before the highlighter is run on the same
    // range.
    FileSession.getInstance ().applyCharacterStyle (attributes, false);
    SyntaxHighlighter sh = SyntaxHighlighter.getInstance ();
    JTextPane textPane = FileSession.getInstance ().getEditorPane ();
    int selStart = textPane.getSelectionStart ();
    int selEnd = textPane.getSelectionEnd ();
    // Swapping keeps the length non-negative: a selection from 20 back to 5 becomes start 5,
    // length 15.
    if (selStart > selEnd) // swap (if drawn in other direction !)
    {
      int tmp = selEnd;
      selEnd = selStart;
      selStart = tmp;
    }
    // The range is passed as start and length, with the active tab's effective mode as type.
    sh.highlightRange (FileSession.getInstance().getEffectiveMode (), FileSession.getInstance ().getDocument (), selStart, selEnd
        - selStart);
    um.endSeries ();
  }
}
