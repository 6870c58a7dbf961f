package talnovex.undoredo;

import pritalia.caret.highlight.DocumentUtils;
import pritalia.caret.undo.UndoRedoHandler;
import pritalia.gui.MainFrameHolder;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.UndoableEdit;

import talnovex.CaretTracker;
import talnovex.ContentExpandDocumentListener;
import talnovex.FileSession;

/**
 * Undo/Redo manager.
 * Single edits and series of edits are kept in one list; after an undo or redo
 * the caret is moved to the position of the processed edit.
 */
public class UndoRedoManager implements UndoRedoHandler, UndoableEditListener {

    /**
     * Maximum number of entries; trimming runs only when an edit or series is recorded, so entries
     * appended by undo can push the list past it.
     */
    private int limit = 100;
    Vector edits;
    int index; //index of the edit to be undone next, managed manually

    int nestingDepth = 0;
    Vector currentSeries;

    public UndoRedoManager()
    {
        edits = new Vector();
        // Needs edits created first; index -1 means nothing to undo.
        clear();
    }


    public void undoableEditHappened(UndoableEditEvent e) {
        if (!DocumentUtils.isUndoEnabled()) return;
        UndoableEdit edit = e.getEdit();

        // Inside a series, edits are collected and recorded as a single entry only by the
        // outermost endSeries(); index stays unchanged until then.
        if(nestingDepth > 0)
        {
            currentSeries.add(edit);  //add to current series
            return;
        }

        // A new edit goes on top and becomes the next to undo, even after undos; earlier entries
        // stay in the list.
        edits.add(edit);
        index = edits.size()-1;
        trimToLimit();
    }


    public void undo()
    {
        if(index<0) return;

        //disable com
        ContentExpandDocumentListener.setEnabled(false);
        // Both listeners are switched off while the entry is replayed and switched on again
        // afterwards.
        CaretTracker.setEnabled(false);
        FileSession.getInstance().setModified(true);

        //NOTE: the current implementation relies on the assumption
        //that an UndoableEdit e does not change while undoing/redoing
        Object o = edits.elementAt(index);



        // Processed entries are appended again rather than removed. After an undo followed by a
        // new edit, undo later reaches these same objects in their undone state, and processSingle
        // or processSeries then redo them, so undos are themselves undoable.
        if(o instanceof UndoableEdit) //single edit
        {
            UndoableEdit e = processSingle(o);
            edits.add(e);
        }
        else  //edit series
        {
            Vector v = processSeries(o);
            edits.add(v);
        }

        index--;

        //enable com
        CaretTracker.setEnabled(true);
        ContentExpandDocumentListener.setEnabled(true);
    }

    public void redo()
    {
        if(index<-1) return;
        boolean doAdd = true;

        // After an undo, the top entry is the one appended by it; dropping it keeps the list in
        // step with index. At the top with no prior undo, index runs past the end below and redo
        // does nothing.
        if(index != edits.size()-1)
        {
            doAdd = false;  //do not add the item at the top
            edits.removeElementAt(edits.size() - 1);  //remove the undoableEdit or Vector
        }

        index++;

        if(index >= edits.size())
        {
            index--;
            return;
        }

        //disable com
        ContentExpandDocumentListener.setEnabled(false);
        CaretTracker.setEnabled(false);
        FileSession.getInstance().setModified(true);

        Object o = edits.elementAt(index);

        if(o instanceof UndoableEdit) //single edit
        {
            UndoableEdit e = processSingle(o);
            if(doAdd) edits.add(e);
        }
        else  //edit series
        {
            Vector v = processSeries(o);
            if(doAdd) edits.add(v);
        }


        //enable com
        CaretTracker.setEnabled(true);
        ContentExpandDocumentListener.setEnabled(true);
    }

    public void clear()
    {
        edits.removeAllElements();
        index = -1;
    }


    // ------------------------------------------------------
    // ----- methods for grouping subsequent edits ------
    // ------------------------------------------------------

    public void beginSeries()
    {
        nestingDepth++;

        // Only the outermost beginSeries() starts a new list; nested levels add to the same one.
        if(nestingDepth == 1)
        {
            currentSeries = new Vector();
        }
    }
    public void endSeries()
    {
        nestingDepth--;

        if(nestingDepth > 0)
        {
            return;
        }
        if(nestingDepth < 0) JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "UndoRedo.java: Falsch verschachtelte Serien-Edits");

