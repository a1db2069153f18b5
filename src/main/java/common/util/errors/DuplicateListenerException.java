package common.util.errors;

/**
 * Thrown when a listener that is already registered is added again.
 */
public class DuplicateListenerException extends IllegalStateException {

    public DuplicateListenerException(String message) {
        super(message);
    }
}
