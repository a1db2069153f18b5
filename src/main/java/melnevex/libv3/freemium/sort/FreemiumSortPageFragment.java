/*
 * Shows a grid of freemium shop widgets under a reading-time bar, and runs the purchase path for a
 * monthly plan from that screen. The base list fragment loads widgets through initViews and
 * loadData. An item click goes to FreemiumBorrowHandler, which can open the time-extending dialog,
 * and that dialog's positive button opens PurchaseChooserDialog. The chooser calls back
 * onPurchase, which shows a terms dialog, then verifyPurchaseCode, which routes to in-app billing,
 * local payment or web payment. BillingManager callbacks fill the price lists and the monthly
 * selection, FreemiumManager pushes timer updates, and onStart/onStop pair every connect and
 * subscribe with its release.
 */
package melnevex.libv3.freemium.sort;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.status.legacy.StatusResponseLegacy;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.custom.FreemiumReaderTimeBar;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.purchase.BillingManager;
import melnevex.libv3.purchase.InAppBillingManager;
import melnevex.libv3.dialog.PurchaseChooserDialog;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.freemium.FreemiumRequestResultServiceV4;
import melnevex.libv3.shop.adapter.ShopAdapter;
import melnevex.libv3.ui.shop.list.BaseWidgetListFragment;
import melnevex.libv3.ads2.AdTrackerFactory;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.BaseModernDialog;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumFirstOpenDialog;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumTimeExtendedSuccessDialog;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumTimeExtendingDialogFragment;
import melnevex.libv3.ui.dialog.freemium_dialog.NormalModernDialogFragment;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;
import melnevex.libv3.utilities.FreemiumBorrowHandler;
import melnevex.libv3.utilities.LibraryItemFactory;
import common.util.collection.CollectionUtils;

/**
 * Acts as listener for three sources: FreemiumManager for time and config updates,
 * PurchaseChooserDialog for the chosen purchase, and BillingManager for price-list changes.
 */
