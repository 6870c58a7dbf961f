package talnovex;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pritalia.common.History;
import talnovex.action.MiscAction;
import talnovex.command.ProcessThread;
import talnovex.expand.ExpandTable;
import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.PatternButtons;

/** The content expander and the text commands, run as a user runs them. */
class ExpandAndCommandsTest {

    private int keep;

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

    // Expander in a .java tab: newline copies the indent, a JAVA.txt trigger plus space expands with
    // the caret at !CUR!, one Undo takes the expansion back, _ae_ becomes the umlaut.
    @Test
    void typingExpandsTriggersIndentsAndUmlauts() throws Exception {
        AppFixture.open(AppFixture.write("E.java", "\tint a;"));
        caret(7);
        type("\nsysout ");
        assertEquals("\tint a;\n\tSystem.out.println();", text());
        assertEquals(28, caret(), "caret where !CUR! stood");
        undo();
        assertEquals("\tint a;\n\tsysout", text(), "back to before the space (the typing series holds it)");
        caret(15);
        type("\n_ae_ sy ");
        assertEquals("\tint a;\n\tsysout\n\t\u00e4 sy ", text(), "a word shorter than the minimum length stays");
    }

    // Execute Text (210) on a counter tag followed by '&'-separated commands: the tag counts up, then
    // BGCOLOR, FGCOLOR, COLORBUTTON, PARENTHESISMARKCOLOR act (red made even for buttons, odd for text).
    @Test
    void counterTagThenColourCommands() throws Exception {
        FileSession s = AppFixture.session();
        Color bg = s.getBackgroundColor(), fg = s.getForegroundColor(), mark = s.getParenthesisMarkColor();
        Color button = ColorButtons.getInstance().getColor(0);
        try {
            String cmds = "#0000041# BGCOLOR THIS 11 20 30&BGCOLOR DEFAULT 1 2 3&FGCOLOR 10 20 30"
                + "&COLORBUTTON 0 255 0 0&PARENTHESISMARKCOLOR 7 8 9";
            AppFixture.open(AppFixture.write("c.txt", cmds + "\nrest\n"));
            execute(0, cmds.length());
            assertTrue(text().startsWith("#0000042# BGCOLOR"), text());
            assertEquals(new Color(10, 20, 30), s.getEditorPane().getBackground());
            assertEquals(new Color(254, 0, 0), ColorButtons.getInstance().getColor(0));
            assertEquals(new Color(6, 8, 9), s.getParenthesisMarkColor());
            AppFixture.open(AppFixture.write("new.txt", "x\n"));
            assertEquals(new Color(0, 2, 3), s.getEditorPane().getBackground(), "default for new tabs");
            assertEquals(new Color(11, 20, 30), s.getEditorPane().getForeground());
        } finally {
            s.setBackgroundColor(bg);
            s.setForegroundColor(fg);
            s.setParenthesisMarkColor(mark);
            AppFixture.onEdt(() -> ColorButtons.getInstance().setColor(0, button));
        }
    }

    // CONVERTSPC2TAB (one undo step), FRAMEBOUNDS x y w h and SHOW, LOOKANDFEEL (frame redrawn).
    @Test
    void convertSpacesFrameBoundsAndLookAndFeel() throws Exception {
        Rectangle bounds = AppFixture.frame.getBounds();
        LookAndFeel laf = UIManager.getLookAndFeel();
        try {
            String cmds = "CONVERTSPC2TAB THIS 4&FRAMEBOUNDS 10 20 640 480&FRAMEBOUNDS SHOW"
                + "&LOOKANDFEEL javax.swing.plaf.nimbus.NimbusLookAndFeel";
            String body = "\n        a\n   b\n    c\n";
            AppFixture.open(AppFixture.write("s.txt", cmds + body));
            int n = AppFixture.messages.size();
            execute(0, cmds.length());
            assertEquals(cmds + "\n\t\ta\n   b\n\tc\n", text());
            assertEquals(new Rectangle(10, 20, 640, 480), AppFixture.frame.getBounds());
            assertTrue(since(n).contains("Actual Bounds:\n10 20 640 480"), since(n));
            assertEquals("Nimbus", UIManager.getLookAndFeel().getID());
            assertTrue(AppFixture.frame.getJMenuBar().getUI().getClass().getName().contains("Synth"));
            undo();
            assertEquals(cmds + body, text(), "one undo takes back the whole conversion");
        } finally {
            AppFixture.onEdt(() -> {
                UIManager.setLookAndFeel(laf);
                SwingUtilities.updateComponentTreeUI(AppFixture.frame);
                AppFixture.frame.setBounds(bounds);
            });
        }
    }

