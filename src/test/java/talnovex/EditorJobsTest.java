/*
 * Tests that drive the running editor the way a user does: they write files, open them, click
 * actions by id, answer queued dialogs and then check the document text, the caret and selection,
 * the File Information text and the saved bytes. All tests share one frame and session through
 * AppFixture's static state. So each test records the open tab count before it starts and closes
 * the tabs beyond it afterwards, and any global switch or file it changes is put back in a finally
 * block. The private helpers at the end read Swing state on the event thread through edt() and
 * onEdt.
 */
package talnovex;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pritalia.common.History;
import talnovex.action.MiscAction;
import talnovex.expand.ImagePreviewer;

/** Jobs of the editor, run as a user runs them: menu ids, dialogs answered. */
class EditorJobsTest {

    /**
     * Number of tabs open before the current test; closeMine closes every tab after this count.
     */
    private int keep;

    /**
     * Runs once for the class, so every test works in the same editor window and session.
     */
    @BeforeAll
    static void start() throws Exception {
        AppFixture.start();
    }

    @BeforeEach
    void remember() {
        keep = AppFixture.session().getSessionList().size();
    }

    /** Closes the tabs this test opened, without saving. */
    @AfterEach
    void closeMine() throws Exception {
        AppFixture.closeTabsAfter(keep);
    }

    // RTF mode: File information shows Syntax-Type RTF, and the pattern/style toolbars come with the tab.
    @Test
    void rtfFileOpensInRtfModeWithStyleToolbars() throws Exception {
        // The toolbar count of a plain tab is the baseline, so the check below counts only the
        // bars that the RTF tab adds.
        AppFixture.open(AppFixture.write("plain.txt", "x\n"));
        int plainBars = toolbars(AppFixture.frame.getContentPane());
        AppFixture.open(AppFixture.write("styled.rtf", "{\\rtf1\\ansi {\\b bold} text\\par}"));
        String info = info();
        assertTrue(info.contains("Syntax-Type:     RTF"), info);
        assertTrue(info.contains("File-Type:       Unix"), info);
        assertEquals(plainBars + 2, toolbars(AppFixture.frame.getContentPane()));
        // The line-ending button exists but is disabled while an RTF tab is current.
        assertFalse(AppFixture.registered(ActionCodes.FILE_TYPE, JButton.class).isEnabled(), "no line-ending cycle for RTF");
    }

    // Line endings: detected on open (CRs stripped for DOS), cycled by Misc > FileType (201), shown in
    // File Information (207) and written back on save (105).
    @Test
    void lineEndingIsDetectedCycledShownAndSaved() throws Exception {
        File dos = AppFixture.write("d.txt", "one\r\ntwo\r\n");
        AppFixture.open(dos);
        // The DOS file's CRs are gone from the document text.
        assertEquals("one\ntwo\n", text());
        String info = info();
        // "one\ntwo\n" is 8 characters, and its two newlines give 3 lines, the last one empty.
        for (String line : List.of("Syntax-Type:     TXT", "File-Type:       DOS", "#Lines:          3", "Length:          8 Characters"))
            assertTrue(info.contains(line), info);

        // Clicking the button cycles the line ending. The checks below show the order DOS, Unix,
        // Binary, DOS.
        AppFixture.onEdt(() -> AppFixture.registered(ActionCodes.FILE_TYPE, JButton.class).doClick(0));
        assertTrue(info().contains("File-Type:       Unix"));
        assertTrue(AppFixture.registered(ActionCodes.FILE_TYPE_UNIX, JMenuItem.class).isSelected());
        AppFixture.click(ActionCodes.SAVE);
        // Saved while set to Unix, so the file loses its CRs.
        assertEquals("one\ntwo\n", Files.readString(dos.toPath(), ISO_8859_1));
        AppFixture.onEdt(() -> AppFixture.registered(ActionCodes.FILE_TYPE, JButton.class).doClick(0));
        assertEquals("Binary", AppFixture.session().getLineEnding());
        AppFixture.onEdt(() -> AppFixture.registered(ActionCodes.FILE_TYPE, JButton.class).doClick(0));
        assertEquals("DOS", AppFixture.session().getLineEnding());
        AppFixture.click(ActionCodes.SAVE);
        // Cycled back to DOS, so saving writes CRLF again from the same CR-free text.
        assertEquals("one\r\ntwo\r\n", Files.readString(dos.toPath(), ISO_8859_1));

        AppFixture.open(AppFixture.write("u.txt", "a\tb\nc\n"));
        assertEquals("Unix", AppFixture.session().getLineEnding());
        // A file with mixed endings is marked Binary, and its CR stays in the document text.
        AppFixture.open(AppFixture.write("b.txt", "a\nb\r\n"));
        assertEquals("Binary", AppFixture.session().getLineEnding());
        assertEquals("a\nb\r\n", text(), "a lone CR is kept");
    }

