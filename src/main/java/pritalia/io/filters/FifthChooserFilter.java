package pritalia.io.filters;

/**
 * Chooser filter for CSS files.
 */
public class FifthChooserFilter extends ChooserFilter {

	public FifthChooserFilter() {
		super("CSS", "css");
	}
}
