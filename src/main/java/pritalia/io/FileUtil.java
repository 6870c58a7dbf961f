package pritalia.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole streams and files into byte arrays.
 */
public class FileUtil {

	/**
	 * Reads the stream to its end and closes it.
	 * @return the bytes read, or null when the stream cannot be read
	 */
	public static byte[] readAll(InputStream in) {
		try (in) {
			return in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the content of the file, or null when it cannot be read
	 */
	public static byte[] readBytes(String path) {
		try {
			return readAll(new FileInputStream(path));
		} catch (IOException e) {
			return null;
		}
	}
}