public class FreemiumSortPageFragment extends BaseWidgetListFragment
        implements FreemiumManager.FreemiumListener, PurchaseChooserDialog.PurchaseChooserListener,
        BillingManager.BillingListener {

    private static final String TAG = "FreemiumSortPageFragment";
    /**
     * Request code for InAppBillingActivity; onActivityResult acts only on this code.
     */
    private static final int INAPP_REQUEST_CODE = 220;
    /**
     * Request code used when a payment web view is started, from both the web and the
     * local-payment paths.
     */
    private static final int WEB_REQUEST_CODE = 234;
    /**
     * Sent to the local payment request and also to BuyWebMainView under "key_callback_url", so
     * both sides use one callback address.
     */
    public static final String PAYMENT_CALLBACK_URL = "https://shop-dev.example/package/paymentomiseresult";

    private FreemiumReaderTimeBar timeBar;
    private PurchaseResultListener purchaseListener;
    /**
     * Shared with InAppBillingManager (created in onCreate) and used to run the local-payment
     * request; started in onStart and stopped in onStop.
     */
    private ServiceObserveManager requestManager = new ServiceObserveManager();
    /**
     * One request service reused by the config fetch, the time-extending dialog, the borrow
     * handler and the user-info loader; cancelListener stops it.
     */
    protected JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private InAppBillingManager freemiumPresenter;
    /**
     * Used only for the can-purchase check in verifyPurchaseCode, with the same start/stop
     * lifecycle as requestManager.
     */
    private ServiceObserveManager requestManager2 = new ServiceObserveManager();
    /**
     * Attached only to requestDialog, so cancelling the wait dialog stops spiceManager rather than
     * just hiding the wait.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            spiceManager.shouldStop();
        }
    };

    /**
     * Kept so onConfigurationChanged can refresh it while it is showing.
     */
    private BaseModernDialog successDialog;

    /**
     * Replaced on every showLoadingDialog call; the dismiss helper acts only on the latest one.
     */
    private AutoDismissDialog pleaseWaitDialog;
    private AutoDismissDialog requestDialog;

    private AdTrackerFactory sessionTracker;

    /**
     * Set by onPricesReloaded and onLocalPricesChanged; stays null until one of them runs, and the
     * lookup methods iterate it without a null check.
     */
    private List<NewPurchasableItemInfo> purchasableItems;
    private List<PriceStoreInfo> priceStoreItems;
    private BillingManager billingHelper = new BillingManager();
    /**
     * Together with monthlyPurchasable, set by selectPackage; the time-extending dialog's buy
     * button does nothing unless both are non-null.
     */
    private PriceStoreInfo monthlyPriceInfo;
    /**
     * Passed unchanged to the chooser dialog and to InAppBillingActivity.
     */
    private BannerPromotionInfo googlePromotion;
    private NewPurchasableItemInfo monthlyPurchasable;
    private Dialog infoDialog;


    /**
     * Views of the purchase info dialog, looked up again each time onPurchase builds it.
     */
    private TextView privacyLink, termsLink;
    private LinearLayout closeLayout, confirmLayout;


    /**
     * isPurchaseFlowEnabled is called here during construction, so an override runs before any
     * subclass field initialisers; caching is turned off and this fragment receives the price
     * callbacks.
     */
    public FreemiumSortPageFragment() {
        billingHelper.setCachingEnabled(false);
        billingHelper.setBuffetEnabled(isPurchaseFlowEnabled());
        billingHelper.setListener(this);

    }

    /**
     * Dismisses any wait dialog still showing before creating a new one, so at most one wait
     * dialog stays on screen and the field always points to it.
     */
    private void showLoadingDialog() {
        if (pleaseWaitDialog != null && pleaseWaitDialog.isDialogShowing()) {
            pleaseWaitDialog.dismissDialog();
        }
        pleaseWaitDialog = new AutoDismissDialog(getActivity());
        pleaseWaitDialog.show(true, getString(R.string.please_wait));
    }

    /**
     * Opens the plan chooser; its choice comes back through onPurchase or onSubscribe on this
     * fragment.
     */
    private void startBillingFlow(String skuType, String productId, PriceStoreInfo priceInfo, NewPurchasableItemInfo buffetPurchasable, NewPurchasableItemInfo noAdsPurchasble) {
        PurchaseChooserDialog dailogChoose = new PurchaseChooserDialog(getActivity(), googlePromotion, priceInfo);
        dailogChoose.setListener(this);
        dailogChoose.showChooser(skuType, productId, priceInfo, buffetPurchasable, noAdsPurchasble);
    }

    /**
     * The item type is always "subs"; the result returns to onActivityResult under
     * INAPP_REQUEST_CODE.
     */
    private void startInAppBilling(String skuType, String productId, String valueToSum, String currency) {
        Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
        intent.putExtra("google_promotion", googlePromotion);
        intent.putExtra("sku_type", skuType);
        intent.putExtra("product_id", productId);
        intent.putExtra("item_type", "subs");
        intent.putExtra("Currency", currency);
        intent.putExtra("valueToSum", valueToSum);
        intent.putExtra("SCREEN_NAME", getScreenName());
        startActivityForResult(intent, INAPP_REQUEST_CODE);
    }

    private void dismissLoadingDialog() {
        if (pleaseWaitDialog != null && pleaseWaitDialog.isDialogShowing()) {
            pleaseWaitDialog.dismissDialog();
        }
    }

    /**
     * Linear scan that returns the first item whose product code equals the argument, or null when
     * none does.
     */
    private NewPurchasableItemInfo findPurchasableByCode(String code) {
        for (NewPurchasableItemInfo item : purchasableItems) {
            if (item.getProductCode().equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same first-match scan as findPurchasableByCode, matching on the store product id.
     */
    private PriceStoreInfo findPriceStoreByProductId(String productId) {
        for (PriceStoreInfo priceInfo : priceStoreItems) {
            if (priceInfo.getProductId().equals(productId)) {
                return priceInfo;
            }
        }
        return null;
    }

    /**
     * The user's permission level is used as the package id; it walks the session chain without
     * null checks, so it needs a logged-in account.
     */
    private int getCurrentPackageId() {
        return UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
    }

    /**
     * Finds the time bar in the root view, makes it visible and wires its body and close button.
     */
    private void initTimeBar(View rootView) {
        timeBar = (FreemiumReaderTimeBar) rootView.findViewById(R.id.freemium_time_bar);
        timeBar.setVisibility(View.VISIBLE);
        timeBar.setOnTimeBarCLickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unregistered user is sent to the login dialog. A registered user whose time
                // is up, when extension may be shown, goes to the extension path after a network
                // check. Anyone else sees the first-open dialog.
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    if (FreemiumManager.getInstance().isTimeUp() && FreemiumManager.getInstance().isDisplayTimeExtend()) {
                        if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                            // Passes null, which handleTimeExtensionResult treats as the
                            // no-library-item case.
                            handleTimeExtensionResult(null);
                        } else {
                            showInternetErrorDialog();
                        }
                    } else {
                        new FreemiumFirstOpenDialog.Builder()
                                .createDialog(getContext())
                                .show();
                    }
                } else {
                    ((FragmentTabs) getActivity()).displayLoginDialog(false, true);
                }
            }
        });
        this.timeBar.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the bar and records the close through the ad tracker; sessionTracker
                // is set in onCreate, before the view exists.
                timeBar.collapseTimeBar();
                sessionTracker.createVipFreeAds().getCloseTracker().send();
            }
        });
    }

    /**
     * Stores the link and title, and fixes the content type to BOOK, in the fragment arguments.
     */
    public static FreemiumSortPageFragment newInstance(String mUrl, String mTitle) {
        FreemiumSortPageFragment fragment = new FreemiumSortPageFragment();
        Bundle args = new Bundle();
        args.putString("LINK_URL_KEY", mUrl);
        args.putString("TITLE_PAGE_KEY", mTitle);
        args.putInt("CONTENT_TYPE_INT_KEY", ContentType.BOOK.getIntValue());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a cancellable wait dialog, asks the server whether this product may be bought, then
     * starts the matching payment path only if it may.
     */
    private void verifyPurchaseCode(final String productCode, final boolean isInApp, final String skuType, final String valueToSum, final String currency, final String paymentMethod) {
        requestDialog = new AutoDismissDialog(getActivity());
        requestDialog.showWithCancelListener(true, getActivity().getResources().getString(R.string.please_wait), cancelListener);
        requestManager2.requestUserPreference(productCode, new ResultCallback<PurchaseStatusList>() {
            @Override
            public void onRequestFailure(ErrorData exception) {
                requestDialog.dismissDialog();
                // On failure the server message is shown in a one-button error dialog and no
                // payment starts.
                DialogHelper.showTwoButtonDialog(getActivity(), false, "Error!", exception.getMessage(), "OK", null, true, false, null, null);
            }

            @Override
            public void onRequestSuccess(PurchaseStatusList result) {
                requestDialog.dismissDialog();
                // A false can-purchase flag means the user already holds a package; the server's
                // user message explains this instead of starting payment.
                if (result.getData().getCanPurchase()) {
                    if (isInApp) {
                        startInAppBilling(skuType, productCode, valueToSum, currency);
                    } else {
                        // The non-in-app branch reads paymentMethod, so it must be non-null there;
                        // a value containing "omise" picks the local-payment path and any other
                        // picks the web path.
                        if (paymentMethod.contains("omise")) {
                            startOmisePayment(productCode);
                        } else {
                            startWebPayment(productCode);
                        }
                    }
                } else {
                    DialogHelper.showTwoButtonDialog(getActivity(), false, "Existing package found", result.getData().getUserMessage(), "OK", null, true, false, null, null);
                }
            }
        });

    }

    /**
     * Asks the setting listener to reload everything after a successful in-app purchase.
     */
    private void refreshUserSettings() {
        SettingManager.getInstance().getListener().refreshAll();
    }

    private void startWebPayment(String productCode) {
        openPaymentWebView(productCode);
    }

    /**
     * Builds a local-payment request from the account's user id and access token and the item's
     * payment URL, then opens the returned URL in a web view. The product code must match a stored
     * purchasable, because its payment URL is read without a null check.
     */
    private void startOmisePayment(String productCode) {
        new ArrayList<>();
        NewPurchasableItemInfo purchasable = findPurchasableByCode(productCode);
        final AuthorizeInfo authInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        final String userID = String.valueOf(authInfo.getUserId());
        final String accessToken = authInfo.getAccessToken();
        SpiceRequest request = ObServicePaymentContext.getInstance().requestLocalPaymentOMISE(StorageHelper.folderName, userID, accessToken, PAYMENT_CALLBACK_URL, purchasable.getPaymentUrl());
        requestManager.getSpiceManager().execute(request, new RequestListener<OMISEPaymentCore>() {
            @Override
            public void onRequestSuccess(OMISEPaymentCore core) {
                // The URL must be present before the success flag is read; each failure case gets
                // its own toast.
                if (core != null && !TextUtils.isEmpty(core.getResult().getUrl())) {
                    if (core.getResult().isSuccess()) {
                        String url = core.getResult().getUrl();
                        core.getResult().getInvoiceNumber();
                        Intent intent = new Intent(getActivity(), BuyWebMainView.class);
                        intent.putExtra("key_callback_url", PAYMENT_CALLBACK_URL);
                        intent.putExtra("url", url);
                        intent.putExtra("product_id", productCode);
                        getActivity().startActivityForResult(intent, WEB_REQUEST_CODE);
                    } else {
                        Toast.makeText(getActivity(), "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // Failures without a message show nothing.
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    DialogUtils.showToast(getActivity(), e.getMessage(), 1);
                }
            }
        });
    }

    /**
     * Re-fetches the freemium config behind a wait dialog; the dialog closes whether the fetch
     * succeeds or fails.
     */
    private void refreshPurchaseState() {
        showLoadingDialog();
        FreemiumManager.getInstance().fetchConfig(spiceManager, new BooleanListener() {
            @Override
            public void onToggle(boolean isSuccess) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Does nothing when the item list is empty and only logs when the code has no match. Otherwise
     * it appends the member id and the callback address as query parameters, e.g. a payment URL P
     * and member id 42 give "P?userId=42&url=" followed by the callback address.
     */
    private void openPaymentWebView(String productCode) {
        if (purchasableItems.size() > 0) {
            Intent intent = new Intent(getActivity(), BuyWebMainView.class);
            NewPurchasableItemInfo purchasable = findPurchasableByCode(productCode);
            if (purchasable != null) {
                String url = purchasable.getPaymentUrl() + "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMemberId() + "&url=http://payment-result.example/info.aspx";
                intent.putExtra("key_callback_url", "http://payment-result.example/info.aspx");
                intent.putExtra("url", url);
                startActivityForResult(intent, WEB_REQUEST_CODE);
            } else {
                TaggedLog.info(TAG, "Cannot get payment url");
            }
        }
    }

    /**
     * No-ops when no listener is set, as does notifyPurchaseDone.
     */
    private void notifyPurchaseCancelled() {
        if (purchaseListener != null) {
            purchaseListener.onPurchaseCancelled();
        }
    }

    private void notifyPurchaseDone() {
        if (purchaseListener != null) {
            purchaseListener.onPurchaseDone();
        }
    }

    /**
     * Either field becomes null when the id is missing from its list, which disables the
     * time-extending dialog's buy button.
     */
    protected void selectPackage(String productId) {
        monthlyPurchasable = findPurchasableByCode(productId);
        monthlyPriceInfo = findPriceStoreByProductId(productId);
    }

    /**
     * Ignores the lists passed in and reselects from the stored ones.
     */
    @Override
    public void onPricesUpdated(List<NewPurchasableItemInfo> purchasableItemInfos, List<PriceStoreInfo> priceStoreInfos) {
        updateSelectedPackage();
    }

    /**
     * Only the store prices are replaced; the selection is not recomputed until a later reload or
     * update.
     */
    @Override
    public void onGooglePricesChanged(List<PriceStoreInfo> priceStoreInfos) {
        priceStoreItems = priceStoreInfos;
    }

    @Override
    public void onPricesReloaded(List<NewPurchasableItemInfo> purchasableItemInfos, List<PriceStoreInfo> priceStoreInfos) {
        this.purchasableItems = purchasableItemInfos;
        this.priceStoreItems = priceStoreInfos;
        updateSelectedPackage();
    }

    @Override
    public void onLocalPricesChanged(List<NewPurchasableItemInfo> purchasableItemInfos) {
        purchasableItems = purchasableItemInfos;
    }

    /**
     * Maps the user's permission level to a monthly product id, then selects that package.
     */
    private void updateSelectedPackage() {
        selectPackage(getMonthlyProductId(getCurrentPackageId()));
    }

    private void showInternetErrorDialog() {
        NormalModernDialogFragment.Builder dialogBuilder = new NormalModernDialogFragment.Builder();
        dialogBuilder.setText(getContext().getString(R.string.no_internet_message));
        dialogBuilder.setIcon(R.drawable.ic_no_internet);
        dialogBuilder.setTitle(getContext().getString(R.string.no_internet_title));
        dialogBuilder.setNegativeText(getContext().getString(R.string.dialog_close));
        dialogBuilder.create().show(getFragmentManager(), "INTERNET_DIALOG");
    }

    /**
     * Builds the extension dialog from the widget: code, type, cover, title as time, subtitle as
     * price, plus the store price from InAppBillingManager and three ad trackers.
     */
    private void showTimeExtendingDialog(final WidgetFreemiumInfo freemiumInfo) {
        FreemiumTimeExtendingDialogFragment.Builder builder = new FreemiumTimeExtendingDialogFragment.Builder();
        builder.setRequestManager(spiceManager);
        builder.setContentId(freemiumInfo.getCode());
        builder.setContentType(ContentType.parseType(freemiumInfo.getContentType()));
        builder.setPrice(freemiumInfo.getSubTitle());
        builder.setTime(freemiumInfo.getTitle());
        builder.setImageUrl(freemiumInfo.getCoverUrl());
        builder.setPriceInfo(freemiumPresenter.getStorePrice());
        builder.setExtendListener(sessionTracker.createVipFreeAds().getExtendTracker());
        builder.setFreeTimeListener(sessionTracker.createVipFreeAds().getFreeTimeTracker());
        builder.setDismissCallback(new BaseModernDialogFragment.Callback() {
            @Override
            public void onNegativeClick(DialogFragment dialogFragment) {
                // When the config allows extension, this builds library info for the item and
                // records a successful extension. Otherwise it opens the detail screen with no
                // arguments.
                if (FreemiumManager.getInstance().getConfig().getIsDisplayTimeExtend()) {
                    UserLibraryInfo userLibrary = new LibraryItemFactory().getFreemiumLibraryInfo(getContext(), freemiumInfo, false);
                    handleTimeExtensionResult(userLibrary);
                    sessionTracker.createVipFreeAds().getExtendSuccessTracker().send();
                } else {
                    SettingManager.getInstance().getListener().openDetail(null, null);
                }
            }

            @Override
            public void onPositiveClick(DialogFragment dialogFragment) {
                TaggedLog.info("pzd35","sort page press");
                if( monthlyPriceInfo == null)
                {
                    TaggedLog.info("pzd35","price store info month null");
                }
                if(monthlyPurchasable == null)
                {
                    TaggedLog.info("pzd35","price current new purchase month null");
                }
                // Both monthly values must have been resolved by a price callback; otherwise the
                // press only logs.
                if (monthlyPriceInfo != null && monthlyPurchasable != null) {
                    TaggedLog.info("pzd35","banner clicked");

                    trackAnalyticsEvent("buy-option-plus-buffet-click", "buy-buffet-monthly", getMonthlyProductId(getCurrentPackageId()));
                    // The monthly product id is sent as the SKU type and the store SKU as the
                    // product id, matching the chooser's argument order.
                    startBillingFlow(getMonthlyProductId(getCurrentPackageId()),
                            monthlyPriceInfo.getSkuFromGoogle(), monthlyPriceInfo, monthlyPurchasable,
                            null);
                }
            }

            @Override
            public void onCancel(DialogFragment dialogFragment) {

            }
        });
        builder.create().showFromManager(getFragmentManager());
    }

    /**
     * Shows the extended-time amount from the config; only the neutral button acts, re-fetching
     * the config.
     */
    private void showTimeExtendedSuccessDialog() {
        FreemiumTimeExtendedSuccessDialog.Builder builder = new FreemiumTimeExtendedSuccessDialog.Builder();
        builder.setTime(FreemiumManager.getInstance().getConfig().getDisplayTimeExtend());
        builder.setListener(new BaseModernDialog.ButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {

            }

            @Override
            public void onNeutralClick(Dialog dialog) {
                refreshPurchaseState();
            }

            @Override
            public void onCancelClick(Dialog dialog) {

            }
        });
        successDialog = builder.createDialog(getActivity());
        successDialog.show();
    }

    @Override
    protected void configureAdapter(ShopAdapter adapter) {
        // Prices are not fetched by the adapter for this list.
        adapter.setAutoFetchPrices(false);
    }

    @Override
    protected int getColumnCount() {
        // Large layouts read the count from resources, others use 3; the item decoration also uses
        // this count to find the first row.
        if (AppFeatureFlags.LARGE_LAYOUT) {
            return getResources().getInteger(R.integer.shop_column_count);
        } else {
            return 3;
        }
    }

    @Override
    public void onItemClick2(int position) {
        openWidgetWeb(getWidget(position));
    }

    @Override
    public <T extends WidgetInfoServiceV4> ContentType getContentType4(T widgetInfo) {
        // Casts, so every widget in this list must be a WidgetFreemiumInfo.
        return ContentType.parseType(((WidgetFreemiumInfo) widgetInfo).getContentType());
    }

    @Override
    public void onTimeUpdate(boolean isTimeUp, String time) {
        // Once time is up the bar shows zeros, whatever string was passed.
        if (!isTimeUp) {
            timeBar.setCurrentTimeLeft(time);
        } else {
            timeBar.setCurrentTimeLeft("00:00:00");
        }
    }

    /**
     * Reloads the user's permissions after a purchase behind a wait dialog. Both success and
     * failure end by notifying the purchase listener, but an unregistered user returns at once
     * with no notification.
     */
    public void checkPurchaseStatus() {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            return;
        }

        showLoadingDialog();
        UserInfoLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager)
                .setListener(new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestFailure(ErrorData exception) {
                        dismissLoadingDialog();
                        notifyPurchaseDone();
                    }

                    @Override
                    public void onRequestSuccess(PermissionRequest result) {
                        dismissLoadingDialog();
                        // The setting listener's loading state is cleared only when the result and
                        // its data are both present.
                        if (result != null) {
                            if (result.getData() != null) {
                                SettingManager.getInstance().getListener().setLoading(false);
                            }
                        }
                        notifyPurchaseDone();
                    }
                })
                .load(getContext());
    }


    @Override
    public void onSetupRecyclerView(RecyclerView recyclerView) {
        super.onSetupRecyclerView(recyclerView);
        // Every item gets spacing on the left, right and bottom, and only the first row gets top
        // spacing. With 3 columns, positions 0 to 2 get a top inset and position 3 does not.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter().getItemCount() > 0) {
                    outRect.left = (int) getResources().getDimension(R.dimen.grid_item_spacing);
                    outRect.right = (int) getResources().getDimension(R.dimen.grid_item_spacing);
                    outRect.bottom = (int) getResources().getDimension(R.dimen.grid_item_spacing);

                    // top spacing only for the first row
                    if (parent.getChildAdapterPosition(view) < getColumnCount()) {
                        outRect.top = (int) getResources().getDimension(R.dimen.grid_item_spacing);
                    }

                }
            }
        });
    }

    @Override
    public void onPurchaseUpdate(StatusResponseLegacy data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK counts as a cancel; other request codes are left to the
        // super call.
        if (requestCode == INAPP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUserSettings();
                checkPurchaseStatus();
            } else {
                notifyPurchaseCancelled();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The adapter refresh is posted 100 ms later rather than run during the configuration
        // change itself.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 100);
        }

        // Lets a visible success dialog re-lay itself out for the new configuration.
        if (successDialog!=null && successDialog.isShowing())
        {
            successDialog.refresh();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing presenter is created once per instance, but sessionTracker is rebuilt on
        // each onCreate with the current activity.
        if (freemiumPresenter == null) {
            freemiumPresenter = new InAppBillingManager(requestManager, this, getScreenName());
        }

        sessionTracker = new AdTrackerFactory(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The time bar is looked up in the view built by the base class, so that layout must
        // contain it.
        initTimeBar(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        // Connects the billing helper, both request managers and the presenter, then subscribes
        // for timer updates. onStop releases each of these.
        billingHelper.connect(getContext());
        requestManager.start(getContext());
        freemiumPresenter.connect(getContext());
        requestManager2.start(getContext());

        FreemiumManager.getInstance().subscribe(this);
        if (timeBar != null) {
            timeBar.expand();
            // The remaining time is read only once a config exists; until then the bar keeps its
            // current text.
            if (FreemiumManager.getInstance().getConfig() != null) {
                timeBar.setCurrentTimeLeft(FreemiumManager.getInstance().getTimeRemain());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        requestManager.stop();
        freemiumPresenter.disconnect();
        requestManager2.stop();
        billingHelper.disconnect();
        // Unsubscribing here stops timer callbacks from reaching the time bar after the fragment
        // stops.
        FreemiumManager.getInstance().unsubscribe(this);
    }

    protected void trackAnalyticsEvent(String name, String category, String label) {
        TaggedLog.info("pzd34","send to goolgle analy");
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(name, category
                , label, getActivity());
    }

    /**
     * Returns false here and sets BillingManager's buffet mode in the constructor; subclasses can
     * override it.
     */
    protected boolean isPurchaseFlowEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        // An empty or missing page switches the list to refreshing and appends nothing.
        setupList(new RequestListener<FreemiumRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(FreemiumRequestResultServiceV4 pojo) {
                setLoading(false);
                if (pojo == null || pojo.getData() == null || CollectionUtils.isEmpty(pojo.getData().getList())) {
                    setRefreshing(true);
                    return;
                }
                appendWidgets(pojo.getData().getList());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                setLoading(false);
            }
        }, FreemiumRequestResultServiceV4.class);
        setAdapterListener(new ShopAdapter.ItemClickListener() {
            @Override
            public void onItemClick2(final int position) {
                // The clicked item is cast to WidgetInfoServiceItem, and its data to
                // WidgetFreemiumInfo for the borrow.
                final WidgetInfoServiceItem item = (WidgetInfoServiceItem) adapter.getItems().get(position);
                sessionTracker.createVipFreeAds().getItemClickTracker().send();
                new FreemiumBorrowHandler(getActivity(), spiceManager).borrowWidgetItem((WidgetFreemiumInfo) item.getData(), false, new FreemiumBorrowHandler.BorrowCallback() {
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onTimeExtendChanged(boolean reachMax) {
                        // Any extension-state change opens the extension dialog, whatever the
                        // value of reachMax.
                        showTimeExtendingDialog((WidgetFreemiumInfo) item.getData());
                    }

                    @Override
                    public void onDialogShown(boolean isLogin) {

                    }

                    @Override
                    public void onResult(boolean success) {
                        dismissLoadingDialog();
                    }
                });
            }
        });
        // Grid mode is set only when the base class has already created the adapter.
        if (adapter != null) {
            adapter.setGridMode(true);
        }
    }

    @Override
    public void onConfigUpdate(FreemiumConfig config) {
        // Re-reads the remaining time from the manager instead of the passed config.
        if (timeBar != null) {
            timeBar.setCurrentTimeLeft(FreemiumManager.getInstance().getTimeRemain());
        }
    }

    @Override
    public void onSubscribe(String skuType, String productId, String valueToSum, String currency) {
        // A subscription picked in the chooser goes straight to in-app billing, without the
        // can-purchase check that onPurchase performs.
        startInAppBilling(skuType, productId, valueToSum, currency);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // The data is cast without a type check, so every notification must carry an
        // AnalyticEvent. Login re-subscribes this fragment and logout subscribes null.
        AnalyticEvent event = (AnalyticEvent) data;
        if (event.getType() == AnalyticEvent.EVENT_LOGIN || event.getType() == AnalyticEvent.EVENT_LOGOUT) {
            if (event.getType() == AnalyticEvent.EVENT_LOGIN) {
                FreemiumManager.getInstance().subscribe(this);
            } else if (event.getType() == AnalyticEvent.EVENT_LOGOUT) {
                FreemiumManager.getInstance().subscribe(null);
            }
        }
    }

    public void setPurchaseListener(PurchaseResultListener listener) {
        purchaseListener = listener;
    }

    /**
     * With a null argument it asks LibraryItemFactory for not-available info; a non-null argument
     * leads to no action here.
     */
    public void handleTimeExtensionResult(UserLibraryInfo libraryInfo) {
        if (libraryInfo == null) {
            new LibraryItemFactory().createNotAvailableInfo();
        }
    }


    @Override
    protected String getScreenName() {
        // Also sent to InAppBillingActivity and InAppBillingManager as the screen name.
        return "shop";
    }

    @Override
    public void onPurchase(final String productId, final boolean isInApp, final String s, final String valueToSum, final String currency, final String paymentMethod) {
        // Builds a transparent, wrap-content dialog with privacy and terms links, close and
        // confirm; only confirm continues to the can-purchase check with the chooser's arguments.
        infoDialog = new Dialog(getActivity(), R.style.PurchaseInfoDialog);
        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_purchase_info, null);
        infoDialog.setContentView(dialog);
        privacyLink = (TextView) dialog.findViewById(R.id.privacy_link);
        termsLink = (TextView) dialog.findViewById(R.id.terms_link);
        closeLayout = (LinearLayout) dialog.findViewById(R.id.close_layout);
        confirmLayout = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookshop.example/en/legal_notices.html#privacy"));
                startActivity(intent);
            }
        });

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookshop.example/en/legal_notices.html#term_condition"));
                startActivity(intent);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        infoDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoDialog.show();
        // The confirm listener is set after show(), which still takes effect because taps are
        // handled only after the dialog is displayed.
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
                verifyPurchaseCode(productId, isInApp, s, valueToSum, currency, paymentMethod);
            }
        });


    }

    @Override
    public void loadData() {
        // Marks the category loaded on success even when the list is empty; only a non-empty list
        // is shown with its image URL.
        super.requestCategorySortMenu(new RequestListener<FreemiumRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(FreemiumRequestResultServiceV4 result) {
                categoryLoaded = true;
                setLoading(false);
                if (result != null && result.getData() != null) {
                    if (!CollectionUtils.isEmpty(result.getData().getList())) {
                        showWidgets(result.getData().getList(), result.getData().getImageUrl());
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                categoryLoaded = false;
                setLoading(false);
            }
        }, FreemiumRequestResultServiceV4.class);
    }

    /**
     * Returns the same id for every package level; the argument does not change the result.
     */
    public String getMonthlyProductId(int currentPackageId) {
        return "prem.1m";
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Told when the post-purchase permission reload finishes, or when in-app billing returns
     * without RESULT_OK.
     */
    public interface PurchaseResultListener {
        void onPurchaseDone();

        void onPurchaseCancelled();
    }

}
