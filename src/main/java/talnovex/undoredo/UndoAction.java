/*
 * Undoes the latest change through the session's undo manager, then resets attributes and returns
 * keyboard focus to the editor.
 */
package talnovex.undoredo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import talnovex.FileSession;

public class UndoAction extends AbstractAction {

    public UndoAction()
    {
        super();
        // Enabled from construction, whether or not anything can be undone yet.
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        FileSession.getInstance().getUndoManager().undo();
        FileSession.getInstance().resetAttributes();
        FileSession.getInstance().focusEditor();
    }

}
