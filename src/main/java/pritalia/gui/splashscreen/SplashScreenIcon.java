/*
 * Paints the splash image and writes "Version" and the version in bold black over its lower left
 * corner; the icon takes the image's own size.
 */
package pritalia.gui.splashscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/**
 * Icon painting the splash image with the version written in its lower left corner.
 */
public class SplashScreenIcon implements Icon {

	private final Image image;

	private final String version;

	public SplashScreenIcon(Image image, String version) {
		this.image = image;
		this.version = version;
	}

	public int getIconWidth() {
		return image.getWidth(null);
	}

	public int getIconHeight() {
		return image.getHeight(null);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.drawImage(image, x, y, c);
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.BOLD, 12));
		// The text's baseline lies 10 pixels above the image's bottom edge, e.g. at y + 290 for an
		// image 300 pixels high.
		g.drawString("Version " + version, x + 10, y + getIconHeight() - 10);
	}
}
