/*
 * Lets h_2.l be passed around as an h_2.a_2 value; the one shared instance keeps no state and
 * simply forwards each JsonReader it receives.
 */
package com.google.firebase.crashlytics.e.i.x;

import android.util.JsonReader;

final class c_2 implements h_2.a_2 {
    private static final c_2 a = new c_2();

    private c_2() {
    }

    public static h_2.a_2 b() {
        return a;
    }

    @Override // com.google.firebase.crashlytics.e.i.x.h_2.a_2
    public Object a(JsonReader reader) {
        // Any Throwable from h_2.l, checked or not, reaches the caller unchanged, with no wrapping
        // or logging.
        try {
            return h_2.l(reader);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