        // Empty series are never recorded, so processSeries can rely on a first element.
        if(currentSeries.size() == 0) return;
        edits.add(currentSeries); //add the series as one entry
        index = edits.size()-1;
        trimToLimit();
    }

    //stack helper: drops the oldest entries beyond the limit
    private void trimToLimit()
    {
        while(edits.size() > limit)
        {
            // Removing the oldest entry shifts every position down by one, so index follows it.
            index--;
            edits.remove(0);
        }
    }



    //undoes or redoes a single edit and moves the caret to its position
    private UndoableEdit processSingle(Object o)
    {
        UndoableEdit e = (UndoableEdit)o;

        // Offset and length are read before the edit is applied. Undo puts the caret at the
        // offset, redo after the changed text: inserting 3 characters at 4 gives 4 on undo and 7
        // on redo.
        int[] offsLength = getOffsetAndLength(e);
        int newCaretPos = -1;
        if(offsLength != null) newCaretPos = offsLength[0];

        //do undo/redo
        if(e.canUndo()) e.undo();
        else if(e.canRedo())
        {
            e.redo();
            if(offsLength != null) newCaretPos += offsLength[1];  //only for redo offsetLength should be added
        }
        else JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "UndoRedo.processSingle(): cant undo/redo (single)!");

        if(offsLength != null) moveCaret(newCaretPos);

        return e;
    }

    /**
     *  Undoes or redoes all edits of a series together, depending on the
     *  state of its first edit, and moves the caret.
     */
    private Vector processSeries(Object o)
    {
        Vector vect = (Vector)o;

        UndoableEdit e = (UndoableEdit)vect.elementAt(0);
        UndoableEdit e2;
        int newCaretPos = -1;

        //all UndoableEdits have to be undone or redone together
        int topIndex = vect.size()-1;  //start end of vector for undo
        // The first edit decides the direction for the whole series; undo runs from last to first
        // so each edit meets the document state it was recorded on.
        if(e.canUndo())
        {
            for(int i=topIndex; i>=0; i--)
            {
                e2 = (UndoableEdit) vect.elementAt(i);

                //set the caret position
                int[] offAndLength = getOffsetAndLength(e2);
                //keep the highest offset
                if(offAndLength != null && offAndLength[0] > newCaretPos) newCaretPos = offAndLength[0];

                if(e2.canUndo()) e2.undo();
                else JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "UndoRedo.processSerie(): error, all edits from this serie has to be undoable!");
            }
            // Edits at 5 (length 3) and 10 (length 2) give 10 on undo and 12 on redo.
            if(newCaretPos>=0) moveCaret(newCaretPos);
            return vect;
        }
        else if(e.canRedo())
        {
            for(Enumeration enu = vect.elements(); enu.hasMoreElements();)
            {
                e2 = (UndoableEdit) enu.nextElement();
                //set the caret position
                int[] offAndLength = getOffsetAndLength(e2);
                //keep the highest position
                if(offAndLength != null && offAndLength[0]+offAndLength[1] > newCaretPos) newCaretPos = offAndLength[0]+offAndLength[1];

                if(e2.canRedo()) e2.redo();
                else JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "UndoRedo.processSerie(): error, all edits from this serie has to be redoable!");
            }
            if(newCaretPos>=0) moveCaret(newCaretPos);
            return vect;
        }
        else JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "UndoRedo.processSerie(): cant redo/undo (serie)!");
        return vect;
    }

    //helper for movement
    //returns offset and length, or null for edits that are no document events
    private int[] getOffsetAndLength(UndoableEdit e)
    {



        // Only document events carry a position; other edits return null and leave the caret where
        // it is.
        if(e instanceof AbstractDocument.DefaultDocumentEvent )
        {

            AbstractDocument.DefaultDocumentEvent aDde = (AbstractDocument.DefaultDocumentEvent)e;

            int[] arr = {aDde.getOffset(), aDde.getLength()};
            return arr;
        }

        return null;
    }


    /**
     * Positions past the document end are skipped, as setCaretPosition rejects them with
     * IllegalArgumentException.
     */
    private void moveCaret(int pos)
    {
        JTextPane txt = FileSession.getInstance().getEditorPane();

        //set the caret position
        if(pos <= txt.getStyledDocument().getLength()) txt.setCaretPosition(pos);
    }

}
