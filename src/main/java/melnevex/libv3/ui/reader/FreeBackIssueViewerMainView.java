/*
 * Runs the reader screen for free back issues: it closes itself when the network is lost and
 * drives a freemium reading timer from page changes. onCreate loads the freemium config and
 * registers a connectivity listener. onStart closes the viewer if offline and starts the reading
 * countdown when display-on-reading is enabled. Each page activation counts a swipe when the page
 * differs from the last one; reaching the configured swipe interval stops the timer and resets the
 * count. The timer is static, so it is shared by every instance of this screen.
 */
package melnevex.libv3.ui.reader;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.text.ParseException;

import melnevex.lib.storage.AppUtils;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.service.InternetConnectionBroadcast;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.service.freemium.FreemiumTimer;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import app.support.TaggedLog;

public class FreeBackIssueViewerMainView extends ObViewerMainView implements InternetConnectionBroadcast.ConnectivityListener {

    private static final String TAG2 = "FreemiumViewerMainView";

    /**
     * Static and shared across instances of this screen. Only forceCloseViewer sets it back to
     * null.
     */
    private static FreemiumTimer readingTimer;
    private static boolean timerRunning;
    private static final String ADS_SAVE_STATE_KEY = "ads_save_state";
    private AutoDismissDialog viewerDialog;
    private InternetConnectionBroadcast connectionBroadcast;
    private FreemiumConfig freemiumConfig;

    private int swipeCount = 0;
    private boolean adsSaveState;
    private int currentPage = 0;

    private void showOnReadingIfEnabled() {
        // The null check means a missing config never starts the timer.
        if (freemiumConfig != null && freemiumConfig.getDisplayOnReading().getIsDisplay()) {
            startCountdownTimer(freemiumConfig);
        }
    }

    private void handlePageChanged(int page) {
        // Only a change of page counts, so activating the same page again leaves the count alone.
        // Example: with an interval of 3, moving through pages 0→1→2→3 gives counts 1, 2 and 3,
        // and the third change matches the interval.
        if (page != currentPage) {
            swipeCount += 1;
            currentPage = page;
        }

        // The count must equal the interval exactly. An interval of zero or less never enters this
        // branch.
        TaggedLog.debug(TAG2, "mCurrentSwipeCount : " + swipeCount);
        // Conditional checking for showing freemium OnSwipe
        if (freemiumConfig != null && freemiumConfig.getOccursEveryPageSwipe() > 0 && swipeCount == freemiumConfig.getOccursEveryPageSwipe()) {
            // Freemium for OnSwipe exist
            if (freemiumConfig != null && freemiumConfig.getDisplayOnReading().getIsDisplay()) {
                if (readingTimer != null && readingTimer.isRunning()) {
                    readingTimer.stop();
                }
                resetSwipeCount();
            }
        } else {
            // Freemium for OnReading exist
            if (freemiumConfig != null && freemiumConfig.getDisplayOnReading().getIsDisplay()) {

                // Reading timer exist but not run it
                if (readingTimer != null) {
                    if (!readingTimer.isRunning()) {
                        resetSwipeCount();
                    }
                } else {
                    showOnReadingIfEnabled();
                }
            }
        }
    }

    private void forceCloseViewer() {
        // Keep consuming back presses until the viewer is ready to close
        while (!consumeBack()) {
            TaggedLog.info(TAG2, "forceCloseViewer: Loop to close viewer");
        }
        // Stopping and clearing the shared timer here means the next screen of this kind creates a
        // fresh one.
        if (readingTimer != null) {
            readingTimer.stop();
            readingTimer = null;
        }
        // Calls the parent's back handling and then finish. This skips this class's own
        // onBackPressed and its on-close check.
        super.onBackPressed();
        super.finish();
    }

    private void registerConnectionListener() {
        if (connectionBroadcast == null)
            connectionBroadcast = new InternetConnectionBroadcast(this);
        connectionBroadcast.register(this);
    }

    private void resetSwipeCount() {
        swipeCount = 0;
    }

    private void showOnCloseFreemium() {
    }

    private void showOnOpenFreemium() {

    }

    private void startCountdownTimer(FreemiumConfig freemiumConfig) {
        // The interval comes from getOccursEveryTime, parsed by DateUtils2.parseDuration. If
        // parsing throws, the stack trace is printed and no timer is started. A timer that is
        // already running is left untouched.
        try {
            if (readingTimer != null) {
                if (!readingTimer.isRunning()) {
                    readingTimer.start(DateUtils2.parseDuration(freemiumConfig.getOccursEveryTime()));
                }
            } else {
                readingTimer = new FreemiumTimer() {
                    @Override
                    public void onTick(String time) {
                        TaggedLog.info(TAG2, "onTimeUpdate: on reading counting : " + time);
                    }

                    @Override
                    protected void onFinish() {

                    }
                }.start(DateUtils2.parseDuration(freemiumConfig.getOccursEveryTime()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        // Losing connectivity closes the screen at once.
        forceCloseViewer();
    }

    @Override
    public String getTrackingLabel() {
        // Corporate accounts are tracked as "Corporate/" plus the company name; all other accounts
        // as "Free-Backissue".
        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null)
            return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
        else
            return "Free-Backissue";
    }

    @Override
    public void onBackPressed() {
        // Back is acted on only when consumeBack returns true; a false result leaves the screen
        // open.
        if (consumeBack()) {
            if (freemiumConfig != null && freemiumConfig.getDisplayOnClose().getIsDisplay()) {
                showOnCloseFreemium();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        freemiumConfig = FreemiumManager.getInstance().getConfig();
        registerConnectionListener();

        // True only on a fresh start, so the on-open check is skipped after a state restore or a
        // layout change.
        if (savedInstanceState == null && !changingLayout) {
            if (freemiumConfig != null && freemiumConfig.getDisplayOnOpen().getIsDisplay()) {
                showOnOpenFreemium();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (connectionBroadcast != null) {
            connectionBroadcast.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        adsSaveState = bundle.getBoolean(ADS_SAVE_STATE_KEY);
        // Restoring the swipe count and current page lets the swipe interval keep counting across
        // recreation.
        swipeCount = bundle.getInt("CURRENT_SWIPE_COUNT");
        currentPage = bundle.getInt("CURRENT_PAGE");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ADS_SAVE_STATE_KEY, adsSaveState);
        outState.putInt("CURRENT_SWIPE_COUNT", swipeCount);
        outState.putInt("CURRENT_PAGE", currentPage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so returning to the screen while offline closes it.
        if (!AppUtils.isNetworkAvailable(this)) {
            forceCloseViewer();
        }
        showOnReadingIfEnabled();
    }

    @Override
    public void recreate() {
        // The listener is unregistered before recreation; onCreate of the recreated screen
        // registers it again.
        if (connectionBroadcast != null) {
            connectionBroadcast.unregister(this);
        }
        super.recreate();
    }

    @Override
    protected void onPageActive(int page) {
        super.onPageActive(page);
        // The parent's handling runs first; then the page is counted toward the swipe interval.
        handlePageChanged(page);
    }
}
