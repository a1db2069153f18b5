/*
 * Keeps one shared record of a user's freemium reading time and relays it to subscribed listeners.
 * Three fetch methods send requests through the caller's SpiceManager, using the session's account
 * token and the settings API. Their success callbacks store the config, the tokened status or the
 * legacy purchase status, set the remaining-time string and the time-up flag, and may start a
 * FreemiumTimer countdown. Each tick or finish of that timer rewrites timeRemain and notifies
 * every listener. fetchConfig sends nothing until a config loaded by fetchFreemiumInfo has its
 * display-time-extend flag set, and a successful fetchConfig clears that flag again.
 */
package melnevex.libv3.service.freemium;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import app.support.TaggedLog;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ContentUrls;
import melnevex.lib.ookbeeme.service.status.legacy.CheckStatusResultLegacy;
import melnevex.lib.ookbeeme.service.status.legacy.StatusResponseLegacy;
import melnevex.lib.ookbeeme.service.status.tokened.CheckStatusResult;
import melnevex.lib.ookbeeme.service.status.tokened.StatusResponse;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfigResult;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.listener.BooleanListener;

public class FreemiumManager {
    private static final String TAG = "FreemiumServicesManager";
    private static FreemiumManager instance;
    /**
     * Current countdown; null until a fetch starts one, and null again after reset.
     */
    private FreemiumTimer countdown;
    /**
     * Starts true, so time counts as used up until a fetch reports a non-zero remaining time.
     */
    private boolean timeUp = true;
    private FreemiumConfig config;
    /**
     * Remaining time in the same hours:minutes:seconds form as this default; it is parsed with
     * DateUtils2.parseTime whenever a countdown starts.
     */
    private String timeRemain = "00:00:00";
    /**
     * Listeners are compared by identity, and subscribe keeps each instance at most once.
     */
    private List<FreemiumListener> listeners = new ArrayList<>();
    private StatusResponse freemiumInfo;
    private CheckStatusResultLegacy purchaseResponse;

    private FreemiumManager() {
    }

    private void stopTimer() {
        countdown.stop();
    }

    /**
     * The current session's account token is sent with every request as its authorisation
     * parameters.
     */
    private AuthorizeInfo createRequestParams() {
        return UserSessionManager.getInstance().getUserSession().getAccount().getToken();
    }

    private ContentUrls getFreemiumService() {
        return UserSessionManager.getInstance().getUserClient().getSettingsApi();
    }

    /**
     * Lazily creates the single instance; only this accessor is synchronized, and the rest of the
     * state has no guard.
     */
    public static synchronized FreemiumManager getInstance() {
        if (instance == null) {
            instance = new FreemiumManager();
        }
        return instance;
    }


    /**
     * Stops and drops the countdown and clears fetched data and listeners. The instance itself,
     * timeRemain and timeUp keep their values.
     */
    public static void reset() {
        if (instance != null) {
            if (instance.countdown != null) {
                instance.countdown.stop();
                instance.countdown = null;
            }
            instance.config = null;
            instance.freemiumInfo = null;
            instance.purchaseResponse = null;
            instance.listeners.clear();
        }
    }