    // Extras > IMG -> TXT (703) and TXT -> IMG (702); saving TXT and RTF writes img tags, not pictures.
    @Test
    void imgTagsBecomePicturesAndBackAndAreSavedAsTags() throws Exception {
        Path dir = Files.createTempDirectory("img");
        // The picture lies beside the text file, so the relative src "pic.png" resolves against
        // the file's folder.
        File pic = png(dir);
        Path txt = dir.resolve("p.txt");
        String tagged = "see <img src=\"pic.png\"> end\n";
        Files.writeString(txt, tagged, ISO_8859_1);
        AppFixture.open(txt.toFile());
        // "see " takes offsets 0 to 3, so the picture sits at offset 4.
        assertEquals(pic.getCanonicalPath(), image(4).getFilename(), "tags load as pictures");
        AppFixture.click(ActionCodes.IMG_TO_TXT);
        assertEquals(tagged, text());
        assertNull(icon(4));
        AppFixture.click(ActionCodes.TXT_TO_IMG);
        // The picture takes a single character at offset 4, which getText returns as a space
        // between the two real spaces.
        assertEquals("see   end\n", text());
        assertEquals(pic.getCanonicalPath(), image(4).getFilename());
        // The file is deleted first, so the check below can only pass if Save wrote it again, in
        // tag form.
        Files.delete(txt);
        AppFixture.click(ActionCodes.SAVE);
        assertEquals(tagged, Files.readString(txt, ISO_8859_1));

        Path rtf = dir.resolve("q.rtf");
        Files.writeString(rtf, "{\\rtf1\\ansi look <img src=\"pic.png\"> here\\par}", ISO_8859_1);
        AppFixture.open(rtf.toFile());
        // "look " is five characters, so the RTF picture sits at offset 5.
        assertTrue(image(5) != null);
        Files.delete(rtf);
        AppFixture.click(ActionCodes.SAVE);
        assertTrue(Files.readString(rtf, ISO_8859_1).contains("look <img src=\"pic.png\"> here"));
        assertTrue(image(5) != null, "the open document keeps its picture");
    }

