package pritalia.resources.icons;

import javax.swing.ImageIcon;

import pritalia.common.resources.ResourceLoader;

/**
 * Loads icons, from the ResourceLoader's class and folder or from a class given.
 */
public class IconLoader {

	/** Loads <code>name</code> from the folder given to ResourceLoader.init. */
	public static ImageIcon getIcon(String name) {
		return new ImageIcon(ResourceLoader.getImage(name));
	}

	/** Loads <code>path</code> as a resource of the class <code>className</code>. */
	public static ImageIcon loadIcon(String className, String path) {
		try {
			return new ImageIcon(Class.forName(className).getResource(path));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(className, e);
		}
	}
}
