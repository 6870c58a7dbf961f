package pritalia.io.filters;

/**
 * Chooser filter for BAT/INI files.
 */
public class SeventhChooserFilter extends ChooserFilter {

	public SeventhChooserFilter() {
		super("BAT/INI", "bat", "ini");
	}
}
