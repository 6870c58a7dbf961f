package pritalia.caret;

/**
 * Interface to provide tabs in order to calc caret position
 * correctly (see CaretPositionListener).
 */ 
public interface TabStopProvider {
	/**
	 * Stop columns, 0-based, read in array order while the caret code walks a line.
	 */
	abstract public int[] getTabStops();
}
