/*
 * Shows an image scaled to the label's inner area and overlays the image's original width and
 * height as text.
 */
package talnovex.expand;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public final class ImagePreviewer extends JLabel
{
	private int orgWidth = 0;
	private int orgHeight = 0;
	//
	public void loadImage (File imageFile)
	{
		Dimension dimension = getSize();
		//
		Insets insets = getInsets();
		// The target size is the label's current size minus its insets; scaling to both width and
		// height stretches the image to fill it regardless of its proportions.
		int width = dimension.width - insets.left - insets.right;
		int height = dimension.height - insets.top - insets.bottom;
		//
		ImageIcon icon = new ImageIcon (imageFile.getPath());
		orgWidth = icon.getIconWidth();
		orgHeight = icon.getIconHeight();
		Image image = icon.getImage();
		Image scaledImage = image.getScaledInstance (width, height, Image.SCALE_SMOOTH);
		setIcon (new ImageIcon (scaledImage));
	}
	public void paint (Graphics graphics)
	{
		super.paint (graphics);
		graphics.setFont (new Font ("Serif", Font.BOLD, 14));
		//
		graphics.setColor (new Color (0,0,0));
		// The size text is drawn twice, in black one pixel right of and below the pink copy, so
		// the pink text has a dark shadow.
		graphics.drawString ("" + orgWidth + "x" + orgHeight, 6, 16);
		//
		graphics.setColor (new Color (255, 200, 200));
		graphics.drawString ("" + orgWidth + "x" + orgHeight, 5, 15);
	}
}
