package pritalia.gui.visibility;

/**
 * A named set of items shown only while the selection is on. The array holds id/value pairs: while
 * the selection is off, an id whose value is 0 is hidden. A selection starts on, so its items are
 * built with the first frame; it is switched with <code>Visibility.apply</code>.
 */
public class VisSelection {

	private final int[] ids;

	private boolean on = true;

	/**
	 * @param name tells the reader what the selection is for
	 */
	public VisSelection(String name, int[] ids) {
		this.ids = ids;
		VisRegistry.addSelection(this);
	}

	int[] getIds() {
		return ids;
	}

	void setOn(boolean on) {
		this.on = on;
	}

	boolean hides(int id) {
		if (on)
			return false;
		for (int i = 0; i < ids.length; i += 2) {
			if (ids[i] == id && ids[i + 1] == 0)
				return true;
		}
		return false;
	}
}
