/*
 * Shows one button per point size from a fixed list and applies the clicked size to the editor's
 * text. After each click updateSelection marks the button whose size equals the size at the caret.
 * In RTF or twin mode it also enables or disables the row according to
 * FileSession.isOddRedTextColor. A button's index in the Vector is its index into fontSizes.
 */
package talnovex.styleedit;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import pritalia.gui.MainFrameHolder;
import talnovex.ZeroInsets;
import talnovex.FileSession;

public class FontSizeButtons implements ActionListener
  {
  private static FontSizeButtons instance = null;

  private Vector buttons;

  /**
   * Eleven sizes in ascending order; for example the button at index 5 shows and applies 14.
   */
  private int fontSizes[] = {8, 9, 10, 11, 12, 14, 16, 18, 24, 36, 48};

  Color highlightColor = new Color(255, 220, 220);
  boolean selected = false;

  public FontSizeButtons()
    {
    instance = this;
    buttons = new Vector();
    }

  public static FontSizeButtons getInstance()
    {
    return instance;
    }

  public void addButtons(Container container)
    {
    int i = 0;
    while (i < fontSizes.length)
      {
      JButton button = new JButton(String.valueOf(fontSizes[i]));
      button.setToolTipText("Font-Size " + fontSizes[i]);
      button.addActionListener(this);
      // The increment comes after the label and tooltip are built, so each button uses its own
      // size; moving it earlier would shift every label by one and run past the array end on the
      // last pass.
      i++;
      button.setMargin(ZeroInsets.NO_INSETS);
      container.add(button);
      buttons.add(button);
      }
    }

  public void actionPerformed(ActionEvent e)
    {
    FileSession.getInstance().focusEditor();
    Object source = e.getSource();
    if (source instanceof JButton)
      {
      JButton b = (JButton)source;
      int index = buttons.indexOf(b);
      if (index == -1)
        {
        JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
          "Error: actionPerformed (-1)");
        }
      SimpleAttributeSet as = new SimpleAttributeSet();
      // For the "24" button, indexOf returns 8 and fontSizes[8] is 24.
      StyleConstants.setFontSize(as, fontSizes[index]);
      FileSession.getInstance().applyCharacterStyle(as, false);
      }
    else
      {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
        "Error: actionPerformed (no JButton)");
      }
    updateSelection();
    }

  public void updateSelection()
    {
    AttributeSet sas = FileSession.getInstance().getSelectionAttributes();
    // Needs addButtons to have run, since the loop reads one button per size.
    int fontSize = StyleConstants.getFontSize(sas);
    for (int i = 0; i < fontSizes.length; i++)
      {
      JButton b = (JButton)buttons.elementAt(i);
      // A size outside the list, such as 13, matches no button and leaves all of them unmarked.
      if (fontSizes[i] != fontSize)
        {
        b.setBackground(null);
        }
      else
        {
        b.setBackground(highlightColor);
        }
      }
    if (FileSession.getInstance().isRtfOrTwinMode())
      {
      // In RTF or twin mode the row is disabled whenever isOddRedTextColor is true; otherwise the
      // state from refreshEnabled is kept.
      boolean enable = !FileSession.getInstance().isOddRedTextColor();
      setButtonsEnabled(enable);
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

  public void setButtonsEnabled(boolean enable)
    {
    Enumeration e = buttons.elements();
    while (e.hasMoreElements())
      {
      ((JButton)e.nextElement()).setEnabled(enable);
      }
    }
  }
