package talnovex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import pritalia.common.History;
import pritalia.common.resources.ResourceLoader;
import pritalia.gui.ComponentRegistry;
import pritalia.util.log.Profiler;
import talnovex.action.FileAction;

/**
 * Test helper: starts the editor once per test run, as main does, in a temporary copy of the
 * install folder's data files, and answers every dialog it shows, so that no test waits on one.
 */
public final class AppFixture {

    public static Path base;
    public static TalnoVex frame;

    /** The start text's tab, as the start left it. */
    public static DocumentTab startTab;

    /** The texts of the dialogs answered so far. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    private static final Deque<Consumer<JDialog>> answers = new ConcurrentLinkedDeque<>();

    private AppFixture() {
    }

    public static synchronized TalnoVex start() throws Exception {
        return start(null);
    }

    /** Starts with this config.rtf text (null: none) and these files, as given on the command line. */
    public static synchronized TalnoVex start(String config, String... files) throws Exception {
        if (frame != null) return frame;
        base = Files.createTempDirectory("talnovex");
        Path dist = Path.of(System.getProperty("talnovex.dist", "src/main/dist"));
        try (Stream<Path> paths = Files.walk(dist)) {
            paths.forEach(p -> copy(p, base.resolve(dist.relativize(p).toString())));
        }
        if (config != null) Files.writeString(base.resolve("config.rtf"), config, java.nio.charset.StandardCharsets.ISO_8859_1);
        History.appBase = base + "/";
        ResourceLoader.init("talnovex.TalnoVex", "images/");
        Profiler.init();
        InstanceChecker.enabled = false;
        Thread answerer = new Thread(AppFixture::answerDialogs, "dialog answerer");
        answerer.setDaemon(true);
        answerer.start();
        onEdt(() -> {
            frame = new TalnoVex(new Vector(List.of(files)));
            frame.setTitle("TalnoVex V2.40 by Jan Muster");
            frame.setVisible(true);
            startTab = session().getCurrentSession();
        });
        return frame;
    }

    private static void copy(Path from, Path to) {
        try {
            if (Files.isDirectory(from)) Files.createDirectories(to);
            else Files.copy(from, to);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The next dialog is answered by this instead of being closed. */
    public static void answer(Consumer<JDialog> answer) {
        answers.add(answer);
    }

    /** The next option pane is answered with this option (JOptionPane.YES_OPTION, ...). */
    public static void answerOption(int option) {
        answer(d -> optionPane(d).setValue(option));
    }

    /** The next input dialog is answered with this text. */
    public static void answerInput(String text) {
        answer(d -> {
            JOptionPane pane = optionPane(d);
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    /** The next dialog with a text field gets this text, then its button with this label is pressed. */
    public static void answerField(String text, String button) {
        answer(d -> {
            find(d, JTextComponent.class, c -> c.isEditable()).setText(text);
            find(d, AbstractButton.class, b -> button.equals(b.getText())).doClick();
        });
    }

    public static JOptionPane optionPane(JDialog dialog) {
        return find(dialog, JOptionPane.class, p -> true);
    }

    /** The first component of that type below the container that passes the test, or null. */
    public static <T> T find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void answerDialogs() {
        while (true) {
            try {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (!(w instanceof JDialog) || !w.isShowing()) continue;
                        JDialog dialog = (JDialog) w;
                        messages.add(text(dialog));
                        Consumer<JDialog> answer = answers.poll();
                        if (answer != null) answer.accept(dialog);
                        else if (optionPane(dialog) != null) optionPane(dialog).setValue(JOptionPane.CLOSED_OPTION);
                        else dialog.dispose();
                    }
                });
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) sb.append(((JLabel) child).getText()).append('\n');
            if (child instanceof JOptionPane) sb.append(((JOptionPane) child).getMessage()).append('\n');
            if (child instanceof Container) sb.append(text((Container) child));
        }
        return sb.toString();
    }

    public interface EdtTask {
        void run() throws Exception;
    }

    /** Runs the task on the event dispatch thread and waits for it. */
    public static void onEdt(EdtTask task) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        // Lets the events the task queued run too.
        SwingUtilities.invokeAndWait(() -> { });
        if (failure[0] != null) throw failure[0];
    }

    /** Clicks the menu item of the id, as the user does: it runs through MenuActionListener. */
    public static void click(int id) throws Exception {
        onEdt(() -> registered(id, JMenuItem.class).doClick(0));
    }

    /** The component of that kind registered under the id. */
    public static <T extends JComponent> T registered(int id, Class<T> type) {
        for (Object c : ComponentRegistry.getRegisteredComponents().keySet()) {
            if (type.isInstance(c) && ComponentRegistry.getId((JComponent) c) == id) return type.cast(c);
        }
        throw new AssertionError("no " + type.getSimpleName() + " registered for " + id);
    }

    /** Opens the file in a new tab, as File > Open does. */
    public static void open(File file) throws Exception {
        onEdt(() -> FileAction.getInstance().openFile(file));
    }

    /** A file with this content in a new temporary folder. */
    public static File write(String name, String content) throws IOException {
        Path file = Files.createTempDirectory("doc").resolve(name);
        Files.writeString(file, content, java.nio.charset.StandardCharsets.ISO_8859_1);
        return file.toFile();
    }

    /** Closes every tab without saving. */
    public static void closeAll() throws Exception {
        onEdt(() -> {
            while (FileSession.currentIndex >= 0) {
                FileSession.getInstance().setModified(false);
                FileAction.getInstance().confirmClose();
            }
        });
    }

    /** Closes the tabs after the first keep ones, without saving. */
    public static void closeTabsAfter(int keep) throws Exception {
        onEdt(() -> {
            while (session().getSessionList().size() > keep) {
                session().getTabs().getTabbedPane().setSelectedIndex(session().getSessionList().size() - 1);
                session().setModified(false);
                FileAction.getInstance().confirmClose();
            }
        });
    }

    /** Waits until the condition, checked on the event dispatch thread, holds. */
    public static void waitFor(String what, long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        boolean[] ok = {false};
        while (true) {
            onEdt(() -> ok[0] = condition.call());
            if (ok[0]) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    public static FileSession session() {
        return FileSession.getInstance();
    }
}
