package ilog.views.util.styling;

/**
 * Thrown when a style sheet cannot be read or parsed.
 */
public class IlvStylingException extends Exception {

    /**
     * Creates an exception.
     * @param message the message
     * @param cause the cause, or <code>null</code>
     */
    public IlvStylingException(String message, Throwable cause) {
        super(message, cause);
    }
}
