package pritalia.gui.visibility;

import pritalia.gui.MainFrameHolder;

/**
 * Switches selections of items on and off.
 */
public class Visibility {

	/**
	 * Switches the selection; refreshes the main frame when that shows or hides one of its items.
	 */
	public static void apply(VisSelection selection, boolean on) {
		int[] ids = selection.getIds();
		boolean[] before = new boolean[ids.length];
		for (int i = 0; i < ids.length; i += 2)
			before[i] = VisRegistry.isShown(ids[i]);

		selection.setOn(on);

		for (int i = 0; i < ids.length; i += 2) {
			if (before[i] != VisRegistry.isShown(ids[i])) {
				MainFrameHolder.refreshMainFrame();
				return;
			}
		}
	}
}
