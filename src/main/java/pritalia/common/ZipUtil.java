package pritalia.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs bytes into a zip holding one entry and unpacks them. The entry name is kept here:
 * set before {@link #zip}, read after {@link #unzip}.
 */
public class ZipUtil {

	private static String entryName = "";

	public static void setEntryName(String name) {
		entryName = name;
	}

	public static String getEntryName() {
		return entryName;
	}

	/**
	 * @return a zip with the bytes as its one entry, named by the entry name
	 */
	public static byte[] zip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entryName));
			zip.write(data);
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Reads the first entry of the zip and sets the entry name to its name.
	 * @return the entry's bytes, or null when the data is no intact zip
	 */
	public static byte[] unzip(byte[] data) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry entry = zip.getNextEntry();
			if (entry == null) return null;
			byte[] content = zip.readAllBytes();
			entryName = entry.getName();
			return content;
		} catch (Exception e) {
			return null;
		}
	}
}
