/*
 * Checks syntax highlighting in the running editor and directly on SyntaxHighlighter: keyword
 * colours on opening and typing, Re-Highlight, reloading definitions, twin mode, the ADDSH and
 * SHALL commands, javac error marks, and the rules about whole words, red parity and quoted
 * patterns. Colours are compared with the values of highlight/JAVA.rtf held in KEYWORD and TYPE,
 * while the rule tests build documents in memory through runs. Tests that edit JAVA.rtf or add a
 * type file save its bytes first, write them back in finally and call SH.clear, so later tests see
 * the first definitions; closeAll after each test drops every tab.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pritalia.caret.highlight.SyntaxType;
import pritalia.caret.syntax.HighlightConfig;
import pritalia.caret.syntax.HighlightPainter;
import pritalia.caret.syntax.SyntaxHighlighter;
import talnovex.command.ProcessThread;

/** Syntax highlighting: colours on opening and typing, 601-603, ADDSH/SHALL, javac marks. */
class SyntaxHighlightTest {

    /** The colours of highlight/JAVA.rtf: keywords bold, classes plain; both with an odd red part. */
    static final Color KEYWORD = new Color(127, 0, 85), TYPE = new Color(1, 0, 128);
    /**
     * One highlighter instance shared by all tests; clearing it affects every open tab's later
     * highlighting.
     */
    static final SyntaxHighlighter SH = SyntaxHighlighter.getInstance();

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start();
    }

    @AfterEach
    void close() throws Exception {
        AppFixture.closeAll();
    }

    // ---- helpers ----

    static JTextPane pane() {
        // The current tab's pane and document; both are valid only after a tab has been opened.
        return AppFixture.session().getEditorPane();
    }

    static StyledDocument doc() {
        return AppFixture.session().getDocument();
    }

    static String text(StyledDocument d) throws Exception {
        return d.getText(0, d.getLength());
    }

    static AttributeSet attrs(StyledDocument d, int offset) {
        return d.getCharacterElement(offset).getAttributes();
    }

    static Color fg(StyledDocument d, int offset) {
        return StyleConstants.getForeground(attrs(d, offset));
    }

    /** The colour of the n-th (0-based) occurrence of the word in the document. */
    static Color fg(StyledDocument d, String word, int n) throws Exception {
        // Each search starts one past the last hit. For "int a;\nint b;\n" with n = 1, the first
        // search finds 0 and the second 7, whose colour is returned.
        int at = -1;
        for (int i = 0; i <= n; i++) at = text(d).indexOf(word, at + 1);
        return fg(d, at);
    }

    static SimpleAttributeSet style(Color c, boolean bold) {
        SimpleAttributeSet s = new SimpleAttributeSet();
        StyleConstants.setForeground(s, c);
        StyleConstants.setBold(s, bold);
        return s;
    }

    /** A document of runs: a text, then its style (null for none). */
    static StyledDocument runs(Object... runs) throws Exception {
        // Arguments come in pairs of text and style; a null style inserts plain text. For
        // runs("int", s, " x", null) the text is "int x" with s on 0 to 2.
        StyledDocument d = new DefaultStyledDocument();
        for (int i = 0; i < runs.length; i += 2)
            d.insertString(d.getLength(), (String) runs[i], runs[i + 1] == null ? null : (AttributeSet) runs[i + 1]);
        return d;
    }

    static void writeRtf(File file, StyledDocument d) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes the whole document as RTF through Swing's RTFEditorKit, as a type definition
            // or a twin file is stored.
            new RTFEditorKit().write(out, d, 0, d.getLength());
        }
    }

    static File openJava(String name, String content) throws Exception {
        File f = AppFixture.write(name, content);
        AppFixture.open(f);
        return f;
    }

    /** Types the text at the offset in the current tab, as the keyboard does; the queued highlighting runs too. */
    static void type(int offset, String s) throws Exception {
        AppFixture.onEdt(() -> {
            pane().setCaretPosition(offset);
            // Setting the caret and replacing the empty selection inserts the text the way a
            // keystroke does, so the document's listeners see a normal insert.
            pane().replaceSelection(s);
        });
    }

    static void select(String s) throws Exception {
        AppFixture.onEdt(() -> {
            // The first occurrence; the text must be present.
            int at = text(doc()).indexOf(s);
            pane().select(at, at + s.length());
        });
    }

    /** Misc > Execute Text on the first occurrence of the command text. */
    static void execute(String command) throws Exception {
        select(command);
        AppFixture.click(ActionCodes.EXECUTE);
    }


    static List<String> messagesSince(int count) {
        synchronized (AppFixture.messages) {
            // The new messages are copied while holding the list's monitor, so the assertion and
            // its failure text read one fixed snapshot.
            return List.copyOf(AppFixture.messages.subList(count, AppFixture.messages.size()));
        }
    }

    /** Edit > Undo (id 301, not in the registry: it is built from the tab's UndoAction). */
    static JMenuItem undoMenuItem() {
        JMenuBar bar = AppFixture.frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            // Searches every menu for the first item whose text is "Undo".
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && "Undo".equals(item.getText())) return item;
            }
        }
        throw new AssertionError("no Undo menu item");
    }

    static Path javaRtf() {
        return AppFixture.base.resolve("highlight/JAVA.rtf");
    }

    // ---- jobs ----

    /** A .java file's keywords are coloured on opening, in the colours of highlight/JAVA.rtf. */
    @Test
    void openingJavaFileColoursItsKeywords() throws Exception {
        // Uses "public" and "class" (keywords), "String" (a class) and "Open" (neither).
        openJava("Open.java", "public class Open {\n\tString s = null;\n}\n");
        StyledDocument d = doc();
        assertEquals(KEYWORD, fg(d, "public", 0));
        assertTrue(StyleConstants.isBold(attrs(d, 0)));
        assertEquals(KEYWORD, fg(d, "class", 0));
        assertEquals(TYPE, fg(d, "String", 0));
        assertEquals(KEYWORD, fg(d, "null", 0));
        // The class's own name gets neither colour, since it is not a word of JAVA.rtf.
        assertNotEquals(KEYWORD, fg(d, "Open", 0));
        assertNotEquals(TYPE, fg(d, "Open", 0));
    }

    /** Typing a keyword colours it as it is typed; one Undo removes the typed text and its colour together. */
    @Test
    void typedKeywordIsColouredAndOneUndoTakesBoth() throws Exception {
        openJava("Typing.java", "class A {\n\t x;\n}\n");
        // at is 11, right after "class A {\n\t"; typing there puts "int" before " x;".
        int at = text(doc()).indexOf(" x;");
        type(at, "i");
        type(at + 1, "n");
        // "in" is no keyword yet, so it stays uncoloured until the "t" completes the word.
        assertNotEquals(KEYWORD, fg(doc(), at));
        type(at + 2, "t");
        assertEquals("class A {\n\tint x;\n}\n", text(doc()));
        assertEquals(KEYWORD, fg(doc(), at));
        assertTrue(StyleConstants.isBold(attrs(doc(), at)));

        // One Undo must take back both the typed "t" and its colouring, so "in" and plain style
        // remain.
        AppFixture.onEdt(() -> undoMenuItem().doClick(0));
        assertEquals("class A {\n\tin x;\n}\n", text(doc()), "one undo removes the typed 't'");
        assertNotEquals(KEYWORD, fg(doc(), at));
        assertFalse(StyleConstants.isBold(attrs(doc(), at)));
    }

    /** Re-Highlight all (601) colours the whole document; a file type without definition gets a message. */
    @Test
    void reHighlightAllColoursWholeDocumentOrSaysItCannot() throws Exception {
        openJava("Whole.java", "int a;\n\n\nreturn b;");
        SimpleAttributeSet plain = style(new Color(1, 0, 0), false);
        // Replacing all attributes with a plain odd-red style wipes the opening highlight, so 601
        // has something to restore.
        AppFixture.onEdt(() -> doc().setCharacterAttributes(0, doc().getLength(), plain, true));
        assertNotEquals(KEYWORD, fg(doc(), "return", 0));
        AppFixture.click(ActionCodes.REHIGHLIGHT);
        assertEquals(KEYWORD, fg(doc(), "int", 0));
        assertEquals(KEYWORD, fg(doc(), "return", 0));

        // A .txt tab: the same action must report that it cannot highlight and leave the text
        // uncoloured.
        AppFixture.open(AppFixture.write("notes.txt", "int a; return b;"));
        int before = AppFixture.messages.size();
        AppFixture.click(ActionCodes.REHIGHLIGHT);
        assertTrue(messagesSince(before).stream().anyMatch(m -> m.contains("cannot be highlighted")),
            "message for a type without definition: " + messagesSince(before));
        assertNotEquals(KEYWORD, fg(doc(), "int", 0));
    }

    /** After highlight/JAVA.rtf is edited, Reload Syntax-Highlight files (602) re-highlights open Java tabs. */
    @Test
    void reloadReadsEditedDefinitionAndRehighlightsJavaTabs() throws Exception {
        byte[] original = Files.readAllBytes(javaRtf());
        try {
            File f = openJava("Reload.java", "class A { Widget w; }\n");
            assertEquals(KEYWORD, fg(doc(), "class", 0));
            // The definition is edited through SyntaxType and saved to the file, as if edited by
            // hand.
            SyntaxType type = new SyntaxType(javaRtf().toFile());
            type.getWords().put("class", style(new Color(201, 0, 0), false));
            type.getWords().put("Widget", style(new Color(5, 100, 0), false));
            type.save();

            int before = AppFixture.messages.size();
            // OK is preset for the question the reload asks.
            AppFixture.answerOption(JOptionPane.OK_OPTION);
            AppFixture.click(ActionCodes.RELOAD_SYNTAX_HIGHLIGHT);
            assertEquals(new Color(201, 0, 0), fg(doc(), "class", 0));
            assertEquals(new Color(5, 100, 0), fg(doc(), "Widget", 0));
            // Backslashes are turned into slashes to match the path as written in the report.
            String path = f.getAbsolutePath().replace('\\', '/');
            assertTrue(messagesSince(before).stream().anyMatch(m -> m.contains("Refreshed") && m.contains(path)),
                "report of the refreshed tabs: " + messagesSince(before));
        } finally {
            Files.write(javaRtf(), original);
            SH.clear();
        }
    }

    /** In twin mode own (even red) styles survive highlighting, and 603 turns selected own text back into code. */
    @Test
    void twinModeKeepsOwnStylesUntilStyledProgrammingToSyntax() throws Exception {
        File java = AppFixture.write("Twin.java", "int a;\nint b;\n");
        Color own = new Color(200, 0, 0);
        // as the editor saves a twin: the text highlighting owns in the pane's odd-red colour
        writeRtf(new File(java.getPath() + ".rtf"), runs("int a;", style(own, false), "\nint b;\n", style(new Color(1, 0, 0), false)));
        AppFixture.open(java);
        assertTrue(AppFixture.session().isTwinMode());
        assertEquals(own, fg(doc(), 0));
        assertEquals(KEYWORD, fg(doc(), "int", 1));

        AppFixture.click(ActionCodes.REHIGHLIGHT);
        type(3, " ");
        assertEquals(own, fg(doc(), 0), "own style kept by 601 and by typing");
        assertEquals(KEYWORD, fg(doc(), "int", 1));

        select("int  a;");
        AppFixture.click(ActionCodes.STYLED_TO_SYNTAX);
        assertEquals(KEYWORD, fg(doc(), 0));
        // Other selected text becomes gray (127, 127, 127), whose red part is odd, so it too now
        // belongs to highlighting.
        assertEquals(new Color(127, 127, 127), fg(doc(), "a;", 0), "other selected text turns gray (odd)");
    }

    /** ADDSH JAVA word (in the style it is written in) extends JAVA.rtf for good; SHALL highlights with it. */
    @Test
    void addshStoresWordStyleAndShallHighlightsWithIt() throws Exception {
        byte[] original = Files.readAllBytes(javaRtf());
        try {
            openJava("Addsh.java", "gizmo g;\nADDSH JAVA gizmo\nSHALL\n");
            // Searching from 1 skips the "gizmo" at 0 and finds the one in the ADDSH line, whose
            // style the command reads.
            int word = text(doc()).indexOf("gizmo", 1);
            AppFixture.onEdt(() -> doc().setCharacterAttributes(word, 5, style(new Color(40, 120, 0), true), false));
            // The first "gizmo" is not yet in the stored colour, so the SHALL check below shows a
            // change.
            assertNotEquals(new Color(41, 120, 0), fg(doc(), 0));

            execute("ADDSH JAVA gizmo");
            // The written red part 40 is stored as 41: the word's style is made odd so it counts
            // as highlighting's own.
            Color odd = new Color(41, 120, 0);
            AttributeSet saved = new SyntaxType(javaRtf().toFile()).getWords().get("gizmo");
            assertEquals(odd, StyleConstants.getForeground(saved), "red part made odd, written to JAVA.rtf");
            assertTrue(StyleConstants.isBold(saved));
            assertTrue(new SyntaxType(javaRtf().toFile()).getWords().containsKey("class"), "old words kept");

            execute("SHALL");
            assertEquals(odd, fg(doc(), 0));
            assertTrue(StyleConstants.isBold(attrs(doc(), 0)));

            // After clear the type is read again from JAVA.rtf, so the word must be in the file
            // and not only in memory; "new" is at 0 and "gizmo" at 4.
            SH.clear(); // as after a restart
            StyledDocument d = runs("new gizmo();", null);
            SH.highlight("JAVA", d);
            assertEquals(odd, fg(d, 4));
            assertEquals(KEYWORD, fg(d, 0));
        } finally {
            Files.write(javaRtf(), original);
            SH.clear();
        }
    }

    /** Error paths of the commands: SHALL on a type without definition, ADDSH on an unknown type. */
    @Test
    void commandsRefuseTypesWithoutDefinition() throws Exception {
        // Lines two and three are the commands; the first line only shows that SHALL does not
        // colour "int" in a .txt tab.
        AppFixture.open(AppFixture.write("cmds.txt", "int x;\nSHALL\nADDSH NOSUCHTYPE word\n"));
        int before = AppFixture.messages.size();
        execute("SHALL");
        assertTrue(messagesSince(before).stream().anyMatch(m -> m.contains("cannot be highlighted")), messagesSince(before).toString());
        assertNotEquals(KEYWORD, fg(doc(), 0));

        before = AppFixture.messages.size();
        execute("ADDSH NOSUCHTYPE word");
        assertTrue(messagesSince(before).stream().anyMatch(m -> m.contains("existing Syntax-Types")), messagesSince(before).toString());
        // The unknown type must not get a definition file.
        assertFalse(AppFixture.base.resolve("highlight/NOSUCHTYPE.rtf").toFile().exists());
    }

    /** A RUN of javac that reports errors marks the error lines of the open source tab. */
    @Test
    void javacRunMarksErrorLinesOfOpenSource() throws Exception {
        File bad = openJava("Bad.java", "class Bad {\n  int x = ;\n}\n");
        DocumentTab source = AppFixture.session().getCurrentSession();
        // The command names the directory of Bad.java and the javac call; selecting all of it and
        // executing runs the compiler there.
        AppFixture.open(AppFixture.write("run.txt", "RUN " + bad.getParent() + " javac Bad.java"));
        AppFixture.onEdt(() -> pane().selectAll());
        AppFixture.click(ActionCodes.EXECUTE);
        int line2 = "class Bad {\n".length();
        AppFixture.waitFor("the error mark on line 2", 60000, () -> {
            for (Highlighter.Highlight h : source.textPane.getHighlighter().getHighlights())
                if (h.getPainter() instanceof HighlightPainter && h.getStartOffset() == line2) return true;
            return false;
        });
        // the process thread opens its error tab afterwards: let it finish before the tabs close
        AppFixture.waitFor("the end of the process thread", 30000,
            () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ProcessThread && t.isAlive()));
    }

    // ---- rules the jobs rest on ----

    /** Only whole words are highlighted, also at the document's ends and in a range's bounds. */
    @Test
    void onlyWholeWordsAreHighlighted() throws Exception {
        // Offsets: "int" at 0, "xint" 4, "intx" 9, "int_" 14, "int,int" 19 and 23, final "int" 27;
        // the length is 30, so length - 3 is 27.
        StyledDocument d = runs("int xint intx int_ int,int\nint", null);
        SH.highlight("JAVA", d);
        assertEquals(KEYWORD, fg(d, 0));
        assertEquals(KEYWORD, fg(d, "int,", 0));
        assertEquals(KEYWORD, fg(d, 23));
        assertEquals(KEYWORD, fg(d, d.getLength() - 3), "last word of the document");
        for (String part : new String[] {"xint", "intx", "int_"})
            assertNotEquals(KEYWORD, fg(d, text(d).indexOf(part) + (part.startsWith("x") ? 1 : 0)), part);

        // a range: its neighbour characters count, words outside it stay as they are
        d = runs("xint int int", null);
        // The range starts at 1 inside "xint", so the 'x' before it still counts and "int" at 1 is
        // no word; "int" at 5 is coloured, while the one at 9 is outside and keeps its style.
        SH.highlightRange("JAVA", d, 1, 7);
        assertNotEquals(KEYWORD, fg(d, 1));
        assertEquals(KEYWORD, fg(d, 5));
        assertNotEquals(KEYWORD, fg(d, 9));

        // JAVA is known in twin mode too, while TXT has no type: findType gives null and highlight
        // leaves the text alone.
        assertTrue(SH.supports("JAVA") && SH.supports("TWINMODE-JAVA"));
        assertFalse(SH.supports("TXT"));
        assertNull(SH.findType("TXT"));
        d = runs("int x", null);
        SH.highlight("TXT", d);
        assertNotEquals(KEYWORD, fg(d, 0));
    }

    /** Odd red belongs to highlighting, even red to the user; outside twin mode rehighlight owns all. */
    @Test
    void redParityDecidesWhoOwnsTheText() throws Exception {
        SimpleAttributeSet own = style(new Color(200, 0, 0), false), blue = style(Color.BLUE, false);
        SimpleAttributeSet owned = style(new Color(3, 0, 0), false), oddBold = style(new Color(5, 5, 5), true);
        // Offsets: plain "int" 0, even-red own "int" 4, odd-red "int" 8, blue "int" 12, odd-red
        // bold " foo" from 15, with "foo" at 16.
        StyledDocument d = runs("int ", null, "int", own, " ", null, "int", owned, " ", null, "int", blue, " foo", oddBold);
        SH.highlight("TWINMODE-JAVA", d);
        assertEquals(KEYWORD, fg(d, 0));
        assertEquals(new Color(200, 0, 0), fg(d, 4));
        assertEquals(KEYWORD, fg(d, 8), "odd red text is highlighting's");
        assertEquals(Color.BLUE, fg(d, 12), "red part 0 is even: the user's");

        // Rehighlight in twin mode returns odd-red text such as "foo" to the plain style (odd red,
        // not bold) and keeps even-red text.
        SH.rehighlight("TWINMODE-JAVA", d);
        int foo = text(d).indexOf("foo");
        assertNotEquals(new Color(5, 5, 5), fg(d, foo), "owned text returns to the plain style");
        assertEquals(1, fg(d, foo).getRed() % 2);
        assertFalse(StyleConstants.isBold(attrs(d, foo)));
        assertEquals(new Color(200, 0, 0), fg(d, 4));

        // Without twin mode parity is ignored, so even the user's 200 red and the blue "int" get
        // the keyword colour.
        SH.rehighlight("JAVA", d);
        assertEquals(KEYWORD, fg(d, 4), "outside twin mode own styles are lost");
        assertEquals(KEYWORD, fg(d, 12));
    }

    /** Typing a letter onto a keyword takes its colour away; HighlightConfig.setEnabled(false) pauses it. */
    @Test
    void typingRehighlightsTheEditedLineUnlessPaused() throws Exception {
        openJava("Edit.java", "int\n\n");
        assertEquals(KEYWORD, fg(doc(), 0));
        // "int" becomes "ints", which is no keyword, so typing takes the colour off.
        type(3, "s");
        assertNotEquals(KEYWORD, fg(doc(), 0), "'ints' is no keyword");
        HighlightConfig.setEnabled(false);
        try {
            // After "ints\n", "long" goes in at 5 on the empty line; with highlighting paused it
            // stays uncoloured.
            type(5, "long");
            assertNotEquals(KEYWORD, fg(doc(), 5));
        } finally {
            HighlightConfig.setEnabled(true);
        }
        type(9, " ");
        assertEquals(KEYWORD, fg(doc(), 5), "the next edit highlights its line");
        assertNotEquals(KEYWORD, fg(doc(), 0), "other lines stay");
    }

    /** A type's words with non-word characters are quoted in its pattern and still match whole. */
    @Test
    void typeFileWordsWithSpecialCharactersMatchLiterally() throws Exception {
        File file = AppFixture.base.resolve("highlight/T4RULE.rtf").toFile();
        try {
            // The type file holds "alpha" in red 9 and "c++" in bold red 11; the space and newline
            // around "c++" are not part of the word, as the count of 2 shows.
            writeRtf(file, runs("alpha", style(new Color(9, 0, 0), false), " c++\n", style(new Color(11, 0, 0), true)));
            SyntaxType type = SH.registerType("T4RULE");
            assertEquals(2, type.getWords().size());
            // "\W" on both sides of the word, so it matches only as a whole word.
            assertTrue(type.getPattern().contains("\\Walpha\\W"), type.getPattern());
            // Offsets: "alpha" 0, "c++" 6, "ccc" 10, "alphas" 14.
            StyledDocument d = runs("alpha c++ ccc alphas", null);
            SH.highlight("T4RULE", d);
            assertEquals(new Color(9, 0, 0), fg(d, 0));
            assertEquals(new Color(11, 0, 0), fg(d, 6));
            assertTrue(StyleConstants.isBold(attrs(d, 6)));
            // "ccc" stays uncoloured: "c++" is quoted in the pattern, so its '+' is not read as a
            // regex quantifier that would match the c's.
            assertNotEquals(new Color(11, 0, 0), fg(d, 10), "'+' is no regex operator here");
            assertNotEquals(new Color(9, 0, 0), fg(d, 14));
        } finally {
            file.delete();
            SH.clear();
        }
    }
}
