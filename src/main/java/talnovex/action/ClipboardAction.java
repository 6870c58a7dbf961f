package talnovex.action;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import pritalia.gui.MainFrameHolder;
import pritalia.util.log.Log;
import talnovex.FileSession;
import talnovex.style.StyledClipboard;
import talnovex.undoredo.UndoRedoManager;

/**
 * This class encapsulates all Clipboard actions copy, cut, past, and auto-check.
 * It is a singleton pattern class (getInstance()),
 * so only one instance is created.
 */
public class ClipboardAction implements ClipboardOwner
{
  private static ClipboardAction instance = null;

  private Clipboard clipboard;

  private StyledClipboard helper;

/**
 * The constructor
 */
  public ClipboardAction (Clipboard clipboard)
  {
    Log.info ("Instanciate ClipboardAction");
    // The constructor stores itself as the singleton, so getInstance returns whichever instance
    // was constructed last.
    instance = this;
    this.clipboard = clipboard;
  }

  /**
   * Returns the singleton of this Class: ClipboardAction
   */
  public static ClipboardAction getInstance ()
  {
    if (instance == null)
    {
      // The system clipboard comes from the main frame's toolkit, so the main frame must exist
      // before the first getInstance call.
      Clipboard clipboard = MainFrameHolder.getMainFrame ().getToolkit ().getSystemClipboard ();
      new ClipboardAction (clipboard);
    }
    return instance;  // was set at constructor call!
  }

  private StyledClipboard getHelper ()
  {
    // One StyledClipboard is kept for the whole run. It holds the styled copy that paste reuses.
    if (helper == null) helper = new StyledClipboard (); // create once
    return helper;
  }



  // // // //     C U T    AND    C O P Y

  public void cut (boolean deleteSelection) // deleteSelection = false --> copy only
  {
    JTextPane textPane = FileSession.getInstance ().getEditorPane ();
    StyledDocument doc = FileSession.getInstance ().getDocument ();
    int selStart = textPane.getSelectionStart ();
    int selEnd = textPane.getSelectionEnd ();
    // The styled range goes into the internal clipboard first. The system clipboard text is built
    // from that same internal text, so a later paste can tell whether the two still match.
    getHelper ().copyRange (doc, selStart, selEnd);
    // copy to local Clipboard

    if (deleteSelection) textPane.replaceSelection ("");
    // remove selected text (marked by user)

    String text = FileAction.getInstance ().addCarriageReturns (getHelper ().getText (), FileSession.getInstance ().getLineEnding ());
    // and copy to system Clipboard
    clipboard.setContents (new StringSelection (text), null); // write to system Clipboard
  }



  // // // //      P A S T E

  public void paste ()
  {
    // This stays empty when the clipboard holds no string.
    String cliptext = ""; // Start with empty one (if no text in Systemclipboard)

    JTextPane textPane = FileSession.getInstance ().getEditorPane ();

    try
    {
      Transferable content = clipboard.getContents (null);
      if ((content != null) && content.isDataFlavorSupported (DataFlavor.stringFlavor))
      {
        String s = (String) content.getTransferData (DataFlavor.stringFlavor);
        // Carriage returns added on copy are stripped again, so an unchanged internal copy
        // compares equal to the internal text.
        cliptext = FileAction.getInstance ().stripCarriageReturns (s, FileSession.getInstance ().getLineEnding ());
      }
    }
    catch (Exception e)
    {
      // A clipboard that cannot be read pastes nothing and keeps the selection.
      Log.error (e);
      return;
    }

    String cliptextint = getHelper ().getText (); // get internal clipboard text-only

    // Any difference means another application replaced the clipboard, so the styled internal copy
    // is stale.
    if (!cliptextint.equals (cliptext)) // System-clipboard changed ?
    {
      // The system clipboard was filled by another application,
      // so the internal clipboard is discarded and the plain text is inserted
      textPane.replaceSelection (cliptext);
      return;
    }

    // From here on: internal Copy,Cut,Paste must be processed

    if (cliptextint.equals (""))
    {
      // Both clipboards are empty here, so pasting only deletes the current selection.
      textPane.replaceSelection ("");
      return;
    }

    StyledDocument doc = FileSession.getInstance ().getDocument (); // get jtextpane document
    UndoRedoManager um = FileSession.getInstance ().getUndoManager ();
    // The removal of the selection and the insertion form one undo series. The removal error is
    // caught, so endSeries is still reached.
    um.beginSeries ();

    int selStart = textPane.getSelectionStart (); // user text selection start
    int selEnd = textPane.getSelectionEnd ();

    // Swapping keeps the removal length non-negative.
    if (selStart > selEnd) // swap (if drawn in other direction !)
    {
      int tmp = selEnd;
      selEnd = selStart;
      selStart = tmp;
    }
    if (selStart < selEnd) try
    {
      doc.remove (selStart, selEnd - selStart);
    }
    catch (BadLocationException e1) // remove selection before paste
    {
      Log.error (e1);
    }

    // Styles are pasted only in RTF or twin mode. Other modes insert plain text.
    if (FileSession.getInstance ().isRtfOrTwinMode ())
    {
      getHelper ().paste (doc, selStart);   // use internal clipboard
      FileSession.getInstance ().setStylesModified (true);
    }
    else
    {
      getHelper ().pasteTextOnly (doc, selStart);
    }
    um.endSeries ();
  }



  /**
   * Any string on the system clipboard is handed to openPath. Non-text content is ignored.
   */
  public void checkClipboard ()
  {
    // passes the text content of the system clipboard to FileAction.openPath
    Log.begin ("Clipboard-Watcher");
    Log.mark ();

    String cliptext = null;
    try
    {
      Transferable content = clipboard.getContents (null);
      if (content != null)
        if (content.isDataFlavorSupported (DataFlavor.stringFlavor))
          cliptext = (String) content.getTransferData (DataFlavor.stringFlavor);
    }
    catch (Exception e)
    {
      Log.error (e);
    }

    if (cliptext != null)
    {
      FileAction.getInstance ().openPath (cliptext);
    }

    // Exceptions are caught above, so this always closes the Log.begin block.
    Log.end ();
  }






  // Methods of the ClipboardOwner Interface:

  public void lostOwnership (Clipboard lostClipboard, Transferable contents)
  {
    // nothing to do when the Clipboard-Content is lost
  }

}
