/*
 * Shows a list of freemium items under a promotion banner that displays the user's remaining free
 * time and offers a monthly package. onCreate builds the billing presenter and analytics helpers,
 * and onCreateView plus onViewCreated find the views and wire the banner listeners. onStart starts
 * the request services, subscribes to FreemiumManager and fetches the item list; onStop stops and
 * unsubscribes them in turn. Tapping a locked item starts the borrow and time-extend flow, and
 * tapping an unlocked one opens its detail. A purchase passes through a chooser dialog and a terms
 * dialog, then a server check, and ends in in-app billing or a web payment screen, whose billing
 * result refreshes the account in onActivityResult.
 */
package melnevex.libv3.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags.CachePolicy;
import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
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
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.custom.FreemiumPromotionBanner;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuffetPackageItemListener;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuffetPackageLoadTask;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuyBuffetPackageBannerView;
import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.detail.loader.DetailLoader;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.freemium.FreemiumRequestResult;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.dialog.PurchaseChooserDialog;
import melnevex.libv3.purchase.BillingManager;
import melnevex.libv3.purchase.InAppBillingManager;
import melnevex.libv3.servicemanager.ServiceObserveManager;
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
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;
import melnevex.libv3.utilities.FreemiumBorrowHandler;
import melnevex.libv3.utilities.LibraryItemFactory;
import melnevex.libv3.verticalhorizontallistview.FreemiumAdapter;

/**
 * Acts as the listener for several collaborators: the BillingManager built in the constructor,
 * FreemiumManager (subscribed in onStart), the list adapter (set in bindFreemiumList) and the
 * purchase chooser dialog opened in startBuyPurchase.
 */
public class FreemiumFragment extends TrackedFragment
        implements
        BaseViewType.ViewTypeListener
        , FreemiumManager.FreemiumListener
        , BillingManager.BillingListener
        , BuffetPackageItemListener
        , PurchaseChooserDialog.PurchaseChooserListener
        , BuyBuffetPackageBannerView.PurchaseListener

