package pritalia.io.filters;

/**
 * Chooser filter for HTML files.
 */
public class FourthChooserFilter extends ChooserFilter {

	public FourthChooserFilter() {
		super("HTML", "html");
	}
}
