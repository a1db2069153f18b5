/*
 * Single-method generic listener that is passed one value of type T.
 */
package melnevex.libv3.listener;

public interface GenericListener<T> {
    void onValue(T value);
}