{
    private static final String TAG = "FreemiumFragment";
    /**
     * Request codes tell activity results apart. onActivityResult acts only on
     * REQUEST_CODE_PURCHASE, so the two values just need to differ.
     */
    private static final int REQUEST_CODE_PURCHASE = 220;
    private static final int REQUEST_CODE_PAYMENT = 234;

    /**
     * Sent twice in the web payment path: as the callback argument of the payment request and as
     * the key_callback_url extra of the payment screen.
     */
    public static final String PAYMENT_RESULT_URL ="https://payment.example/package/paymentomiseresult";


    private RecyclerView freemiumRecycler;
    private RefreshCallback swipeHelper;
    private RefreshHelper swipeRefreshHelper;
    private ProgressBar progressBar;
    private ContentActions2.ContentActionsBuilder freemiumAdapterHelper;
    /**
     * Runs the purchase-status check and the web payment request on its own spice manager. It is
     * started in onStart and stopped in onStop, apart from spiceService.
     */
    private ServiceObserveManager paymentHelper = new ServiceObserveManager();
    private FreemiumAdapter freemiumListAdapter;
    private AutoDismissDialog loadingDialog;
    private View rootView;
    /**
     * Shared request runner for the item list, freemium info, detail loading and account refresh.
     * Requests only run between start in onStart and shouldStop in onStop.
     */
    protected JsonErrorSpiceRequest spiceService = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private FreemiumBorrowHandler utilityHelper;
    private FreemiumPromotionBanner promotionBanner;
    private InAppBillingManager presenter;
    private BaseModernDialog activeDialog;
    private LoadingListener loadingListener;
    private ProgressBar bannerProgressBar;
    private BillingManager iapPresenter;
    /**
     * Attached to the purchase loading dialog in verifyAndPurchase, so cancelling that dialog
     * calls shouldStop on spiceService.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            spiceService.shouldStop();
        }
    };
    private BuffetPackageLoadTask buffetPresenter;
    private RecyclerView bannerRecycler;
    private AutoDismissDialog simpleLoadingDialog;
    private AutoDismissDialog blockingDialog;
    /**
     * Gates onFreemiumLocked. It becomes true when the billing presenter reports ready or when
     * onPricesUpdated arrives, and until then taps on locked items do nothing.
     */
    private boolean dataReady;
    private AutoDismissDialog purchaseDialog;
    /**
     * Price lists filled by the BillingManager callbacks. The find methods loop over them, so each
     * must be set before a lookup runs.
     */
    private List<NewPurchasableItemInfo> purchasableList;
    private List<PriceStoreInfo> priceStoreList;
    /**
     * The monthly package currently chosen, filled by selectPurchaseItems. The banner buy button
     * and the extend dialog's cancel path start a purchase only when both fields are non-null.
     */
    private NewPurchasableItemInfo selectedPurchasable;
    private PriceStoreInfo selectedPriceStore;
    private AdTrackerFactory analyticsTracker;
    private BannerPromotionInfo promotionInfo;
    private Dialog termsDialog;
    private TextView titleText;
    private TextView termsText;
    private LinearLayout privacyLayout;
    private LinearLayout termsLayout;

    /**
     * The billing manager is built in the constructor, before onCreate. Because shouldHideHeader
     * is called here, a subclass override runs before that subclass's own field initializers.
     */
    public FreemiumFragment() {

        iapPresenter = new BillingManager();
        iapPresenter.setCachingEnabled(false);
        iapPresenter.setBuffetEnabled(shouldHideHeader());
        iapPresenter.setListener(this);
    }

    /**
     * Hands swipeHelper to the RefreshHelper at the moment of creation. A later change to the
     * field does not reach the helper that already exists.
     */
    private void initSwipeRefresh(View rootView) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipe_refresh_layout);
        swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
        this.swipeRefreshHelper = new RefreshHelper(getContext(), swipeRefreshLayout, swipeHelper);
    }

    public static FreemiumFragment newInstance() {
        return new FreemiumFragment();
    }


    /**
     * Parameters are positional. onPurchase passes its boolean as useInAppBilling and its
     * screenName as version, so the omise check runs on that string. The loading dialog is shown
     * before the status request and dismissed in both callbacks.
     */
    private void verifyAndPurchase(final String productId, final boolean useInAppBilling, final String skuType, final String skuId, final String currency, final String version) {
        purchaseDialog = new AutoDismissDialog(getActivity());
        purchaseDialog.showWithCancelListener(true, getActivity().getResources().getString(ResourceIds.StringIds.loading), cancelListener);
        paymentHelper.requestUserPreference(productId, new ResultCallback<PurchaseStatusList>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                purchaseDialog.dismissDialog();
                DialogHelper.showTwoButtonDialog(getActivity(), false, "Error!", errorData.getMessage(), "OK", null,
                        true, false, null, null);
            }

            @Override
            public void onRequestSuccess(PurchaseStatusList responseData) {
                purchaseDialog.dismissDialog();
                // The server decides eligibility. If it says no, the user sees the server's own
                // message instead of a purchase screen.
                if (responseData.getData().getCanPurchase()) {
                    if (useInAppBilling) {
                        launchInAppBilling(skuType, productId, skuId, currency);
                    } else {
                        // String.contains needs a non-null version. Any version text holding
                        // "omise" takes the local web payment path, and every other value takes
                        // the plain payment web view.
                        if (version.contains("omise")) {
                            startOmiseWebPayment(productId);
                        } else {
                            startPaymentFlow(productId);
                        }
                    }
                } else {
                    DialogHelper.showTwoButtonDialog(getActivity(), false, "Existing package found",
                            responseData.getData().getUserMessage(), "OK", null,
                            true, false, null, null);
                }
            }
        });
    }

    /**
     * Asks the shared settings listener to refresh everything after a successful billing result,
     * before the account data is reloaded.
     */
    private void resetSettings() {
        SettingManager.getInstance().getListener().refreshAll();
    }

    private void loadFreemiumInfo() {
        // A fetch runs only when no adapter is set yet. Once the list is bound, returning to this
        // fragment keeps the existing items instead of reloading them. Results are cached under
        // the key "key_v3_melnevex_freemium" with the default expiry.
        if (freemiumListAdapter == null || freemiumRecycler.getAdapter() == null) {
            setProgressVisible(true);
            BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi().requestFreemium();
            // The cache key and expiry let the request be answered from cache. A failure only
            // hides the progress bar and leaves the list empty with no message.
            spiceService.execute(request, "key_v3_melnevex_freemium", CachePolicy.DEFAULT_EXPIRY, new RequestListener<FreemiumRequestResult>() {
                @Override
                public void onRequestSuccess(FreemiumRequestResult result) {
                    setProgressVisible(false);
                    bindFreemiumList(result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    setProgressVisible(false);
                }
            });
        }
    }

    /**
     * Guests get a null time text at once. Registered users get the text only after a successful
     * fetch, so a failed fetch leaves the banner's earlier value in place.
     */
    private void refreshTimeLeft() {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            FreemiumManager.getInstance().fetchFreemiumInfo(spiceService, new BooleanListener() {
                @Override
                public void onToggle(boolean isSuccess) {
                    if(isSuccess){
                        updateTimeText(FreemiumManager.getInstance().getTimeRemain());
                    }
                }
            });
        } else {
            updateTimeText(null);
        }
    }


    private void startPaymentFlow(String productCode) {
        openPaymentWebView(productCode);
    }

    /**
     * Builds the payment request from the signed-in account's id and token, the storage folder
     * name and the matched item's payment URL. findPurchasableByCode must find the code in
     * purchasableList for getPaymentUrl to be reached.
     */
    private void startOmiseWebPayment(final String productCode) {
        List<NewPurchasableItemInfo> listUPI = new ArrayList<>();
        NewPurchasableItemInfo payment = findPurchasableByCode(productCode);
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userId = String.valueOf(authorizeInfo.getAccountId());
        String authorize = authorizeInfo.getToken();
        String callBackUrl = PAYMENT_RESULT_URL;
        String url = StorageHelper.folderName;
        String serviceUrl = payment.getPaymentUrl();
        SpiceRequest request = ObServicePaymentContext.getInstance().requestLocalPaymentOMISE(url, userId, authorize, callBackUrl, serviceUrl);
        // The payment screen is started through the activity, so its result goes to the activity's
        // onActivityResult and not this fragment's.
        paymentHelper.getSpiceManager().execute(request, new RequestListener<OMISEPaymentCore>() {
            @Override
            public void onRequestSuccess(OMISEPaymentCore omisePayment) {
                // A null response or an empty URL ends the flow with a toast. Only a response that
                // is successful and has a URL opens BuyWebMainView with the callback, URL and
                // product id extras.
                if (omisePayment == null || TextUtils.isEmpty(omisePayment.getResult().getUrl())) {
                    Toast.makeText(getActivity(), "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                    return;
                }
                if (omisePayment.getResult().isSuccess()) {
                    String url = omisePayment.getResult().getUrl();
                    String invoiceNumber = omisePayment.getResult().getInvoiceNumber();

                    Intent intent = new Intent(getActivity(), BuyWebMainView.class);
                    intent.putExtra("key_callback_url", PAYMENT_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("product_id", productCode);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                } else {
                    Toast.makeText(getActivity(), "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure with no exception or an empty message shows nothing. Otherwise the
                // exception text is shown as a long toast.
                if (spiceException == null || TextUtils.isEmpty(spiceException.getMessage())) {

                } else {
                    DialogUtils.showToast(getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }



    /**
     * Connects the borrow handler's steps to this screen: the loading dialog opens on onStart and
     * closes on onResult, and every onTimeExtendChanged call shows the extend dialog whatever its
     * flag.
     */
    private void handleWidgetFreemium(final WidgetFreemiumInfo info) {

        // The false argument is passed through unchanged to
        // FreemiumBorrowHandler.borrowWidgetItem.
        utilityHelper.borrowWidgetItem(info, false, new FreemiumBorrowHandler.BorrowCallback() {
            @Override
            public void onTimeExtendChanged(boolean isSuccess) {
                showTimeExtendDialog(info);
            }

            @Override
            public void onDialogShown(boolean isSuccess) {

            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onResult(boolean isSuccess) {
                dismissLoadingDialog();
            }

        });

    }

    /**
     * Reloads the freemium config behind a loading dialog. The dialog is dismissed whether or not
     * the fetch succeeds.
     */
    private void refreshAfterExtend() {
        showLoadingDialog();
        FreemiumManager.getInstance().fetchConfig(spiceService, new BooleanListener() {
            @Override
            public void onToggle(boolean isSuccess) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Does nothing when purchasableList is empty, and only logs when no item has the given code.
     */
    private void openPaymentWebView(String productCode) {
        if (purchasableList.size() > 0) {

            Intent intent = new Intent(getActivity(), BuyWebMainView.class);
            final NewPurchasableItemInfo itemInfo = findPurchasableByCode(productCode);
            if (itemInfo != null) {
                // The payment URL gets the account token's user id and a fixed result address as
                // query values. The same address is passed as key_callback_url.
                String paymentUrl = itemInfo.getPaymentUrl() + "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId() + "&url=http://result.example/info.aspx";
                intent.putExtra("key_callback_url", "http://result.example/info.aspx");
                intent.putExtra("url", paymentUrl);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            } else {
                TaggedLog.info(TAG, "Cannot get payment url");
            }
        }
    }

    /**
     * Both notify methods are null-guarded, so they do nothing until setLoadingListener has been
     * called.
     */
    private void notifyFailure() {
        if (loadingListener != null) {
            loadingListener.onFailure();
        }
    }

    private void notifySuccess() {
        if (loadingListener != null) {
            loadingListener.onSuccess();
        }
    }

    /**
     * Lets the host learn the purchase outcome. onFailure is called when the billing activity
     * returns a result other than OK, and onSuccess when the account refresh after a purchase
     * finishes, whether it succeeded or failed.
     */
    public interface LoadingListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Posted to the banner so the change runs on its UI thread queue even when the ready callback
     * fires elsewhere. A null promotionBanner skips it.
     */
    private void showOnedayPromo(final double price, final String currency) {
        if (promotionBanner != null)
            promotionBanner.post(new Runnable() {
                @Override
                public void run() {
                    // A null currency collapses the banner for good. isAlwaysCollapse then sends
                    // the buy button to the detail screen instead of the purchase flow.
                    if (Double.valueOf(price) == null || currency == null) {
                        promotionBanner.setAlwaysCollapse();
                    } else {
                        promotionBanner.setOnedayPromotionContent(price, currency);
                    }
                }
            });
    }

    /**
     * The period code comes from getSkuForPeriod, which returns "prem.1m" whatever user id it is
     * given.
     */
    private void updatePurchaseSelection() {
        selectPurchaseItems(getSkuForPeriod(getCurrentUserId()));
    }

    /**
     * Null-guarded, so it does nothing before initViews has built the refresh helper. It passes
     * true where stopSwipeRefreshing passes false.
     */
    private void startSwipeRefreshing() {
        if (swipeRefreshHelper != null) {
            swipeRefreshHelper.finishRefresh(true);
        }
    }

    /**
     * Uses the banner's updateTimeLeft, while onTimeUpdate uses setCurrentTimeLeft. A null time is
     * passed through for guests.
     */
    private void updateTimeText(final String time) {
        if (promotionBanner != null) {
            promotionBanner.post(new Runnable() {
                @Override
                public void run() {

                    TaggedLog.info("pzd32", "run time reader");
                    promotionBanner.updateTimeLeft(time);
                }
            });
        }
    }


    /**
     * A null info builds the not-available entry, and any other value builds a freemium library
     * entry from the item.
     */
    private void openFreemiumDetail(WidgetFreemiumInfo info) {
        if (info != null) {
            LibraryItemFactory libraryItemFactory = new LibraryItemFactory();
            libraryItemFactory.getFreemiumLibraryInfo(getContext(),info, false);

        } else {
            LibraryItemFactory libraryItemFactory = new LibraryItemFactory();
            libraryItemFactory.createNotAvailableInfo();

        }
    }


    /**
     * Shown for locked-item detail and time-bar taps when AppUtils reports no network, under the
     * fragment-manager tag "INTERNET_DIALOG".
     */
    private void showInternetDialog() {
        NormalModernDialogFragment.Builder dialogBuilder = new NormalModernDialogFragment.Builder();
        dialogBuilder.setTitle(getContext().getString(ResourceIds.StringIds.no_internet_title));
        dialogBuilder.setTitleColor(ContextCompat.getColor(getContext(), ResourceIds.ColorIds.dialog_title_color));
        dialogBuilder.setMessage(getContext().getString(ResourceIds.StringIds.no_internet_message));
        dialogBuilder.setPositiveText(getContext().getString(ResourceIds.StringIds.ok));
        dialogBuilder.create().show(getFragmentManager(), "INTERNET_DIALOG");
    }

    /**
     * Fills the extend dialog from the widget item: its code, content type, subtitle as price,
     * title as time and cover image. The package price and currency come from presenter, so
     * onCreate must have run first.
     */
    private void showTimeExtendDialog(final WidgetFreemiumInfo info) {
        FreemiumTimeExtendingDialogFragment.Builder dialogBuilder = new FreemiumTimeExtendingDialogFragment.Builder();
        dialogBuilder.setRequestManager(spiceService);
        dialogBuilder.setContentId(info.getCode());
        dialogBuilder.setContentType(ContentType.parseType(info.getContentType()));
        dialogBuilder.setPrice(info.getSubTitle());
        dialogBuilder.setTime(info.getTitle());
        dialogBuilder.setImageUrl(info.getCoverUrl());
        dialogBuilder.setAmountWithCurrency(presenter.getPrice(), presenter.getCurrency());
        dialogBuilder.setFreeTimeListener(analyticsTracker.createVipFreeAds().buyPackageEvent());
        dialogBuilder.setExtendListener(analyticsTracker.createVipFreeAds().extendTimeEvent());
        // positive opens the detail, negative does nothing, and cancel starts the monthly purchase
        // the same way the banner buy button does.
        dialogBuilder.setDismissCallback(new BaseModernDialogFragment.Callback() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();

                // When the config is missing or time extension is not shown, the settings
                // listener's detail screen opens with null arguments instead of the item detail.
                FreemiumConfig freemiumConfig = FreemiumManager.getInstance().getConfig();
                if (freemiumConfig != null && freemiumConfig.getIsDisplayTimeExtend()) {
                    openFreemiumDetail(info);
                    analyticsTracker.createVipFreeAds().openDetailEvent().send();
                } else {
                    SettingManager.getInstance().getListener().openDetail(null, null);
                }
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {

            }

            @Override
            public void onCancel(DialogFragment dialog) {
                TaggedLog.info("pzd35","on click free fragment tab");

                if(selectedPriceStore == null){
                    TaggedLog.info("pzd35","price store info month null");
                }
                if(selectedPurchasable == null){
                    TaggedLog.info("pzd35","price current new purchase month null");
                }
                // Both selections must have come through from the price lists. Otherwise the
                // cancel only writes the logs above and no purchase starts.
                if (selectedPriceStore != null && selectedPurchasable != null) {
                    TaggedLog.info("pzd35","banner clicked");

                    sendAnalyticsEvent("buy-option-plus-buffet-click", "buy-buffet-monthly", getSkuForPeriod(getCurrentUserId()));
                    startBuyPurchase(getSkuForPeriod(getCurrentUserId()), selectedPriceStore.getSkuFromGoogle(), selectedPriceStore, selectedPurchasable, null);

                }
            }
        });

        dialogBuilder.create().showFromManager(getFragmentManager());
    }

    /**
     * getConfig() is used without a null check, so a config has to be loaded before this dialog is
     * built. Only the neutral button acts: it refreshes the config and sends the extend-success
     * event.
     */
    private void showTimeExtendedSuccess() {
        FreemiumTimeExtendedSuccessDialog.Builder dialogBuilder = new FreemiumTimeExtendedSuccessDialog.Builder();
        dialogBuilder.setTime(FreemiumManager.getInstance().getConfig().getDisplayTimeExtend());
        dialogBuilder.setListener(new BaseModernDialog.ButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {

            }

            @Override
            public void onNeutralClick(Dialog dialog) {
                refreshAfterExtend();
                analyticsTracker.createVipFreeAds().extendSuccessEvent().send();
            }

            @Override
            public void onCancelClick(Dialog dialog) {

            }
        });
        activeDialog = dialogBuilder.createDialog(getActivity());
        activeDialog.show();
    }


    /**
     * Only one loading dialog is tracked. A dialog that is still showing is dismissed before a new
     * one replaces it, so dismissLoadingDialog always closes the latest.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
        loadingDialog = new AutoDismissDialog(getActivity());
        loadingDialog.show(false, getString(ResourceIds.StringIds.loading));
    }

    /**
     * Requires progressBar, which initViews sets. loadFreemiumInfo runs in onStart, after the view
     * exists.
     */
    private void setProgressVisible(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        progressBar.setIndeterminate(isVisible);
    }


    /**
     * Reuses one dialog instance. Showing again first dismisses a visible copy, and a null message
     * falls back to the loading string.
     */
    private void toggleBlockingDialog(boolean visible, @Nullable String message) {
        if (visible) {
            // Reset dialog
            if (blockingDialog != null && blockingDialog.isDialogShowing()) {
                blockingDialog.dismissDialog();
            } else if (blockingDialog == null) {
                blockingDialog = new AutoDismissDialog(getActivity());
            }
            blockingDialog.show(false, message == null ? getString(ResourceIds.StringIds.loading) : message);
        } else if (blockingDialog != null) {
            blockingDialog.dismissDialog();
        }
    }

    /**
     * Null-guarded, since bannerProgressBar is not looked up in initViews.
     */
    private void setBannerProgressVisible(boolean isVisible) {
        if (bannerProgressBar != null) {
            bannerProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            bannerProgressBar.setIndeterminate(isVisible);
        }
    }


    /**
     * Returns the same monthly code "prem.1m" whatever userId it gets. Callers use it both as
     * product code and as store product id.
     */
    public String getSkuForPeriod(int userId) {
        String productCode = "prem.1m";
        return productCode;
    }

    /**
     * Read in the constructor to set the buffet flag on the billing manager. This class returns
     * false.
     */
    protected boolean shouldHideHeader() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "vip-free";
    }

    @Override
    protected void onLayoutReplaced() {

    }

    /**
     * The chooser dialog gets the promotion, the store price and the local price. The last
     * argument is passed as null by both callers here.
     */
    private void startBuyPurchase(String productCode, String priceCode, PriceStoreInfo price,
                                  NewPurchasableItemInfo usPrice, NewPurchasableItemInfo thPrice) {
        PurchaseChooserDialog chooseDialog = new PurchaseChooserDialog(getActivity(), promotionInfo, price);
        chooseDialog.setListener(this);
        chooseDialog.showChooser(productCode, priceCode, price, usPrice, thPrice);
    }


    /**
     * The result comes back to onActivityResult under REQUEST_CODE_PURCHASE. item_type "subs"
     * marks the billing request as a subscription, and the screen name is sent along for tracking.
     */
    private void launchInAppBilling(String productCode, String productId,
                                    String skuId, String currency) {
        Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
        intent.putExtra("google_promotion", promotionInfo);
        intent.putExtra("sku_type", productCode);
        intent.putExtra("product_id", productId);
        intent.putExtra("item_type", "subs");
        intent.putExtra("Currency", currency);
        intent.putExtra("valueToSum", skuId);
        intent.putExtra("SCREEN_NAME", getScreenName());
        startActivityForResult(intent, REQUEST_CODE_PURCHASE);
    }

    /**
     * Marks prices ready and reselects from the stored lists. It does not store the lists it is
     * given, so purchasableList and priceStoreList must already be set.
     */
    @Override
    public void onPricesUpdated(List<NewPurchasableItemInfo> usdPrices, List<PriceStoreInfo> googlePrices) {
        dataReady = true;
        updatePurchaseSelection();

    }

    /**
     * Stores both lists and then recomputes the selection, so the selected items always come from
     * the newest pair.
     */
    @Override
    public void onPricesReloaded(List<NewPurchasableItemInfo> usdPrices, List<PriceStoreInfo> googlePrices) {

        purchasableList = usdPrices;
        priceStoreList = googlePrices;
        updatePurchaseSelection();
    }

    /**
     * Stores only the local list. The selection is not recomputed until the next reload or update
     * callback.
     */
    @Override
    public void onLocalPricesChanged(List<NewPurchasableItemInfo> usdPrices) {

        purchasableList = usdPrices;
    }

    @Override
    public void onGooglePricesChanged(List<PriceStoreInfo> googlePrices) {
        priceStoreList = googlePrices;
    }

    @Override
    public void bindInfo(WidgetInfoServiceV4 item, int position) {
    }

    @Override
    public void onFirstPriceClicked(BuffetPackageInfo info, int slot) {

    }

    @Override
    public void onSecondPriceClicked(BuffetPackageInfo info, int slot) {

    }

    @Override
    public void onPurchaseUpdate(StatusResponseLegacy status) {

    }

    /**
     * The first result creates the adapter and links the banner to the recycler. Later results
     * only swap the items and refresh the whole list.
     */
    private void bindFreemiumList(FreemiumRequestResult result) {
        if (freemiumListAdapter == null) {
            freemiumListAdapter = new FreemiumAdapter(getActivity(), swipeRefreshHelper, result.getData().getItems());

            freemiumListAdapter.setItemSelectListener(freemiumAdapterHelper);
            freemiumListAdapter.setViewTypeListener(this);
            freemiumRecycler.setAdapter(freemiumListAdapter);
            promotionBanner.attachRecyclerView(freemiumRecycler);
        } else {
            freemiumListAdapter.setFreemiumItems(result.getData().getItems());
            freemiumListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With the cached rootView, onViewCreated runs this again on the same views, so the banner
     * listeners and the tab scroll listener are registered again each time the view is recreated.
     */
    private void initViews(View v) {
        freemiumRecycler = (RecyclerView) v.findViewById(ResourceIds.ViewIds.freemium_recycler);
        freemiumRecycler.setNestedScrollingEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        freemiumRecycler.setLayoutManager(linearLayoutManager);
        progressBar = (ProgressBar) v.findViewById(ResourceIds.ViewIds.progress_bar);
        promotionBanner = (FreemiumPromotionBanner) v.findViewById(ResourceIds.ViewIds.promotion_banner);
        bindBannerListeners();
        // Registers the list's scrolling with the FragmentTabs singleton, with no extra listener.
        FragmentTabs.getInstance().addScrollListener(freemiumRecycler, null);
        initSwipeRefresh(v);
    }

    /**
     * Takes the loading text from the application context and keeps the dialog in its own field,
     * apart from loadingDialog.
     */
    private void showSimpleLoading() {
        simpleLoadingDialog = new AutoDismissDialog(getActivity());
        simpleLoadingDialog.show(false, AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.loading));
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    private WidgetFreemiumInfo createEmptyWidgetInfo() {
        return new WidgetFreemiumInfo();
    }

    /**
     * Returns the first item whose product code equals the argument, or null. The comparison calls
     * equals on each item's code, so a null code in the list would throw.
     */
    private NewPurchasableItemInfo findPurchasableByCode(String productCode) {
        for (NewPurchasableItemInfo itemInfo : purchasableList) {
            if (itemInfo.getProductCode().equals(productCode)) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * Matches on store product id, not product code. selectPurchaseItems passes the same "prem.1m"
     * value to both lookups.
     */
    private PriceStoreInfo findPriceStoreByProductId(String productId) {
        for (PriceStoreInfo storeInfo : priceStoreList) {
            if (storeInfo.getProductId().equals(productId)) {
                return storeInfo;
            }
        }
        return null;
    }

    /**
     * Reads the profile id through the current session's account, so it needs a signed-in account
     * to be present.
     */
    private int getCurrentUserId() {
        return UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId();
    }

    /**
     * Opens the item's link URL in the FinestWebView library's in-app browser, with the item title
     * fixed, the page URL hidden and the app's toolbar theme.
     */
    protected void openLinkInWebView(WidgetFreemiumInfo info) {
        new com.thefinestartist.finestwebview.FinestWebView.Builder(getActivity()).titleDefault(info.getTitle()).updateTitleFromHtml(false)
                .theme(ResourceIds.StyleIds.web_view_theme).toolbarColorRes(ResourceIds.ColorIds.web_toolbar_color).titleColorRes(android.R.color.black).showUrl(false)
                .show(info.getLinkUrl());
    }


    @Override
    public void onMoreClicked() {
    }


    /**
     * Builds a terms dialog before any payment starts. The two text views open the privacy and
     * terms pages in a browser, the cancel button closes the dialog, and only the accept button
     * continues the purchase.
     */
    @Override
    public void onPurchase(final String productCode, final boolean version, final String skuId, final String currency, final String valueToSum, final String screenName) {

        termsDialog = new Dialog(getActivity(), ResourceIds.StyleIds.terms_dialog_style);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(ResourceIds.LayoutIds.dialog_purchase_terms, null);
        termsDialog.setContentView(dialogView);

        titleText = (TextView) dialogView.findViewById(ResourceIds.ViewIds.privacy_text);
        termsText = (TextView) dialogView.findViewById(ResourceIds.ViewIds.terms_text);

        // The view found by cancel_button is held in privacyLayout and only dismisses the dialog.
        // The view found by accept_button is held in termsLayout.
        privacyLayout = (LinearLayout) dialogView.findViewById(ResourceIds.ViewIds.cancel_button);
        termsLayout = (LinearLayout) dialogView.findViewById(ResourceIds.ViewIds.accept_button);


        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/en/legal_notices.html#privacy"));
                startActivity(browserIntent);
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/en/legal_notices.html#term_condition"));
                startActivity(browserIntent);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
            }
        });


        termsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        termsDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        termsDialog.show();



        // Set after show() is called, so accept is handled by this listener. It dismisses the
        // dialog before the server check opens its own loading dialog.
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();

                // The arguments shift one place: skuId lands in skuType, currency in skuId,
                // valueToSum in currency and screenName in version.
                verifyAndPurchase(productCode, version, skuId, currency, valueToSum, screenName);
            }
        });
    }


    @Override
    public void onPurchaseCompleted() {

    }

    @Override
    public void onDetailClicked(int position) {

    }

    /**
     * Casts the application context to AnalyticsApplication, so the app's Application class must
     * be that type or the cast throws.
     */
    protected void sendAnalyticsEvent(String action, String event, String productCode) {
        TaggedLog.info("pzd34", "send to goolgle analy");
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(action, event, productCode, getActivity());
    }

    /**
     * Either field can become null when its list has no matching entry. That stops the buy paths
     * that check both fields.
     */
    protected void selectPurchaseItems(String productCode) {
        selectedPurchasable = findPurchasableByCode(productCode);
        selectedPriceStore = findPriceStoreByProductId(productCode);
    }

    /**
     * Not null-guarded, unlike the start and stop helpers, so it must only be called after the
     * view has been created.
     */
    public void setSwipeEnabled(boolean isEnabled) {
        swipeRefreshHelper.updateRefreshing(isEnabled);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void stopSwipeRefreshing() {
        if (swipeRefreshHelper != null) {
            swipeRefreshHelper.finishRefresh(false);
        }
    }

    /**
     * Called by FreemiumManager. When time is up the banner shows "00:00:00" instead of whatever
     * time value was passed.
     */
    @Override
    public void onTimeUpdate(final boolean timeUp, final String time) {
        if (promotionBanner != null) {
            promotionBanner.post(new Runnable() {
                @Override
                public void run() {
                    if (!timeUp) {
                        promotionBanner.setCurrentTimeLeft(time);
                    } else {
                        promotionBanner.setCurrentTimeLeft("00:00:00");
                    }
                }
            });

        }
    }

    /**
     * initViews runs here rather than in onCreateView, so the views exist before onStart reads
     * promotionBanner and progressBar.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Only the in-app billing result is handled. OK refreshes settings and then the account, and
     * any other code, such as a cancel, reports failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PURCHASE) {
            if (resultCode == Activity.RESULT_OK) {
                resetSettings();
                refreshAccountAfterPurchase();
            } else {
                notifyFailure();
            }
        }
    }

    /**
     * Lets a showing modern dialog lay itself out again after a rotation or other configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.refreshDelayed();
        }
    }

    /**
     * The helpers are built only when still null, so a repeated onCreate on the same instance
     * keeps them. The analytics tracker is rebuilt each time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (freemiumAdapterHelper == null) {
            freemiumAdapterHelper = ContentActions2.builder(spiceService, getActivity());
        }
        if (presenter == null) {
            presenter = new InAppBillingManager(paymentHelper, this, getScreenName());
        }
        analyticsTracker = new AdTrackerFactory(getActivity());
    }

    /**
     * The inflated view is cached and returned again when the fragment's view is recreated, which
     * keeps the bound adapter. The borrow handler is rebuilt with the current activity each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_freemium, container, false);
        }
        utilityHelper = new FreemiumBorrowHandler(getActivity(), spiceService);
        return rootView;
    }

    /**
     * Wires the banner's three controls: the close button, the buy-package button and the time
     * bar.
     */
    private void bindBannerListeners() {

        promotionBanner.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promotionBanner.collapseTimeBar();
                analyticsTracker.createVipFreeAds().closeBannerEvent().send();
            }
        });
        promotionBanner.setOnBuyPackageButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A banner collapsed for good, because no currency was known, sends the buy button
                // to the settings detail screen instead of the purchase.
                if (promotionBanner.isAlwaysCollapse()) {
                    SettingManager.getInstance().getListener().openDetail(null, null);
                } else {
                    // Guests get a login toast and the shared loading state is turned off.
                    // Registered users go on to the monthly purchase only when both selections
                    // exist.
                    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        Toast.makeText(getActivity(), "Please login first.", Toast.LENGTH_SHORT).show();
                        SettingManager.getInstance().getListener().setLoading(false);
                    } else {

                        TaggedLog.info("pzd35","banner clicked");


                        if(selectedPriceStore == null){
                            TaggedLog.info("pzd35","price store info month null");
                        }
                        if(selectedPurchasable == null){
                            TaggedLog.info("pzd35","price current new purchase month null");
                        }
                        if (selectedPriceStore != null && selectedPurchasable != null) {
                            TaggedLog.info("pzd35","banner clicked");

                            sendAnalyticsEvent("buy-option-plus-buffet-click", "buy-buffet-monthly", getSkuForPeriod(getCurrentUserId()));
                            startBuyPurchase(getSkuForPeriod(getCurrentUserId()), selectedPriceStore.getSkuFromGoogle(), selectedPriceStore, selectedPurchasable, null);

                        }
                    }
                }
            }
        });

        // Guests are sent to the login dialog, which needs the host activity to be a FragmentTabs.
        // Registered users whose time is up and may extend open the not-available detail, or the
        // internet dialog when offline. Everyone else sees the first-open dialog.
        promotionBanner.setOnTimeBarCLickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    if (FreemiumManager.getInstance().isTimeUp() && FreemiumManager.getInstance().isDisplayTimeExtend()) {
                        if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext()))
                            openFreemiumDetail(null);
                        else
                            showInternetDialog();
                    } else {
                        FreemiumFirstOpenDialog.Builder dialogBuilder = new FreemiumFirstOpenDialog.Builder();
                        dialogBuilder.createDialog(getContext()).show();
                        analyticsTracker.createVipFreeAds().firstOpenEvent().send();
                    }
                } else {
                    ((FragmentTabs) getActivity()).displayLoginDialog(false, true);
                }
            }
        });
    }

    /**
     * Order matters: the spice services are started before loadFreemiumInfo and refreshTimeLeft
     * send requests, and the FreemiumManager subscription is made before time updates are
     * expected.
     */
    @Override
    public void onStart() {
        super.onStart();
        TaggedLog.info("pzd32", "freemium fragment on start");
        sendGoogleAnalyticsScreen();
        iapPresenter.connect(getContext());
        spiceService.start(getActivity());
        paymentHelper.start(getContext());
        presenter.connect(getContext());
        FreemiumManager.getInstance().subscribe(this);
        loadFreemiumInfo();
        if (promotionBanner != null) {
            promotionBanner.expand();
            promotionBanner.setBuyPackageVisible(true);
            promotionBanner.setCurrentTimeLeft(FreemiumManager.getInstance().getTimeRemain());
            refreshTimeLeft();
        }
        // Once the billing presenter is ready, its price and currency feed the one-day promotion,
        // unlock locked-item taps and are saved to shared preferences as the cheapest monthly
        // values.
        presenter.setReadyCallback(new BooleanListener() {
            @Override
            public void onToggle(boolean isReady) {
                if (isReady) {
                    showOnedayPromo(presenter.getPrice(), presenter.getCurrency());
                    dataReady = true;
                    SharedPreferenceUtils.setCheapPriceMonth(getActivity(), presenter.getPrice());
                    SharedPreferenceUtils.setCheapCurMonth(getActivity(), presenter.getCurrency());

                }
            }
        });
    }

    /**
     * Runs right after onStart on a normal start, so the banner refresh and refreshTimeLeft happen
     * twice, and the ready callback set in onStart is replaced by an identical one.
     */
    @Override
    public void onResume() {
        super.onResume();
        TaggedLog.info("pzd32", "freemium fragment on resume");

        if (promotionBanner != null) {
            promotionBanner.setBuyPackageVisible(true);
            promotionBanner.setCurrentTimeLeft(FreemiumManager.getInstance().getTimeRemain());
            refreshTimeLeft();
        }
        if (presenter != null) {
            presenter.setReadyCallback(new BooleanListener() {
                @Override
                public void onToggle(boolean isReady) {
                    if (isReady) {
                        showOnedayPromo(presenter.getPrice(), presenter.getCurrency());
                        dataReady = true;
                        SharedPreferenceUtils.setCheapPriceMonth(getActivity(), presenter.getPrice());
                        SharedPreferenceUtils.setCheapCurMonth(getActivity(), presenter.getCurrency());
                    }
                }
            });
        }

    }

    /**
     * Undoes onStart before super.onStop: requests are stopped, both billing managers are
     * disconnected and this fragment stops getting FreemiumManager updates.
     */
    @Override
    public void onStop() {
        spiceService.shouldStop();
        paymentHelper.stop();
        presenter.disconnect();
        iapPresenter.disconnect();
        FreemiumManager.getInstance().unsubscribe(this);
        super.onStop();
    }

    /**
     * Guests return at once, so the listener is never notified. For signed-in users the account
     * info is reloaded behind a loading dialog, and the listener's onSuccess is called on both
     * outcomes.
     */
    public void refreshAccountAfterPurchase() {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            return;
        }
        showLoadingDialog();
        UserInfoLoader.create().configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceService).setListener(new ResultCallback<PermissionRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                dismissLoadingDialog();
                notifySuccess();
            }

            @Override
            public void onRequestSuccess(PermissionRequest responseData) {
                dismissLoadingDialog();
                if (responseData != null && responseData.getData() != null) {
                    SettingManager.getInstance().getListener().setLoading(false);
                }
                notifySuccess();
            }
        }).load(getContext());
    }

    /**
     * Every config update replaces the banner's time text with the config's remaining time.
     */
    @Override
    public void onConfigUpdate(FreemiumConfig freemiumConfig) {
        updateTimeText(freemiumConfig.getTimeRemain());
    }

    /**
     * Forwards the chooser's subscription choice straight to the in-app billing screen.
     */
    @Override
    public void onSubscribe(String productCode, String productId, String skuId, String currency) {
        launchInAppBilling(productCode, productId, skuId, currency);
    }

    /**
     * Subscribes this fragment on login and passes null to subscribe on logout, then refreshes the
     * time text. For a guest, refreshTimeLeft then clears it.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            AnalyticEvent event = (AnalyticEvent) data;
            if (event.getType() == AnalyticEvent.USER_LOGIN || event.getType() == AnalyticEvent.USER_LOGOUT) {
                if (event.getType() == AnalyticEvent.USER_LOGIN) {
                    FreemiumManager.getInstance().subscribe(this);
                } else if (event.getType() == AnalyticEvent.USER_LOGOUT) {
                    FreemiumManager.getInstance().subscribe(null);
                }
                updateTimeText(FreemiumManager.getInstance().getTimeRemain());
                refreshTimeLeft();
            }
        }
    }

    /**
     * Opens the item detail through DetailLoader using the item's content type, code and title,
     * but only when AppUtils reports a network. Otherwise the internet dialog is shown.
     */
    @Override
    public void onFreemiumUnlocked(WidgetFreemiumInfo info, int actialPosition) {
        if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            DetailLoader.create(ContentType.parseType(info.getContentType()), spiceService,getActivity()).newCodeLoader(info.getCode()).load(info.getTitle());
            analyticsTracker.createVipFreeAds().openItemEvent().send();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Taps on locked items are ignored until dataReady is set, because the extend dialog needs the
     * presenter's price and currency.
     */
    @Override
    public void onFreemiumLocked(WidgetFreemiumInfo info, int actialPosition) {
        if (dataReady) {
            handleWidgetFreemium(info);
            analyticsTracker.createVipFreeAds().lockedItemEvent().send();
        }
    }

}
