package pritalia.io.filters;

/**
 * Chooser filter for JS files.
 */
public class SixthChooserFilter extends ChooserFilter {

	public SixthChooserFilter() {
		super("JS", "js");
	}
}