    /**
     * On a parse failure the stack trace is printed and no countdown starts. A timer that is
     * already running is left alone, so a newer server time does not replace it.
     */
    private void startCountdown(String timeRemainStr) {
        try {
            Date remainDate = DateUtils2.parseTime(timeRemainStr);
            if (!isTimerRunning()) {
                restartCountdown(remainDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any running timer, then builds a new one that counts down from the parsed time.
     */
    private void restartCountdown(Date remainDate) {
        if (isTimerRunning()) {
            countdown.stop();
        }
        countdown = new FreemiumTimer() {
            @Override
            protected void onFinish() {
                // Finishing forces the shared state to time-up with a zero string before listeners
                // are told.
                timeUp = true;
                timeRemain = "00:00:00";
                notifyTimeUpdate(timeRemain);
                TaggedLog.info(TAG, "onTimeUp: ");
            }

            @Override
            public void onTick(String timeRemain) {
                // Qualified with FreemiumManager.this because the parameter shadows the manager's
                // field.
                FreemiumManager.this.timeRemain = timeRemain;
                notifyTimeUpdate(timeRemain);
                TaggedLog.info(TAG, "onTimeUpdate: " + timeRemain);
            }
        }.start(remainDate);
    }

    private void resumeCountdown() {
        // Counts down only when time is left and the loaded config says reading has started;
        // otherwise the fetched time is only stored.
        if (!timeUp && config != null && config.getIsStartedRead()) {
            startCountdown(timeRemain);
        }
    }

    /**
     * The try surrounds the whole loop, so an exception from one listener skips the listeners
     * after it. The other two notify methods behave the same way.
     */
    private void notifyTimeUpdate(String timeRemain) {
        try {
            for (FreemiumListener listener : listeners) {
                listener.onTimeUpdate(timeUp, timeRemain);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifyConfigUpdate(FreemiumConfig config) {
        try {
            for (FreemiumListener listener : listeners) {
                listener.onConfigUpdate(config);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifyPurchaseUpdate(StatusResponseLegacy response) {
        try {
            for (FreemiumListener listener : listeners) {
                listener.onPurchaseUpdate(response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An unparseable string yields false, so that time is treated as not used up. A string that
     * parses to a date with every time field zero, such as "00:00:00", gives true.
     */
    private boolean isZeroTime(String timeRemain) {
        try {
            Date remainDate = DateUtils2.parseTime(timeRemain);
            return isZeroDate(remainDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    // True when hour, minute, second and millisecond are all zero.
    private boolean isMidnight(Calendar calendar) {
        return calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) == 0;
    }

    private boolean isZeroDate(Date remainDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(remainDate);
        return isMidnight(calendar);
    }

    /**
     * Turning the extend flag off makes isDisplayTimeExtend false, so later fetchConfig calls skip
     * the request until a new config arrives.
     */
    private void resetExtend() {
        if (config != null) {
            config.setIsDisplayTimeExtend(false);
            config.setDisplayTimeExtend("00:00:00");
        }
    }

    public FreemiumConfig getConfig() {
        return config;
    }

    public StatusResponse getFreemiumInfo() {
        return freemiumInfo;
    }

    /**
     * Null until fetchPurchaseInfo has had a successful response.
     */
    public StatusResponseLegacy getPurchaseInfo() {
        return purchaseResponse != null ? purchaseResponse.getData() : null;
    }

    public String getTimeRemain() {
        return timeRemain;
    }

    public boolean isTimerRunning() {
        return countdown != null && countdown.isRunning();
    }

    public boolean isTimeUp() {
        return timeUp;
    }

    /**
     * Reports true through booleanListener only when the status response has data marked
     * successful. It reports false for missing data, an unsuccessful status, a request failure, or
     * when the extend flag is off and no request is sent.
     */
    public void fetchConfig(SpiceManager spiceManager, @Nullable final BooleanListener booleanListener) {
        if (isDisplayTimeExtend()) {
            spiceManager.execute(
                    getFreemiumService().createStatusRequest(StorageHelper.folderName, StorageHelper.hostName, createRequestParams()),
                    new RequestListener<CheckStatusResult>() {
                        @Override
                        public void onRequestSuccess(CheckStatusResult checkStatusResult) {
                            if (checkStatusResult == null || checkStatusResult.getData() == null) {
                                if (booleanListener != null) {
                                    booleanListener.onToggle(false);
                                }
                                return;
                            }
                            freemiumInfo = checkStatusResult.getData();
                            if (freemiumInfo.isSuccess()) {
                                // Clears the extension display before taking the new remaining
                                // time from the status.
                                resetExtend();
                                timeRemain = freemiumInfo.getTimeRemain();
                                timeUp = isZeroTime(timeRemain);
                                startCountdown(timeRemain);
                                if (booleanListener != null) {
                                    booleanListener.onToggle(true);
                                }
                            } else {
                                if (booleanListener != null) {
                                    booleanListener.onToggle(false);
                                }
                            }
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (booleanListener != null) {
                                booleanListener.onToggle(false);
                            }
                        }
                    }
            );
        } else {
            if (booleanListener != null) {
                booleanListener.onToggle(false);
            }
        }
    }

    /**
     * Unlike fetchConfig, this request is always sent, and a success also notifies listeners
     * through onPurchaseUpdate.
     */
    public void fetchPurchaseInfo(SpiceManager spiceManager, @Nullable final BooleanListener booleanListener) {
        spiceManager.execute(
                getFreemiumService().createLegacyStatusRequest(StorageHelper.folderName, StorageHelper.hostName, createRequestParams()),
                new RequestListener<CheckStatusResultLegacy>() {
                    @Override
                    public void onRequestSuccess(CheckStatusResultLegacy result) {
                        if (result.getData().isSuccess()) {
                            // Keeps the whole result so getPurchaseInfo can hand out its data
                            // later.
                            purchaseResponse = result;
                            timeRemain = purchaseResponse.getData().getTimeRemain();
                            timeUp = isZeroTime(timeRemain);
                            startCountdown(timeRemain);
                            notifyPurchaseUpdate(result.getData());
                            if (booleanListener != null) {
                                booleanListener.onToggle(true);
                            }
                        } else if (booleanListener != null) {
                            booleanListener.onToggle(false);
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (booleanListener != null) {
                            booleanListener.onToggle(false);
                        }
                    }
                }
        );
    }

    /**
     * Does nothing for an unregistered session, and then booleanListener is never called. A
     * response with no data still reports true but leaves the stored state unchanged.
     */
    public void fetchFreemiumInfo(SpiceManager spiceManager, @Nullable final BooleanListener booleanListener) {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            spiceManager.execute(
                    getFreemiumService().createConfigRequest(StorageHelper.folderName, StorageHelper.hostName, createRequestParams()),
                    new RequestListener<FreemiumConfigResult>() {
                        @Override
                        public void onRequestSuccess(FreemiumConfigResult result) {
                            if (result != null && result.getData() != null) {
                                config = result.getData();
                                timeRemain = config.getTimeRemain();
                                timeUp = isZeroTime(timeRemain);
                                // Uses resumeCountdown rather than startCountdown, so the timer
                                // runs only if the config says reading has started.
                                resumeCountdown();
                                notifyConfigUpdate(config);
                                // Time listeners hear the new value even when no countdown starts.
                                notifyTimeUpdate(timeRemain);
                            }
                            if (booleanListener != null) {
                                booleanListener.onToggle(true);
                            }
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (booleanListener != null) {
                                booleanListener.onToggle(false);
                            }
                        }
                    }
            );
        }
    }

    /**
     * A second subscription of the same instance is ignored.
     */
    public void subscribe(FreemiumListener listener) {
        for (FreemiumListener freemiumListener : listeners) {
            if (freemiumListener == listener) {
                return;
            }
        }
        listeners.add(listener);
        TaggedLog.info(TAG, "subscribe: " + listeners.size());
    }

    public void unsubscribe(FreemiumListener listener) {
        for (FreemiumListener freemiumListener : listeners) {
            if (freemiumListener == listener) {
                // Breaking right after remove is required, because continuing the for-each over
                // the modified ArrayList would throw ConcurrentModificationException.
                listeners.remove(freemiumListener);
                break;
            }
        }
        TaggedLog.info(TAG, "subscribe: " + listeners.size());
    }

    public boolean isDisplayTimeExtend() {
        return config != null && config.getIsDisplayTimeExtend();
    }

    /**
     * Removes every listener by emptying the current list and then installing a new empty one.
     */
    public void clearListeners() {
        listeners.clear();
        listeners = new ArrayList<>();
    }

    public interface FreemiumListener {
        void onTimeUpdate(boolean timeUp, String timeRemain);

        void onPurchaseUpdate(StatusResponseLegacy response);

        void onConfigUpdate(FreemiumConfig config);
    }


}
