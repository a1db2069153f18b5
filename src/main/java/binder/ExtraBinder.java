/*
 * Copies intent extras into an Activity or fragment. It uses reflection to find a class named
 * after the target's runtime class plus BINDER_SUFFIX, then calls that class's static bind method
 * with the target. A null target is ignored.
 */
package binder;

import android.app.Activity;
import android.app.Fragment;

import androidx.annotation.NonNull;

public class ExtraBinder {

    static final String BINDER_SUFFIX = "$$ExtraBinder";

    private ExtraBinder() {
        // This class is not publicly instantiable.
    }

    public static void bind(Activity activity) {
        if (activity == null) {
            return;
        }

        invokeBinder(activity);
    }

    public static void bind(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        invokeBinder(fragment);
    }

    public static void bind(androidx.fragment.app.Fragment fragment) {
        if (fragment == null) {
            return;
        }
        invokeBinder(fragment);
    }

    private static void invokeBinder(@NonNull Object target) {
        try {
            // For a target of class com.x.Main, this loads com.x.Main$$ExtraBinder and needs a
            // bind method whose parameter is exactly that class. A missing binder class only
            // prints a stack trace. Other failures surface as RuntimeException.
            Class.forName(target.getClass().getName() + BINDER_SUFFIX).getMethod("bind", target.getClass())
                    .invoke(null, target);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Unable to bind extras for " + target, e);
        }
    }
}
