/*
 * Wraps an image loaded from a file path as a Swing icon and keeps the file name and a second
 * string beside it. When painted, it draws a light red outline around the image's edge.
 */
package talnovex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class DocumentImage extends ImageIcon {

    private String filename;
    private String other;

    private int width;
    private int height;


    public DocumentImage(String filename, String other, int width,int height) {
        super(filename);
        this.filename = filename;
        this.other = other;
        this.width = width;
        this.height = height;
    }

    public String getFilename() {
        return filename;
    }

    public String getOther() {
        return other;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paintIcon(c, g, x, y);
        
        int myWidth = getIconWidth();
        int myHeight = getIconHeight();

        g.setColor(new Color(255,128,128));
        // Sizes are reduced by one because drawRect covers width+1 by height+1 pixels, which keeps
        // the outline inside the icon bounds.
        g.drawRect(x, y, myWidth-1, myHeight-1);
    }
}