    // Extras > Reload Expand files (701) reads the expand folder again.
    @Test
    void reloadExpandFilesSeesNewTrigger() throws Exception {
        // A new table file in the application's expand folder; the table is looked up below under
        // the name "ZQX".
        Path added = Path.of(History.appBase, "expand", "ZQX.txt");
        StyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, "zqx ", null);
        // Before the reload, the file is not known and there are no completions.
        assertNull(AppFixture.session().getContentExpander().getCompletions("ZQX", doc, 3));
        try {
            Files.writeString(added, "3 zqxtrigger zqxdone!SPACE!now\n");
            AppFixture.click(ActionCodes.RELOAD_EXPAND_TABLES);
            // The "!SPACE!" in the table line comes back as a space in the expansion.
            assertEquals(List.of(0, 4, "zqxdone now", -1), AppFixture.session().getContentExpander().getCompletions("ZQX", doc, 3));
        } finally {
            Files.deleteIfExists(added);
            AppFixture.click(ActionCodes.RELOAD_EXPAND_TABLES);
        }
        assertNull(AppFixture.session().getContentExpander().getCompletions("ZQX", doc, 3));
    }

    // Save (105) trims trailing white space and surplus final newlines only while 211 is on.
    @Test
    void saveTrimsTrailingWhitespaceOnlyWhileSwitchedOn() throws Exception {
        // The switch is static and shared by all tabs, so the finally block restores its value.
        boolean was = MiscAction.removeUnnecessaryChars;
        try {
            if (!was) AppFixture.click(ActionCodes.REMOVE_UNNECESSARY_CHARS);
            File f = AppFixture.write("t.txt", "a  \nb\t\n\n\n");
            AppFixture.open(f);
            AppFixture.click(ActionCodes.SAVE);
            // The trailing spaces and tab are dropped, and the three final newlines shrink to one.
            assertEquals("a\nb\n", Files.readString(f.toPath(), ISO_8859_1));
            assertEquals("a\nb\n", text());
            AppFixture.click(ActionCodes.REMOVE_UNNECESSARY_CHARS);
            assertFalse(MiscAction.removeUnnecessaryChars);
            // With the switch off, "c  " keeps its spaces, and no final newline is added on save.
            AppFixture.onEdt(() -> doc().insertString(doc().getLength(), "c  ", null));
            AppFixture.click(ActionCodes.SAVE);
            assertEquals("a\nb\nc  ", Files.readString(f.toPath(), ISO_8859_1));
        } finally {
            // Clicks only if the value differs, because each click flips the switch.
            if (MiscAction.removeUnnecessaryChars != was) AppFixture.click(ActionCodes.REMOVE_UNNECESSARY_CHARS);
        }
    }

    // Misc > Execute Text (210) on "TABSTOPS THIS CONSTANT 8": new tab stops, and no undo step for them.
    @Test
    void tabStopsCommandSetsStopsWithoutUndoStep() throws Exception {
        AppFixture.open(AppFixture.write("tabs.txt", "TABSTOPS THIS CONSTANT 8\nx\ty\n"));
        // This edit lies before the command, so Undo has a step to take back.
        AppFixture.onEdt(() -> doc().insertString(doc().getLength(), "z", null));
        // Offsets 0 to 24 cover exactly "TABSTOPS THIS CONSTANT 8".
        select(0, 24);
        AppFixture.click(ActionCodes.EXECUTE);
        JTextPane pane = AppFixture.session().getEditorPane();
        // The expected stop is 8 widths of 'w' in the pane's font.
        int w = pane.getFontMetrics(pane.getFont()).charWidth('w');
        assertEquals(16, AppFixture.session().getCurrentSession().tabStops[1]);
        // Offset 26 lies in the line "x\ty", which starts at 25.
        assertEquals(8f * w, firstTab(26));
        menu("Edit", "Undo");
        assertEquals("TABSTOPS THIS CONSTANT 8\nx\ty\n", text(), "undo takes back the edit before TABSTOPS");
        // Undo took back the "z" but not the tab stops, so the stops had no undo step of their
        // own.
        assertEquals(8f * w, firstTab(26));
    }

    // Extras > Insert Image... (704): the chooser previews the picture, which goes in at the caret as one undo step.
    @Test
    void insertImagePutsPictureAtCaret() throws Exception {
        File pic = png(Files.createTempDirectory("ins"));
        AppFixture.open(AppFixture.write("i.txt", "ab\n"));
        // The caret is set between "a" and "b", where the picture is expected.
        AppFixture.onEdt(() -> AppFixture.session().getEditorPane().setCaretPosition(1));
        AtomicBoolean previewed = new AtomicBoolean();
        // The handler answers the chooser dialog: it selects the picture, records whether the
        // accessory preview got an icon, then approves.
        AppFixture.answer(d -> {
            JFileChooser chooser = AppFixture.find(d, JFileChooser.class, c -> true);
            chooser.setSelectedFile(pic);
            previewed.set(AppFixture.find(chooser.getAccessory(), ImagePreviewer.class, p -> true).getIcon() != null);
            chooser.approveSelection();
        });
        AppFixture.click(ActionCodes.INSERT_IMAGE);
        assertTrue(previewed.get(), "preview shown");
        // "ab\n" is 3 characters, and the picture adds one.
        assertEquals(4, doc().getLength());
        assertEquals(pic.getAbsolutePath(), image(1).getFilename());
        menu("Edit", "Undo");
        assertEquals("ab\n", text());
    }

    // File > New (102): asks the suffix, names untitled_<n>.<suffix>, the suffix sets the syntax type; cancel makes none.
    @Test
    void newFileAsksSuffixAndNumbersNames() throws Exception {
        // Queues "java" as the answer to the suffix prompt opened by the next click.
        AppFixture.answerInput("java");
        AppFixture.click(ActionCodes.NEW);
        assertEquals("untitled_1.java", AppFixture.session().getSessionName());
        assertEquals("JAVA", AppFixture.session().getEffectiveMode());
        assertEquals("", AppFixture.session().getSessionPath(), "saving goes through Save As");
        AppFixture.answerInput("java");
        AppFixture.click(ActionCodes.NEW);
        assertEquals("untitled_2.java", AppFixture.session().getSessionName());
        int tabs = AppFixture.session().getSessionList().size();
        // No answer is queued for this prompt, so it is cancelled and the tab count stays the
        // same.
        AppFixture.click(ActionCodes.NEW);
        assertEquals(tabs, AppFixture.session().getSessionList().size());
    }

    // Edit > Undo / Redo: single edits and a series (the counter-tag update of 210) each undo as one step.
    @Test
    void undoRedoTakesASeriesAsOneStep() throws Exception {
        AppFixture.open(AppFixture.write("u.txt", "n #0000017#\n"));
        AppFixture.onEdt(() -> doc().insertString(0, "X", null));
        // The "X" inserted at 0 moves the tag "#0000017#" from 2..11 to 3..12.
        select(3, 12);
        AppFixture.click(ActionCodes.EXECUTE);
        assertEquals("Xn #0000018#\n", text());
        // Each Undo and Redo moves over one whole step: first the counter update, then the insert.
        menu("Edit", "Undo");
        assertEquals("Xn #0000017#\n", text());
        menu("Edit", "Undo");
        assertEquals("n #0000017#\n", text());
        menu("Edit", "Redo");
        assertEquals("Xn #0000017#\n", text());
        menu("Edit", "Redo");
        assertEquals("Xn #0000018#\n", text());
    }

    // Clipboard > Cut, Copy, Paste: styles kept in RTF tabs, plain text elsewhere; CRs on the system
    // clipboard follow the line ending; text from other programs is pasted as is.
    @Test
    void cutCopyPasteKeepStylesOnlyInRtf() throws Exception {
        AppFixture.open(AppFixture.write("c.rtf", "{\\rtf1\\ansi {\\b bold}plain x\\par}"));
        // The document reads "boldplain x\n", so 4 to 9 selects "plain".
        select(4, 9);
        AppFixture.click(ActionCodes.CUT);
        assertEquals("bold x\n", text());
        assertEquals("plain", clipboard());
        select(0, 4);
        AppFixture.click(ActionCodes.COPY);
        assertEquals("bold", clipboard());
        // Offset 6 is the end of "bold x". The pasted "bold" takes offsets 6 to 10, so offset 8 is
        // inside it.
        caret(6);
        AppFixture.click(ActionCodes.PASTE);
        assertEquals("bold xbold\n", text());
        assertTrue(bold(8), "styles kept in RTF");

        // The CRLF file loads as "abc\n", and the DOS ending matters for the copy at the end.
        AppFixture.open(AppFixture.write("c.txt", "abc\r\n"));
        caret(0);
        AppFixture.click(ActionCodes.PASTE);
        assertEquals("boldabc\n", text());
        assertFalse(bold(2), "plain text outside RTF");
        // Puts text on the system clipboard directly, as another program would.
        AppFixture.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("ext"), null));
        caret(0);
        AppFixture.click(ActionCodes.PASTE);
        assertEquals("extboldabc\n", text());
        // In "extboldabc\n", offsets 9 to 11 are "c\n". Copying from the DOS tab gives "c\r\n".
        select(9, 11);
        AppFixture.click(ActionCodes.COPY);
        assertEquals("c\r\n", clipboard());
    }

    // Search: set search-string (502) from the selection or a dialog, forward (503), backward (501), not found.
    @Test
    void searchForwardBackwardAndSetString() throws Exception {
        AppFixture.open(AppFixture.write("s.txt", "foo bar foo bar\n"));
        // Offsets 4 to 7 select the first "bar" as the search string.
        select(4, 7);
        AppFixture.click(ActionCodes.SET_SEARCH_STRING);
        caret(0);
        AppFixture.click(ActionCodes.SEARCH_FORWARD);
        assertArrayEquals(new int[] {4, 7}, selection());
        AppFixture.click(ActionCodes.SEARCH_FORWARD);
        assertArrayEquals(new int[] {12, 15}, selection());
        // The first backward search from the selection 12..15 finds that same match, because it
        // ends at the caret. Only the second one moves to 4..7.
        AppFixture.click(ActionCodes.SEARCH_BACKWARD);
        assertArrayEquals(new int[] {12, 15}, selection());
        AppFixture.click(ActionCodes.SEARCH_BACKWARD);
        assertArrayEquals(new int[] {4, 7}, selection());

        caret(0);
        AppFixture.answerInput("foo");
        AppFixture.click(ActionCodes.SET_SEARCH_STRING);
        AppFixture.click(ActionCodes.SEARCH_FORWARD);
        assertArrayEquals(new int[] {0, 3}, selection(), "a match at the caret is found");
        // No answer is queued, so the dialog is cancelled. The search string stays "foo", and the
        // search from offset 1 finds the next one at 8..11.
        caret(1);
        AppFixture.click(ActionCodes.SET_SEARCH_STRING);
        AppFixture.click(ActionCodes.SEARCH_FORWARD);
        assertArrayEquals(new int[] {8, 11}, selection(), "a cancelled dialog keeps the string");
        caret(0);
        AppFixture.answerInput("zzz");
        AppFixture.click(ActionCodes.SET_SEARCH_STRING);
        // Only messages added after this index belong to this search.
        int n = AppFixture.messages.size();
        AppFixture.click(ActionCodes.SEARCH_FORWARD);
        assertTrue(String.join("", AppFixture.messages.subList(n, AppFixture.messages.size())).contains("'zzz' not found."));
        // When nothing is found, the caret stays at 0 with nothing selected.
        assertArrayEquals(new int[] {0, 0}, selection());
    }

    // Misc > Convert to HEX (209): a new tab with the dump, line ends as the file type writes them.
    @Test
    void convertToHexOpensDumpTab() throws Exception {
        File f = AppFixture.write("h.txt", "AB\r\n");
        AppFixture.open(f);
        AppFixture.click(ActionCodes.CONVERT_TO_HEX);
        assertEquals(f.getAbsolutePath() + "[HEX]_1", AppFixture.session().getSessionName());
        // The bytes of "AB\r\n" include 0d 0a because the tab is DOS. The four 3-character slots
        // are padded by 12 spaces to the width of eight, and the two line-end bytes show as dots.
        assertEquals("41 42 0d 0a " + " ".repeat(12) + " AB..\n", text());
    }

    // Extras > Run Java Garbage-Collector (705).
    @Test
    void garbageCollectorRuns() throws Exception {
        // The object is made in a separate method, so no local on this frame holds a strong
        // reference to it.
        WeakReference<Object> ref = garbage();
        AppFixture.click(ActionCodes.GARBAGE_COLLECTOR);
        assertNull(ref.get());
    }

    // ---------------------------------------------------------------------------------------------

    private static WeakReference<Object> garbage() {
        return new WeakReference<>(new Object());
    }

    @SuppressWarnings("unchecked")
    private static <T> T edt(Callable<T> c) throws Exception {
        // The lambda cannot assign a local, so the result goes through this array. This relies on
        // onEdt returning only after the block has run.
        Object[] r = new Object[1];
        AppFixture.onEdt(() -> r[0] = c.call());
        return (T) r[0];
    }

    private static StyledDocument doc() {
        return AppFixture.session().getDocument();
    }

    private static String text() throws Exception {
        return edt(() -> doc().getText(0, doc().getLength()));
    }

    private static void select(int from, int to) throws Exception {
        AppFixture.onEdt(() -> {
            // Setting and then moving the caret selects from..to, with the caret left at to.
            AppFixture.session().getEditorPane().setCaretPosition(from);
            AppFixture.session().getEditorPane().moveCaretPosition(to);
        });
    }

    private static void caret(int pos) throws Exception {
        AppFixture.onEdt(() -> AppFixture.session().getEditorPane().setCaretPosition(pos));
    }

    private static int[] selection() throws Exception {
        // Only the pane reference is taken here; its selection bounds are read on the event
        // thread.
        JTextPane p = AppFixture.session().getEditorPane();
        return edt(() -> new int[] {p.getSelectionStart(), p.getSelectionEnd()});
    }

    private static Icon icon(int pos) throws Exception {
        // Reads the icon attribute of the character element at pos; it is null where no picture
        // sits.
        return edt(() -> StyleConstants.getIcon(doc().getCharacterElement(pos).getAttributes()));
    }

    private static DocumentImage image(int pos) throws Exception {
        // The cast fails if the icon there is not a DocumentImage.
        return (DocumentImage) icon(pos);
    }

    private static boolean bold(int pos) throws Exception {
        return edt(() -> StyleConstants.isBold(doc().getCharacterElement(pos).getAttributes()));
    }

    private static float firstTab(int pos) throws Exception {
        // Reads the first tab stop of the paragraph that holds pos.
        return edt(() -> StyleConstants.getTabSet(doc().getParagraphElement(pos).getAttributes()).getTab(0).getPosition());
    }

    private static String clipboard() throws Exception {
        return edt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    /** The text of the File Information dialog (207). */
    private static String info() throws Exception {
        int n = AppFixture.messages.size();
        AppFixture.click(ActionCodes.FILE_INFO);
        // The sublist is copied, so the result does not stay a view of the shared message list.
        return String.join("", new ArrayList<>(AppFixture.messages.subList(n, AppFixture.messages.size())));
    }

    /** Clicks a menu item that is not registered under an id (Edit > Undo, Redo). */
    private static void menu(String menu, String item) throws Exception {
        AppFixture.onEdt(() -> {
            for (int i = 0; i < AppFixture.frame.getJMenuBar().getMenuCount(); i++) {
                JMenu m = AppFixture.frame.getJMenuBar().getMenu(i);
                // The name test in the loop condition limits the scan to the named menu, and every
                // item with a matching text is clicked.
                for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && item.equals(m.getItem(j).getText())) m.getItem(j).doClick(0);
            }
        });
    }

    private static int toolbars(Container c) {
        int n = 0;
        for (Component k : c.getComponents()) {
            if (k instanceof JToolBar) n++;
            // The search goes into every nested container, so toolbars inside panels are counted
            // as well.
            if (k instanceof Container) n += toolbars((Container) k);
        }
        return n;
    }

    private static File png(Path dir) throws Exception {
        File f = dir.resolve("pic.png").toFile();
        // Writes a 4 by 3 RGB image as pic.png in the given folder.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
