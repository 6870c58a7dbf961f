/*
 * Builds a row of seven color swatch buttons and an information label, and turns mouse clicks on
 * the swatches into editor actions. A left click colors the text with the swatch's color.
 * Ctrl+left and a single right click are sent as COLORBUTTON text commands to a CommandExecutor.
 * setColor and getColor let other code change or read a swatch by index. The buttons Vector is the
 * shared state: its order fixes each swatch's index, which is also used in preference keys and
 * commands, and the other methods act only on swatches that addButtons has put there.
 */
package talnovex.styleedit;

import pritalia.util.Settings;
import pritalia.resources.icons.IconLoader;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import pritalia.gui.MainFrameHolder;
import talnovex.PreferenceKeys;
import talnovex.ZeroInsets;
import talnovex.FileSession;
import talnovex.command.CommandExecutor;

public class ColorButtons implements MouseListener
  {
  /**
   * Set by the constructor, so getInstance returns the most recently constructed object, or null
   * before any has been made.
   */
  private static ColorButtons instance = null;

  private Vector buttons;

  private final int channelDefault = 180;

  /**
   * Seven RGB triples read three at a time; each triple is the default color for the button of the
   * same number.
   */
  private final int[] colorValues = {0, 0, 0,
                                    channelDefault, 0, 0,
                                    channelDefault, channelDefault, 0,
                                    0, channelDefault, 0,
                                    0, channelDefault, channelDefault,
                                    0, 0, channelDefault,
                                    channelDefault, 0, channelDefault};

  /**
   * Background that updateHighlight gives to swatches whose color matches the text at the caret.
   */
  Color highlightColor = new Color(255, 220, 220);
  boolean selected = false;

  public ColorButtons()
    {
    instance = this;
    buttons = new Vector();
    }

  public static ColorButtons getInstance()
    {
    return instance;
    }

  public void addButtons(Container container)
    {
    JButton button;
    int nr = 0;
    // The loop header adds one and the body's two ++i add two more, so i steps by three; for
    // example i = 6 reads 180, 180, 0 for button 2.
    for (int i = 0; i < colorValues.length; i++)
      {
      int red = colorValues[i];
      int green = colorValues[++i];
      int blue = colorValues[++i];
      Color color = new Color(red, green, blue);
      // A color saved in the settings under the button's number replaces the table color; the
      // table value is only the fallback.
      button = new JButton(
        new ColorBoxIcon(
          Settings.getColor(PreferenceKeys.colorToolBarButtonColorPrefix + nr,
          color)));
      // Gray swatch shown while setButtonsEnabled(false) is in force.
      button.setDisabledIcon(new ColorBoxIcon(new Color(100, 100, 100)));
      button.addMouseListener(this);
      button.setToolTipText(red + " " + green + " " + blue);
      button.setMargin(ZeroInsets.NO_INSETS);
      container.add(button);
      // The button's position in the Vector equals nr, which mouseClicked recovers with indexOf.
      buttons.add(button);
      nr++;
      }
    // ----- add icon and info text
    JLabel iconLabel = new JLabel(IconLoader.getIcon("Information16.gif"));
    String tooltip = "<html>";
    tooltip = tooltip + "<b><i>Color-Buttons</i></b><br>";
    tooltip = tooltip + "<b>LEFT-Button</b>: Apply color to text<br>";
    tooltip = tooltip
        + "<b>CTRL+LEFT-Button</b>: Show color-chooser<br>";
    tooltip = tooltip
        + "<b>RIGHT-Button</b>: Set color from current caret position<br>";
    tooltip += "</html>";
    iconLabel.setToolTipText(tooltip);
    container.add(iconLabel);
    }

  public void mouseClicked(MouseEvent e)
    {
    // Focus is moved back to the editor first, whatever kind of click follows.
    FileSession.getInstance().focusEditor();
    Object source = e.getSource();
    if (source instanceof JButton)
      {
      JButton b = (JButton)source;
      // Stops a disabled swatch from acting; the early return also skips updateHighlight.
      if (!b.isEnabled())
        {
        return;
        }
      int index = buttons.indexOf(b);
      // The Ctrl test must come before the plain BUTTON1 branch, which would otherwise also match
      // a Ctrl+left click.
      if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown())
        {
        CommandExecutor commandExecutor = new CommandExecutor();
        // For button 3 the command line is "COLORBUTTON 3 CHOOSER".
        commandExecutor.executeLine("COLORBUTTON " + index + " CHOOSER");
        }
      else if (e.getButton() == MouseEvent.BUTTON1)
        {
        // The color is read back from the icon, so the one applied is the one currently shown,
        // including any set later by setColor.
        ColorBoxIcon icon = (ColorBoxIcon)b.getIcon();
        Color color = icon.getColor();
        SimpleAttributeSet as = new SimpleAttributeSet();
        StyleConstants.setForeground(as, color);
        FileSession.getInstance().applyCharacterStyle(as, false);
        FileSession.getInstance().resetAttributes();
        }
      else if (e.getClickCount() == 1
          && e.getButton() == MouseEvent.BUTTON3)
        {
        // A single right click copies the foreground color at the caret into this swatch through a
        // command rather than by calling setColor directly.
        AttributeSet sas = FileSession.getInstance()
          .getSelectionAttributes();
        Color color = StyleConstants.getForeground(sas);
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        // make the red channel even
        if (red % 2 == 1)
          {
          // For example a caret color of 181, 40, 0 is sent as 180 40 0.
          red--;
          }
        CommandExecutor commandExecutor = new CommandExecutor();
        // With index 1 this gives "COLORBUTTON 1 180 40 0".
        commandExecutor.executeLine("COLORBUTTON " + index + " " + red
            + " " + green + " " + blue);
        }
      }
    else
      {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
        "Error: actionPerformed (no JButton)");
      }
    // Runs after every handled click, including the non-button path, so the highlight follows the
    // color now at the caret.
    updateHighlight();
    }

  public void mouseEntered(MouseEvent e)
    {
    }

  public void mouseExited(MouseEvent e)
    {
    }

  public void mousePressed(MouseEvent e)
    {
    }

  public void mouseReleased(MouseEvent e)
    {
    }

  public void setColor(int index, Color color)
    {
    // Valid indexes run from 0 to getButtonCount() - 1; an out-of-range index only shows a message
    // and changes nothing.
    if (index < 0 || index >= buttons.size())
      {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
        "Index out of Range: " + index);
      return;
      }
    JButton button = (JButton)buttons.elementAt(index);
    ColorBoxIcon icon = (ColorBoxIcon)button.getIcon();
    // The button keeps the same icon object, and the repaint below redraws it with the new color.
    icon.setColor(color);
    button.setToolTipText(color.getRed() + " " + color.getGreen() + " "
        + color.getBlue());
    MainFrameHolder.getMainFrame().repaint();
    }

  public Color getColor(int index)
    {
    if (index < 0 || index >= buttons.size())
      {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
        "Index out of Range: " + index);
      // Callers get null after the error message, so they must handle a null color.
      return null;
      }
    JButton button = (JButton)buttons.elementAt(index);
    ColorBoxIcon icon = (ColorBoxIcon)button.getIcon();
    return icon.getColor();
    }

  public int getButtonCount()
    {
    return buttons.size();
    }

  /**
   * Marks every swatch whose red, green and blue equal the foreground at the caret and clears the
   * rest; alpha is not compared, and two swatches of equal color would both be marked.
   */
  public void updateHighlight()
    {
    AttributeSet sas = FileSession.getInstance()
      .getSelectionAttributes();
    Color caretColor = StyleConstants.getForeground(sas);
    int red = caretColor.getRed();
    int green = caretColor.getGreen();
    int blue = caretColor.getBlue();
    for (int i = 0; i < buttons.size(); i++)
      {
      JButton b = (JButton)buttons.elementAt(i);
      Color color = ((ColorBoxIcon)b.getIcon()).getColor();
      if (color.getRed() == red && color.getGreen() == green
          && color.getBlue() == blue)
        {
        b.setBackground(highlightColor);
        }
      else
        {
        b.setBackground(null);
        }
      }
    }

  /**
   * Enables the buttons only if a file is open and in RTF mode.
   */
  public void refreshEnabled()
    {
    // if no file open or not RTF = disable
    boolean disable = (FileSession.currentIndex < 0 ||
                       !FileSession.getInstance().isRtfOrTwinMode());
    // The || short-circuits, so isRtfOrTwinMode is only asked when currentIndex is not negative.
    setButtonsEnabled(!disable);
    }

  /**
   * Gives every swatch the same enabled state; the information label is not in the Vector and is
   * left as it is.
   */
  public void setButtonsEnabled(boolean enable)
    {
    Enumeration e = buttons.elements();
    while (e.hasMoreElements())
      {
      ((JButton)e.nextElement()).setEnabled(enable);
      }
    }
  }
