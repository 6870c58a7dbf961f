package pritalia.io.filters;

/**
 * Chooser filter for CSS files.
 */
public class CssFileFilter extends ChooserFilter {

	public CssFileFilter() {
		super("CSS", "css");
	}
}
