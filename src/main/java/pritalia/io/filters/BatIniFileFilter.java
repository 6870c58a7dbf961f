package pritalia.io.filters;

/**
 * Chooser filter for BAT/INI files.
 */
public class BatIniFileFilter extends ChooserFilter {

	public BatIniFileFilter() {
		super("BAT/INI", "bat", "ini");
	}
}
