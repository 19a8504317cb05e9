package app.error;

/**
 * Thrown when stored data cannot be encrypted or decrypted, or when a chapter's licence
 * check fails.
 */
public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
