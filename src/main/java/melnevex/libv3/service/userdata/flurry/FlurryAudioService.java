/*
 * Runs as a started service that logs one audiobook playback-start event and then stops itself.
 * onStartCommand reads the start time, chapter index, buffet flag and AudioBook from the intent
 * extras. logAudioStart sends them through a lazily built analytics tracker, together with the
 * user id, membership state and a plan name. START_NOT_STICKY means the system does not recreate
 * the service for a fresh start once it has been killed.
 */
package melnevex.libv3.service.userdata.flurry;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.Serializable;

import logging.DebugLog;
import melnevex.lib.analytic.CompositeAnalyticsTracker;
import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.AppPreferences;

public class FlurryAudioService extends Service {

    private CompositeAnalyticsTracker flurryLogger;

    /**
     * Buffet flag from the intent; only getPlanName reads it, while logAudioStart branches on
     * isBuffetMode() instead.
     */
    private boolean buffetMode;
    private static final String buffetModeKey = "IS_BUFFET_MODE";

    private int itemIndex;
    private String itemIndexKey = "ITEM_INDEX";

    private int startTime;
    private String startTimeKey = "START_TIME";

    private String audioBookTypeKey = "AUDIO_BOOK_TYPE";
    private Serializable audioExtra;

    /**
     * True when the device id equals StorageHelper.folderName or the stored current-app value is
     * 0.
     */
    private boolean isBuffetMode() {
        boolean buffetApp = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
        int currentApp = AppPreferences.getCurrentApp(null, 2);
        return buffetApp || currentApp == 0;
    }

    private String getPlanName() {
        boolean buffetApp = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
        boolean lagacyBuffetApp =
                AppPreferences.getCurrentApp(null, 2) == 0;
        String alacarteApp = "A-La-Carte";
        String buffetName = "Buffet";
        // Buffet wins if any of the three conditions holds. For example, a non-matching device id,
        // current app 2 and buffetMode false give A-La-Carte, while the same with buffetMode true
        // give Buffet.
        return buffetApp ? buffetName : lagacyBuffetApp ? buffetName : !buffetMode ? alacarteApp
                : buffetName;
    }

    private void logAudioStart(AudioBook audio, int startTime, int itemIndex,
                               CompositeAnalyticsTracker logger) {

        // Both branches send the same sign-in event, with the start time passed for both time
        // arguments; the non-buffet branch also writes a log line and shows a long toast naming
        // the plan. itemIndex must address an existing chapter of the audiobook.
        if (isBuffetMode()) {
            String buffetUserId = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount()
                    .getToken().getUserId());
            boolean isMember = UserSessionManager.getInstance().getUserSession().getAccount()
                    .getSessionInfo() != null;
            DebugLog.log("ice.tag.audio", "tag mStartTime Buffet " + startTime);
            logger.logSignInEvent("" + audio.getAudioId(), audio.getName(),
                    "" + audio.getChapters().get(itemIndex).getNumber(), isMember,
                    buffetUserId,
                    startTime, startTime, getPlanName());
        } else {
            String almacarteUserID = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount()
                    .getToken().getUserId());
            boolean isMember = UserSessionManager.getInstance().getUserSession().getAccount()
                    .getSessionInfo() != null;
            DebugLog.log("ice.tag.audio", "tag mStartTime Buffet " + startTime);
            logger.logSignInEvent("" + audio.getAudioId(), audio.getName(),
                    "" + audio.getChapters().get(itemIndex).getNumber(), isMember,
                    almacarteUserID,
                    startTime, startTime, getPlanName());
            Log.i("FLURRY", "onPauseMusic: Opened Audio playback as " + getPlanName() + " mode ");
            Toast.makeText(getBaseContext(), "Opened Audio playback as " + getPlanName() + " mode ",
                    Toast.LENGTH_LONG).show();
        }

        // Ends the started service once the event has been logged.
        stopSelf();

    }

    /**
     * Builds the tracker on first use and sets its custom dimensions only then, so later calls
     * reuse the same configured instance.
     */
    public CompositeAnalyticsTracker getFlurryLogger() {
        if (flurryLogger == null) {
            flurryLogger = new CompositeAnalyticsTracker(this);
            flurryLogger.setCustomDimensions(StorageHelper.contentPath,
                    UserSessionManager.getInstance().getAuthPath());
        }
        return flurryLogger;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing start time or chapter index extra falls back to 0.
        buffetMode = intent.getBooleanExtra(buffetModeKey, false);
        startTime = intent.getIntExtra(startTimeKey, 0);
        itemIndex = intent.getIntExtra(itemIndexKey, 0);
        audioExtra = intent.getSerializableExtra(audioBookTypeKey);
        // Without an AudioBook extra nothing is logged and the service ends itself.
        if (audioExtra != null && audioExtra instanceof AudioBook) {
            AudioBook audio = (AudioBook) audioExtra;
            logAudioStart(audio, startTime, itemIndex, getFlurryLogger());
        } else {
            stopSelf();
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Binding is not supported; clients can only start the service.
     */
    @Nullable @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
