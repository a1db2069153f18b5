package com.pelteno.insider;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state of the running SDK: the activity deep links open and the triggers held back while
 * an activity can not show an in-app yet.
 */
public class InsiderCore {

    public static Class<? extends Activity> deepLinkActivity = InsiderActivity.class;

    public static final List<String> delayedTriggers = new ArrayList<>();

    public static boolean shouldDelayTrigger(Activity activity) {
        return activity == null || activity.isFinishing() || activity.getWindow() == null
                || activity.getWindow().getDecorView().getWindowToken() == null;
    }

    /** Tags the triggers held back for the given activity once it can show them. */
    public static void releaseDelayedTriggers(Activity activity) {
        if (shouldDelayTrigger(activity)) {
            return;
        }
        List<String> triggers = new ArrayList<>(delayedTriggers);
        delayedTriggers.clear();
        for (String trigger : triggers) {
            Insider.Instance.tagEvent(activity, trigger);
        }
    }
}
