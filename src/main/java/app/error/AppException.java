package app.error;

/**
 * Thrown by the service layer for a 403 or a LOGIN_ERROR reply.
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    public AppException(String message) {
        super(message);
    }
}
