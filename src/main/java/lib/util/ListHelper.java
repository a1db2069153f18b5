package lib.util;

/**
 * Argument checks.
 */
public final class ListHelper {

    private ListHelper() {
    }

    /** Throws NullPointerException when value is null; returns it otherwise. */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
