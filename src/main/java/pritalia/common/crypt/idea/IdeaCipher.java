package pritalia.common.crypt.idea;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Encrypts and decrypts bytes with the IDEA block cipher (CBC mode, PKCS7 padding) under a key
 * taken from a password. The encrypted form is a random IV followed by the cipher text of the
 * plain bytes' SHA-256 digest and the plain bytes; the digest tells a wrong key on decrypting.
 */
public class IdeaCipher {

	private static final int IV_LENGTH = 8;
	private static final int DIGEST_LENGTH = 32;

	private KeyParameter key;

	/** The 128 bit key is the first 16 bytes of the SHA-256 digest of the password. */
	public void setKey(String password) {
		key = new KeyParameter(Arrays.copyOf(digest(password.getBytes(StandardCharsets.UTF_8)), 16));
	}

	public byte[] encrypt(byte[] plain) {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] input = new byte[DIGEST_LENGTH + plain.length];
		System.arraycopy(digest(plain), 0, input, 0, DIGEST_LENGTH);
		System.arraycopy(plain, 0, input, DIGEST_LENGTH, plain.length);
		try {
			byte[] crypted = process(true, iv, input, 0, input.length);
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + crypted.length);
			System.arraycopy(crypted, 0, out, IV_LENGTH, crypted.length);
			return out;
		} catch (InvalidCipherTextException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain bytes, or null for a wrong key or damaged data
	 */
	public byte[] decrypt(byte[] data) {
		try {
			byte[] input = process(false, Arrays.copyOf(data, IV_LENGTH), data, IV_LENGTH, data.length - IV_LENGTH);
			byte[] plain = Arrays.copyOfRange(input, DIGEST_LENGTH, input.length);
			return Arrays.equals(digest(plain), Arrays.copyOf(input, DIGEST_LENGTH)) ? plain : null;
		} catch (Exception e) {
			return null;
		}
	}

	private byte[] process(boolean encrypting, byte[] iv, byte[] in, int offset, int length) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new IDEAEngine()), new PKCS7Padding());
		cipher.init(encrypting, new ParametersWithIV(key, iv));
		byte[] out = new byte[cipher.getOutputSize(length)];
		int n = cipher.processBytes(in, offset, length, out, 0);
		n += cipher.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}

	private static byte[] digest(byte[] data) {
		SHA256Digest sha = new SHA256Digest();
		sha.update(data, 0, data.length);
		byte[] out = new byte[DIGEST_LENGTH];
		sha.doFinal(out, 0);
		return out;
	}
}
