package melnevex.libv3.utilities;

import f.s.b.b_2;
import f.s.b.i_2;

/** Lazily creates and keeps one shared instance. */
public class SharedInstanceHolder {

    private static b_2 instance;

    private SharedInstanceHolder() {
    }

    /**
     * This is not synchronized, so two threads calling it for the first time can create separate
     * instances.
     */
    public static b_2 getInstance() {
        if (instance == null) {
            instance = new b_2(i_2.b);
        }

        return instance;
    }
}
