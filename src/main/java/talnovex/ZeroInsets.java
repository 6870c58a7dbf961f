package talnovex;

import java.awt.Insets;

import pritalia.gui.MainFrameHolder;

/**
 * Class for zero insets.
 */
public final class ZeroInsets extends MainFrameHolder {
	/** Constant zero insets. */
	public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
}
