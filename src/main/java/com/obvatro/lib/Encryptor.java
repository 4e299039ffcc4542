/*
 * Encrypts text with triple DES: encrypt turns UTF-8 text into Base64 ciphertext, and decrypt
 * reverses it. Both calls rebuild the key and cipher from the key text, taken from the instance
 * or, when that is empty, from the static STR_ENCRYPTION_KEY. The same key text must therefore be
 * in effect for both directions.
 */
package com.obvatro.lib;

import com.obvatro.lib.text.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Encryptor implements IEncryptor {
    /**
     * Shared fallback key for any instance whose own key is null or empty.
     */
    public static String STR_ENCRYPTION_KEY = "";

    private static final String STR_UTF_8 = "UTF-8";

    private String pencryptionKey = "";

    /**
     * initCipher replaces this on each encrypt or decrypt call, so a cipher given through
     * setCipher is overwritten before it is used.
     */
    private Cipher cipher = null;

    /**
     * This form relies on STR_ENCRYPTION_KEY or a later call to setEncryptionKey.
     */
    public Encryptor() {
    }

    public Encryptor(String inEncryptionKey) {
        if (inEncryptionKey == null || inEncryptionKey.equals("")) {
            throw new IllegalStateException("inEncryptionKey cannot be null or empty");
        }
        this.setEncryptionKey(inEncryptionKey);
    }

    /**
     * Any failure, including a null argument, comes out as IllegalStateException that carries only
     * the cause's message.
     */
    public String encrypt(String plainText) {
        String base64Encoded = "";
        try {
            // Encode the string into bytes using utf-8
            // instantiate the cipher
            this.initCipher(Cipher.ENCRYPT_MODE);
            // Encrypt
            byte[] bIn = cipher.doFinal(plainText.getBytes(STR_UTF_8));

            base64Encoded = new String(Base64.encodeBytes(bIn).getBytes(), STR_UTF_8);

        } catch (Exception e) {
            throw new IllegalStateException("Error Encrypting Text:" + e.getMessage());
        }
        return base64Encoded;
    }

    public String decrypt(String encryptedText) {
        String decrypted = "";
        try {
            // instantiate the cipher
            this.initCipher(Cipher.DECRYPT_MODE);
            // Decode base64 to get bytes
            byte[] bOut = cipher.doFinal(Base64.decode(encryptedText.getBytes(STR_UTF_8)));
            decrypted = new String(bOut, STR_UTF_8);

        } catch (Exception e) {
            throw new IllegalStateException("Error decrypting Text:" + e.getMessage());
        }
        return decrypted;
    }

    /**
     * Initialize the cipher.
     * @param imode can be <PRE> Cipher.ENCRYPT_MODE for example. </PRE>
     */
    private void initCipher(int imode) throws Exception {
        // A seeded SHA1PRNG gives the same key for the same key text.
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(this.getEncryptionKey().getBytes(STR_UTF_8));
        KeyGenerator kGen = KeyGenerator.getInstance("DESEDE");
        // 168 bits selects three-key triple DES.
        kGen.init(168, sr); // 192 and 56 for DES
        SecretKey key = kGen.generateKey();
        this.cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding");
        this.cipher.init(imode, key);

    }

    public void setEncryptionKey(String encryptionKey) {
        this.pencryptionKey = encryptionKey;
    }

    /**
     * The fallback is read on every call and never cached, so changing STR_ENCRYPTION_KEY changes
     * the key of every instance without its own key.
     */
    public String getEncryptionKey() {
        if (this.pencryptionKey != null && !this.pencryptionKey.equals(""))
            return this.pencryptionKey;
        return STR_ENCRYPTION_KEY;
    }

    public static void main(String[] args) throws Exception {
        String encryptionKey = "";
        IEncryptor e = null;
        e = new Encryptor(encryptionKey);

        String encrypted = e.encrypt("");
        String decrypted = e.decrypt(encrypted);
        System.err.println(encrypted + " *" + decrypted + "*");

    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public Cipher getCipher() {
        return cipher;
    }

}
