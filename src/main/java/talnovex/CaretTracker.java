package talnovex;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Refreshes the style editors on every caret move; unchanged attributes are skipped there.
 */
public class CaretTracker implements CaretListener
{
    public void caretUpdate(CaretEvent e)
    {
	// Requires a FileSession to have been constructed; getInstance is null before that.
	FileSession.getInstance().updateStyleEditors();
    }
    
}
