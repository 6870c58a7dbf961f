package pritalia.gui.tree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HexFormat;

import pritalia.io.Serializer;

/**
 * Scans a folder into a tree view and prints the tree, appends a line to the first file found and
 * shows that its node reports the change, then writes that node with a Serializer and reads it
 * back. Runs headless. Usage: <code>DirectoryScanExample &lt;folder&gt;</code> (a scratch folder:
 * one of its files is changed).
 */
public class DirectoryScanExample {

	public static void main(String[] args) throws IOException {
		FileNode root = new FileNode();
		root.updateFromFile(new File(args[0]));
		DirectoryScanner scanner = new DirectoryScanner(root.getPath(), new TreeView());
		scanner.scan(root.getPath(), root);
		print(root, "");

		FileNode file = firstFile(root);
		if (file == null) {
			System.out.println("No file found.");
			return;
		}
		file.refresh();
		System.out.println("\n" + file.getPath() + " changed before: " + file.isContentChanged());
		Files.writeString(new File(file.getPath()).toPath(), "appended line\n", StandardOpenOption.APPEND);
		System.out.println("after appending a line: content changed " + file.isContentChanged()
				+ ", timestamp changed " + file.isTimestampChanged());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		file.writeTo(new Serializer(bytes));
		FileNode copy = new FileNode();
		copy.readFrom(new Serializer(new ByteArrayInputStream(bytes.toByteArray())));
		System.out.println("\nwritten (" + bytes.size() + " bytes): " + describe(file));
		System.out.println("read back:          " + describe(copy));
		System.out.println("equal: " + describe(file).equals(describe(copy)));
	}

	private static void print(FileNode entry, String indent) {
		System.out.println(indent + entry.getName() + (entry.isDirectory() ? "/" : ""));
		for (Object child : entry.getChildren())
			print((FileNode) child, indent + "  ");
	}

	private static FileNode firstFile(FileNode entry) {
		if (entry.isFile())
			return entry;
		for (Object child : entry.getChildren()) {
			FileNode found = firstFile((FileNode) child);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String describe(FileNode node) {
		return node.getPath() + " dir=" + node.isDirectory() + " file=" + node.isFile() + " level="
				+ node.getLevel() + " state=" + node.getState() + " modified=" + node.getLastModified()
				+ " md5=" + HexFormat.of().formatHex(node.digest);
	}
}
