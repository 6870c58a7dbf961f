package pritalia.io.filters;

/**
 * Chooser filter for JS files.
 */
public class JsFileFilter extends ChooserFilter {

	public JsFileFilter() {
		super("JS", "js");
	}
}
