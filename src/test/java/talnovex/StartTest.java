/*
 * Checks the main window as the shared fixture starts it: frame size, menu order, the start text
 * with its icon, About, the status line, handing files to a running instance through
 * InstanceChecker, and keeping a modified tab when the close and exit questions are cancelled.
 * Tests that open files close their tabs in finally through close, which clears the modified flag
 * so no question is raised. windowMenuItem and close are also used by RegistryTabsTest.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pritalia.common.History;
import talnovex.action.FileAction;

/** The start: the main window with its menus and the start text, as main builds them. */
class StartTest {

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start();
    }

    @Test
    void startShowsMenusAndStartTextWithSplashIcon() throws Exception {
        TalnoVex frame = AppFixture.frame;
        assertEquals(750, frame.getWidth());
        assertEquals(550, frame.getHeight());
        List<String> menus = new ArrayList<>();
        JMenuBar bar = frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) menus.add(bar.getMenu(i).getText());
        // The menus must appear in exactly this order, so adding or reordering one means changing
        // this list.
        assertEquals(List.of("File", "Misc", "Edit", "Clipboard", "Search", "Syntax-Highlighting", "Extras", "Window"), menus);
        DocumentTab start = AppFixture.startTab;
        assertTrue(start.filePath.endsWith("starttext.rtf"));
        StyledDocument doc = start.textPane.getStyledDocument();
        // The icon attribute on character 0 is how a component or icon embedded at the top of a
        // styled document shows up.
        Icon icon = StyleConstants.getIcon(doc.getCharacterElement(0).getAttributes());
        assertTrue(icon != null, "splash icon at the top of the start text");
        assertTrue(doc.getText(0, doc.getLength()).contains("Welcome"));
    }

    // Window > About names the program and version (the frame title main sets).
    @Test
    void aboutNamesProgramAndVersion() throws Exception {
        TalnoVex frame = AppFixture.frame;
        int before = AppFixture.messages.size();
        AppFixture.onEdt(() -> windowMenuItem("About...").doClick(0));
        // Only messages added by this click are joined, so earlier tests' messages cannot make it
        // pass.
        String text = String.join("\n", AppFixture.messages.subList(before, AppFixture.messages.size()));
        assertTrue(text.contains("TalnoVex") && text.contains("2.40"), text);
    }

    // The status line shows the caret's line and column.
    @Test
    void statusLineShowsCaretLineAndColumn() throws Exception {
        AppFixture.open(AppFixture.write("pos.txt", "ab\ncd\nef\n"));
        DocumentTab tab = AppFixture.session().getCurrentSession();
        try {
            AppFixture.onEdt(() -> tab.textPane.setCaretPosition(4));
            JLabel label = AppFixture.find(AppFixture.frame, JLabel.class,
                    l -> l.getText() != null && l.getText().startsWith("Zeile:"));
            // The trailing space in the expected prefix keeps a column such as 20 from passing as
            // 2.
            assertTrue(label.getText().startsWith("Zeile: 2 / Spalte: 2 "), label.getText());
            AppFixture.onEdt(() -> tab.textPane.setCaretPosition(7));
            assertTrue(label.getText().startsWith("Zeile: 3 / Spalte: 2 "), label.getText());
        } finally {
            close(tab);
        }
    }

    // -oneinstance: a second start hands its files to the running window's server and ends; a lock
    // file no server answers for is removed and the second start goes on.
    @Test
    void secondStartHandsFileToRunningInstance() throws Exception {
        // The static settings are saved and put back in finally, so later tests run with the
        // fixture's values.
        boolean enabled = InstanceChecker.enabled;
        int port = InstanceChecker.port;
        File file = AppFixture.write("handed.txt", "handed over\n");
        File second = AppFixture.write("second.txt", "second\n");
        InstanceChecker checker = null;
        try {
            InstanceChecker.enabled = true;
            InstanceChecker.port = freePort();
            checker = InstanceChecker.start(FileAction.getInstance());
            // The lock file name is History.appBase, "lock" and the port, and start must create
            // it.
            File lock = new File(History.appBase + "lock" + InstanceChecker.port);
            assertTrue(lock.exists());
            awaitServer(InstanceChecker.port);

            int tabs = AppFixture.session().getSessionList().size();
            // The handed file comes last and ends up current, which the name and text checks below
            // rely on.
            assertTrue(InstanceChecker.notifyRunningInstance(new Vector<>(List.of(second.getPath(), file.getPath()))));
            // An empty task through the fixture's onEdt, so the tabs opened for the handover are
            // counted after it has run.
            AppFixture.onEdt(() -> { });
            assertEquals(tabs + 2, AppFixture.session().getSessionList().size(), "both files open");
            assertEquals(file.getAbsolutePath(), AppFixture.session().getSessionName());
            // 12 is the length of "handed over\n".
            assertEquals("handed over\n", AppFixture.session().getDocument().getText(0, 12));
            assertTrue(checker.stopServer());
            // Cleared so finally does not stop the same server twice.
            checker = null;

            // A lock file for a port nobody listens on: the notification must fail and the file
            // must be deleted.
            InstanceChecker.port = freePort();
            File stale = new File(History.appBase + "lock" + InstanceChecker.port);
            assertTrue(stale.createNewFile());
            assertFalse(InstanceChecker.notifyRunningInstance(new Vector<>(List.of(file.getPath()))));
            assertFalse(stale.exists(), "stale lock file removed");

            // so is one whose port holds a peer that closes without a reply line
            try (ServerSocket peer = new ServerSocket(0)) {
                InstanceChecker.port = peer.getLocalPort();
                // The peer reads until the client closes and never writes, so no reply line
                // arrives.
                new Thread(() -> { try (Socket s = peer.accept()) { s.getInputStream().readAllBytes(); } catch (Exception e) { } }).start();
                assertTrue(new File(History.appBase + "lock" + InstanceChecker.port).createNewFile());
                assertFalse(InstanceChecker.notifyRunningInstance(new Vector<>(List.of(file.getPath()))));
            }
        } finally {
            if (checker != null) checker.stopServer();
            InstanceChecker.enabled = enabled;
            InstanceChecker.port = port;
            // A copy of the session list, because close removes tabs while the loop runs; only the
            // two handed files' tabs are closed.
            for (Object t : new ArrayList<>(AppFixture.session().getSessionList())) {
                if (List.of(file.getAbsolutePath(), second.getAbsolutePath()).contains(((DocumentTab) t).filePath)) close((DocumentTab) t);
            }
        }
    }

    // Closing the window asks about unsaved tabs: Cancel keeps the program and the tab.
    @Test
    void closeWindowCancelledKeepsModifiedTab() throws Exception {
        AppFixture.open(AppFixture.write("unsaved.txt", "text\n"));
        DocumentTab tab = AppFixture.session().getCurrentSession();
        try {
            int before = AppFixture.messages.size();
            boolean[] closed = new boolean[1];
            AppFixture.onEdt(() -> {
                AppFixture.session().getDocument().insertString(0, "more ", null);
                // first tab, so no other tab is closed before the question
                AppFixture.session().getTabHolder().moveTab(FileSession.currentIndex, 0);
                AppFixture.answerOption(JOptionPane.CANCEL_OPTION);
                // confirmClose returns whether the window may close; Cancel must make it false.
                closed[0] = AppFixture.frame.confirmClose();
            });
            assertFalse(closed[0]);
            assertTrue(AppFixture.session().getSessionList().contains(tab));
            assertTrue(tab.modified, "still modified");
            // The first message after the edit is the question, and it names the tab as modified.
            assertTrue(AppFixture.messages.get(before).contains("not saved (modified)"));
        } finally {
            close(tab);
        }
    }

    // File > Exit asks the same: Cancel keeps the program running and the tab with its text.
    @Test
    void exitCancelledKeepsModifiedTab() throws Exception {
        AppFixture.open(AppFixture.write("exit.txt", "text\n"));
        DocumentTab tab = AppFixture.session().getCurrentSession();
        try {
            AppFixture.onEdt(() -> {
                AppFixture.session().getDocument().insertString(0, "more ", null);
                // Moved to index 0 like in the close test, so the question is about this tab
                // first.
                AppFixture.session().getTabHolder().moveTab(FileSession.currentIndex, 0);
            });
            AppFixture.answerOption(JOptionPane.CANCEL_OPTION);
            // Cancel is preset, so Exit must leave the program and the tab as they were.
            AppFixture.click(ActionCodes.EXIT);
            assertTrue(AppFixture.session().getSessionList().contains(tab));
            assertEquals("more text\n", tab.textPane.getDocument().getText(0, 10));
        } finally {
            close(tab);
        }
    }

    static JMenuItem windowMenuItem(String text) {
        JMenuBar bar = AppFixture.frame.getJMenuBar();
        // Window is the last menu in the bar, as the menu order in
        // startShowsMenusAndStartTextWithSplashIcon shows.
        JMenu window = bar.getMenu(bar.getMenuCount() - 1);
        for (int i = 0; i < window.getItemCount(); i++) {
            JMenuItem item = window.getItem(i);
            // getItem gives null for separators, hence the check.
            if (item != null && text.equals(item.getText())) return item;
        }
        throw new AssertionError("no Window menu item " + text);
    }

    /** Closes the tab without saving. */
    static void close(DocumentTab tab) throws Exception {
        AppFixture.onEdt(() -> {
            int i = AppFixture.session().getSessionList().indexOf(tab);
            // A tab that is already closed is skipped.
            if (i < 0) return;
            AppFixture.session().getTabHolder().getTabbedPane().setSelectedIndex(i);
            // The flag is cleared on the selected tab so confirmClose closes it without asking.
            AppFixture.session().setModified(false);
            FileAction.getInstance().confirmClose();
        });
    }

    private static int freePort() throws Exception {
        // Binds port 0 and closes the socket again, returning the port number; it is free only at
        // that moment.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void awaitServer(int port) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds, until a connection to the port
        // succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("server did not start");
    }
}
