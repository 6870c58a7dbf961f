package pritalia.io.filters;

/**
 * Chooser filter for RTF files.
 */
public class RtfFileFilter extends ChooserFilter {

	public RtfFileFilter() {
		super("RTF", "rtf");
	}
}
