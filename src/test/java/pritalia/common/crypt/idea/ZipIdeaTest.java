/*
 * Checks that zipping then encrypting a text under a password round-trips, and that decrypt and
 * unzip return null rather than throwing on a wrong key, altered, truncated or too-short data, or
 * input that is no zip.
 */
package pritalia.common.crypt.idea;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pritalia.common.ZipUtil;

/** The Zip-IDEA format the Crypt mode (205) saves and opens: zip, then IDEA under the password. */
class ZipIdeaTest {

    @Test
    void roundTripAndWrongKeyOrDamagedDataGiveNull() {
        byte[] plain = "line one\nline two\n".getBytes(StandardCharsets.ISO_8859_1);
        ZipUtil.setEntryName("notes.txt");
        IdeaCipher cipher = new IdeaCipher();
        cipher.setKey("pass word");
        byte[] crypted = cipher.encrypt(ZipUtil.zip(plain));

        // Setting another entry name before reading shows that unzip restores the name stored in
        // the zip, which the next assertion checks.
        ZipUtil.setEntryName("other");
        IdeaCipher reader = new IdeaCipher();
        reader.setKey("pass word");
        assertArrayEquals(plain, ZipUtil.unzip(reader.decrypt(crypted)));
        assertEquals("notes.txt", ZipUtil.getEntryName(), "unzip gives the plain file's name");

        reader.setKey("pass worD");
        assertNull(reader.decrypt(crypted), "wrong key");
        // A failed decrypt's null handed on to unzip also gives null, so the two calls chain
        // without a null check between them.
        assertNull(ZipUtil.unzip(null), "what a wrong key hands on to unzip");
        reader.setKey("pass word");
        byte[] damaged = crypted.clone();
        damaged[12] ^= 1;
        assertNull(reader.decrypt(damaged), "changed byte");
        assertNull(reader.decrypt(Arrays.copyOf(crypted, crypted.length - 3)), "cut off");
        assertNull(reader.decrypt(new byte[3]), "too short");
        assertNull(ZipUtil.unzip(plain), "no zip");
    }
}
