/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer.util;

public final class Assertions {
    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
