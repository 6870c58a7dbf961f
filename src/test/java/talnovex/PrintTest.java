/*
 * Drives File > Print on a 120-line text and checks the print preview and, when printing is
 * confirmed, the PDF the printer writes. Each test starts with a freshly opened copy of that text
 * and closes its tab afterwards. A test first registers which print-dialog button to press, then
 * clicks the Print action and inspects the showing preview frame, if any. When no default print
 * service exists, every test is skipped rather than failed.
 */
package talnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import talnovex.action.FileAction;

/** File > Print on a three-page text, through the PDF printer of stubs/pdf-printer.sh. */
class PrintTest {

    /**
     * The first test expects exactly three preview tabs for these 120 lines, so the text spans
     * three printed pages.
     */
    private static final String TEXT = "line 1\n".repeat(120);

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start();
        // A failed assumption in @BeforeAll skips the whole class.
        assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null, "no printer: run stubs/pdf-printer.sh");
    }

    @BeforeEach
    void open() throws Exception {
        AppFixture.open(AppFixture.write("pages.txt", TEXT));
    }

    @AfterEach
    void close() throws Exception {
        AppFixture.onEdt(() -> FileAction.getInstance().confirmClose());
    }

    private static void answerPrintDialog(String button) {
        // This must be called before the Print click, so the handler is ready when the print
        // dialog opens.
        AppFixture.answer(d -> AppFixture.find(d, AbstractButton.class, b -> button.equals(b.getText())).doClick());
    }

    private static PrintManager preview() {
        // Returns the first showing preview frame, or null if there is none; the cancel test
        // relies on that null.
        for (Frame f : Frame.getFrames()) if (f instanceof PrintManager && f.isShowing()) return (PrintManager) f;
        return null;
    }

    @Test
    void printShowsOneTabPerPageAndWritesThePagesAsPdf() throws Exception {
        File pdfs = new File(System.getProperty("user.home"), "PDF");
        long before = System.currentTimeMillis();
        answerPrintDialog("Print");
        AppFixture.click(ActionCodes.PRINT);
        PrintManager preview = preview();
        JTabbedPane tabs = AppFixture.find(preview.getContentPane(), JTabbedPane.class, t -> true);
        assertEquals(3, tabs.getTabCount());
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            JTextPane page = AppFixture.find((java.awt.Container) tabs.getComponentAt(i), JTextPane.class, p -> true);
            pages.append(page.getDocument().getText(0, page.getDocument().getLength()));
        }
        // The pages joined in tab order must equal the whole text, so no line is lost or repeated
        // at a page break.
        assertEquals(TEXT, pages.toString());
        AppFixture.onEdt(() -> {
            AppFixture.find(preview.getContentPane(), AbstractButton.class, b -> "Print".equals(b.getText())).doClick();
            AppFixture.find(preview.getContentPane(), AbstractButton.class, b -> "Exit".equals(b.getText())).doClick();
        });
        assertFalse(preview.isShowing());
        File pdf = null;
        // Polls up to 120 times at 250 ms, about 30 seconds, for a non-empty PDF modified no
        // earlier than one second before the test began. listFiles returns null for a missing
        // folder, which counts as no files.
        for (int i = 0; i < 120 && pdf == null; i++) {
            Thread.sleep(250);
            File[] files = pdfs.listFiles((dir, name) -> name.endsWith(".pdf"));
            for (File f : files == null ? new File[0] : files) if (f.lastModified() >= before - 1000 && f.length() > 0) pdf = f;
        }
        assertTrue(pdf != null, "a PDF in " + pdfs);
        Thread.sleep(500);
        // [^s] excludes page-tree nodes, so "/Type /Page\n" counts but "/Type /Pages" does not.
        Matcher page = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1"));
        int count = 0;
        while (page.find()) count++;
        assertEquals(3, count);
    }

    // An empty document (File > New) goes through Print like any other: one empty page.
    @Test
    void emptyDocumentPrintsOneEmptyPage() throws Exception {
        AppFixture.answerInput("txt");
        AppFixture.click(ActionCodes.NEW);
        assertEquals(0, AppFixture.session().getDocument().getLength());
        answerPrintDialog("Print");
        AppFixture.click(ActionCodes.PRINT);
        PrintManager preview = preview();
        // Even with length zero, the preview still has one tab.
        assertEquals(1, AppFixture.find(preview.getContentPane(), JTabbedPane.class, t -> true).getTabCount());
        AppFixture.onEdt(() -> {
            AppFixture.find(preview.getContentPane(), AbstractButton.class, b -> "Exit".equals(b.getText())).doClick();
            FileAction.getInstance().confirmClose();
        });
    }

    @Test
    void cancellingThePrintDialogLeavesTheDocument() throws Exception {
        answerPrintDialog("Cancel");
        AppFixture.click(ActionCodes.PRINT);
        // Cancel must open no preview and leave the text and the modified flag unchanged.
        assertEquals(null, preview());
        assertEquals(TEXT, AppFixture.session().getDocument().getText(0, AppFixture.session().getDocument().getLength()));
        assertFalse(AppFixture.session().isModified());
    }
}
