package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.PatternButtons;

/**
 * A start given a text file only, so no RTF tab is ever current; it needs a JVM of its own (the
 * build runs each test class in a new one).
 */
class TextFileStartTest {

    // config.rtf runs before the files open, then Execute Text in the text tab: COLORBUTTON and
    // PATTERN change the buttons although the style toolbars were never shown, and stay hidden.
    @Test
    void colourAndPatternCommandsWorkBeforeAnRtfTab() throws Exception {
        String notes = AppFixture.write("notes.txt", "COLORBUTTON 1 200 10 10\n").getPath();
        AppFixture.start("{\\rtf1\\ansi COLORBUTTON 2 100 110 120&PATTERN {\\b Loud3}\\par}", notes);
        assertFalse(String.join("\n", AppFixture.messages).contains("config.rtf"), String.join("\n", AppFixture.messages));
        assertEquals(new Color(100, 110, 120), ColorButtons.getInstance().getColor(2));
        assertEquals("Loud", ((JButton) PatternButtons.getInstance().getButtons().get(3)).getText());

        AppFixture.onEdt(() -> AppFixture.session().getEditorPane().select(0, 23));
        AppFixture.click(ActionCodes.EXECUTE);
        assertEquals(new Color(200, 10, 10), ColorButtons.getInstance().getColor(1));
        assertNull(AppFixture.find(AppFixture.frame, JToolBar.class, t -> "Pattern".equals(t.getName())));
    }
}
