/*
 * A reader screen that adds a timed free-reading allowance on top of the base viewer, switched on
 * only when the session kind is 0. onCreate binds the time bar and subscribes to FreemiumManager.
 * onStart and the timer callbacks then decide whether to count down, stop at a page-swipe
 * threshold, or show the time-up dialog. That dialog leads either to a time extension or to a
 * purchase: a terms dialog, a server eligibility check, then in-app billing, a local payment page
 * or a web purchase page. The timer is static, so it is shared across instances. Price lists
 * arrive through BillingManager callbacks, and every freemium path checks freemiumEnabled first.
 */
package melnevex.libv3.ui.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import motion.view.anim.ViewMover;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.status.legacy.StatusResponseLegacy;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.R;
import melnevex.libv3.ads2.AdTrackerFactory;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.custom.FreemiumReaderTimeBar;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.purchase.BillingManager;
import melnevex.libv3.purchase.InAppBillingManager;
import melnevex.libv3.dialog.PurchaseChooserDialog;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.InternetConnectionBroadcast;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.service.freemium.FreemiumTimer;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.BaseModernDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumTimeExtendedSuccessDialog;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumTimeUpDialog;
import melnevex.libv3.utilities.ActivationManager;

/**
 * Acts as the viewer activity and also receives callbacks from the network receiver, the purchase
 * chooser dialog and BillingManager, so all three flows report back to this instance.
 */
