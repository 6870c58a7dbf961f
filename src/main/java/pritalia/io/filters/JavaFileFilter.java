package pritalia.io.filters;

/**
 * Chooser filter for JAVA files.
 */
public class JavaFileFilter extends ChooserFilter {

	public JavaFileFilter() {
		super("JAVA", "java");
	}
}
