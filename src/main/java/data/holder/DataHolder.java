package data.holder;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest object of each class for the next screen, so a large object need not be
 * passed through an Intent.
 */
public final class DataHolder {

    private static final Map<Class<?>, Object> STORE = new HashMap<>();

    private DataHolder() {
    }

    public static synchronized void store(Object value) {
        if (value != null) {
            STORE.put(value.getClass(), value);
        }
    }

    public static synchronized <T> T get(Class<T> type) {
        return type.cast(STORE.get(type));
    }
}
