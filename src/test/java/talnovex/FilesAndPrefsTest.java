package talnovex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import pritalia.io.LoadProgress;
import pritalia.util.Settings;
import talnovex.action.FileAction;
import talnovex.action.MiscAction;
import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.PatternButtons;

/** Preferences, File > Open, TXT/RTF files, Zip-IDEA encryption and URLs. */
class FilesAndPrefsTest {

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start();
    }

    @AfterEach
    void closeTabs() throws Exception {
        AppFixture.closeAll();
    }

    /** Colours, patterns, divider, default colours and the flag written on close come back at the next start. */
    @Test
    void settingsWrittenOnCloseAreReadAtNextStart() throws Exception {
        Path prefs = AppFixture.base.resolve("talnovex.prefs");
        byte[] oldPrefs = Files.exists(prefs) ? Files.readAllBytes(prefs) : null;
        FileSession fs = AppFixture.session();
        ColorButtons colors = ColorButtons.getInstance();
        PatternButtons patterns = PatternButtons.getInstance();
        Color oldColor = colors.getColor(2), oldFg = fs.getForegroundColor(), oldBg = fs.getBackgroundColor();
        SimpleAttributeSet oldPattern = patterns.getPatterns()[3];
        String oldName = ((JButton) patterns.getButtons().get(3)).getText();
        int oldDivider = fs.splitPane.getDividerLocation();
        boolean oldFlag = MiscAction.removeUnnecessaryChars;
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setFontFamily(style, "Serif");
        StyleConstants.setFontSize(style, 17);
        StyleConstants.setBold(style, true);
        StyleConstants.setItalic(style, true);
        StyleConstants.setUnderline(style, true);
        StyleConstants.setForeground(style, new Color(40, 50, 60));
        StyleConstants.setBackground(style, new Color(250, 240, 230));
        try {
            AppFixture.click(ActionCodes.REMOVE_UNNECESSARY_CHARS); // Remove Unnecessary Characters
            AppFixture.onEdt(() -> {
                colors.setColor(2, new Color(10, 20, 30));
                patterns.setPattern("Quote", 3, style);
                fs.splitPane.setDividerLocation(333);
                fs.setForegroundColor(new Color(2, 4, 6));
                fs.setBackgroundColor(new Color(250, 251, 252));
                assertTrue(AppFixture.frame.confirmClose());
            });
            assertEquals(-1, FileSession.currentIndex, "confirmClose closes every tab");
            // The next start: the classes read the prefs file again.
            ColorButtons newColors = new ColorButtons();
            PatternButtons newPatterns = new PatternButtons();
            AppFixture.onEdt(() -> {
                newColors.addButtons(new JPanel());
                newPatterns.addButtons(new JPanel());
            });
            assertEquals(new Color(10, 20, 30), newColors.getColor(2));
            assertEquals("Quote", ((JButton) newPatterns.getButtons().get(3)).getText());
            assertTrue(style.isEqual(newPatterns.getPatterns()[3]), newPatterns.getPatterns()[3].toString());
            assertEquals(333, Settings.getInt("FileSession-JSplitPane-Divider-Position", 520));
            assertEquals(new Color(2, 4, 6), Settings.getColor("Default-Foreground-Color", Color.RED));
            assertEquals(new Color(250, 251, 252), Settings.getColor("Default-Background-Color", Color.RED));
            assertEquals(!oldFlag, Settings.getBoolean("Remove-unnecessary-characters", oldFlag));
            assertEquals(7, Settings.getInt("Absent-Key", 7));
        } finally {
            setInstance(ColorButtons.class, colors);
            setInstance(PatternButtons.class, patterns);
            AppFixture.onEdt(() -> {
                colors.setColor(2, oldColor);
                patterns.setPattern(oldName, 3, oldPattern);
                fs.splitPane.setDividerLocation(oldDivider);
                fs.setForegroundColor(oldFg);
                fs.setBackgroundColor(oldBg);
            });
            MiscAction.removeUnnecessaryChars = oldFlag;
            if (oldPrefs == null) Files.deleteIfExists(prefs);
            else Files.write(prefs, oldPrefs);
        }
    }

    private static void setInstance(Class<?> type, Object instance) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, instance);
    }

    /** File > Open offers the eight filters; each shows folders and its own files. */
    @Test
    void openOffersTheEightFilters() throws Exception {
        List<FileFilter> filters = new ArrayList<>();
        boolean[] multi = new boolean[1];
        AppFixture.answer(d -> {
            JFileChooser chooser = AppFixture.find(d, JFileChooser.class, c -> true);
            filters.addAll(List.of(chooser.getChoosableFileFilters()));
            multi[0] = chooser.isMultiSelectionEnabled();
            chooser.cancelSelection();
        });
        AppFixture.click(ActionCodes.OPEN);
        assertEquals(9, filters.size(), "accept-all and eight filters");
        assertTrue(multi[0]);
        String[] names = { "a.RTF", "a.txt", "a.java", "a.html", "a.css", "a.js", "a.ini", "a.pieditzipidea" };
        File folder = Files.createTempDirectory("dir").toFile();
        for (int i = 0; i < names.length; i++) {
            FileFilter filter = filters.get(i + 1);
            assertTrue(filter.accept(new File(names[i])), filter.getDescription());
            assertFalse(filter.accept(new File(names[(i + 1) % names.length])), filter.getDescription());
            assertTrue(filter.accept(folder), filter.getDescription());
        }
        assertTrue(filters.get(7).accept(new File("x.bat")));
        assertEquals(-1, FileSession.currentIndex, "cancel opens nothing");
    }

    /** TXT files open with their line ending detected and are saved with it, and every byte, again (rules grouped). */
    @Test
    void txtLineEndingIsDetectedAndKeptOnSave() throws Exception {
        String[][] cases = {
            { "one\r\ntwo\r\n", "DOS" }, { "one\ntwo\n", "Unix" }, { "one\ntwo\r\n", "Binary" },
            { "a\tb\r\n", "DOS" }, { "a\tb\n", "Unix" }, { "a\u0001b\n", "Binary" }, { "abc", "DOS" },
            { "caf\u00e9 \u0080\u00ff\n", "Unix" } };
        for (String[] c : cases) {
            File file = AppFixture.write("t.txt", c[0]);
            AppFixture.open(file);
            assertEquals(c[1], AppFixture.session().getLineEnding(), c[0]);
            String text = c[1].equals("Binary") ? c[0] : c[0].replace("\r", "");
            StyledDocument doc = AppFixture.session().getDocument();
            assertEquals(text, doc.getText(0, doc.getLength()));
            assertTrue(file.delete());
            AppFixture.click(ActionCodes.SAVE);
            assertArrayEquals(c[0].getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(file.toPath()), c[0]);
            AppFixture.closeAll();
        }
    }

    /** An open that fails (a folder as a text file) or is declined (twin files far apart in time) leaves the tabs as they were. */
    @Test
    void failedOrDeclinedOpenLeavesTheTabsAlone() throws Exception {
        AppFixture.open(AppFixture.write("other.txt", "other\n"));
        String note = AppFixture.session().getSessionNote();
        int tabs = AppFixture.session().getSessionList().size();
        File twin = AppFixture.write("twin.txt", "twin text\n");
        File rtf = new File(twin + ".rtf");
        Files.writeString(rtf.toPath(), "{\\rtf1\\ansi twin text\\par}");
        assertTrue(rtf.setLastModified(twin.lastModified() - 3600000));
        AppFixture.messages.clear();
        AppFixture.open(twin); // the timestamp question is closed: not loaded
        AppFixture.open(Files.createTempDirectory("folder").toFile());
        assertTrue(String.join("", AppFixture.messages).matches("(?s).*TwinMode.*cant read TXT file!.*"));
        assertEquals(tabs, AppFixture.session().getSessionList().size());
        assertEquals(note, AppFixture.session().getSessionNote());
    }

    /** RTF files keep their styles when opened and saved. */
    @Test
    void rtfKeepsStylesThroughSaveAndReopen() throws Exception {
        StyledDocument doc = new DefaultStyledDocument();
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        StyleConstants.setForeground(bold, new Color(180, 0, 0));
        doc.insertString(0, "plain ", null);
        doc.insertString(6, "strong", bold);
        File file = Files.createTempDirectory("doc").resolve("styled.rtf").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            new RTFEditorKit().write(out, doc, 0, doc.getLength());
        }
        AppFixture.open(file);
        assertEquals("RTF", AppFixture.session().getEffectiveMode());
        assertTrue(file.delete());
        AppFixture.click(ActionCodes.SAVE);
        AppFixture.closeAll();
        AppFixture.open(file);
        StyledDocument loaded = AppFixture.session().getDocument();
        assertEquals("plain strong", loaded.getText(0, 12));
        assertFalse(StyleConstants.isBold(loaded.getCharacterElement(2).getAttributes()));
        assertTrue(StyleConstants.isBold(loaded.getCharacterElement(8).getAttributes()));
        assertEquals(new Color(180, 0, 0), StyleConstants.getForeground(loaded.getCharacterElement(8).getAttributes()));
    }

    /** Misc > Crypt on a saved file; save writes name.pieditzipidea; opening asks the password. */
    @Test
    void cryptSavesZipIdeaAndOpensOnlyWithThePassword() throws Exception {
        File file = AppFixture.write("secret.txt", "top secret\n");
        AppFixture.open(file);
        AppFixture.answerField("pw-1", "OK");
        AppFixture.click(ActionCodes.ZIP_IDEA_MODE); // the question whether to delete the plain file is closed: kept
        assertTrue(AppFixture.session().isCrypted());
        AppFixture.click(ActionCodes.SAVE);
        File crypted = new File(file + ".pieditzipidea");
        assertTrue(crypted.exists());
        assertFalse(new String(Files.readAllBytes(crypted.toPath()), StandardCharsets.ISO_8859_1).contains("secret"));
        AppFixture.closeAll();

        AppFixture.messages.clear();
        AppFixture.answerField("wrong", "OK"); // then the repeated prompt is closed: cancel
        AppFixture.open(crypted);
        assertTrue(String.join("", AppFixture.messages).contains("Possibly a false password!"));
        assertEquals(-1, FileSession.currentIndex);

        AppFixture.answerField("pw-1", "OK");
        AppFixture.open(crypted);
        assertEquals(file.getAbsolutePath(), AppFixture.session().getSessionName());
        assertEquals("top secret\n", AppFixture.session().getDocument().getText(0, 11));
        assertTrue(AppFixture.session().isCrypted());
    }

    /** An http URL selected in a tab opens in a new tab, on the event thread, while a progress window shows; its type follows the Content-Type. */
    @Test
    void selectedUrlOpensInNewTabWithTypeFromContentType() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[][] types = { { "text/html; charset=utf-8", "HTML" }, { "text/css", "CSS" },
            { "application/x-javascript", "JS" }, { "text/plain", "TXT" } };
        for (int i = 0; i < types.length; i++) {
            String type = types[i][0];
            server.createContext("/doc" + i, x -> {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] body = "<p>Hi</p>\r\n<p>there</p>\r\n".getBytes(StandardCharsets.ISO_8859_1);
                x.getResponseHeaders().set("Content-Type", type);
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            });
        }
        server.createContext("/docbare", x -> { // no Content-Type
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc";
        List<String> offEdt = new java.util.Vector<>();
        ChangeListener tabChange = e -> { if (!SwingUtilities.isEventDispatchThread()) offEdt.add(Thread.currentThread().getName()); };
        AppFixture.session().getTabs().getTabbedPane().addChangeListener(tabChange);
        try {
            AppFixture.open(AppFixture.write("links.txt", base + "0 " + base + "1 " + base + "2 " + base + "3 " + base + "9 " + base + "bare\n"));
            for (int i = 0; i < types.length; i++) {
                String url = base + i;
                openSelected(url);
                if (i == 0) {
                    waitUntil("progress window", () -> progressWindowShows());
                    release.countDown();
                }
                waitUntil(url, () -> LoadProgress.canStart(1) && !progressWindowShows()
                    && url.equals(AppFixture.session().getSessionName()));
                assertEquals(types[i][1], AppFixture.session().getEffectiveMode(), types[i][0]);
                assertEquals("DOS", AppFixture.session().getLineEnding());
                StyledDocument doc = AppFixture.session().getDocument();
                assertEquals("<p>Hi</p>\n<p>there</p>\n", doc.getText(0, doc.getLength()));
                AppFixture.onEdt(() -> {
                    AppFixture.session().setModified(false);
                    FileAction.getInstance().confirmClose();
                });
            }
            // Error path: a missing page, or one without Content-Type, gives a message, and later
            // loads are not blocked.
            for (String url : new String[] { base + "9", base + "bare" }) {
                AppFixture.messages.clear();
                openSelected(url);
                waitUntil("error message", () -> String.join("", AppFixture.messages).contains("Cant read URL"));
                waitUntil("load finished", () -> LoadProgress.canStart(1));
            }
            assertTrue(AppFixture.session().getSessionName().endsWith("links.txt"));
            assertEquals(List.of(), offEdt, "tabs changed off the event thread");
        } finally {
            AppFixture.session().getTabs().getTabbedPane().removeChangeListener(tabChange);
            server.stop(0);
        }
    }

    private static void openSelected(String text) throws Exception {
        AppFixture.onEdt(() -> {
            JTextPane pane = AppFixture.session().getEditorPane();
            int start = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text);
            pane.select(start, start + text.length());
        });
        AppFixture.click(ActionCodes.OPEN_SELECTED_TEXT);
    }

    private static boolean progressWindowShows() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JWindow && w.isShowing()
                && AppFixture.find((JWindow) w, JLabel.class, l -> l.getText().startsWith("Loading")) != null) return true;
        }
        return false;
    }

    /** Polls the test on the EDT until it holds (the code under test works on other threads). */
    static void waitUntil(String what, Callable<Boolean> test) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        boolean[] ok = new boolean[1];
        while (true) {
            AppFixture.onEdt(() -> ok[0] = test.call());
            if (ok[0]) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
