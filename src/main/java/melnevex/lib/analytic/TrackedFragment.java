/*
 * Base fragment that places subclass content inside a FrameLayout it owns, offers fade helpers,
 * and ties two analytics trackers to the fragment lifecycle. Content goes in through
 * addContentView. On a configuration change the layout is swapped for an empty one, and
 * onLayoutReplaced lets the subclass rebuild into it. The trackers exist only after a subclass
 * first calls their getters; from then on onStart/onStop and onResume/onPause drive them. The
 * fragment is an AnalyticsNotifier observer from onCreate to onDestroy.
 */
package melnevex.lib.analytic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public abstract class TrackedFragment extends Fragment implements Observer {

    /**
     * Root view returned by onCreateView. Because the instance is retained, this view can outlive
     * its parent, which is why onCreateView and replaceContentLayout detach it first.
     */
    private FrameLayout contentLayout;
    /**
     * True by default, so every configuration change swaps in a new empty layout.
     * setRecreateOnConfigChange(false) keeps the current views.
     */
    private boolean recreateOnConfigChange = true;

    /**
     * Both trackers stay null until their getter runs, and each lifecycle callback skips a tracker
     * that is still null.
     */
    private CompositeAnalyticsTracker sessionTracker;
    private CompositeAnalyticsTracker2 secondSessionTracker;

    /**
     * Retaining the instance keeps the trackers across activity recreation.
     */
    public TrackedFragment() {
        setRetainInstance(true);
    }

    /**
     * Returns unchanged if there is no layout yet or it is not attached. Otherwise the old layout,
     * with every view added through addContentView, is dropped, and a new empty FrameLayout is
     * appended to the same parent before onLayoutReplaced runs.
     */
    private void replaceContentLayout() {

        if (contentLayout == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) contentLayout.getParent();
        if (parent != null) {
            parent.removeView(contentLayout);
        } else {
            return;
        }

        parent.addView((contentLayout = new FrameLayout(getActivity())));
        onLayoutReplaced();
    }

    protected abstract void onLayoutReplaced();

    protected void addContentView(View view) {
        contentLayout.addView(view);
    }

    protected void fadeOutAndHide(final View view) {
        view.animate().alpha(0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);

            }
        });
    }

    /**
     * INVISIBLE keeps the view's space in the layout, whereas GONE in fadeOutAndHide gives it up.
     * Both fades last 800 ms.
     */
    protected void fadeOutAndInvisible(final View view) {
        view.animate().alpha(0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);

            }
        });
    }

    protected void fadeInAndShow(final View view) {

        // Visibility is set before animating, so the view can be seen while its alpha rises from
        // its current value to 1.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);

                view.setVisibility(View.VISIBLE);
            }
        });
    }

    protected abstract String getScreenName();

    /**
     * The auth path is read only at creation, so a later change is not reflected in the tracker's
     * custom dimensions. Creation needs an attached activity.
     */
    public CompositeAnalyticsTracker getSessionTracker() {
        if (sessionTracker == null) {
            sessionTracker = new CompositeAnalyticsTracker(getActivity().getApplicationContext());
            sessionTracker.setCustomDimensions(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return sessionTracker;
    }

    protected CompositeAnalyticsTracker2 getSecondSessionTracker() {
        if (secondSessionTracker == null) {
            secondSessionTracker = new CompositeAnalyticsTracker2(getActivity().getApplicationContext());
            secondSessionTracker.setScreenNameAndTitle(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return secondSessionTracker;
    }

    /**
     * Sends nothing when the screen name is null. The cast requires the application to be an
     * AnalyticsApplication.
     */
    protected void sendGoogleAnalyticsScreen() {
        String screenName = getScreenName();
        if (screenName == null) {
            return;
        }

        Tracker gaTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setRecreateOnConfigChange(boolean recreateOnConfigChange) {
        this.recreateOnConfigChange = recreateOnConfigChange;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!recreateOnConfigChange) {
            return;
        }

        replaceContentLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AnalyticsNotifier.getInstance().addObserver(this);

        // Retention is requested unless saved state holds retain=false. A fresh start, a missing
        // key or retain=true all request it, and any exception from the call is ignored.
        if (savedInstanceState == null || !savedInstanceState.containsKey("retain") || savedInstanceState.getBoolean("retain")) {
            try {
                setRetainInstance(true);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A retained fragment may still hold the layout from the previous activity's view tree, so
        // that layout is detached before a new one is created.
        if (contentLayout != null) {
            ViewGroup parent = (ViewGroup) contentLayout.getParent();
            if (parent != null) {
                parent.removeView(contentLayout);
            }
        }

        contentLayout = new FrameLayout(getActivity());

        return contentLayout;
    }

    @Override
    public void onDestroy() {
        AnalyticsNotifier.getInstance().deleteObserver(this);

        super.onDestroy();
    }

    /**
     * Here and in the next three callbacks, the first tracker gets endSession, startSession,
     * startTracking and stopTracking, while the second tracker gets its own call at each of the
     * same points.
     */
    @Override
    public void onPause() {
        if (sessionTracker != null) {
            sessionTracker.endSession();
        }

        if (secondSessionTracker != null) {
            secondSessionTracker.trackMyPackagesViewed();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (sessionTracker != null) {
            sessionTracker.startSession();
        }

        if (secondSessionTracker != null) {
            secondSessionTracker.trackNotificationsViewed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (sessionTracker != null) {
            sessionTracker.startTracking();
        }

        if (secondSessionTracker != null) {
            secondSessionTracker.trackBuffetPackagePurchased();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sessionTracker != null) {
            sessionTracker.stopTracking();
        }

        if (secondSessionTracker != null) {
            secondSessionTracker.trackFreeTrialStarted();
        }
    }
}
