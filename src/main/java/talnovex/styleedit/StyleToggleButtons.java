/*
 * Shows three buttons that toggle italic, bold and underline on the editor's text. Each click
 * reads that style's state at the caret and applies the opposite value for that one style. Then
 * updateSelection marks the buttons whose style is on at the caret, and in RTF or twin mode
 * enables or disables the row according to FileSession.isOddRedTextColor. The labels array holds
 * pairs, so button n uses entries 2n and 2n+1.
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
import pritalia.resources.icons.IconLoader;
import talnovex.ZeroInsets;
import talnovex.FileSession;

public class StyleToggleButtons implements ActionListener
  {
  private static StyleToggleButtons instance = null;

  private Vector buttons;

  /**
   * Pairs of icon resource and tooltip text; the tooltip text also selects the style a button
   * toggles, so the strings checked in actionPerformed must match these.
   */
  private final String labels[] = {"Italic16.gif", "Italic", "Bold16.gif",
                                   "Bold", "Underline16.gif", "Underline"};

  Color highlightColor = new Color(255, 220, 220);
  boolean selected = false;

  public StyleToggleButtons()
    {
    instance = this;
    buttons = new Vector();
    }

  public static StyleToggleButtons getInstance()
    {
    return instance;
    }

  public void addButtons(Container container)
    {
    int i = 0;
    while (i < labels.length)
      {
      JButton button = new JButton(IconLoader.getIcon(labels[i]));
      button.addActionListener(this);
      button.setToolTipText(labels[i + 1]);
      // Steps one pair at a time, giving three buttons for six entries.
      i += 2;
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
      // Turns the button index into the start of its pair; for the Bold button, index 1 becomes 2
      // and labels[3] is "Bold".
      index *= 2;
      AttributeSet sas = FileSession.getInstance().getSelectionAttributes();
      SimpleAttributeSet as = new SimpleAttributeSet();
      String s = labels[index + 1];
      if (s.equals("Italic"))
        {
        // The new value is the opposite of the state at the caret; for example italic text gets
        // italic false.
        StyleConstants.setItalic(as, !StyleConstants.isItalic(sas));
        }
      else if (s.equals("Bold"))
        {
        StyleConstants.setBold(as, !StyleConstants.isBold(sas));
        }
      else if (s.equals("Underline"))
        {
        StyleConstants.setUnderline(as, !StyleConstants.isUnderline(sas));
        }
      // The set carries only the one toggled attribute.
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
    // Needs addButtons to have run; fixed positions 0, 1 and 2 follow the pair order in labels
    // (italic, bold, underline), so reordering labels needs the same change here.
    AttributeSet sas = FileSession.getInstance().getSelectionAttributes();
    // update italic button
    if (!StyleConstants.isItalic(sas))
      {
      ((JButton)buttons.elementAt(0)).setBackground(null);
      }
    else
      {
      ((JButton)buttons.elementAt(0)).setBackground(highlightColor);
      }
    // update bold button
    if (!StyleConstants.isBold(sas))
      {
      ((JButton)buttons.elementAt(1)).setBackground(null);
      }
    else
      {
      ((JButton)buttons.elementAt(1)).setBackground(highlightColor);
      }
    // update underline button
    if (!StyleConstants.isUnderline(sas))
      {
      ((JButton)buttons.elementAt(2)).setBackground(null);
      }
    else
      {
      ((JButton)buttons.elementAt(2)).setBackground(highlightColor);
      }
    if (FileSession.getInstance().isRtfOrTwinMode())
      {
      // In RTF or twin mode the whole row is disabled whenever isOddRedTextColor is true; outside
      // those modes the state from refreshEnabled is kept.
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
