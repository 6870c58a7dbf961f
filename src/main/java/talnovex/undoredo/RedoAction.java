package talnovex.undoredo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import talnovex.FileSession;

/**
 * Action to redo the last manual changes of a document.
 */
public class RedoAction extends AbstractAction{

    public RedoAction()
    {
        super();
        // Stays enabled even with nothing to redo; redo() then returns without changing the
        // document.
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        FileSession.getInstance().getUndoManager().redo();
        FileSession.getInstance().resetAttributes();
        FileSession.getInstance().focusEditor();
    }

}
