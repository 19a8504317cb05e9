/*
 * Turns preference strings into Base64 text and back. encryptWithDefaultKey draws a fresh IV on
 * each call and puts it in front of the cipher text; decryptWithDefaultKey splits that layout
 * apart again. Both rebuild the same AES key from a fixed string on every call, so text written in
 * one run can be read in a later one. Cipher and decoding errors come out as LicenseException.
 */
package app.crypto;

import android.util.Base64;

import app.error.LicenseException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences (e-mail, password, member key) with AES
 * under the app's own storage key. The text form is Base64 of a random IV followed by the
 * cipher text. Null and empty values are returned unchanged.
 */
public class CryptoUtil {

    private static final String DEFAULT_KEY = "app.prefs.storage-key.v1";
    /**
     * With CBC and PKCS5 padding the cipher text is padded to whole 16-byte blocks, so a 5-byte
     * value gives 16 bytes and 32 stored bytes before Base64.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encryptWithDefaultKey(String text) throws LicenseException {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV means that encrypting the same value twice gives different strings, so
            // stored strings cannot be compared to test whether two values are equal.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, defaultKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            // The IV goes first, so decrypt can read it from the first IV_LENGTH bytes.
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new LicenseException("Encryption failed: " + e.getMessage());
        }
    }

    /**
     * Throws LicenseException when the text was not made by encryptWithDefaultKey.
     */
    public static String decryptWithDefaultKey(String text) throws LicenseException {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            // DEFAULT decoding also reads NO_WRAP output; text that is not valid Base64 throws
            // IllegalArgumentException, which is caught below.
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            if (data.length <= IV_LENGTH) {
                throw new LicenseException("Decryption failed: data too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, defaultKey(), new IvParameterSpec(data, 0, IV_LENGTH));
            // Data from another key, or data that has been changed, usually fails the padding
            // check here and becomes a LicenseException.
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new LicenseException("Decryption failed: " + e.getMessage());
        }
    }

    private static SecretKeySpec defaultKey() throws GeneralSecurityException {
        // SHA-256 gives 32 bytes, so the key is AES-256 and the same on every call.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(DEFAULT_KEY.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