public class FreemiumViewerMainView extends ObViewerMainView
        implements InternetConnectionBroadcast.ConnectivityListener, PurchaseChooserDialog.PurchaseChooserListener,
        BillingManager.BillingListener {
    private static final String TAG3 = "FreemiumViewerMainView";

    /**
     * The three keys here, together with the literal swipe-count and page keys, must match between
     * onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String ADS_SAVE_STATE_KEY = "ads_save_state";
    private static final String SHOW_TIME_BAR_KEY = "SHOW_TIME_BAR";
    private static final String SHOW_EXTEND_DIALOG_KEY = "SHOW_EXTEND_DIALOG";
    /**
     * Static, so one countdown outlives any single activity instance. onCreate stops and clears it
     * on a fresh launch, and closeViewer stops and nulls it on exit.
     */
    private static FreemiumTimer timeCounter;
    /**
     * Static flag set from a background thread by delayedTimeExtendCheck.
     */
    private static boolean timeExtended;

    /**
     * Request code for the in-app billing screen. onActivityResult branches on it to refresh the
     * account or report a cancel.
     */
    private static final int REQUEST_PAYMENT_CODE = 220;
    /**
     * Request code used by both the local-payment and the web purchase screens. onActivityResult
     * has no branch for it beyond closing the viewer.
     */
    private static final int REQUEST_BUY_URL_CODE = 234;
    /**
     * Passed as the callback URL both to the local-payment request and to the buy-web screen it
     * opens.
     */
    public static final String PAYMENT_RESULT_URL = "https://payment-dev.example/package/paymentomiseresult";

    /**
     * Filled by onLocalPricesChanged or onPricesReloaded. The lookup helpers iterate it directly,
     * so it must be set before any lookup, or iteration throws NullPointerException.
     */
    private List<NewPurchasableItemInfo> purchasableItems;
    /**
     * Store price for the selected product, chosen by updateSelectedProduct. The time-up dialog's
     * buy button acts only when this and newPurchaseItem are both non-null.
     */
    private PriceStoreInfo priceStoreInfo;

    private BannerPromotionInfo promotion;

    /**
     * Local purchasable item for the selected product code, or null when the code is absent from
     * purchasableItems.
     */
    private NewPurchasableItemInfo newPurchaseItem;

    /**
     * These views belong to the terms dialog built in onPurchase, and are replaced each time that
     * dialog is built.
     */
    private TextView privacyLink;
    private TextView termsLink;
    private LinearLayout closeButtonLayout;
    private LinearLayout confirmLayout;
    private Dialog legalDialog;
    /**
     * Only saved and restored across instance state, and read nowhere else here.
     */
    private boolean adsSaved;

    /**
     * Snapshot taken in onCreate. Null leaves every config-driven branch skipped, so no countdown
     * starts from startReadingCounter.
     */
    private FreemiumConfig freemiumConfig;

    /**
     * Stays null when freemium is off, because bindViews looks it up only then, which is why
     * callers null-check it.
     */
    private FreemiumReaderTimeBar timeBar;

    private RelativeLayout timeBarContainer;
    private View bottomBar;

    /**
     * Created in onCreate only when freemium is enabled, and used to move timer callbacks onto the
     * main thread.
     */
    private Handler mainHandler;

    /**
     * At most one is live at a time, because showLoadingWithCancel cancels the previous one before
     * creating a new dialog.
     */
    private AutoDismissDialog loadingDialog;

    /**
     * Connected in onStart and disconnected in onStop. handleTimeUp waits for it to connect
     * because the time-up dialog reads its store price.
     */
    private InAppBillingManager purchaseManager;

    private InternetConnectionBroadcast internetBroadcast;

    /**
     * The time-up or time-extended dialog currently on screen. Both show methods dismiss it first
     * so two never stack.
     */
    private Dialog currentDialog;

    private AdTrackerFactory tracker;

    private AutoDismissDialog progressDialog;

    private PurchaseListener listener;

    private Activity activity;

    /**
     * Store prices matched by product id in findPriceStoreItem, and set by onGooglePricesChanged
     * or onPricesReloaded.
     */
    private List<PriceStoreInfo> priceStoreInfos;

    /**
     * Whether the user still wants the time bar. The close button clears it, and it survives
     * recreation through instance state.
     */
    private boolean showTimeBar = true;

    /**
     * eventBus and spiceManager are separate ServiceObserveManager instances, both started in
     * onStart and stopped in onStop.
     */
    private ServiceObserveManager eventBus = new ServiceObserveManager();

    /**
     * True while the base viewer's mask overlay is up, set by enableMask and cleared by
     * hideOverlay. It decides where updateTimeBarVisibility docks the bar.
     */
    private boolean maskShown = false;

    /**
     * True after a fresh onCreate and false after a restore. onStart runs the initial time-up
     * check only while it is true.
     */
    private boolean firstOpen = true;

    /**
     * Defaults to true and is recomputed in onCreate, onPostCreate and recreate from the session
     * kind.
     */
    private boolean freemiumEnabled = true;

    /**
     * Counts page changes since the last config refresh. onPageSwiped compares it for equality
     * with the configured threshold, and refreshTimeStatus resets it to 0.
     */
    private int swipeCount = 0;

    private int currentPage = 0;

    private ServiceObserveManager spiceManager = new ServiceObserveManager();

    /**
     * Set once the time-up dialog is shown, so onStart does not run the opening check again.
     */
    private boolean timeUpShown;

    /**
     * Timer callbacks may arrive off the main thread, so all UI work is posted to mainHandler,
     * which exists only when freemium is enabled.
     */
    private FreemiumManager.FreemiumListener serviceListener = new FreemiumManager.FreemiumListener() {
        // The bar update is posted again onto the bar itself, so it runs on that view's queue. On
        // time-up the counter stops, and checkFreemiumTime runs only if no dialog is showing, so
        // repeated ticks do not stack dialogs.
        @Override
        public void onTimeUpdate(final boolean timeUp, final String timeLeft) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (timeBar != null) {
                        timeBar.post(new Runnable() {
                            @Override
                            public void run() {
                                timeBar.setCurrentTimeLeft(timeLeft);
                            }
                        });
                    }

                    if (timeUp) {
                        if (timeCounter != null) {
                            timeCounter.stop();
                        }

                        if (currentDialog == null || !currentDialog.isShowing()) {
                            checkFreemiumTime();
                        }
                    }
                }
            });
        }

        @Override
        public void onPurchaseUpdate(StatusResponseLegacy purchase) {

        }

        @Override
        public void onConfigUpdate(FreemiumConfig config) {

        }


    };

    /**
     * Animates the bar away and sends the tracking event only on the first click while it is
     * shown, but always writes the preference. updateTimeBarVisibility later reads that preference
     * to hide the bar when no mask is up.
     */
    private View.OnClickListener closeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showTimeBar) {
                showTimeBar = false;
                updateTimeBarVisibility(false, maskShown);

                tracker.freemium().closeTimeBar().send();
            }

            SharedPreferenceUtils.setShowTimeBar(getApplicationContext(), false);
        }
    };

    /**
     * Attached to the purchase-verification progress dialog, so backing out of it cancels every
     * pending request on requestManager, including the eligibility check.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            requestManager.cancelAllRequests();
        }
    };

    private BillingManager viewerPresenter;

    /**
     * Runs before onCreate. shouldSkipFreemium is therefore called during construction, and a
     * subclass override runs before that subclass's own field initialisers.
     */
    public FreemiumViewerMainView() {
        viewerPresenter = new BillingManager();
        viewerPresenter.setCachingEnabled(false);
        viewerPresenter.setBuffetEnabled(shouldSkipFreemium());
        viewerPresenter.setListener(this);
    }

    /**
     * Marks the shared static timeExtended flag. Called only from delayedTimeExtendCheck's
     * background thread.
     */
    private void setTimeExtended(boolean status, boolean needRefresh) {
        timeExtended = true;
    }

    /**
     * Reuses the shared timer when one exists and restarts it only if stopped. Otherwise it
     * creates one and stores the value returned by start. The duration comes from parsing the
     * config's occurs-every-time string, and a ParseException leaves the counter unstarted.
     */
    private void startTimeCounter(final FreemiumConfig config) {
        try {
            if (timeCounter != null) {
                if (!timeCounter.isRunning()) {
                    timeCounter.start(DateUtils2.parseDuration(config.getOccursEveryTime()));
                }
            } else {
                timeCounter = new FreemiumTimer() {
                    @Override
                    public void onTick(String time) {
                        TaggedLog.info(TAG3, "onTimeUpdate: on reading counting : " + time);
                    }

                    @Override
                    protected void onFinish() {
                    }
                }.start(DateUtils2.parseDuration(config.getOccursEveryTime()));
            }
        } catch (ParseException er) {
            er.printStackTrace();
        }
    }

    /**
     * Passes the promotion, product, price and screen name as extras and always marks the item
     * type as subscription. The outcome returns to onActivityResult under REQUEST_PAYMENT_CODE.
     */
    private void startInAppBilling(String sku, String subsId, String valueToSum, String currency) {
        Intent it = new Intent(activity, InAppBillingActivity.class);
        it.putExtra("google_promotion", promotion);
        it.putExtra("sku_type", sku);
        it.putExtra("product_id", subsId);
        it.putExtra("item_type", "subs");
        it.putExtra("Currency", currency);
        it.putExtra("valueToSum", valueToSum);
        it.putExtra("SCREEN_NAME", getGoogleAnalyticsScreenName());

        startActivityForResult(it, REQUEST_PAYMENT_CODE);
    }

    /**
     * Re-checks entitlement with the server before deciding. Success hands off to
     * startReadingCounter, which still shows the dialog if time remains up, and failure shows the
     * time-up dialog. If the user cancels the loading dialog first, the time-up dialog appears
     * only when time is still up.
     */
    private void checkFreemiumTime() {
        showLoadingWithCancel(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (FreemiumManager.getInstance().isTimeUp()) {
                    showTimeUpDialog();
                }
            }
        });

        FreemiumManager.getInstance().fetchPurchaseInfo(requestManager, new BooleanListener() {
            @Override
            public void onToggle(boolean isSuccess) {
                if (isSuccess) {
                    startReadingCounter();
                } else {
                    showTimeUpDialog();
                }

                cancelLoading();
            }
        });
    }

    /**
     * Time-up wins over everything. Otherwise the countdown starts only when a config exists and
     * asks for display while reading, so a null config does nothing.
     */
    private void startReadingCounter() {
        if (FreemiumManager.getInstance().isTimeUp()) {
            showTimeUpDialog();
        } else if (freemiumConfig != null) {
            if (freemiumConfig.getDisplayOnReading().getIsDisplay()) {
                startTimeCounter(freemiumConfig);
            }
        }
    }

    /**
     * Only a change of position counts, so re-activating the same page does not advance
     * swipeCount. With occursEveryPageSwipe = 5, moving through pages 0 to 5 makes the fifth
     * change hit 5 and stop the counter. A sixth change gives 6, which takes the else branch. A
     * threshold of 0 or less never stops the counter.
     */
    private void onPageSwiped(int position) {
        if (position != currentPage) {
            swipeCount++;
            currentPage = position;
        }

        TaggedLog.debug(TAG3, "mCurrentSwipeCount : " + swipeCount);

        if (freemiumConfig != null && freemiumConfig.getOccursEveryPageSwipe() > 0
                && swipeCount == freemiumConfig.getOccursEveryPageSwipe()) {
            if (freemiumConfig != null) {
                if (freemiumConfig.getDisplayOnReading().getIsDisplay()) {
                    if (timeCounter != null && timeCounter.isRunning()) {
                        timeCounter.stop();
                    }
                }
            }
        } else {
            // start count down
            if (freemiumConfig != null) {
                if (freemiumConfig.getDisplayOnReading().getIsDisplay()) {
                    if (timeCounter != null) {
                        if (!timeCounter.isRunning()) {
                            FreemiumManager.getInstance().isTimeUp();
                        }
                    } else {
                        startReadingCounter();
                    }
                }
            }
        }
    }

    /**
     * Returns true when time is already up so onStart skips starting the counter. If billing is
     * not connected, the dialog is deferred to the ready callback because the dialog needs the
     * store price.
     */
    private boolean handleTimeUp() {
        if (FreemiumManager.getInstance().isTimeUp()) {
            if (timeBar != null) {
                timeBar.setCurrentTimeLeft(FreemiumManager.getInstance().getTimeRemain());
            }

            if (!purchaseManager.isConnected()) {
                purchaseManager.setReadyCallback(new BooleanListener() {
                    @Override
                    public void onToggle(boolean isSuccess) {
                        showTimeUpDialog();
                    }
                });
            } else {
                showTimeUpDialog();
            }

            return true;
        }

        return false;
    }

    private void stopTimeCounter() {
        if (timeCounter != null && timeCounter.isRunning()) {
            timeCounter.stop();
        }
    }

    private void hideTimeBar() {
        if (timeBar != null) {
            timeBar.setVisibility(View.GONE);
        }
    }

    /**
     * Uses cancel rather than dismiss, so this is the path through which any cancel listener given
     * to showLoadingWithCancel can be reached. hideLoading dismisses instead.
     */
    private void cancelLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.cancelDialog();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * Linear search that returns the first item whose product code equals the argument, or null
     * when none matches. The list must already be set.
     */
    private NewPurchasableItemInfo findPurchasableItem(String productCode) {
        for (NewPurchasableItemInfo info : purchasableItems) {
            if (info.getProductCode().equals(productCode)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Same first-match search as findPurchasableItem, but matches on the store product id.
     */
    private PriceStoreInfo findPriceStoreItem(String productCode) {
        for (PriceStoreInfo info : priceStoreInfos) {
            if (info.getProductId().equals(productCode)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Reads the session kind through the session chain. onCreate compares the same value with 0 to
     * enable freemium.
     */
    private int getUserType() {

        return UserSessionManager.getInstance().getUserSession().getAccount().getSessionInfo().getKind();
    }

    /**
     * Must run after freemiumEnabled is computed. The bar is looked up, expanded and wired only
     * for freemium sessions, and the container and bottom bar are looked up in every case.
     */
    private void bindViews() {
        timeBarContainer = (RelativeLayout) findViewById(R.id.time_bar_container);
        bottomBar = findViewById(R.id.bottom_bar);

        if (freemiumEnabled) {
            timeBar = (FreemiumReaderTimeBar) findViewById(R.id.freemium_time_bar);
            timeBar.expand();
            timeBar.setOnCloseButtonClickListener(closeButtonListener);
            timeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides what a back action does. shouldClose always closes the viewer. While closing with
     * the inactive-timer case, the extended dialog is shown only if ActivationManager reports
     * active. In every other case the reading counter resumes.
     */
    private void handleBackAction(boolean isClosing, boolean shouldClose, boolean shouldUseInactiveTimer) {
        if (isClosing) {
            if (shouldClose) {
                closeViewer();
            } else if (shouldUseInactiveTimer) {
                // inactive time up
                if (ActivationManager.getInstance().isActive()) {
                    showTimeExtendedDialog();
                }
            } else {
                // normal time up
                startReadingCounter();
            }
        } else {
            if (shouldClose) {
                closeViewer();
            } else {
                startReadingCounter();
            }
        }
    }

    /**
     * Asks the server whether subsId can still be bought before any payment starts. When allowed,
     * it routes to in-app billing if useInAppBilling is true, otherwise by appBilling. A contained
     * marker string picks the local-payment flow and anything else opens the web purchase page.
     * appBilling must be non-null for that check, and a refusal shows the server's message.
     */
    private void verifyPurchase(final String subsId, final boolean useInAppBilling, final String sku, final String valueToSum, final String currency, String appBilling) {
        progressDialog = new AutoDismissDialog(this);
        progressDialog.showWithCancelListener(true, getResources().getString(R.string.loading_message), cancelListener);

        spiceManager.requestUserPreference(subsId, new ResultCallback<PurchaseStatusList>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                progressDialog.dismissDialog();

                DialogHelper.showTwoButtonDialog(activity, false, "Error!", data.getMessage(),
                        "OK", null, true, false, null, null);
            }

            @Override
            public void onRequestSuccess(PurchaseStatusList data) {
                progressDialog.dismissDialog();

                if (data.getData().getCanPurchase()) {
                    if (useInAppBilling) {
                        startInAppBilling(sku, subsId, valueToSum, currency);
                    } else {
                        if (appBilling.contains("omise")) {
                            startOmisePayment(subsId);
                        } else {
                            startWebPayment(subsId);
                        }
                    }
                } else {
                    DialogHelper.showTwoButtonDialog(activity, false, "Existing package found",
                            data.getData().getUserMessage(), "OK", null, true, false, null, null);
                }
            }
        });
    }

    private void resetPurchaseSetting() {
        SettingManager.getInstance().getListener().refreshAll();
    }

    /**
     * Keeps a single receiver instance. Every register here needs an unregister, which onDestroy
     * and recreate both perform.
     */
    private void registerNetworkReceiver() {
        if (internetBroadcast == null) {
            internetBroadcast = new InternetConnectionBroadcast(this);
        }

        internetBroadcast.register(this);
    }

    /**
     * Losing connectivity ends a freemium reading session at once, matching the offline check in
     * onStart.
     */
    @Override
    public void onDisconnected() {
        if (freemiumEnabled) {
            closeViewer();
        }
    }

    @Override
    public void onConnected() {
    }

    private void startWebPayment(String subsId) {
        openBuyWeb(subsId);
    }

    /**
     * Builds the payment request from the session token, the user's numeric id, the storage folder
     * name, the callback URL and the item's payment URL. productId must be in purchasableItems, or
     * getPaymentUrl is called on null. A result with a URL and a success flag opens the buy-web
     * screen, and any other outcome only shows a toast.
     */
    private void startOmisePayment(final String productId) {
        List<NewPurchasableItemInfo> listData = new ArrayList<>();
        NewPurchasableItemInfo newPurchasableItem = findPurchasableItem(productId);
        AuthorizeInfo authorizeModel = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String melnevexMeUserId = String.valueOf(authorizeModel.getMelnevexNumericId());
        String accessToken = authorizeModel.getAccessToken();
        final String artistId = StorageHelper.folderName;
        final String callbackUrl = PAYMENT_RESULT_URL;
        final String paymentUrl = newPurchasableItem.getPaymentUrl();

        SpiceRequest<OMISEPaymentCore> request = ObServicePaymentContext
                .getInstance().requestLocalPaymentOMISE(artistId, melnevexMeUserId, accessToken, callbackUrl, paymentUrl);

        spiceManager.getSpiceManager().execute(request, new RequestListener<OMISEPaymentCore>() {
            @Override
            public void onRequestFailure(SpiceException exception) {
                if (exception != null) {
                    if (!TextUtils.isEmpty(exception.getMessage())) {
                        DialogUtils.showToast(FreemiumViewerMainView.this, exception.getMessage(),
                                Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onRequestSuccess(OMISEPaymentCore omisePaymentCore) {
                if (omisePaymentCore != null && !TextUtils.isEmpty(omisePaymentCore.getResult().getUrl())) {
                    if (omisePaymentCore.getResult().isSuccess()) {
                        String serviceURL = omisePaymentCore.getResult().getUrl();
                        String invoiceNo = omisePaymentCore.getResult().getInvoiceNumber();
                        Intent intent = new Intent(FreemiumViewerMainView.this, BuyWebMainView.class);
                        intent.putExtra("key_callback_url", callbackUrl);
                        intent.putExtra("url", serviceURL);
                        intent.putExtra("product_id", productId);
                        startActivityForResult(intent, REQUEST_BUY_URL_CODE);
                    } else {
                        Toast.makeText(FreemiumViewerMainView.this, "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FreemiumViewerMainView.this, "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Makes sure requestManager exists and is started before fetching the config, creating one if
     * none exists. On success the swipe count restarts from 0, the counter restarts and any open
     * dialog is closed. On failure the time-up dialog shows again, and either way the lock button
     * is refreshed.
     */
    private void refreshTimeStatus() {
        showLoadingWithCancel(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (FreemiumManager.getInstance().isTimeUp()) {
                    showTimeUpDialog();
                }
            }
        });

        if (requestManager != null && !requestManager.isStarted()) {
            requestManager.start(this);
        } else if (requestManager == null) {
            requestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
            requestManager.start(this);
        }

        FreemiumManager.getInstance().fetchConfig(requestManager, new BooleanListener() {
            @Override
            public void onToggle(boolean isSuccess) {
                if (!isSuccess) {
                    cancelLoading();
                    showTimeUpDialog();
                } else {
                    cancelLoading();

                    swipeCount = 0;
                    startReadingCounter();

                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                }

                setupLockButton();
            }
        });
    }

    /**
     * Does nothing when no items are loaded or the id is unknown. With payment URL P and user id
     * u1, the opened URL is P?userId=u1&url= followed by the same result page given as the
     * callback URL.
     */
    private void openBuyWeb(String subscriptionId) {
        if (purchasableItems.size() > 0) {
            Intent intent = new Intent(getApplicationContext(), BuyWebMainView.class);

            NewPurchasableItemInfo purchasableItem = findPurchasableItem(subscriptionId);

            if (purchasableItem != null) {
                String url = purchasableItem.getPaymentUrl() +
                        "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken()
                        .getUserId() + "&url=http://result.example/info.aspx";

                intent.putExtra("key_callback_url", "http://result.example/info.aspx");
                intent.putExtra("url", url);

                startActivityForResult(intent, REQUEST_BUY_URL_CODE);
            } else {
                TaggedLog.info(TAG3, "Cannot get payment url");
            }
        }
    }

    private void notifyPurchaseCancelled() {
        if (listener != null) {
            listener.onBuyCancel();
        }
    }

    private void notifyPurchaseSuccess() {
        if (listener != null) {
            listener.onBuySuccess();
        }
    }

    /**
     * getProductCode ignores the user type and returns one fixed code here, so the same product is
     * selected for every user unless a subclass overrides it.
     */
    private void updateProduct() {
        String productCode = getProductCode(getUserType());

        updateSelectedProduct(productCode);
    }

    /**
     * Both lookups use the same code, so newPurchaseItem and priceStoreInfo refer to the same
     * product or are null. Both lists must be loaded first.
     */
    protected void updateSelectedProduct(String productCode) {
        newPurchaseItem = findPurchasableItem(productCode);
        priceStoreInfo = findPriceStoreItem(productCode);
    }

    /**
     * Ignores its arguments and uses the lists stored by the change callbacks, so those callbacks
     * must have run before this one.
     */
    @Override
    public void onPricesUpdated(List<NewPurchasableItemInfo> purchasableItems, List<PriceStoreInfo> priceStoreInfos) {
        updateProduct();
    }

    @Override
    public void onLocalPricesChanged(List<NewPurchasableItemInfo> purchasableItems) {
        this.purchasableItems = purchasableItems;
    }

    @Override
    public void onGooglePricesChanged(List<PriceStoreInfo> priceStoreInfos) {
        this.priceStoreInfos = priceStoreInfos;
    }

    @Override
    public void onPricesReloaded(List<NewPurchasableItemInfo> purchasableItems, List<PriceStoreInfo> priceStoreInfos) {
        this.purchasableItems = purchasableItems;
        this.priceStoreInfos = priceStoreInfos;

        updateProduct();
    }

    /**
     * For freemium sessions every returned result ends with closeViewer. That includes the buy-web
     * code and the in-app billing code. A successful billing result refreshes settings and the
     * account first, and any other billing result reports a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (freemiumEnabled) {
            if (requestCode == REQUEST_PAYMENT_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    resetPurchaseSetting();

                    refreshAccount();
                } else {
                    notifyPurchaseCancelled();
                }
            }

            closeViewer();
        }
    }

    /**
     * Calls consumeBack until it returns true, then stops and clears the shared timer so a later
     * instance starts fresh. It then runs the base back handling and finishes the activity.
     */
    public void closeViewer() {
        if (freemiumEnabled) {
            while (!consumeBack()) {
                TaggedLog.info(TAG3, "forceCloseViewer: Loop to close viewer");
            }

            if (timeCounter != null) {
                timeCounter.stop();
                timeCounter = null;
            }
        }

        super.onBackPressed();
        super.finish();
    }

    /**
     * For freemium sessions nothing happens until consumeBack returns true. Even then, a config
     * that asks for display on close keeps the viewer open instead of calling the base handler.
     */
    @Override
    public void onBackPressed() {
        if (freemiumEnabled) {
            if (consumeBack()) {
                if (freemiumConfig != null) {
                    if (freemiumConfig.getDisplayOnClose().getIsDisplay()) {
                        return;
                    }
                }

                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On a fresh launch the shared timer left by an earlier instance is stopped and discarded.
     * Listeners are cleared before subscribing, so only this instance's serviceListener receives
     * timer updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeUpShown = false;
        activity = this;

        freemiumEnabled = UserSessionManager.getInstance().getUserSession().getAccount().getSessionInfo().getKind() == 0;

        bindViews();

        if (freemiumEnabled) {
            tracker = new AdTrackerFactory(this);
            mainHandler = new Handler(getMainLooper());
            freemiumConfig = FreemiumManager.getInstance().getConfig();

            registerNetworkReceiver();

            purchaseManager = new InAppBillingManager(eventBus, this, getGoogleAnalyticsScreenName());

            FreemiumManager.getInstance().clearListeners();
            FreemiumManager.getInstance().subscribe(serviceListener);

            if (savedInstanceState == null) {
                firstOpen = true;

                if (timeCounter != null) {
                    timeCounter.stop();
                    timeCounter = null;
                }

                if (timeBar != null) {
                    updateTimeBarVisibility(true, maskShown);
                }
            } else {
                firstOpen = false;
            }
        }
    }

    /**
     * Unsubscribes even when freemium is off. The receiver is unregistered only when freemium was
     * on, which is the only case where it was registered.
     */
    @Override
    protected void onDestroy() {
        if (freemiumEnabled) {
            if (internetBroadcast != null) {
                internetBroadcast.unregister(this);
            }
        }

        FreemiumManager.getInstance().unsubscribe(serviceListener);

        super.onDestroy();
    }

    /**
     * The kind is read again after creation so later lifecycle steps use the current session.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Recheck freemium
        freemiumEnabled = UserSessionManager.getInstance().getUserSession().getAccount().getSessionInfo().getKind() == 0;
    }

    /**
     * Paired with deactivate in onStop. handleBackAction reads this state through isActive.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (freemiumEnabled) {
            ActivationManager.getInstance().activate();
        }
    }

    /**
     * Restoring a saved state means onCreate set firstOpen false. The bar animation is posted to
     * the container so it runs after the queued layout work rather than during restore.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (freemiumEnabled) {
            adsSaved = savedInstanceState.getBoolean(ADS_SAVE_STATE_KEY);
            swipeCount = savedInstanceState.getInt("CURRENT_SWIPE_COUNT");
            currentPage = savedInstanceState.getInt("CURRENT_PAGE");
            showTimeBar = savedInstanceState.getBoolean(SHOW_TIME_BAR_KEY, true);

            if (timeBar != null && timeBarContainer != null) {
                timeBarContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeBarVisibility(showTimeBar, maskShown);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The bundle is written only for freemium sessions, matching the guarded read in
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (freemiumEnabled) {
            outState.putBoolean(ADS_SAVE_STATE_KEY, adsSaved);
            outState.putBoolean(SHOW_TIME_BAR_KEY, showTimeBar);
            outState.putBoolean(SHOW_EXTEND_DIALOG_KEY, showTimeBar);
            outState.putInt("CURRENT_SWIPE_COUNT", swipeCount);
            outState.putInt("CURRENT_PAGE", currentPage);
        }
    }

    /**
     * Services are started in order: bus, billing, analytics, presenter, then requests. Being
     * offline closes the viewer straight away. The opening check runs only on a first open before
     * any time-up dialog. If time is not up and the config does not ask for display on open, the
     * counter starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (freemiumEnabled) {
            eventBus.start(this);
            purchaseManager.connect(this);

            sendGoogleAnalytics();

            viewerPresenter.connect(activity);
            spiceManager.start(activity);
            if (!AppUtils.isNetworkAvailable(this)) {
                closeViewer();
            }
            if (!timeUpShown && firstOpen) {
                if (!handleTimeUp()) {
                    if (freemiumConfig != null && freemiumConfig.getDisplayOnOpen().getIsDisplay()) {
                        boolean layoutChanging = changingLayout;
                    } else {
                        startReadingCounter();
                    }
                }
            }
        }
    }

    /**
     * Deactivation always runs, and the services are stopped only in the freemium case where
     * onStart started them.
     */
    @Override
    protected void onStop() {
        ActivationManager.getInstance().deactivate();

        if (freemiumEnabled) {
            spiceManager.stop();
            viewerPresenter.disconnect();
            eventBus.stop();
            purchaseManager.disconnect();
        }

        super.onStop();
    }

    /**
     * Chooser callback that goes straight to in-app billing without the server eligibility check
     * that onPurchase performs.
     */
    @Override
    public void onSubscribe(String skuType, String productId, String valueToSum, String currency) {
        startInAppBilling(skuType, productId, valueToSum, currency);
    }

    /**
     * The terms dialog gates the purchase. Confirm dismisses it and runs verifyPurchase with
     * isUseRefreshMode as the in-app-billing switch, while the close button only dismisses it.
     * Rotation is locked before showing so the dialog is not lost to an orientation change.
     */
    @Override
    public void onPurchase
            (final String subsId, final boolean isUseRefreshMode, final String subsType, final String valueToSum, final String currency, String appBilling) {

        legalDialog = new Dialog(this, R.style.FullMaterialDialog);

        View myDialogLayout = getLayoutInflater().inflate(
                R.layout.dialog_purchase_terms, null);

        legalDialog.setContentView(myDialogLayout);

        privacyLink = myDialogLayout.findViewById(R.id.privacy_link);
        termsLink = myDialogLayout.findViewById(R.id.terms_link);
        closeButtonLayout = myDialogLayout.findViewById(
                R.id.close_button_layout);
        confirmLayout = myDialogLayout.findViewById(R.id.confirm_layout);

        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.books.example/en/legal_notices.html#privacy"));
                startActivity(intent);
            }
        });

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.books.example/en/legal_notices.html#term_condition"));
                startActivity(intent);
            }
        });

        closeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                legalDialog.dismiss();

            }

        });
        legalDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        legalDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lockScreenRotation();
        legalDialog.show();
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                legalDialog.dismiss();
                verifyPurchase(subsId, isUseRefreshMode, subsType, valueToSum, currency, appBilling);

            }
        });

    }

    /**
     * Each page activation feeds the swipe counter, but only for freemium sessions.
     */
    @Override
    protected void onPageActive(int position) {
        super.onPageActive(position);

        if (freemiumEnabled) {
            onPageSwiped(position);
        }
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * The receiver is unregistered before the base recreate because the new instance's onCreate
     * registers it again.
     */
    @Override
    public void recreate() {
        freemiumEnabled = UserSessionManager.getInstance().getUserSession().getAccount().getSessionInfo().getKind() == 0;

        if (internetBroadcast != null) {
            internetBroadcast.unregister(this);
        }

        super.recreate();
    }

    /**
     * Leaving the mask returns the bar to its container with its close button, honouring the
     * user's showTimeBar choice.
     */
    @Override
    protected void hideOverlay(boolean shouldLockUnlockOrientation) {
        super.hideOverlay(shouldLockUnlockOrientation);

        if (freemiumEnabled) {
            maskShown = false;

            if (timeBar != null) {
                updateTimeBarVisibility(showTimeBar, maskShown);
            }
        }
    }

    /**
     * Public so subclasses can map user types to other products. Here every type maps to the same
     * code.
     */
    public String getProductCode(int userType) {
        return "prem.1m";
    }

    /**
     * Read once in the constructor to set the presenter's buffet flag.
     */
    protected boolean shouldSkipFreemium() {
        return false;
    }

    /**
     * Unregistered sessions return without showing loading or notifying anyone. For registered
     * sessions, both the failure and the success of the account reload report onBuySuccess to the
     * listener.
     */
    public void refreshAccount() {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            return;
        }

        showLoading();

        UserInfoLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(),
                        requestManager).setListener(new ResultCallback<PermissionRequest>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                hideLoading();
                notifyPurchaseSuccess();
            }

            @Override
            public void onRequestSuccess(PermissionRequest data) {
                hideLoading();

                if (data != null && data.getData() != null) {
                    SettingManager.getInstance().getListener().setLoading(false);
                }

                notifyPurchaseSuccess();
            }
        }).load(getApplicationContext());
    }

    /**
     * A corporate account takes precedence and is labelled with its user id. Otherwise freemium
     * sessions get a fixed label and all others fall back to the base label.
     */
    @Override
    public String getTrackingLabel() {
        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
            return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        }

        if (freemiumEnabled) {
            return "VIP-Free";
        } else {
            return super.getTrackingLabel();
        }
    }

    /**
     * Every button clears the ActivationManager listener before acting. Continue reloads the
     * config and restarts the counter through refreshTimeStatus, while the other two buttons close
     * the viewer.
     */
    private void showTimeExtendedDialog() {
        lockScreenRotation();
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        FreemiumTimeExtendedSuccessDialog.Builder builder = new FreemiumTimeExtendedSuccessDialog.Builder();
        builder.setTime(FreemiumManager.getInstance().getConfig().getDisplayTimeExtend());
        builder.setListener(new BaseModernDialog.ButtonListener() {
            @Override
            public void onNeutralClick(Dialog dialog) {


                ActivationManager.getInstance().setListener(null);

                refreshTimeStatus();

                tracker.freemium().continueReading().send();
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                ActivationManager.getInstance().setListener(null);

                closeViewer();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                ActivationManager.getInstance().setListener(null);

                closeViewer();
            }
        });

        currentDialog = builder.createDialog(this);
        currentDialog.show();
    }

    /**
     * While the mask is up, the bar is forced visible and docked to the bottom bar, whatever the
     * user's showTimeBar choice.
     */
    @Override
    protected void enableMask() {
        super.enableMask();
        if (freemiumEnabled) {
            maskShown = true;

            if (timeBar != null) {
                updateTimeBarVisibility(true, maskShown);
            }
        }
    }

    /**
     * The application context must be an AnalyticsApplication, or the cast throws
     * ClassCastException.
     */
    protected void sendAnalyticsEvent(String action, String category, String label) {
        TaggedLog.info("pzd34", "send to goolgle analy");

        AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance().getContext();
        application.trackEventNoValue(action, category, label, this);
    }

    /**
     * A loaded interstitial ends the session by closing the viewer. When it is not loaded, reading
     * resumes with the counter.
     */
    private void showInterstitial(boolean isLoaded) {
        TaggedLog.info(TAG3, "showInterstitialAds: isLoaded false ");
        if (!isLoaded) {
            startReadingCounter();
        } else {
            closeViewer();
        }
    }

    private void showLoading() {
        showLoadingWithCancel(null);
    }

    /**
     * Cancelling the previous dialog first keeps a single loading dialog. A null listener means
     * cancelling has no extra effect.
     */
    private void showLoadingWithCancel(DialogInterface.OnCancelListener listener) {
        cancelLoading();

        loadingDialog = new AutoDismissDialog(this);
        loadingDialog.showWithCancelListener(false, getString(R.string.loading_message), listener);
    }

    /**
     * This activity is the chooser's listener, so its choices return through onSubscribe or
     * onPurchase.
     */
    private void startPurchase(String productCode, String sku, PriceStoreInfo storeItem,
                               NewPurchasableItemInfo newActualItem, NewPurchasableItemInfo onceOff) {
        PurchaseChooserDialog dialog = new PurchaseChooserDialog(this, promotion, storeItem);
        dialog.setListener(this);
        dialog.showChooser(productCode, sku, storeItem, newActualItem, onceOff);
    }

    /**
     * Requires a non-null timeBar. With the mask up, the bar docks to the bottom bar without its
     * close button. With no mask, it returns to its container and becomes GONE only if the stored
     * preference says hide. Disabling slides it up by its own height, for example by 48 px for a
     * 48 px bar. Every move animates over 200 ms.
     */
    private void updateTimeBarVisibility(boolean enabled, boolean maskShown) {
        ViewMover mover = new ViewMover(timeBar);

        if (enabled) {
            if (maskShown) {
                mover.attachTo(new ViewMover(bottomBar));
                timeBar.setVisibility(View.VISIBLE);
                timeBar.setCloseButtonVisible(false);
            } else if (SharedPreferenceUtils.isShowTimeBar(this)) {
                mover.returnTo(new ViewMover(timeBarContainer));
                timeBar.setCloseButtonVisible(true);
            } else {
                mover.returnTo(new ViewMover(timeBarContainer));
                timeBar.setCloseButtonVisible(true);
                timeBar.setVisibility(View.GONE);
            }
        } else {
            // slide the time bar out above its own top edge
            mover.translateY(-timeBar.getHeight());
        }

        mover.setDuration(200);
        mover.start();
    }

    /**
     * Sets timeUpShown first so onStart will not re-trigger it. Buying needs both the price and
     * the item resolved, extending needs the config to allow it, and cancelling closes the viewer.
     * If a loading dialog is still up afterwards, showLoading replaces it with one that has no
     * cancel listener.
     */
    private void showTimeUpDialog() {
        timeUpShown = true;
        lockScreenRotation();
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        FreemiumTimeUpDialog.Builder builder = new FreemiumTimeUpDialog.Builder();
        builder.setPriceInfo(purchaseManager.getStorePrice());
        builder.setFreeTimeListener(tracker.freemium().freeTime());
        builder.setListener(new BaseModernDialog.ButtonListener() {
            @Override
            public void onNeutralClick(Dialog dialog) {
                setupLockButton();

                if (priceStoreInfo == null) {
                    TaggedLog.info("pzd35", "price store info month null");
                }

                if (newPurchaseItem == null) {
                    TaggedLog.info("pzd35", "price current new purchase month null");
                }
                if (priceStoreInfo != null && newPurchaseItem != null) {
                    TaggedLog.info("pzd35", "banner clicked");


                    sendAnalyticsEvent("buy-option-plus-buffet-click", "buy-buffet-monthly", getProductCode(getUserType()));

                    startPurchase(getProductCode(getUserType()),
                            priceStoreInfo.getSkuFromGoogle(),
                            priceStoreInfo, newPurchaseItem, null);


                }
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                setupLockButton();

                if (freemiumConfig.getIsDisplayTimeExtend()) {
                    tracker.freemium().extendTime().send();

                    delayedTimeExtendCheck();
                }
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                // Force close viewer

                closeViewer();
            }
        });

        currentDialog = builder.createDialog(this);
        currentDialog.show();
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            showLoading();
        }
    }

    /**
     * Runs on a new background thread, so the work after the 50 ms sleep must not touch views. It
     * only sets the static flag.
     */
    private void delayedTimeExtendCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                setTimeExtended(false, true);
            }
        }).start();
    }

    /**
     * Pins the current orientation so dialogs survive. Every configuration other than portrait,
     * including an undefined one, maps to landscape.
     */
    @Override
    public void lockScreenRotation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


    }

    /**
     * Registered through setListener. onBuySuccess comes from refreshAccount on either outcome,
     * and onBuyCancel comes from a non-OK in-app billing result.
     */
    public interface PurchaseListener {
        void onBuySuccess();

        void onBuyCancel();
    }
}
