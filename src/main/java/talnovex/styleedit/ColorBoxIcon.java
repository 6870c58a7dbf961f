/*
 * Paints a colour button's fixed 16-pixel icon from its current colour, which setColor can change
 * between paints.
 */
package talnovex.styleedit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon of a colour button: a box filled with its colour, framed in black.
 */
public class ColorBoxIcon implements Icon {

    private static final int SIZE = 16;

    private Color color;

    public ColorBoxIcon(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        // Fill and frame both span pixels 1 to 14 of the 16, so the black frame covers the fill's
        // edge and a one-pixel margin stays empty.
        g.fillRect(x + 1, y + 1, SIZE - 2, SIZE - 2);
        g.setColor(Color.BLACK);
        g.drawRect(x + 1, y + 1, SIZE - 3, SIZE - 3);
    }
}
