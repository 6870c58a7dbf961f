/*
 * Shows one button per font family, each labelled and drawn in that family, and applies the
 * clicked family to the editor's text. After each click updateSelection marks the button whose
 * family matches the text at the caret. In RTF or twin mode it also enables or disables the row
 * according to FileSession.isOddRedTextColor. Button order in the Vector matches the fontFamilies
 * array, and that shared index maps a click to a family.
 */
package talnovex.styleedit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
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

public class FontFamilyButtons implements ActionListener
  {
  private static FontFamilyButtons instance = null;

  private Vector buttons;

  /**
   * Logical Java font names; a button's Vector index selects its family from here.
   */
  private String fontFamilies[] = {"SansSerif", "Monospaced", "Serif"};

  Color highlightColor = new Color(255, 220, 220);
  boolean selected = false;

  public FontFamilyButtons()
    {
    instance = this;
    buttons = new Vector();
    }

  public static FontFamilyButtons getInstance()
    {
    return instance;
    }

  public void addButtons(Container container)
    {
    int i = 0;
    while (i < fontFamilies.length)
      {
      JButton button = new JButton(fontFamilies[i]);
      // Bold 12 point in the family itself, so each label previews its own font.
      Font font = new Font(fontFamilies[i], Font.BOLD, 12);
      button.setFont(font);
      button.setToolTipText("Font");
      button.addActionListener(this);
      button.setMargin(ZeroInsets.NO_INSETS);
      container.add(button);
      buttons.add(button);
      i++;
      }
    ((JButton)buttons.elementAt(1)).setBackground(
      highlightColor);
    ((JButton)buttons.elementAt(0)).setBackground(null);
    }

  public void actionPerformed(ActionEvent e)
    {
    FileSession.getInstance().focusEditor();
    Object source = e.getSource();
    if (source instanceof JButton)
      {
      JButton b = (JButton)source;
      // The index found in the Vector is used directly as the index into fontFamilies.
      int index = buttons.indexOf(b);
      if (index == -1)
        {
        JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
          "Error: actionPerformed (-1)");
        }
      SimpleAttributeSet as = new SimpleAttributeSet();
      // Only the family attribute is put in the set.
      StyleConstants.setFontFamily(as, fontFamilies[index]);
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
    // Requires addButtons to have run, since the loop reads as many buttons as there are families.
    AttributeSet sas = FileSession.getInstance().getSelectionAttributes();
    String fontFamily = StyleConstants.getFontFamily(sas);
    for (int i = 0; i < fontFamilies.length; i++)
      {
      JButton b = (JButton)buttons.elementAt(i);
      // A family name not in the array, such as "Dialog", matches no button and leaves all of them
      // unmarked.
      if (!fontFamilies[i].equals(fontFamily))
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
      // In RTF or twin mode the row is turned off whenever isOddRedTextColor is true; outside
      // those modes the enabled state is left as refreshEnabled set it.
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
