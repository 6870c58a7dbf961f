package pritalia.io.filters;

/**
 * Chooser filter for Zip-IDEA files.
 */
public class EighthChooserFilter extends ChooserFilter {

	public EighthChooserFilter() {
		super("Zip-IDEA", "pieditzipidea");
	}
}
