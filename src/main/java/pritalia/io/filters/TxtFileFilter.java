package pritalia.io.filters;

/**
 * Chooser filter for TXT files.
 */
public class TxtFileFilter extends ChooserFilter {

	public TxtFileFilter() {
		super("TXT", "txt");
	}
}
