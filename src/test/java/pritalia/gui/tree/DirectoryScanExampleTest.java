/*
 * Runs the directory-scanning example on a temporary folder with standard output captured, then
 * checks the printed tree, the change report and the entry written and read back. It also checks
 * that tree children skip nodes without an entry.
 */
package pritalia.gui.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** The directory-scanning example. */
class DirectoryScanExampleTest {

    // The example prints the folder's tree (folders first, names sorted ignoring case; folders
    // with files and empty ones alike), reports the changed file, and reads back the entry it
    // wrote equal to it.
    @Test
    void exampleScansChangesAndReadsBack() throws Exception {
        Path folder = Files.createTempDirectory("scan");
        Files.createDirectories(folder.resolve("sub"));
        Files.createDirectories(folder.resolve("empty"));
        Files.writeString(folder.resolve("sub/inner.txt"), "inner\n");
        Files.writeString(folder.resolve("b.txt"), "b\n");
        Files.writeString(folder.resolve("A.txt"), "a\n");

        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output is captured and put back in finally, so a failure inside main cannot leave
        // System.out redirected for later tests.
        System.setOut(new PrintStream(bytes, true));
        try {
            DirectoryScanExample.main(new String[] { folder.toString() });
        } finally {
            System.setOut(out);
        }
        String text = bytes.toString();
        out.print(text);

        String root = folder.getFileName() + "/";
        List<String> lines = Arrays.asList(text.split("\n"));
        // The tree is found by its root line, the folder's own name plus a slash, since other
        // output may come first; the next five lines must follow exactly, two spaces per level.
        int top = lines.indexOf(root);
        assertTrue(top >= 0, text);
        assertEquals(List.of(root, "  empty/", "  sub/", "    inner.txt", "  A.txt", "  b.txt"), lines.subList(top, top + 6));

        String changed = folder.resolve("sub/inner.txt").toString();
        assertTrue(text.contains(changed + " changed before: false"), text);
        assertTrue(text.contains("content changed true, timestamp changed true"), text);
        assertEquals("inner\nappended line\n", Files.readString(folder.resolve("sub/inner.txt")));
        // Keeps the lines starting with written or read back and takes what follows their first
        // colon and space, so the two entries compare as plain strings.
        List<String> entries = lines.stream().filter(l -> l.startsWith("written") || l.startsWith("read back"))
                .map(l -> l.substring(l.indexOf(": ") + 2).trim()).collect(Collectors.toList());
        assertEquals(2, entries.size(), text);
        assertTrue(entries.get(0).startsWith(changed + " dir=false file=true"), entries.get(0));
        assertEquals(entries.get(0), entries.get(1));
        assertTrue(text.contains("equal: true"), text);
    }

    // A child node without an entry (a placeholder) is left out of the children.
    @Test
    void childrenLeaveOutPlaceholders() {
        TreeBuilder builder = new TreeBuilder(new TreeView());
        TreeEntry root = new TreeEntry();
        builder.setRootEntry(root);
        TreeEntry child = builder.addChild(root, new TreeEntry());
        // A bare DefaultMutableTreeNode added straight to the Swing node has no TreeEntry, so
        // getChildren must return only the child added through the builder.
        root.getNode().add(new DefaultMutableTreeNode());
        assertEquals(List.of(child), root.getChildren());
    }
}
