/*
 * Passes each caret move on to the shared FileSession's style-editor refresh, unless a static
 * switch has turned this off.
 */
package talnovex;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class CaretTracker implements CaretListener
{
    /**
     * Static, so one call to setEnabled affects every tracker.
     */
    private static boolean enabled = true;

    /**
     * Set enable/disable.
     * @param b  enabled?
     */
    public static void setEnabled(boolean b) {
	enabled = b;
    }

    public void caretUpdate(CaretEvent e)
    {
	if (!enabled) return;
	FileSession.getInstance().updateStyleEditors();
    }
    
}
