/*
 * Keeps ten named text patterns, each a set of character attributes, and shows them as buttons
 * drawn in their own font and color. Names and patterns are loaded from the settings when the
 * buttons are created. A left click applies a pattern to the text. A right click captures the
 * attributes at the caret into a button under a name the user types. The patterns array and the
 * buttons Vector share one index, and getPatterns and getButtons return these same structures, not
 * copies.
 */
package talnovex.styleedit;

import pritalia.util.Settings;
import pritalia.resources.icons.IconLoader;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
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
import talnovex.FileSession;

public class PatternButtons implements MouseListener
  {
  private static PatternButtons instance = null;

  private Vector buttons;

  /**
   * Parallel to buttons: patterns[i] belongs to button i; null until addButtons runs.
   */
  private SimpleAttributeSet patterns[];

  private Insets buttonMargin = new Insets(1, 1, 1, 1);

  Color highlightColor = new Color(255, 220, 220);
  boolean selected = false;

  public PatternButtons()
    {
    instance = this;
    buttons = new Vector();
    }

  public static PatternButtons getInstance()
    {
    return instance;
    }

  public void addButtons(Container container)
    {
    // Fixes both the button count and the array size.
    int number = 10;
    patterns = new SimpleAttributeSet[number];
    JButton button;
    for (int i = 0; i < number; i++)
      {
      int index = i;
      // Each slot starts as an empty set, which is the fallback passed to Settings below.
      patterns[i] = new SimpleAttributeSet();
      button = new JButton("Text" + index);
      button.addMouseListener(this);
      // Placeholder that setPattern overwrites in the second loop.
      button.setToolTipText("empty");
      button.setMargin(buttonMargin);
      container.add(button);
      buttons.add(button);
      }
    // A second loop is needed because setPattern rejects an index not yet in the Vector, so every
    // button must be added before any pattern is applied.
    for (int i = 0; i < number; i++)
      {
      // Stored names and styles use the slot number as key suffix; a missing entry falls back to
      // "Text" plus the number, or to the empty set.
      String name = Settings.getString(PreferenceKeys.patternNamePrefix + i, "Text" + i);
      SimpleAttributeSet as = Settings.getAttributeSet(PreferenceKeys.patternStylePrefix + i, patterns[i]);
      setPattern(name, i, as);
      }
    // ----- add icon and info text
    JLabel iconLabel = new JLabel(IconLoader.getIcon("Information16.gif"));
    String tooltip = "<html>";
    tooltip += "<b><i>Pattern-Buttons</i></b><br>";
    tooltip = tooltip + "<b>LEFT-Button</b>: Apply pattern to text<br>";
    tooltip = tooltip
        + "<b>RIGHT-Button</b>: Set pattern from current caret position<br>";
    tooltip += "</html>";
    iconLabel.setToolTipText(tooltip);
    container.add(iconLabel);
    }

  public void mouseClicked(MouseEvent e)
    {
    FileSession.getInstance().focusEditor();
    Object source = e.getSource();
    if (source instanceof JButton)
      {
      JButton b = (JButton)source;
      if (!b.isEnabled())
        {
        return;
        }
      // The Vector index is also the pattern index.
      int index = buttons.indexOf(b);
      if (e.getButton() == MouseEvent.BUTTON1)
        {
        SimpleAttributeSet pattern = patterns[index];
        if (pattern == null)
          {
          return;
          }
        // The whole pattern set is applied, with true as the second argument where ColorButtons
        // passes false.
        FileSession.getInstance().applyCharacterStyle(pattern, true);
        FileSession.getInstance().resetAttributes();
        }
      else if (e.getClickCount() == 1
          && e.getButton() == MouseEvent.BUTTON3)
        {
        AttributeSet sas = FileSession.getInstance()
          .getSelectionAttributes();
        // A copy of the caret attributes, so the stored pattern is a separate set from the one
        // FileSession returned.
        SimpleAttributeSet as = new SimpleAttributeSet(sas);
        // A pattern holding an embedded icon is refused before the name prompt, leaving the slot
        // unchanged.
        if (as.getAttribute(StyleConstants.CharacterConstants.IconAttribute) != null)
          {
          JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
            "Pictures are not allowed in Patterns\n\nNothing done...");
          return;
          }
        // The prompt starts with the button's current text.
        String name = JOptionPane.showInputDialog(
          MainFrameHolder.getMainFrame(),
          "Enter name for Pattern:", b.getText());
        // Cancel gives null and keeps the old pattern; an empty name is accepted.
        if (name == null) return;
        setPattern(name, index, as);
        }
      }
    else
      {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
        "Error: actionPerformed (no JButton)");
      }
    // Not reached on the early returns above.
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

  /**
   * Stores as in the slot and redraws the button from it; StyleConstants getters fall back to
   * their defaults for missing attributes, so an empty set gives the tooltip "Monospaced 12".
   */
  public void setPattern(String name, int index, SimpleAttributeSet as)
    {
    if (index < 0 || index >= buttons.size())
      {
      JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
        "Index out of Range: " + index);
      return;
      }
    JButton button = (JButton)buttons.elementAt(index);
    patterns[index] = as;
    String toolTip = StyleConstants.getFontFamily(as);
    toolTip += " " + StyleConstants.getFontSize(as);
    int fontStyle = 0;
    if (StyleConstants.isItalic(as))
      {
      toolTip += " italic";
      fontStyle |= Font.ITALIC;
      }
    if (StyleConstants.isBold(as))
      {
      toolTip += " bold";
      fontStyle |= Font.BOLD;
      }
    if (StyleConstants.isUnderline(as))
      {
      toolTip += " underline";
      }
    // Underline goes only into the tooltip because a Font style has no underline bit; for example
    // Serif, 14, bold and underline gives "Serif 14 bold underline" and a bold 14 point Serif
    // font.
    Font font = new Font(StyleConstants.getFontFamily(as), fontStyle,
      StyleConstants.getFontSize(as));
    button.setFont(font);
    // Label text color follows the pattern's foreground, black when none is set.
    button.setForeground(StyleConstants.getForeground(as));
    button.setText(name);
    button.setToolTipText(toolTip);
    }

  public SimpleAttributeSet[] getPatterns()
    {
    // Returns the array itself, so a caller's changes affect the buttons' patterns.
    return patterns;
    }

  public Vector getButtons()
    {
    return buttons;
    }

  public void updateHighlight()
    {
    AttributeSet sas = FileSession.getInstance()
      .getSelectionAttributes();
    for (int i = 0; i < buttons.size(); i++)
      {
      JButton b = (JButton)buttons.elementAt(i);
      // isEqual needs the same attributes with the same values, so a caret whose attributes add
      // one or differ in any one leaves the button unmarked.
      if (patterns[i] != null && sas.isEqual(patterns[i]))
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

  public void setButtonsEnabled(boolean enable)
    {
    Enumeration e = buttons.elements();
    while (e.hasMoreElements())
      {
      ((JButton)e.nextElement()).setEnabled(enable);
      }
    }
  }
