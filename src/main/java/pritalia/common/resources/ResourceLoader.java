package pritalia.common.resources;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the application's images: resources of one class, below one folder.
 */
public class ResourceLoader {

	private static Class<?> resourceClass;

	private static String resourceFolder;

	/**
	 * @param className the class whose resources are loaded
	 * @param folder folder relative to that class, ending with '/'
	 */
	public static void init(String className, String folder) {
		try {
			resourceClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(className, e);
		}
		resourceFolder = folder;
	}

	/** Returns the loaded image <code>folder + name</code>. */
	public static Image getImage(String name) {
		return new ImageIcon(resourceClass.getResource(resourceFolder + name)).getImage();
	}
}
