package app.crypto;

import app.error.LicenseException;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the audio of a downloaded ".ses" chapter. The file starts with a 16-byte IV; the rest is
 * the audio encrypted with AES/CTR.
 * <p>
 * The licence is checked before anything is read: the chapter's validation hash (hex) must equal
 * the HMAC-SHA256, keyed with the given key, of the licence fields (member, book, chapter,
 * licence, machine, platform) and the file's IV. When it does not, the constructor throws
 * LicenseException and the file is closed. The audio key is derived from the key, the licence key
 * and the chapter key; at most dataLength bytes of audio are returned.
 */
public class LicensedFileStream extends InputStream {

    private static final int IV_LENGTH = 16;

    private InputStream audioStream;
    private long remaining;

    /**
     * Throws IOException when the file is missing (a null path) or shorter than its header.
     */
    public LicensedFileStream(String path, String key, String memberId, String bookKey, String chapterKey,
                              String licenseKey, String machineFingerPrint, String platform,
                              String validationHash, int dataLength) throws LicenseException, IOException {
        if (path == null) {
            throw new FileNotFoundException("Chapter file is missing");
        }
        FileInputStream file = new FileInputStream(path);
        try {
            byte[] iv = new byte[IV_LENGTH];
            readFully(file, iv);

            byte[] expected = fromHex(validationHash);
            byte[] actual = licenceHash(key, iv, memberId, bookKey, chapterKey, licenseKey, machineFingerPrint, platform);
            if (expected == null || !MessageDigest.isEqual(expected, actual)) {
                throw new LicenseException("Licence check failed");
            }

            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, audioKey(key, licenseKey, chapterKey), new IvParameterSpec(iv));
            audioStream = new CipherInputStream(file, cipher);
            remaining = dataLength;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            file.close();
            throw new LicenseException("Licence check failed: " + e.getMessage());
        } catch (LicenseException | IOException e) {
            file.close();
            throw e;
        }
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = audioStream.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (count == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        int n = audioStream.read(buffer, offset, (int) Math.min(count, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        audioStream.close();
    }

    private static byte[] licenceHash(String key, byte[] iv, String... fields) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        for (String field : fields) {
            mac.update((field == null ? "" : field).getBytes(StandardCharsets.UTF_8));
            mac.update((byte) '\n');
        }
        return mac.doFinal(iv);
    }

    private static SecretKeySpec audioKey(String key, String licenseKey, String chapterKey) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String material = key + "\n" + (licenseKey == null ? "" : licenseKey) + "\n" + (chapterKey == null ? "" : chapterKey);
        return new SecretKeySpec(digest.digest(material.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                throw new EOFException("Chapter file is too short");
            }
            read += n;
        }
    }

    /**
     * Null when the text is not an even-length hex string.
     */
    private static byte[] fromHex(String hex) {
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
