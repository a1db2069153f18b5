/*
 * Wraps a Bundle so Serializable values can be added fluently, and reads them back with an
 * unchecked cast to the caller's expected type.
 */
package builder;

import android.os.Bundle;

import java.io.Serializable;

public class BundleBuilder {

    final Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getSerializable(String key) {
        return (T) bundle.getSerializable(key);
    }

    public <T extends Serializable> BundleBuilder putSerializable(String key, T value) {
        bundle.putSerializable(key, value);
        return this;
    }
}
