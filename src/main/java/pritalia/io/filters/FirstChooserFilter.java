package pritalia.io.filters;

/**
 * Chooser filter for RTF files.
 */
public class FirstChooserFilter extends ChooserFilter {

	public FirstChooserFilter() {
		super("RTF", "rtf");
	}
}
