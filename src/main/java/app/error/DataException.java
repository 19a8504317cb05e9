package app.error;

/**
 * Thrown by the service layer for a 303 or any other unexpected status; the message
 * carries the status code when there is one.
 */
public class DataException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }
}
