package pritalia.io.filters;

/**
 * Chooser filter for JAVA files.
 */
public class ThirdChooserFilter extends ChooserFilter {

	public ThirdChooserFilter() {
		super("JAVA", "java");
	}
}
