/*
 * Drives the running editor window through its Swing components to check the action registry,
 * closing and moving tabs, line wrap, the style and pattern toolbars, and the Window > Visibility
 * dialog. Each test opens its files through the fixture started once in start and records every
 * tab it opens in opened. closeTabs then closes those tabs without saving, so all tests share one
 * frame and session. Helpers find components by type and predicate (a tooltip, a toolbar name, a
 * tree row's id), select tabs by their position in the session list and send synthetic mouse
 * clicks. Tests that change shared state (tabs, colour and pattern buttons, visibility prefs) put
 * it back in finally blocks.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import pritalia.gui.WrapPanel;
import pritalia.gui.visibility.VisTreeNode;
import pritalia.util.Settings;
import talnovex.action.FileAction;
import talnovex.styleedit.ColorBoxIcon;
import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.PatternButtons;

/** Toolbar and menu registry, tabs, line wrap, visibility dialog, colour boxes. */
class RegistryTabsTest {

    /**
     * Tabs opened by the current test, in opening order. JUnit makes a new instance for each test
     * method, so this list starts empty every time. buttonAndMenuItemEnabledTogether relies on
     * index 0 being its local tab.
     */
    private final List<DocumentTab> opened = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start();
    }

    @AfterEach
    void closeTabs() throws Exception {
        // StartTest.close clears the modified flag before closing, so no unsaved-changes question
        // comes up. A tab the test already closed has index -1 and is skipped there.
        for (DocumentTab tab : opened) StartTest.close(tab);
    }

    private DocumentTab open(File file) throws Exception {
        AppFixture.open(file);
        // Relies on the opened file becoming the current session, so its tab is the one just
        // opened.
        DocumentTab tab = AppFixture.session().getCurrentSession();
        opened.add(tab);
        return tab;
    }

    private DocumentTab open(String name, String content) throws Exception {
        // Writes the content to a file of that name through the fixture, then opens it.
        return open(AppFixture.write(name, content));
    }

    private static void select(DocumentTab tab) throws Exception {
        // The index comes from the session list. The tests rely on it matching the tabbed pane's
        // order, and moveTabThisPlusOne checks that.
        AppFixture.onEdt(() -> tabbedPane().setSelectedIndex(index(tab)));
    }

    private static JTabbedPane tabbedPane() {
        return AppFixture.session().getTabHolder().getTabbedPane();
    }

    private static int index(DocumentTab tab) {
        // -1 once the tab is closed; the close tests use that as their sign that a tab is gone.
        return AppFixture.session().getSessionList().indexOf(tab);
    }

    /** The showing component of that type in the frame that passes the test, or null. */
    private static <T> T inFrame(Class<T> type, Predicate<T> test) {
        // Only the content pane is searched. A JFrame's menu bar sits in the root pane outside it,
        // so toolbars are found and menu items are not.
        return AppFixture.find(AppFixture.frame.getContentPane(), type, test);
    }

    private static JButton tooltipButton(Container in, String tip) {
        // Matches the exact tooltip text; null when the container holds no such button.
        return AppFixture.find(in, JButton.class, b -> tip.equals(b.getToolTipText()));
    }

    private static JToolBar styleToolbar() {
        // The style toolbar is recognised by what it holds (a button with the "Bold" tooltip)
        // rather than by a name, unlike the two toolbars below.
        return inFrame(JToolBar.class, t -> tooltipButton(t, "Bold") != null);
    }

    private static JToolBar patternToolbar() {
        return inFrame(JToolBar.class, t -> "Pattern".equals(t.getName()));
    }

    private static JToolBar topToolbar() {
        return inFrame(JToolBar.class, t -> "Top".equals(t.getName()));
    }

    private static void mouseClick(Component c, int button) throws Exception {
        // A lone MOUSE_CLICKED at (2,2) with click count 1 goes to the component's mouse
        // listeners. It does not pass through a button's press and release handling, which is how
        // the tests reach the left and right click handlers of colour and pattern buttons.
        AppFixture.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, button)));
    }

    /** The item texts of the menu bar's menu of that name, or null when it has no such menu. */
    private static List<String> menu(String name) {
        // Returns the first menu whose text equals the name exactly. Components that are not
        // JMenuItems, such as separators, are left out of the list. A menu dropped from the bar
        // gives null, which visibilityDialogHidesItems uses.
        JMenuBar bar = AppFixture.frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (!bar.getMenu(i).getText().equals(name)) continue;
            List<String> items = new ArrayList<>();
            for (Component c : bar.getMenu(i).getMenuComponents())
                if (c instanceof JMenuItem) items.add(((JMenuItem) c).getText());
            return items;
        }
        return null;
    }

    // Registry: a button and its menu item are enabled together: Save off for a write-protected
    // (http) file and on for a local one; with no tab Cut/Copy/Paste, Close and Save are off.
    @Test
    void buttonAndMenuItemEnabledTogether() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/remote.txt", x -> {
            byte[] body = "remote text\n".getBytes(StandardCharsets.ISO_8859_1);
            x.getResponseHeaders().add("Content-Type", "text/plain");
            // The length header equals the body's byte count, so the client reads exactly "remote
            // text\n" before close ends the exchange.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            open("local.txt", "local\n");
            // Built from the port the server actually got.
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/remote.txt");
            AppFixture.onEdt(() -> FileAction.getInstance().openUrl(url));
            DocumentTab remote = AppFixture.session().getCurrentSession();
            // Added by hand because this tab comes from openUrl, not from open, and closeTabs must
            // still close it.
            opened.add(remote);
            assertTrue(remote.filePath.startsWith("http:"));
            // Save is off and Save As is on for the http tab; selecting the local tab must turn
            // Save back on for both the button and the menu item.
            assertEnabled(ActionCodes.SAVE, false);
            assertEnabled(ActionCodes.SAVE_AS, true);
            select(opened.get(0));
            assertEnabled(ActionCodes.SAVE, true);
        } finally {
            // Stops with no delay, in finally, so the port is released even when an assertion
            // above fails.
            server.stop(0);
        }

        // no tab: detach every tab, check, then put them back as they were
        FileSession session = AppFixture.session();
        // The tabs and the current one are copied before closing so they can be added back in the
        // same order.
        List<DocumentTab> tabs = new ArrayList<>();
        for (Object t : session.getSessionList()) tabs.add((DocumentTab) t);
        DocumentTab current = session.getCurrentSession();
        try {
            AppFixture.onEdt(() -> {
                // Loops until FileSession.currentIndex drops below 0, that is, until no tab is
                // left. setModified(false) before each close keeps any unsaved-changes question
                // from stopping the loop.
                while (FileSession.currentIndex >= 0) {
                    session.setModified(false);
                    session.closeCurrentTab();
                }
            });
            for (int id : new int[] { ActionCodes.CLOSE, ActionCodes.SAVE, ActionCodes.SAVE_AS, ActionCodes.CUT, ActionCodes.COPY, ActionCodes.PASTE }) assertEnabled(id, false);
            for (int id : new int[] { ActionCodes.NEW, ActionCodes.OPEN, ActionCodes.CLIPBOARD_WATCHER }) assertEnabled(id, true);
        } finally {
            AppFixture.onEdt(() -> {
                for (DocumentTab t : tabs) {
                    // modified and note are read before addSession and written back after it, so
                    // each re-added tab keeps them whatever addSession sets.
                    boolean modified = t.modified;
                    String note = t.note;
                    session.addSession(t);
                    t.modified = modified;
                    session.setSessionNote(note);
                }
                // The tabs went back in their old order, so the old current tab's position in the
                // copied list is also its tab index.
                tabbedPane().setSelectedIndex(tabs.indexOf(current));
            });
        }
        // With a tab current again, Cut, Copy and Paste must come back on, so the no-tab state
        // does not carry into later tests.
        for (int id : new int[] { ActionCodes.CUT, ActionCodes.COPY, ActionCodes.PASTE }) assertEnabled(id, true);
    }

    private static void assertEnabled(int id, boolean enabled) {
        // The button and the menu item registered for the same action id must both show the
        // expected state; the message names which one failed.
        assertEquals(enabled, AppFixture.registered(id, JButton.class).isEnabled(), "button " + id);
        assertEquals(enabled, AppFixture.registered(id, JMenuItem.class).isEnabled(), "menu item " + id);
    }

    // Each tab's close control selects its tab and asks about unsaved changes: Cancel keeps it,
    // No closes it unsaved; an unmodified tab closes without a question.
    @Test
    void tabCloseControlAsksAboutUnsavedChanges() throws Exception {
        File fileA = AppFixture.write("a.txt", "alpha\n");
        DocumentTab a = open(fileA);
        // Inserting into a's document, while a is current, marks a as modified, so closing it
        // raises a question.
        AppFixture.onEdt(() -> AppFixture.session().getDocument().insertString(0, "new ", null));
        DocumentTab b = open("b.txt", "beta\n");
        int before = AppFixture.messages.size();

        // Cancel is preset as the answer to the next option dialog.
        AppFixture.answerOption(JOptionPane.CANCEL_OPTION);
        AppFixture.onEdt(() -> closeControl(a).doClick(0));
        assertEquals(before + 1, AppFixture.messages.size(), "asked once");
        assertTrue(AppFixture.messages.get(before).contains("a.txt"));
        assertTrue(index(a) >= 0, "cancel keeps the tab");
        // The close control is clicked while b is current, so a being current afterwards shows
        // that the control selects its own tab first.
        assertSame(a, AppFixture.session().getCurrentSession(), "the close control selects its tab");

        // b is selected again so the No case also starts from the other tab.
        select(b);
        AppFixture.answerOption(JOptionPane.NO_OPTION);
        AppFixture.onEdt(() -> closeControl(a).doClick(0));
        assertEquals(-1, index(a));
        assertTrue(index(b) >= 0);
        // The file still holds its first text, so answering No closed the tab without writing it.
        assertEquals("alpha\n", Files.readString(fileA.toPath()), "closed without saving");

        // b was never edited, so closing it must add no message.
        int asked = AppFixture.messages.size();
        AppFixture.onEdt(() -> closeControl(b).doClick(0));
        assertEquals(-1, index(b));
        assertEquals(asked, AppFixture.messages.size(), "no question for an unmodified tab");
    }

    private static JButton closeControl(DocumentTab tab) {
        // The tab component at the tab's index is a container; the first JButton in it is taken as
        // the close control.
        return AppFixture.find((Container) tabbedPane().getTabComponentAt(index(tab)), JButton.class, x -> true);
    }

    // MOVETAB THIS +1, run through Misc > Execute Text on the selected command, moves the current
    // tab one place right; at the last place it stays.
    @Test
    void moveTabThisPlusOne() throws Exception {
        // The file's text is the command itself.
        DocumentTab a = open("move.txt", "MOVETAB THIS +1");
        DocumentTab b = open("other.txt", "other\n");
        int at = index(a);
        select(a);
        // The 15 characters cover the whole "MOVETAB THIS +1" (7 + 1 + 4 + 1 + 2), so Execute runs
        // exactly that command.
        AppFixture.onEdt(() -> a.textPane.select(0, 15));
        AppFixture.click(ActionCodes.EXECUTE);
        // b was opened right after a, so the move swaps them: a goes from at to at + 1, b takes
        // at, and currentIndex follows a.
        assertEquals(at + 1, index(a));
        assertEquals(at, index(b));
        assertEquals(at + 1, FileSession.currentIndex);
        assertSame(a, AppFixture.session().getCurrentSession());
        for (DocumentTab t : List.of(a, b)) {
            // The tabbed pane's page and title at each new index must belong to the same tab as
            // the session list, so the pane moved along with the list.
            assertSame(t.getPanel(), tabbedPane().getComponentAt(index(t)));
            assertEquals(t.fileName, tabbedPane().getTitleAt(index(t)));
        }

        // a now holds the last place, where b, the last opened tab, was; running the command again
        // must leave it there.
        AppFixture.onEdt(() -> a.textPane.select(0, 15));
        AppFixture.click(ActionCodes.EXECUTE);
        assertEquals(at + 1, index(a), "no place right of the last tab");
    }

    // Misc > Line-Wrap (208) and its toolbar button switch the current tab's wrapping.
    @Test
    void lineWrapToggle() throws Exception {
        // 300 copies of "word " make one 1500-character line, wider than the viewport.
        DocumentTab tab = open("long.txt", "word ".repeat(300) + "\n");
        WrapPanel wrap = (WrapPanel) tab.textPane.getParent();
        // validate lays the frame out so the widths compared below are up to date.
        AppFixture.onEdt(() -> AppFixture.frame.validate());
        // Tracking the viewport width is what keeps the text inside the visible width, that is,
        // wrapping.
        assertTrue(wrap.getScrollableTracksViewportWidth(), ".txt starts wrapped");
        assertWrapToggles(true);

        AppFixture.click(ActionCodes.WRAP);
        AppFixture.onEdt(() -> AppFixture.frame.validate());
        assertFalse(wrap.getScrollableTracksViewportWidth());
        // The unwrapped pane is wider than the WrapPanel's parent, so the long line now runs past
        // the visible width.
        assertTrue(tab.textPane.getWidth() > wrap.getParent().getWidth(), "the line runs on");
        assertWrapToggles(false);

        // The same switch through the toolbar's toggle button instead of the menu action.
        AppFixture.onEdt(() -> AppFixture.registered(ActionCodes.WRAP, JToggleButton.class).doClick(0));
        AppFixture.onEdt(() -> AppFixture.frame.validate());
        assertTrue(wrap.getScrollableTracksViewportWidth());
        assertTrue(tab.textPane.getWidth() <= wrap.getParent().getWidth());
        assertWrapToggles(true);
    }

    private static void assertWrapToggles(boolean on) {
        // The menu item and the toggle button must show the same selected state after either one
        // is used.
        assertEquals(on, AppFixture.registered(ActionCodes.WRAP, JMenuItem.class).isSelected());
        assertEquals(on, AppFixture.registered(ActionCodes.WRAP, JToggleButton.class).isSelected());
    }

    // The pattern and style toolbars show while an RTF or twin-mode tab is current and go for a
    // plain text tab; the colour buttons paint their colours.
    @Test
    void styleToolbarsFollowTabType() throws Exception {
        // A minimal RTF document, enough to make the tab an RTF tab.
        DocumentTab rtf = open("styled.rtf", "{\\rtf1\\ansi styled\\par}");
        assertNotNull(patternToolbar());
        JToolBar style = styleToolbar();
        assertNotNull(style);
        List<JButton> colours = new ArrayList<>();
        for (Component c : style.getComponents())
            if (c instanceof JButton && ((JButton) c).getIcon() instanceof ColorBoxIcon) colours.add((JButton) c);
        assertEquals(ColorButtons.getInstance().getButtonCount(), colours.size());
        for (int i = 0; i < colours.size(); i++) {
            assertTrue(colours.get(i).isEnabled());
            // The icon is painted into a 16 by 16 image and its centre pixel (8, 8) is read back.
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            colours.get(i).getIcon().paintIcon(colours.get(i), image.getGraphics(), 0, 0);
            // ORing 0xff000000 into both values sets the alpha byte to full, so only the red,
            // green and blue parts are compared.
            assertEquals(ColorButtons.getInstance().getColor(i).getRGB() | 0xff000000, image.getRGB(8, 8) | 0xff000000);
        }

        DocumentTab txt = open("plain.txt", "plain\n");
        assertNull(patternToolbar());
        assertNull(styleToolbar());

        // A .java file with a matching Twin.java.rtf beside it opens in twin mode, as twinMode
        // confirms below.
        File code = AppFixture.write("Twin.java", "int x;\n");
        Files.writeString(new File(code.getPath() + ".rtf").toPath(), "{\\rtf1\\ansi int x;\\par}");
        DocumentTab twin = open(code);
        assertTrue(twin.twinMode);
        assertNotNull(patternToolbar());
        assertNotNull(styleToolbar());

        // Switching back and forth between the plain and the RTF tab must hide and show the style
        // toolbar each time.
        select(txt);
        assertNull(styleToolbar());
        select(rtf);
        assertNotNull(styleToolbar());
    }

    // In an RTF tab the family, size, colour, italic/bold/underline and pattern buttons style the
    // selection; a right click on a colour or pattern button takes the style at the caret.
    @Test
    void styleButtonsStyleSelection() throws Exception {
        // The colour table's entry 1 is (101, 50, 25); \cf1 gives "red" that colour and \cf0
        // switches back to the default before " hello world".
        DocumentTab tab = open("words.rtf",
                "{\\rtf1\\ansi{\\colortbl;\\red101\\green50\\blue25;}\\cf1 red\\cf0  hello world\\par}");
        StyledDocument doc = AppFixture.session().getDocument();
        String text = doc.getText(0, doc.getLength());
        // Offsets in the document's text, not in the RTF source.
        int hello = text.indexOf("hello"), world = text.indexOf("world");
        JToolBar style = styleToolbar();
        // All five buttons act on the same selection, "hello".
        AppFixture.onEdt(() -> {
            tab.textPane.select(hello, hello + 5);
            for (String tip : new String[] { "Italic", "Bold", "Underline", "Font-Size 18" })
                tooltipButton(style, tip).doClick(0);
            AppFixture.find(style, JButton.class, b -> "Serif".equals(b.getText())).doClick(0);
        });
        // The colour button showing ColorButtons colour 1; its colour is kept for the check and
        // for putting it back in finally.
        JButton colour = AppFixture.find(style, JButton.class, b -> b.getIcon() instanceof ColorBoxIcon
                && ((ColorBoxIcon) b.getIcon()).getColor().equals(ColorButtons.getInstance().getColor(1)));
        Color colourBefore = ((ColorBoxIcon) colour.getIcon()).getColor();
        // The left click applies the button's colour to the selection.
        mouseClick(colour, MouseEvent.BUTTON1);
        AttributeSet at = doc.getCharacterElement(hello + 2).getAttributes();
        assertTrue(StyleConstants.isItalic(at) && StyleConstants.isBold(at) && StyleConstants.isUnderline(at));
        assertEquals(18, StyleConstants.getFontSize(at));
        assertEquals("Serif", StyleConstants.getFontFamily(at));
        assertEquals(colourBefore, StyleConstants.getForeground(at));
        // Checks that the colour is not black, so the colour comparison above really shows a
        // change.
        assertTrue(colourBefore.getRed() + colourBefore.getGreen() + colourBefore.getBlue() > 0, "not the default black");
        assertFalse(StyleConstants.isBold(doc.getCharacterElement(world).getAttributes()), "only the selection");

        PatternButtons patterns = PatternButtons.getInstance();
        // The last pattern button, its index, its name and its pattern are saved so finally can
        // put them back.
        JButton last = (JButton) patterns.getButtons().lastElement();
        int p = patterns.getButtons().size() - 1;
        String oldName = last.getText();
        SimpleAttributeSet oldPattern = patterns.getPatterns()[p];
        try {
            // The caret sits inside the now styled "hello", and "Mine" is preset as the answer to
            // the name question that the right click raises.
            AppFixture.onEdt(() -> tab.textPane.setCaretPosition(hello + 2));
            AppFixture.answerInput("Mine");
            mouseClick(last, MouseEvent.BUTTON3);
            assertEquals("Mine", last.getText());
            // Applying the stored pattern to "world" must give it hello's bold, italic and size
            // 18.
            AppFixture.onEdt(() -> tab.textPane.select(world, world + 5));
            mouseClick(last, MouseEvent.BUTTON1);
            AttributeSet w = doc.getCharacterElement(world + 2).getAttributes();
            assertTrue(StyleConstants.isBold(w) && StyleConstants.isItalic(w));
            assertEquals(18, StyleConstants.getFontSize(w));

            // With the caret in "red", the right click takes (101, 50, 25); the button shows (100,
            // 50, 25), with the red part lowered to even, the parity that marks user styles in
            // redParityDecidesWhoOwnsTheText.
            AppFixture.onEdt(() -> tab.textPane.setCaretPosition(1)); // in "red": 101 50 25
            mouseClick(colour, MouseEvent.BUTTON3);
            assertEquals(new Color(100, 50, 25), ((ColorBoxIcon) colour.getIcon()).getColor(), "red made even");
        } finally {
            // Restores pattern p and colour 1 so later tests see the defaults.
            AppFixture.onEdt(() -> {
                patterns.setPattern(oldName, p, oldPattern);
                ColorButtons.getInstance().setColor(1, colourBefore);
            });
        }
    }

    // Window > Visibility: Cancel discards; hiding Undo and Redo removes them from the toolbar and
    // the (then empty) Edit menu at once, keeps the choice in prefs and leaves no double
    // separator; switching them on again brings them back.
    @Test
    void visibilityDialogHidesItems() throws Exception {
        // The handler runs on the next dialog: it clicks Undo's row and then ends the dialog with
        // Cancel.
        AppFixture.answer(d -> { clickItems(d, ActionCodes.UNDO); AppFixture.optionPane(d).setValue(JOptionPane.CANCEL_OPTION); });
        AppFixture.onEdt(() -> StartTest.windowMenuItem("Visibility...").doClick(0));
        assertNotNull(tooltipButton(topToolbar(), "Undo"));
        // Passes only while the key is unset or true, so the cancelled choice was not stored.
        assertTrue(Settings.getBoolean("Visibility-301", true));

        // A one-element array lets the dialog handler hand Undo's label out of the lambda.
        String[] labels = new String[1];
        try {
            AppFixture.answer(d -> { clickItems(d, ActionCodes.UNDO, ActionCodes.REDO); AppFixture.optionPane(d).setValue(JOptionPane.OK_OPTION); });
            AppFixture.onEdt(() -> StartTest.windowMenuItem("Visibility...").doClick(0));
            JToolBar top = topToolbar();
            assertNull(tooltipButton(top, "Undo"));
            assertNull(tooltipButton(top, "Redo"));
            // Undo and Redo are the Edit menu's only items (see the check after finally), so
            // hiding both leaves it empty and it is dropped from the bar.
            assertNull(menu("Edit"), "empty Edit menu left out");
            assertFalse(Settings.getBoolean("Visibility-301", true));
            assertFalse(Settings.getBoolean("Visibility-302", true));
            Component[] items = top.getComponents();
            // No separator at either end and no two in a row: hiding buttons must not leave their
            // separators behind.
            assertFalse(items[0] instanceof JToolBar.Separator);
            assertFalse(items[items.length - 1] instanceof JToolBar.Separator);
            for (int i = 1; i < items.length; i++)
                assertFalse(items[i] instanceof JToolBar.Separator && items[i - 1] instanceof JToolBar.Separator, "double separator at " + i);
        } finally {
            // Clicking a row switches its item, so only rows whose label says ": off" are clicked;
            // an item already on would be switched off again.
            AppFixture.answer(d -> {
                labels[0] = label(d, ActionCodes.UNDO);
                for (int id : new int[] { ActionCodes.UNDO, ActionCodes.REDO })
                    if (label(d, id).contains(": off")) clickItems(d, id); // switch back on
                AppFixture.optionPane(d).setValue(JOptionPane.OK_OPTION);
            });
            AppFixture.onEdt(() -> StartTest.windowMenuItem("Visibility...").doClick(0));
        }
        // Checked after finally, so the prefs are restored even if it fails; the label read on
        // reopening shows that the dialog loaded the stored "off" state.
        assertTrue(labels[0].contains("Undo: off"), labels[0]);
        assertNotNull(tooltipButton(topToolbar(), "Undo"));
        assertEquals(List.of("Undo", "Redo"), menu("Edit"));
        // The default is now false, so this passes only if true was stored.
        assertTrue(Settings.getBoolean("Visibility-301", false));
    }

    /** Clicks the rows of the items with these ids in the visibility dialog's tree. */
    private static void clickItems(JDialog dialog, int... ids) {
        JTree tree = AppFixture.find(dialog, JTree.class, t -> true);
        for (int id : ids) {
            int row = row(tree, id);
            Rectangle r = tree.getRowBounds(row);
            // The click lands just inside the row's left edge at its vertical middle.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 3, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        }
    }

    private static String label(JDialog dialog, int id) {
        JTree tree = AppFixture.find(dialog, JTree.class, t -> true);
        // The row's label is the toString of the row's last path component.
        return tree.getPathForRow(row(tree, id)).getLastPathComponent().toString();
    }

    private static int row(JTree tree, int id) {
        // Only the tree's current rows are searched; a row matches when its user object is a
        // VisTreeNode whose type has the id. Otherwise the test fails with an AssertionError.
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object o = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (o instanceof VisTreeNode && ((VisTreeNode) o).getType().getId() == id) return row;
        }
        throw new AssertionError("no row for " + id);
    }
}
