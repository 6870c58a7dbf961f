package pritalia.io.filters;

/**
 * Chooser filter for TXT files.
 */
public class SecondChooserFilter extends ChooserFilter {

	public SecondChooserFilter() {
		super("TXT", "txt");
	}
}