    // Error paths: wrong syntax shows the syntax needed; bad index, unknown look and feel, missing
    // working directory and missing script each end with a message and no change.
    @Test
    void wrongCommandsShowWhatTheyNeed() throws Exception {
        Rectangle bounds = AppFixture.frame.getBounds();
        String cmds = "BGCOLOR THIS red&FRAMEBOUNDS 1 2&CONVERTSPC2TAB THIS 0&CONVERTSPC2TAB 99 4"
            + "&LOOKANDFEEL no.Such&RUN /no/such/dir ls&JAVASCRYPT /no/such.js";
        AppFixture.open(AppFixture.write("w.txt", cmds + "\n    x\n"));
        Color bg = AppFixture.session().getEditorPane().getBackground();
        int tabs = AppFixture.session().getSessionList().size();
        int n = AppFixture.messages.size();
        StringBuilder syntax = new StringBuilder();
        for (int i = 0; i < 3; i++)
            AppFixture.answer(d -> {
                syntax.append(AppFixture.find(d, JTextArea.class, t -> true).getText());
                AppFixture.optionPane(d).setValue(JOptionPane.CLOSED_OPTION);
            });
        execute(0, cmds.length());
        String shown = syntax + since(n);
        for (String m : List.of("Required Syntax:  'BGCOLOR (DEFAULT | THIS | ALL | index) (red green blue | CHOOSER)'",
                "Required Syntax:  'FRAMEBOUNDS (x y width height | SHOW)'", "Index out of Range: 99",
                "Set Look&Feel Error", "WorkingDirectory does not exists", "'/no/such.js' not exists!",
                "Required Syntax:  'CONVERTSPC2TAB (THIS | ALL | index) spacecount'"))
            assertTrue(shown.contains(m), m + " in " + shown);
        assertEquals(bg, AppFixture.session().getEditorPane().getBackground());
        assertEquals(bounds, AppFixture.frame.getBounds());
        assertEquals(tabs, AppFixture.session().getSessionList().size());
        assertEquals(cmds + "\n    x\n", text());
    }

    // RUN in a thread: the program runs in its working directory (FILEPATH = the command file's
    // folder) with ALLINWD and WORKDIR/ arguments; output and error streams open in new tabs.
    // RUN NOTHREAD t: the program is destroyed after t seconds, its output still shown.
    @Test
    void runOpensOutputAndErrorTabs() throws Exception {
        File cmdFile = AppFixture.write("run.txt", "");
        Path dir = cmdFile.toPath().getParent().toRealPath();
        Files.writeString(dir.resolve("a.js"), "");
        String run = "RUN FILEPATH sh -c pwd;echo!SPACE!$0!SPACE!$1;echo!SPACE!oops>/dev/stderr ALLINWD.js WORKDIR/x";
        Files.writeString(cmdFile.toPath(), run + "\n", ISO_8859_1);
        AppFixture.open(cmdFile);
        execute(0, run.length());
        AppFixture.waitFor("the end of the process thread", 30000,
            () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ProcessThread && t.isAlive()));
        assertEquals("Input-Stream of Process: sh\n\n" + dir + "\na.js " + cmdFile.getParent() + "/x\n", tabText("Process-Input"));
        assertEquals("Error-Stream of Process: sh\n\noops\n", tabText("Process-Error"));

