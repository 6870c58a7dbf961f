package pritalia.io.filters;

/**
 * Chooser filter for Zip-IDEA files.
 */
public class ZipIdeaFileFilter extends ChooserFilter {

	public ZipIdeaFileFilter() {
		super("Zip-IDEA", "pieditzipidea");
	}
}
