package nl.oblano.util;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts a string using AES.
 *
 */
public class Encryptor {

    /**
     * Derived once in the constructor so each call skips the slow key stretching.
     */
    private final SecretKeySpec encryptionKey;

    /**
     * Constructor.
     * @param secret the cleartext password
     * @param salt the salt to use for password hashing
     */
    public Encryptor(final char[] secret, final byte[] salt) throws Exception {
        // 40000 iterations and a 128-bit key; changing either, or the salt, makes strings
        // encrypted earlier undecryptable.
        encryptionKey = AesCrypto.deriveKey(secret, salt, 40000, 128);
    }

    /**
     * Encrypts a string using AES.
     * @param string the String to encrypt
     * @return the encrypted string
     * @throws GeneralSecurityException the GeneralSecurityException
     */
    public String encrypt(final String string) throws GeneralSecurityException {
        return AesCrypto.encrypt(string, encryptionKey);
    }

    /**
     * Decrypts a string using AES.
     * @param string the encrypted string to decrypt
     * @return the decrypted string
     * @throws GeneralSecurityException the GeneralSecurityException
     */
    public String decrypt(final String string) throws GeneralSecurityException {
        return AesCrypto.decrypt(string, encryptionKey);
    }

}
