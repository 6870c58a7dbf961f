package pritalia.common.filter;

import pritalia.io.filters.ChooserFilter;

/**
 * Chooser filter for the image files that can be inserted: gif, jpg, png, bmp.
 */
public class ImageFileFilter extends ChooserFilter {

	public ImageFileFilter() {
		super("Images", "gif", "jpg", "png", "bmp");
	}
}
