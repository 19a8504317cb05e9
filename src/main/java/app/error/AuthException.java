package app.error;

/**
 * Thrown by the service layer for a 400 or any other error type in a reply.
 */
public class AuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthException(String message) {
        super(message);
    }
}
