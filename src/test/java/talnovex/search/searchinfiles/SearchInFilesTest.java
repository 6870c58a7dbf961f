/*
 * Tests the Search-In-Files command end to end through the running application, using a temporary
 * folder tree that is built once and shared by all tests. Each test goes through the private
 * search helper. It queues an answer that fills the search dialog, clicks the command, then polls
 * on the event thread until the result tab shows a finished search. The static presets list is
 * refilled by each answered dialog, so a test reads it only after its own search. Results tabs are
 * left open between tests and closed only in the after-all step.
 */
package talnovex.search.searchinfiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pritalia.common.History;
import pritalia.gui.tabs.TabEvent;
import talnovex.ActionCodes;
import talnovex.AppFixture;
import talnovex.FileSession;

/** Search > Search-In-Files (504): hits of a folder's files in a result tab; a double click opens one. */
class SearchInFilesTest {

    /**
     * Root of the temporary tree; search calls resolve their folders and expected file paths
     * against it.
     */
    static Path dir;
    static final List<String> presets = new ArrayList<>();

    /**
     * The tree holds a.txt and b.java at the top, and sub/c.txt plus a file sub/sub that has the
     * same name as its folder, so suffix, recursion and path cases each have a file that only they
     * match.
     */
    @BeforeAll
    static void start() throws Exception {
        AppFixture.start();
        dir = Files.createTempDirectory("sif");
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("a.txt"), "alpha\nneedle one\nXXX fix\n");
        Files.writeString(dir.resolve("b.java"), "// FIXME needle\n");
        Files.writeString(dir.resolve("sub/c.txt"), "x\ny\nthe needle TODO\n");
        Files.writeString(dir.resolve("sub/sub"), "haystack\n");
    }

    /**
     * The tab list is copied before the loop, so closing a tab cannot disturb the iteration
     * whether or not it removes itself from the live list.
     */
    @AfterAll
    static void cleanUp() throws Exception {
        AppFixture.closeAll();
        AppFixture.onEdt(() -> {
            SearchInFiles sif = SearchInFiles.getInstance();
            for (Object tab : new ArrayList<Object>(sif.resultTabs.getTabList())) {
                ((SearchResultsPanel) tab).closeRequested(new TabEvent(sif.resultTabs, (SearchResultsPanel) tab));
            }
        });
    }

    /** Plain search with subfolders and suffix filter; the double click opens the file at the line. */
    @Test
    void plainSearchListsHitsAndDoubleClickOpensTheLine() throws Exception {
        // The suffix TXT in upper case still matches the .txt files and drops b.java, and
        // recursion reaches sub/c.txt, which gives 2 hits.
        SearchResultsPanel result = search(dir, "TXT", "needle", true, false, -1);
        assertTrue(SearchInFiles.getPanel().isVisible());
        String text = result.document.getText(0, result.document.getLength());
        String[] lines = text.split("\n");
        assertTrue(lines[0].contains("a.txt") && lines[0].contains("    2 needle one"), lines[0]);
        assertTrue(lines[1].contains("c.txt") && lines[1].contains("    3 the needle TODO"), lines[1]);
        assertTrue(text.contains("#Results: 2") && !text.contains("b.java"), text);

        AppFixture.onEdt(() -> {
            JTextPane pane = result.textPane;
            // Element 1 of the result document is its second line, the c.txt hit; the click lands
            // 2 pixels in and half a line down, with a click count of 2.
            Rectangle r = pane.modelToView(result.document.getDefaultRootElement().getElement(1).getStartOffset());
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + 2, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
        });
        FileSession fs = AppFixture.session();
        assertEquals(dir.resolve("sub/c.txt").toString(), fs.getSessionName());
        // Element 2 is the third line of c.txt, the one with the hit, and it must be both where
        // the selection starts and the whole selected text.
        Element line = fs.getDocument().getDefaultRootElement().getElement(2);
        assertEquals(line.getStartOffset(), fs.getEditorPane().getSelectionStart());
        assertEquals("the needle TODO\n", fs.getEditorPane().getSelectedText());
    }

    /** The presets of regex/regex.txt are offered; a regex search sorts by group 1; no subfolders; a bad regex stops. */
    @Test
    void regexPresetSearchWithoutSubfolders() throws Exception {
        List<String> file = Files.readAllLines(Path.of(History.appBase, "regex/regex.txt"));
        int todo = -1;
        for (int i = 0; i < file.size(); i++) if (file.get(i).contains("TODO")) todo = i + 1;
        assertTrue(todo > 0, "regex.txt has a TODO preset");
        // With no subfolders and an empty suffix, only a.txt and b.java are searched, and the
        // preset supplies the regex, so no search text is set.
        SearchResultsPanel result = search(dir, "", null, false, true, todo);
        assertEquals(file.size() + 1, presets.size());
        String[] first = file.get(0).split("\\s+");
        assertEquals(first[0] + " " + first[1], presets.get(1));
        String[] lines = result.document.getText(0, result.document.getLength()).split("\n");
        // b.java comes before a.txt although it was written later, which shows the order follows
        // the sorted group 1 rather than file order.
        assertTrue(lines[0].contains("b.java") && lines[0].contains("1 // FIXME needle"), lines[0]);
        assertTrue(lines[1].contains("a.txt") && lines[1].contains("3 XXX fix"), lines[1]);
        assertTrue(lines[3].startsWith("#Results: 2"), lines[3]);

        // Messages are cleared so that the check below sees only what this bad regex reports.
        AppFixture.messages.clear();
        // The unclosed group makes the pattern invalid, so the search stops with 0 results.
        result = search(dir, "", "(needle", false, true, -1);
        assertTrue(String.join("", AppFixture.messages).contains("Error in regular Expression"));
        assertTrue(result.document.getText(0, result.document.getLength()).contains("#Results: 0"));
    }

    /** A missing folder is only reported; a file named as its folder keeps its path; the results stay. */
    @Test
    void missingFolderThenFileNamedAsItsFolder() throws Exception {
        AppFixture.messages.clear();
        // A missing folder produces only a message; search still returns once the tabs are enabled
        // again.
        search(dir.resolve("gone/x"), "", "haystack", true, false, -1);
        assertTrue(String.join("", AppFixture.messages).contains("Directory/File not exists"));
        SearchResultsPanel result = search(dir, "", "haystack", true, false, -1);
        // The hit keeps the full path dir/sub/sub, so the repeated name sub is not folded
        // together.
        assertEquals(dir.resolve("sub/sub").toString(), ((SortableSearchItem) result.results.get(0)).getFilePath());
        // The pause gives any late update time to replace the finished results before they are
        // checked again.
        Thread.sleep(700);
        assertTrue(result.document.getText(0, result.document.getLength()).contains("#Results: 1"), "not overwritten");
    }

    /** A chosen file without suffix in a folder with a dot keeps the suffix; closing the dialog starts no search. */
    @Test
    void chosenFileKeepsSuffixAndClosedDialogStartsNoSearch() throws Exception {
        // The folder name v1.0 holds a dot while README has none, so a suffix taken from the first
        // dot in the path would be wrong.
        Path readme = Files.createDirectories(dir.resolve("v1.0")).resolve("README");
        Files.writeString(readme, "needle\n");
        Object[] suffix = new Object[2];
        SearchInFilesInputPanel[] p = new SearchInFilesInputPanel[1];
        // Answers are used in order: fill the dialog and schedule the chooser, pass over the
        // dialog again, pick README, then read the suffix and close without OK.
        AppFixture.answer(d -> {
            p[0] = AppFixture.find(d, SearchInFilesInputPanel.class, c -> true);
            p[0].searchStringInput.setSelectedItem("needle");
            suffix[0] = p[0].suffixInput.getSelectedItem();
            SwingUtilities.invokeLater(p[0].fileChooserButton::doClick);
        });
        AppFixture.answer(d -> { }); // the search dialog again, under the chooser
        AppFixture.answer(d -> {
            JFileChooser chooser = AppFixture.find(d, JFileChooser.class, c -> true);
            chooser.setSelectedFile(readme.toFile());
            chooser.approveSelection();
        });
        AppFixture.answer(d -> {
            suffix[1] = p[0].suffixInput.getSelectedItem();
            AppFixture.optionPane(d).setValue(JOptionPane.CLOSED_OPTION);
        });
        String[] text = new String[2];
        // Result text is captured before and after the command, so an unchanged text shows that
        // closing the dialog started nothing.
        AppFixture.onEdt(() -> text[0] = SearchInFiles.getInstance().getResultPane().textPane.getText());
        AppFixture.click(ActionCodes.SEARCH_IN_FILES);
        AppFixture.onEdt(() -> text[1] = SearchInFiles.getInstance().getResultPane().textPane.getText());
        assertEquals(readme.toString(), p[0].directoryInput.getText());
        assertEquals(suffix[0], suffix[1]);
        assertEquals(text[0], text[1], "no search started");
    }

    /** Answers the search dialog of 504 and waits for the search thread to finish. */
    private static SearchResultsPanel search(Path folder, String suffix, String text, boolean recursive, boolean regex, int preset) throws Exception {
        // The presets are copied here from the live dialog, so the regex test can read them after
        // the dialog has closed.
        AppFixture.answer(d -> {
            SearchInFilesInputPanel p = AppFixture.find(d, SearchInFilesInputPanel.class, c -> true);
            presets.clear();
            for (int i = 0; i < p.regexSpecialsInput.getItemCount(); i++) presets.add((String) p.regexSpecialsInput.getItemAt(i));
            p.directoryInput.setText(folder.toString());
            p.pathInput.setSelected(true);
            p.recursiveInput.setSelected(recursive);
            p.regexInput.setSelected(regex);
            // A null text leaves the search field as it is, so a regex preset alone decides the
            // pattern.
            if (text != null) p.searchStringInput.setSelectedItem(text);
            p.suffixInput.setSelectedItem(suffix);
            // Index 0 is the extra entry in front of the presets, so only values above 0 pick a
            // preset.
            if (preset > 0) p.regexSpecialsInput.setSelectedIndex(preset);
            AppFixture.optionPane(d).setValue(JOptionPane.OK_OPTION);
        });
        // The search thread shows the bad-regex and missing-folder messages off the EDT: closing one
        // at once may beat its modal loop and leave the thread waiting, so it is left open for one
        // round of the answerer.
        if (text != null && text.startsWith("(") || !Files.exists(folder)) AppFixture.answer(d -> { });
        AppFixture.click(ActionCodes.SEARCH_IN_FILES);
        SearchInFiles sif = SearchInFiles.getInstance();
        // Polling every 50 ms with a 10 second limit makes a hung search thread fail the test
        // instead of blocking it.
        long end = System.currentTimeMillis() + 10000;
        boolean[] done = new boolean[1];
        while (!done[0]) {
            if (System.currentTimeMillis() > end) fail("search did not finish");
            Thread.sleep(50);
            // Finished means the tabs are enabled again and, unless the folder is missing and no
            // result line is written, the text holds a #Results: line.
            AppFixture.onEdt(() -> done[0] = sif.resultTabs.getTabbedPane().isEnabled() && (!Files.exists(folder)
                || sif.getResultPane().document.getText(0, sif.getResultPane().document.getLength()).contains("#Results:")));
        }
        return sif.getResultPane();
    }
}
