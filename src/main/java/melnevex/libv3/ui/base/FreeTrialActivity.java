/*
 * Offers a free-trial activation through Facebook login, with a choice to skip. The Facebook
 * button starts a LoginManager read-permission login; its activity result is passed to the
 * FacebookConnector's callback manager in onActivityResult, and the connector reports back through
 * onFinished. A successful status 701 is tracked as a redeemed trial, signs out through the
 * SettingManager listener and closes the screen. profileService runs with the current user session
 * between onStart and onStop, and Glide requests are paused and resumed with the activity.
 */
package melnevex.libv3.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.CompositeAnalyticsTracker;
import melnevex.lib.analytic.CompositeAnalyticsTracker2;
import melnevex.lib.analytic.ObMeFragmentActivity;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.catalog.FacebookConnector;
import melnevex.libv3.service.session.ServiceManager;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class FreeTrialActivity extends ObMeFragmentActivity implements FacebookConnector.LoginListener {
    private ServiceManager profileService;
    private FacebookConnector presenter;


    /**
     * The service manager exists from construction, so FacebookConnector receives it in onCreate
     * and onStart can start it.
     */
    public FreeTrialActivity() {
        profileService = new ServiceManager();
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Sends 1 as the event value for a redeemed trial and 0 otherwise.
     */
    private void trackFreeTrialRedeemed(boolean isRedeemed) {
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEvent("free-trial-activation", "connect-with-facebook", "free-trial-redeemed", isRedeemed ? 1L : 0L, this);
    }

    private void initComponent() {
        TextView later = (TextView) findViewById(R.id.later);
        Button facebook = (Button) findViewById(R.id.facebook);

        // Skipping tracks the later event and closes the screen without logging in.
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("free-trial-activation", "later", "later", FreeTrialActivity.this);
                finish();
            }
        });

        // Requests public_profile, user_friends and email; the login result comes back through
        // onActivityResult.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(FreeTrialActivity.this, Arrays.asList("public_profile", "user_friends", "email"));
                getMainTracker().trackDiscoverMagazines();
            }
        });
    }

    @Override
    public void onFinished(boolean isSuccess, int statusCode) {
        // 701 is the status reported for a redeemed free trial
        trackFreeTrialRedeemed(statusCode == 701 && isSuccess);

        // The screen closes only when a TabCallbacks listener is registered; without one it stays
        // open after a redeemed trial.
        if (statusCode == 701 && isSuccess) {
            TabCallbacks listener = SettingManager.getInstance().getListener();
            if (listener != null) {
                listener.onSignOut();

                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // presenter is created in onCreate, so this forwarding relies on onCreate having run; it
        // hands the login result to the Facebook callback manager.
        presenter.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_free_trial);

        initComponent();

        // The connector's trackers come from this activity's own analytics trackers.
        presenter = new FacebookConnector(this, profileService, this) {
            @Override
            public CompositeAnalyticsTracker getAnalyticsTracker() {
                return FreeTrialActivity.this.getTracker();
            }

            @Override
            public CompositeAnalyticsTracker2 getMainView() {
                return FreeTrialActivity.this.getMainTracker();
            }
        };

        getMainTracker().trackSignedOut("Free Trial");
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "free-trial";
    }

    @Override
    protected void onPause() {
        // Glide requests tied to this activity are paused while it is in the background and
        // resumed in onResume.
        Glide.with(this).onStop();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Glide.with(this).onStart();
    }

    @Override
    protected void onStart() {
        super.onStart();

        sendGoogleAnalytics();

        // The session holder is set right after start on each onStart, paired with the stop in
        // onStop.
        profileService.start(this);
        profileService.setServiceHolder(UserSessionManager.getInstance().getUserSession());
    }

    @Override
    protected void onStop() {
        profileService.stop();

        super.onStop();
    }

    @Override
    protected void restoreCore() {
    }
}
