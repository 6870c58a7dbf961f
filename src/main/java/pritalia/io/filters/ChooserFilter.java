package pritalia.io.filters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one of its extensions.
 */
public class ChooserFilter extends FileFilter {

	private final String description;
	private final String[] extensions;

	/**
	 * @param name the file type, shown with the extensions, e.g. "BAT/INI (*.bat, *.ini)"
	 * @param extensions lower case, without the dot
	 */
	public ChooserFilter(String name, String... extensions) {
		this.extensions = extensions;
		this.description = name + " (*." + String.join(", *.", extensions) + ")";
	}

	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String name = f.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
