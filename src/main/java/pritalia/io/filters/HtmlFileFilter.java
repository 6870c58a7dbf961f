package pritalia.io.filters;

/**
 * Chooser filter for HTML files.
 */
public class HtmlFileFilter extends ChooserFilter {

	public HtmlFileFilter() {
		super("HTML", "html");
	}
}
