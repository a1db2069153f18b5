/*
 * Base DialogFragment that gives each subclass a replaceable FrameLayout root and two lazily built
 * composite trackers. onCreateView makes a fresh root, subclasses add content through addToRoot,
 * and on a configuration change the root is swapped and onRootLayoutCreated lets the subclass fill
 * it again. onStart, onResume, onPause and onStop forward startTracking, dispatch, endSession and
 * stopTracking to whichever trackers already exist. The fragment is registered as an observer with
 * AnalyticsNotifier from onCreate until onDestroy. sendScreenToTracker sends a Google Analytics
 * screen view through the application's app tracker.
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

import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public abstract class BaseAnalyticsFragment extends androidx.fragment.app.DialogFragment implements Observer {
    /**
     * When false, configuration changes keep the current root instead of rebuilding it.
     */
    private boolean autoReattach = true;
    private CompositeAnalyticsTracker contextTracker;
    private CompositeAnalyticsTracker2 activityTracker;
    private FrameLayout rootLayout;

    public BaseAnalyticsFragment() {
        // Set in the constructor, so every instance is retained across activity recreation unless
        // other code clears the flag.
        setRetainInstance(true);
    }

    /**
     * Does nothing before onCreateView has run. Otherwise it removes the old root from its parent
     * and adds a new empty FrameLayout to that same parent. addView without an index appends, so
     * the root may move to the end of its siblings. The old children are dropped with the old
     * root, and onRootLayoutCreated is called even when there is no parent.
     */
    private void replaceRootLayout() {
        FrameLayout frameLayout = this.rootLayout;
        if (frameLayout == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) frameLayout.getParent();
        if (parent != null) {
            parent.removeView(this.rootLayout);
        }
        this.rootLayout = new FrameLayout(getActivity());
        if (parent != null) {
            parent.addView(this.rootLayout);
        }
        onRootLayoutCreated();
    }

    /**
     * Must run after onCreateView. Before that, rootLayout is null and this call throws
     * NullPointerException.
     */
    protected void addToRoot(View view) {
        this.rootLayout.addView(view);
    }

    /**
     * Fades alpha to 0 over 800 ms and then sets GONE, which frees the view's layout space.
     * fadeOutAndInvisible below uses INVISIBLE, which keeps the space.
     */
    protected void fadeOutAndHide(final View view) {
        view.animate().alpha(0.0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setVisibility(View.GONE);
            }
        });
    }

    protected void fadeOutAndInvisible(final View view) {
        view.animate().alpha(0.0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sets VISIBLE before animating, because a view that is GONE or INVISIBLE would not show the
     * alpha rise. The end callback sets VISIBLE again.
     */
    protected void fadeIn(final View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returning null makes sendScreenToTracker skip sending.
     */
    protected abstract String getScreenName();

    /**
     * Built on first call with the application context, then given the content path and auth path
     * as custom dimensions. Needs an attached activity, because getActivity is dereferenced.
     */
    public CompositeAnalyticsTracker getContextTracker() {
        if (this.contextTracker == null) {
            CompositeAnalyticsTracker compositeAnalyticsTracker = new CompositeAnalyticsTracker(getActivity().getApplicationContext());
            this.contextTracker = compositeAnalyticsTracker;
            compositeAnalyticsTracker.setCustomDimensions(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return this.contextTracker;
    }

    /**
     * Built once, with both the application context and the current activity. Later calls return
     * the same object.
     */
    protected CompositeAnalyticsTracker2 getActivityTracker() {
        if (this.activityTracker == null) {
            CompositeAnalyticsTracker2 compositeAnalyticsTracker2 = new CompositeAnalyticsTracker2(getActivity().getApplicationContext(), getActivity());
            this.activityTracker = compositeAnalyticsTracker2;
            compositeAnalyticsTracker2.setScreenNameAndTitle(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }
        return this.activityTracker;
    }

    protected void sendScreenToTracker() {
        String screenName = getScreenName();
        if (screenName == null) {
            return;
        }
        // Casts the application to AnalyticsApplication, so this throws ClassCastException in any
        // app whose Application is a different class.
        com.google.android.gms.analytics.Tracker defaultTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        defaultTracker.setScreenName(screenName);
        defaultTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    public void setAutoReattach(boolean autoReattach) {
        this.autoReattach = autoReattach;
    }

    /**
     * Rebuilds the root on each configuration change unless setAutoReattach(false) was called.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!this.autoReattach) {
            return;
        }
        replaceRootLayout();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AnalyticsNotifier.getInstance().addObserver(this);
        // Reads "retain" from saved state and defaults to true. A false value only skips this
        // call: it does not clear the retain flag the constructor already set.
        boolean retain = true;
        if (bundle != null && bundle.containsKey("retain")) {
            retain = bundle.getBoolean("retain");
        }
        if (retain) {
            try {
                // Any exception here is ignored, so fragment creation continues.
                setRetainInstance(true);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Detaches any root left from an earlier view creation, which can happen on a retained
     * instance, then returns a new empty FrameLayout. onRootLayoutCreated is not called here.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FrameLayout frameLayout = this.rootLayout;
        if (frameLayout != null) {
            ViewGroup parent = (ViewGroup) frameLayout.getParent();
            if (parent != null) {
                parent.removeView(this.rootLayout);
            }
        }
        this.rootLayout = new FrameLayout(getActivity());
        return this.rootLayout;
    }

    public void onDestroy() {
        // Unregisters the observer added in onCreate, so the notifier stops calling update on this
        // fragment.
        AnalyticsNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    protected abstract void onRootLayoutCreated();

    /**
     * Only trackers created so far are told to end their session, and this happens before
     * super.onPause.
     */
    public void onPause() {
        CompositeAnalyticsTracker compositeAnalyticsTracker = this.contextTracker;
        if (compositeAnalyticsTracker != null) {
            compositeAnalyticsTracker.endSession();
        }
        CompositeAnalyticsTracker2 compositeAnalyticsTracker2 = this.activityTracker;
        if (compositeAnalyticsTracker2 != null) {
            compositeAnalyticsTracker2.endSession();
        }
        super.onPause();
    }

    /**
     * dispatch runs after super.onResume and only on trackers that already exist.
     */
    public void onResume() {
        super.onResume();
        CompositeAnalyticsTracker compositeAnalyticsTracker = this.contextTracker;
        if (compositeAnalyticsTracker != null) {
            compositeAnalyticsTracker.dispatch();
        }
        CompositeAnalyticsTracker2 compositeAnalyticsTracker2 = this.activityTracker;
        if (compositeAnalyticsTracker2 != null) {
            compositeAnalyticsTracker2.dispatch();
        }
    }

    /**
     * A tracker created after onStart has not received startTracking for the current start.
     */
    public void onStart() {
        super.onStart();
        CompositeAnalyticsTracker compositeAnalyticsTracker = this.contextTracker;
        if (compositeAnalyticsTracker != null) {
            compositeAnalyticsTracker.startTracking();
        }
        CompositeAnalyticsTracker2 compositeAnalyticsTracker2 = this.activityTracker;
        if (compositeAnalyticsTracker2 != null) {
            compositeAnalyticsTracker2.startTracking();
        }
    }

    public void onStop() {
        super.onStop();
        CompositeAnalyticsTracker compositeAnalyticsTracker = this.contextTracker;
        if (compositeAnalyticsTracker != null) {
            compositeAnalyticsTracker.stopTracking();
        }
        CompositeAnalyticsTracker2 compositeAnalyticsTracker2 = this.activityTracker;
        if (compositeAnalyticsTracker2 != null) {
            compositeAnalyticsTracker2.stopTracking();
        }
    }
}
