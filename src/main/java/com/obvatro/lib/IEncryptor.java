/*
 * Declares a pair of string transforms, encrypt and decrypt.
 */
package com.obvatro.lib;

public interface IEncryptor {

    public String encrypt(String input);

    public String decrypt(String input);
}
