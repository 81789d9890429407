package nl.oblano.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts a string using AES.
 *
 */
public final class AesCrypto {

    /**
     * Creates an encryption key from secret and salt.
     * @param secret the cleartext password
     * @param salt the salt
     * @param iterations the number of iterations
     * @param keyLength the key length in bits
     * @return the encryption key
     * @throws NoSuchAlgorithmException the NoSuchAlgorithmException
     * @throws InvalidKeySpecException the InvalidKeySpecException
     */
    public static SecretKeySpec deriveKey(
            final char[] secret, final byte[] salt, final int iterations, final int keyLength)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The same secret, salt, iterations and length always give the same key, which decrypt
        // depends on. keyLength must be an AES size such as 128, 192 or 256 bits for the cipher to
        // accept the key.
        final SecretKey key = SecretKeyFactory
                .getInstance("PBKDF2WithHmacSHA512")
                .generateSecret(new PBEKeySpec(secret, salt, iterations, keyLength));
        return new SecretKeySpec(key.getEncoded(), "AES");
    }

    /**
     * Encrypts a string using AES.
     * @param plainText the String to encrypt
     * @param key the AES key
     * @return the encrypted string
     * @throws GeneralSecurityException the GeneralSecurityException
     */
    public static String encrypt(final String plainText, final SecretKeySpec key) throws GeneralSecurityException {
        final Cipher pbeCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is passed, so the cipher generates a random one, which must be stored with the
        // ciphertext.
        pbeCipher.init(Cipher.ENCRYPT_MODE, key);
        final IvParameterSpec ivParams = pbeCipher.getParameters().getParameterSpec(IvParameterSpec.class);
        final byte[] cipherText = pbeCipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Output is "base64(iv):base64(ciphertext)"; Base64 never contains ':', so the separator
        // is unambiguous.
        return toBase64(ivParams.getIV()) + ":" + toBase64(cipherText);
    }

    private static String toBase64(final byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }


    /**
     * Decrypts a string using AES.
     * @param string the encrypted string to decrypt
     * @param key the AES key
     * @return the decrypted string
     * @throws GeneralSecurityException the GeneralSecurityException
     */
    public static String decrypt(final String string, final SecretKeySpec key) throws GeneralSecurityException {
        // Expects the "iv:ciphertext" form produced by encrypt; input without ':' throws
        // ArrayIndexOutOfBoundsException.
        final String iv = string.split(":")[0];
        final String property = string.split(":")[1];
        final Cipher pbeCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A wrong key or altered ciphertext usually fails in doFinal with BadPaddingException.
        pbeCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(fromBase64(iv)));
        return new String(pbeCipher.doFinal(fromBase64(property)), StandardCharsets.UTF_8);
    }

    private static byte[] fromBase64(final String string) {
        return Base64.getDecoder().decode(string);
    }

}
