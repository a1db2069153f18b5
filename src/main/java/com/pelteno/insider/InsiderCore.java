package com.pelteno.insider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelteno.insider.config.RequestType;
import com.pelteno.insider.e.JsonBundle;
import com.pelteno.insider.location.GeofenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Static state of the running SDK: the activity deep links open, the triggers held back while an
 * activity can not show an in-app yet, and the app's sessions.
 */
public class InsiderCore {

    public static Class<? extends Activity> deepLinkActivity = InsiderActivity.class;

    public static final List<String> delayedTriggers = new ArrayList<>();

    private static int startedActivities;
    private static boolean changingConfigurations;
    private static GeofenceManager geofences;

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

    /**
     * Runs the app's sessions: one starts when the app's first activity starts (the session's
     * in-apps come from the SDK's endpoint, and geofences are watched) and ends when its last
     * activity stops (the in-apps' impressions go back, and the in-apps are dropped). An activity
     * that resumes gets the triggers held back for it and the in-app it showed.
     */
    static void watchSessions(final InsiderCore2 core) {
        startedActivities = 0;
        if (!(core.getContext() instanceof Application)) {
            return;
        }
        ((Application) core.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0 && !changingConfigurations) {
                    sendSession(core, RequestType.START, null);
                }
                changingConfigurations = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                releaseDelayedTriggers(activity);
                Insider.Instance.getInAppManager().onActivityShown(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                changingConfigurations = activity.isChangingConfigurations();
                if (--startedActivities == 0 && !changingConfigurations) {
                    sendSession(core, RequestType.STOP, Insider.Instance.getInAppManager().collectPayload());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Sends a session's start or stop (with the in-apps' impressions) to the SDK's endpoint. */
    private static void sendSession(final InsiderCore2 core, final RequestType type, final JsonBundle shown) {
        if (type == RequestType.STOP && geofences != null) {
            geofences.disconnect();
        }
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... nothing) {
                try {
                    Context context = core.getContext();
                    JSONObject payload = InsiderUtils.createRequestPayload(context, type == RequestType.START);
                    if (shown != null) {
                        payload.put("inapps", shown.getEvents());
                        payload.put("attributes", shown.getAttributes());
                    }
                    return InsiderUtils.parseResponse(InsiderUtils.sendRequest(InsiderUtils.getEndpoint(context,
                            new String[]{"insider_custom_endpoint", "insider_custom_session", "insider_session"}),
                            payload, context, false, type));
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject session) {
                if (type == RequestType.START) {
                    if (session != null && session.optJSONArray("inapps") != null) {
                        Insider.Instance.getInAppManager().loadInApps(session.optJSONArray("inapps"));
                    }
                    // geofences are fetched, and InsiderPollService run, when the app set an interval
                    if (geofences != null) {
                        geofences.disconnect();
                    }
                    geofences = new GeofenceManager(core);
                    geofences.markStarted();
                    geofences.connect();
                }
            }
            // beside the app's own tasks, which its serial executor runs one by one
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
