/*
 * Tests logging against shared static state: indentation of messages on standard output, the log
 * window following new text, the -log file in the application folder, and Profiler reports. The
 * application starts once before all tests, and the tests put back the settings they change, such
 * as the indent depth, History.appBase and Profiler's level and verbose flag.
 */
package pritalia.util.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pritalia.common.History;
import talnovex.AppFixture;

/** Logging, timing and the log window. */
class LogTest {

    @BeforeAll
    static void start() throws Exception {
        // The log window test reads the main frame's menu, so the application must be running
        // first.
        AppFixture.start();
    }

    /** Runs the task and returns what it printed to standard output. */
    private static String stdout(Runnable task) {
        // Standard output is swapped for a buffer only while the task runs and put back in
        // finally, even when the task throws.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            task.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    // Messages go to standard output indented by their nesting; a line printed in pieces is
    // indented once; an error shows its stack frames one level deeper; end() below zero is harmless.
    @Test
    void messagesIndentedByNesting() {
        String text = stdout(() -> {
            Log.println("top");
            Log.begin("block");
            Log.print("piece ");
            Log.println("two");
            Log.indent();
            Log.error("failed", new IllegalStateException("bad"));
            Log.unindent();
            Log.end();
            Log.println("back");
        });
        String[] lines = text.split("\n");
        // Whatever indent earlier logging left, found as the text before top, is the baseline, so
        // the test passes from any starting nesting.
        String base = lines[0].substring(0, lines[0].indexOf("top"));
        assertEquals(base + "top", lines[0]);
        assertEquals(base + "block", lines[1]);
        // begin prints its line at the current level, then nests one level of two spaces; a line
        // built with print then println carries that indent once.
        assertEquals(base + "  piece two", lines[2]);
        assertEquals(base + "    ERROR: failed: java.lang.IllegalStateException: bad", lines[3]);
        // indent adds another level for the error line, and its stack frames sit a further level
        // deeper, here six spaces past the baseline.
        assertTrue(lines[4].startsWith(base + "      at "), lines[4]);
        assertEquals(base + "back", lines[lines.length - 1]);

        String deep = stdout(() -> {
            // Fifty end calls drive the nesting to zero whatever it was, so the expected text has
            // no baseline indent and one indent gives exactly two spaces.
            for (int i = 0; i < 50; i++) Log.end();
            Log.println("left");
            Log.indent();
            Log.println("in");
            Log.unindent();
        });
        assertEquals("left\n  in\n", deep);
        // The loop of end calls dropped the starting nesting; calling indent base length over two
        // times rebuilds it at two spaces a level.
        for (int i = 0; i < base.length() / 2; i++) Log.indent(); // as it was
    }

    // Window > Log... opens a window with the text so far, and it follows new messages.
    @Test
    void logWindowShowsMessages() throws Exception {
        Log.println("before the window");
        AppFixture.onEdt(() -> windowMenuItem("Log...").doClick(0));
        JFrame window = null;
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && "Log".equals(f.getTitle())) window = (JFrame) f;
        assertTrue(window != null, "log window shown");
        JTextArea area = AppFixture.find(window, JTextArea.class, a -> true);
        try {
            assertTrue(area.getText().contains("before the window"));
            Log.println("after the window");
            long end = System.currentTimeMillis() + 5000;
            while (!area.getText().contains("after the window") && System.currentTimeMillis() < end) Thread.sleep(20);
            assertTrue(area.getText().contains("after the window"));
        } finally {
            JFrame w = window;
            // The window is hidden on the event dispatch thread in finally, so later tests do not
            // find it showing.
            AppFixture.onEdt(() -> w.setVisible(false));
        }
    }

    // -log: the log so far and all later messages are written to the log file in the application
    // folder.
    @Test
    void logFileInApplicationFolder() throws Exception {
        String appBase = History.appBase;
        Path folder = Files.createTempDirectory("logbase");
        Log.println("written before -log");
        try {
            // The log file lands in the temporary folder although appBase is restored before the
            // next message, so enableLogFile fixes the file's place when it is called.
            History.appBase = folder + "/";
            Log.enableLogFile();
        } finally {
            History.appBase = appBase;
        }
        Log.println("written after -log");
        String file = Files.readString(folder.resolve("talnovex.log"));
        assertTrue(file.contains("written before -log"));
        assertTrue(file.contains("written after -log"));
    }

    // Profiler.report prints each step with its time, nested steps indented, down to level deep;
    // verbose prints marks as they happen.
    @Test
    void profilerReportsSteps() throws Exception {
        int level = Profiler.level;
        boolean verbose = Profiler.verbose;
        List<String> report = new ArrayList<>();
        try {
            Profiler.init();
            Profiler.level = 4;
            Profiler.verbose = false;
            Profiler.start("main");
            Profiler.push();
            Profiler.mark("load");
            Thread.sleep(30);
            Profiler.mark("show");
            Profiler.pop();
            Profiler.stop("end of main");
            for (String line : stdout(Profiler::report).split("\n")) report.add(line.trim().isEmpty() ? "" : line);
            // Level 1 limits the report to top-level steps, so the nested load mark must vanish
            // while main stays.
            Profiler.level = 1;
            String shallow = stdout(Profiler::report);
            Profiler.verbose = true;
            String marked = stdout(() -> Profiler.mark("now"));
            assertFalse(shallow.contains("load"));
            assertTrue(shallow.contains("main"));
            assertTrue(marked.contains("now"));
        } finally {
            Profiler.level = level;
            Profiler.verbose = verbose;
            Profiler.init();
        }
        String all = String.join("\n", report);
        assertTrue(all.matches("(?s).*\\bmain\\s+\\d+ ms.*"), all);
        String load = report.stream().filter(l -> l.contains("load")).findFirst().orElseThrow();
        String main = report.stream().filter(l -> l.contains("main") && !l.contains("end")).findFirst().orElseThrow();
        assertTrue(indent(load) > indent(main), "nested step indented");
        int ms = Integer.parseInt(load.replaceAll(".*?(\\d+) ms.*", "$1"));
        // The 30 ms sleep lies between the load and show marks, so the time reported for load must
        // be at least 30.
        assertTrue(ms >= 30, load);
        assertTrue(all.indexOf("main") < all.indexOf("load") && all.indexOf("show") < all.indexOf("end of main"));
    }

    private static JMenuItem windowMenuItem(String text) {
        JMenuBar bar = AppFixture.frame.getJMenuBar();
        // The Window menu is taken to be the menu bar's last menu.
        JMenu window = bar.getMenu(bar.getMenuCount() - 1);
        for (int i = 0; i < window.getItemCount(); i++)
            if (window.getItem(i) != null && text.equals(window.getItem(i).getText())) return window.getItem(i);
        throw new AssertionError("no Window menu item " + text);
    }

    private static int indent(String line) {
        return line.length() - line.stripLeading().length();
    }
}
