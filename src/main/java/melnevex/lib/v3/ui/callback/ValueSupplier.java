package melnevex.lib.v3.ui.callback;

/**
 * Generic interface pairing a getter for a T value with a method accepting one.
 */
public interface ValueSupplier<T> {
    T get();

    void accept(T value);
}
