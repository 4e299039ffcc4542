/*
 * Checks that text encrypted with a key decrypts back through a new Encryptor built on the same
 * key. It also checks that the output is Base64 text, and that a wrong key, or an empty key at
 * construction, is refused with an IllegalStateException.
 */
package com.obvatro.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncryptorTest {

    @Test
    void encryptedTextDecryptsBackWithTheSameKey() {
        IEncryptor encryptor = new Encryptor("a shared key");
        String encrypted = encryptor.encrypt("Καλημέρα, plain text");

        // The output must hold only Base64 letters, digits, plus, slash and padding.
        assertTrue(encrypted.matches("[A-Za-z0-9+/=]+"), encrypted);
        assertNotEquals("Καλημέρα, plain text", encrypted);
        assertEquals("Καλημέρα, plain text", new Encryptor("a shared key").decrypt(encrypted));
        assertEquals(encrypted, encryptor.encrypt("Καλημέρα, plain text"));
    }

    @Test
    void anotherKeyCannotDecrypt() {
        String encrypted = new Encryptor("first key").encrypt("secret");
        assertThrows(IllegalStateException.class, () -> new Encryptor("second key").decrypt(encrypted));
        assertThrows(IllegalStateException.class, () -> new Encryptor(""));
    }
}