        String noThread = "RUN NOTHREAD 1 FILEPATH sh -c echo!SPACE!started;exec!SPACE!sleep!SPACE!60";
        AppFixture.open(AppFixture.write("run2.txt", noThread));
        long t0 = System.currentTimeMillis();
        execute(0, noThread.length());
        assertTrue(System.currentTimeMillis() - t0 < 20000, "destroyed after the timeout");
        assertEquals("Input-Stream of Process: sh\n\nstarted\n", tabText("Process-Input"));
    }

    // RUN javac on a file in a subfolder: the error tab opens and the file's error line is marked;
    // once its tab is cut shorter than that line, a new run still opens an error tab.
    @Test
    void javacErrorsOfSubfolderFileAreShownAndMarked() throws Exception {
        String run = "RUN FILEPATH javac src/A.java";
        File cmdFile = AppFixture.write("javac.txt", run);
        Path a = Files.createDirectory(cmdFile.toPath().resolveSibling("src")).resolve("A.java");
        Files.writeString(a, "class A {\n  int a = x;\n}\n");
        AppFixture.open(a.toFile());
        DocumentTab tab = AppFixture.session().getCurrentSession();
        AppFixture.open(cmdFile);
        DocumentTab cmdTab = AppFixture.session().getCurrentSession();
        for (int i = 0; i < 2; i++) {
            int tabs = AppFixture.session().getSessionList().size();
            AppFixture.onEdt(() -> AppFixture.session().getTabHolder().getTabbedPane()
                .setSelectedIndex(AppFixture.session().getSessionList().indexOf(cmdTab)));
            execute(0, run.length());
            AppFixture.waitFor("the end of the process thread", 30000,
                () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ProcessThread && t.isAlive()));
            assertEquals(tabs + 1, AppFixture.session().getSessionList().size(), "a new error tab");
            assertTrue(tabText("Process-Error").contains("src/A.java:2: error"), tabText("Process-Error"));
            if (i == 0) {
                assertTrue(List.of(tab.textPane.getHighlighter().getHighlights()).stream()
                    .anyMatch(h -> h.getStartOffset() == 10 && h.getEndOffset() == 23), "line 2 marked");
                AppFixture.onEdt(() -> tab.textPane.setText("x"));
            }
        }
    }

    // JAVASCRYPT: the crypter's dialog (ReplacementCheckboxes) keeps the checked names; the result
    // opens under DESTFILE with the watermark, without comments, and still works; INFO.txt lists the
    // replaced names.
    @Test
    void javascryptOpensWorkingObfuscatedScriptAndInfo() throws Exception {
        String js = "// a comment\nfunction square(number) { return number * number; }\n"
            + "/* block */ function keepMe(value) { var doubled = value * 2; return doubled; }\n"
            + "var total = square(3) + keepMe(4);\nconsole.log(\"total is \" + total);\n";
        File cmdFile = AppFixture.write("crypt.txt", "");
        Path dir = cmdFile.toPath().getParent();
        Files.writeString(dir.resolve("lib.js"), js, ISO_8859_1);
        String cmd = "JAVASCRYPT FILEPATH/lib.js FUNCTIONS keepMe DESTFILE FILEPATH/out.js WATERMARK made by t5";
        Files.writeString(cmdFile.toPath(), cmd, ISO_8859_1);
        AppFixture.open(cmdFile);
        boolean[] preset = new boolean[1];
        AppFixture.answer(d -> {
            preset[0] = AppFixture.find(d, JCheckBox.class, b -> b.getText().equals("keepMe")).isSelected();
            AppFixture.find(d, JCheckBox.class, b -> b.getText().equals("total")).setSelected(true);
            AppFixture.find(d, JTextField.class, f -> true).setText("40");
            AppFixture.optionPane(d).setValue(JOptionPane.OK_OPTION);
        });
        execute(0, cmd.length());
        assertTrue(preset[0], "FUNCTIONS names start checked");
        String out = tabText(dir + "/out_1.js");
        assertTrue(out.startsWith("/* made by t5 */\n"), out);
        for (String gone : List.of("comment", "block", "square", "number", "doubled"))
            assertFalse(out.contains(gone), gone + " in " + out);
        for (String kept : List.of("keepMe", "total", "\"total is \"", "console.log"))
            assertTrue(out.contains(kept), kept + " in " + out);
        assertTrue(out.lines().allMatch(l -> l.length() <= 40), out);
        String info = tabText("INFO");
        assertTrue(info.contains("square -> ") && !info.contains("keepMe") && !info.contains("total"), info);

        if (new File("/usr/bin/node").canExecute() || new File("/usr/local/bin/node").canExecute()) {
            Files.writeString(dir.resolve("out.js"), out, ISO_8859_1);
            assertEquals("total is 17\n", node(dir.resolve("lib.js")));
            assertEquals("total is 17\n", node(dir.resolve("out.js")));
        }
    }

    // EXECUTEON OPEN: the block between EXECUTEONOPEN and ENDEXECUTE runs when its file is opened
    // (here a counter tag and BGCOLOR THIS); without the start tag nothing runs.
    @Test
    void executeOnOpenBlockRunsWhenOpened() throws Exception {
        String block = "EXECUTEONOPEN #0000041# BGCOLOR THIS 10 20 30\nENDEXECUTE\n";
        AppFixture.open(AppFixture.write("auto.txt", "head\n" + block));
        assertEquals("head\n" + block.replace("41", "42"), text());
        assertEquals(new Color(10, 20, 30), AppFixture.session().getEditorPane().getBackground());

        AppFixture.open(AppFixture.write("none.txt", "#0000041# BGCOLOR THIS 10 20 30\nENDEXECUTE\n"));
        assertTrue(text().startsWith("#0000041#"));
        assertEquals(AppFixture.session().getBackgroundColor(), AppFixture.session().getEditorPane().getBackground());
    }

    // EXECUTEONLOSTFOCUS runs on the tab being left when another tab is selected, not on coming back.
    @Test
    void lostFocusBlockRunsOnTheTabBeingLeft() throws Exception {
        String block = "EXECUTEONLOSTFOCUS #0000041#\nENDEXECUTE\n";
        File ev = AppFixture.write("ev.txt", block);
        AppFixture.open(ev);
        DocumentTab tab = AppFixture.session().getCurrentSession();
        AppFixture.open(AppFixture.write("other.txt", "other\n"));
        assertEquals(block.replace("41", "42"), tabText(ev.getPath()));
        AppFixture.onEdt(() -> AppFixture.session().getTabHolder().getTabbedPane()
            .setSelectedIndex(AppFixture.session().getSessionList().indexOf(tab)));
        assertEquals(block.replace("41", "42"), text());
    }

    // -jitload: a twin-mode tab loads the table of its type when first needed, and its triggers expand.
    @Test
    void jitLoadTwinModeTabUsesTheTableOfItsType() throws Exception {
        TalnoVex.jitLoad = true;
        try {
            AppFixture.open(AppFixture.write("X.java", "x;"));
            AppFixture.click(ActionCodes.RELOAD_EXPAND_TABLES); // Reload Expand-Tables: now only ALL is read
            AppFixture.click(ActionCodes.TWIN_MODE); // TwinMode on
            assertTrue(AppFixture.session().isTwinMode());
            caret(2);
            type("\nsysout ");
            assertEquals("x;\nSystem.out.println();", text());
        } finally {
            TalnoVex.jitLoad = false;
            AppFixture.click(ActionCodes.RELOAD_EXPAND_TABLES);
        }
    }

    // Without the expand folder at start (here with -jitload) a typed space expands nothing.
    @Test
    void missingExpandFolderExpandsNothing() throws Exception {
        String base = History.appBase;
        TalnoVex.jitLoad = true;
        try {
            History.appBase = base + "none/";
            PlainDocument doc = new PlainDocument();
            doc.insertString(0, "sysout ", null);
            assertNull(new ExpandTable().getCompletions("TWINMODE-JAVA", doc, 6));
        } finally {
            History.appBase = base;
            TalnoVex.jitLoad = false;
        }
    }

    // config.rtf in the application folder runs at start: the fixture starts the editor once, so this
    // takes the constructor's own steps (RTF read into a pane, all selected, executeSelection).
    // PATTERN takes each word's style from the RTF text.
    @Test
    void configRtfCommandsRunAsAtStart() throws Exception {
        FileSession s = AppFixture.session();
        Color bg = s.getBackgroundColor();
        PatternButtons pb = PatternButtons.getInstance();
        SimpleAttributeSet pattern = pb.getPatterns()[3];
        String name = ((javax.swing.JButton) pb.getButtons().get(3)).getText();
        Path config = Path.of(History.appBase, "config.rtf");
        Files.writeString(config, "{\\rtf1\\ansi BGCOLOR DEFAULT 20 30 40&PATTERN {\\b Loud3}\\par}", ISO_8859_1);
        try {
            AppFixture.onEdt(() -> {
                JTextPane tmpPane = new JTextPane();
                StyledDocument sdoc = (StyledDocument) tmpPane.getDocument();
                try (var in = Files.newBufferedReader(config, ISO_8859_1)) {
                    s.getRtfEditorKit().read(in, sdoc, 0);
                }
                tmpPane.setCaretPosition(0);
                tmpPane.moveCaretPosition(sdoc.getLength());
                MiscAction.executeSelection(tmpPane);
            });
            assertEquals(new Color(20, 30, 40), s.getBackgroundColor());
            assertEquals("Loud", ((javax.swing.JButton) pb.getButtons().get(3)).getText());
            assertTrue(StyleConstants.isBold(pb.getPatterns()[3]));
        } finally {
            Files.delete(config);
            s.setBackgroundColor(bg);
            AppFixture.onEdt(() -> pb.setPattern(name, 3, pattern));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static String node(Path script) throws Exception {
        Process p = new ProcessBuilder("node", script.toString()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), ISO_8859_1);
        p.waitFor();
        return out;
    }

    /** Types the characters one at a time, each with the events it queues (the expansion). */
    private static void type(String chars) throws Exception {
        for (char c : chars.toCharArray())
            AppFixture.onEdt(() -> AppFixture.session().getEditorPane().replaceSelection(String.valueOf(c)));
    }

    /** Misc > Execute Text (210) on the selection from..to of the current tab. */
    private static void execute(int from, int to) throws Exception {
        AppFixture.onEdt(() -> AppFixture.session().getEditorPane().select(from, to));
        AppFixture.click(ActionCodes.EXECUTE);
    }

    /** The text of the newest tab whose path starts with this. */
    private static String tabText(String prefix) throws Exception {
        String[] r = new String[1];
        AppFixture.onEdt(() -> {
            for (Object o : AppFixture.session().getSessionList()) {
                DocumentTab t = (DocumentTab) o;
                if (t.filePath.startsWith(prefix))
                    r[0] = t.textPane.getDocument().getText(0, t.textPane.getDocument().getLength());
            }
        });
        if (r[0] == null) fail("no tab " + prefix);
        return r[0];
    }

    private static String text() throws Exception {
        String[] r = new String[1];
        AppFixture.onEdt(() -> {
            StyledDocument d = AppFixture.session().getDocument();
            r[0] = d.getText(0, d.getLength());
        });
        return r[0];
    }

    private static void caret(int pos) throws Exception {
        AppFixture.onEdt(() -> AppFixture.session().getEditorPane().setCaretPosition(pos));
    }

    private static int caret() throws Exception {
        int[] r = new int[1];
        AppFixture.onEdt(() -> r[0] = AppFixture.session().getEditorPane().getCaretPosition());
        return r[0];
    }

    private static String since(int n) {
        synchronized (AppFixture.messages) {
            return String.join("\n", AppFixture.messages.subList(n, AppFixture.messages.size()));
        }
    }

    /** Edit > Undo: found by its text, it is not registered under an id. */
    private static void undo() throws Exception {
        AppFixture.onEdt(() -> {
            JMenu edit = null;
            for (int i = 0; i < AppFixture.frame.getJMenuBar().getMenuCount(); i++)
                if ("Edit".equals(AppFixture.frame.getJMenuBar().getMenu(i).getText())) edit = AppFixture.frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < edit.getItemCount(); j++)
                if (edit.getItem(j) != null && "Undo".equals(edit.getItem(j).getText())) edit.getItem(j).doClick(0);
        });
    }

}
