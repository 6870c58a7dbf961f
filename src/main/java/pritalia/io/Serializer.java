package pritalia.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes values to a stream in a plain binary form, or reads them back in the same order.
 * Numbers are big-endian with the given count of bytes; strings are a 4-byte length and UTF-8.
 * I/O errors are thrown as <code>UncheckedIOException</code>.
 */
public class Serializer {

	private OutputStream out;

	private DataInputStream in;

	public Serializer(OutputStream out) {
		this.out = out;
	}

	public Serializer(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public void writeNumber(long value, int bytes) {
		byte[] b = new byte[bytes];
		for (int i = 0; i < bytes; i++)
			b[i] = (byte) (value >>> (8 * (bytes - 1 - i)));
		writeBytes(b, 0, bytes);
	}

	public void writeBoolean(boolean value) {
		writeNumber(value ? 1 : 0, 1);
	}

	public void writeString(String value) {
		byte[] b = value.getBytes(StandardCharsets.UTF_8);
		writeNumber(b.length, 4);
		writeBytes(b, 0, b.length);
	}

	public void writeBytes(byte[] b, int off, int len) {
		try {
			out.write(b, off, len);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads an unsigned number of the given count of bytes.
	 */
	public long readLong(int bytes) {
		long value = 0;
		for (byte b : readBytes(bytes))
			value = (value << 8) | (b & 0xff);
		return value;
	}

	public int readInt(int bytes) {
		return (int) readLong(bytes);
	}

	public boolean readBoolean() {
		return readLong(1) != 0;
	}

	public String readString() {
		return new String(readBytes(readInt(4)), StandardCharsets.UTF_8);
	}

	public byte[] readBytes(int n) {
		byte[] b = new byte[n];
		try {
			in.readFully(b);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b;
	}
}
