package app.base.util.os;

import android.os.Looper;

public class ThreadCheck {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
