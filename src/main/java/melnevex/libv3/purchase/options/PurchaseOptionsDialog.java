/*
 * Shows a purchase sheet for one library title. It offers a single-issue (à la carte) option plus
 * monthly and yearly packages, and hands the chosen purchase to in-app billing, an OMISE page or a
 * web payment page. onStart starts the request manager, connects BillingManager and loads purchase
 * options. The loader's callbacks decide what the à la carte row shows, and BillingManager's price
 * callbacks fill purchasableItems and storePrices, which feed the monthly and yearly rows. Tapping
 * a package opens PurchaseChooserDialog, whose onPurchase and onSubscribe callbacks come back
 * here. onPurchase asks for confirmation, runs a can-purchase check and only then starts a payment
 * flow; results return through onActivityResult.
 */
package melnevex.libv3.purchase.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.custom.StrikeView;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.listener.TripleStateListener;
import melnevex.libv3.dialog.PurchaseChooserDialog;
import melnevex.libv3.purchase.BillingManager;
import melnevex.libv3.purchase.PurchaseOptionsLoader;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsInfo;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * Subclasses supply the package labels, the product codes for each store id and whether buffet is
 * enabled. This class acts as the billing listener, as the chooser's listener and as the click
 * handler for every clickable view, so all callbacks share the fields below on the main thread.
 */
public abstract class PurchaseOptionsDialog extends ManagedDialogFragment implements BillingManager.BillingListener, View.OnClickListener, PurchaseChooserDialog.PurchaseChooserListener {
    /**
     * Request code for BuyWebMainView. openPaymentPage and openOmisePayment pass the literal 234,
     * which equals this value, and onActivityResult compares against this constant.
     */
    private static final int REQUEST_CODE_BUY_WEB = 234;
    private static final String LOG_TAG = "NewPurchaseOptionsDialo";
    /**
     * Sent to the OMISE payment service as the return address and passed to BuyWebMainView under
     * key_callback_url, so the web view knows which URL ends the flow.
     */
    public static final String OMISE_CALLBACK_URL = "https://payment-dev.example/package/paymentomiseresult";
    /**
     * Same value as the literal 220 used by startInAppBilling and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_BILLING = 220;
    private Button seeAllPackageButton;
    private StrikeView monthlyStrikeView;
    private StrikeView yearlyStrikeView;
    private AutoDismissDialog progressDialog;
    /**
     * Store items from BillingManager, replaced by onPricesReloaded and onLocalPricesChanged. It
     * is null until one of them runs, and findPurchasableItem iterates it directly, so selectItems
     * and the payment openers need it set first.
     */
    private List<NewPurchasableItemInfo> purchasableItems;
    /**
     * Store prices looked up by findPriceInfo, which matches each entry's product id against a
     * product code. It is replaced wholesale by onPricesReloaded and onGooglePricesChanged.
     */
    private List<PriceStoreInfo> storePrices;
    private BannerPromotionInfo bannerPromotion;
    /**
     * The four fields below are the monthly and yearly picks made by selectItems. A package row is
     * shown and made clickable only when both its price info and its item are non-null.
     */
    private PriceStoreInfo monthlyPrice;
    private PriceStoreInfo yearlyPrice;
    private NewPurchasableItemInfo monthlyItem;
    private NewPurchasableItemInfo yearlyItem;
    private PurchaseOptionsListener purchaseOptionsListener;
    private TextView privacyText;
    private TextView termsText;
    private LinearLayout cancelLayout;
    private LinearLayout confirmLayout;
    private Dialog confirmDialog;
    private AlertDialog alertDialog;
    private View rootView;
    private LinearLayout monthlyPriceLayout;
    private RelativeLayout alaCarteLayout;
    private RelativeLayout monthlyLayout;
    private LinearLayout yearlyLayout;
    private ImageView closeImage;
    private ImageView coverImage;
    private ProgressBar monthlyProgress;
    private ProgressBar yearlyProgress;
    private ProgressBar alaCarteProgress;
    private TextView authorText;
    private TextView titleText;
    private TextView alaCartePriceText;
    private TextView subscriptionText;
    private TextView monthlyPriceText;
    private TextView yearlyPriceText;
    private TextView alaCarteTitleText;
    private TextView monthlyTitleText;
    private TextView yearlyTitleText;
    /**
     * Drives the loader's requests and the account reload. It is started in onStart and told to
     * stop in onStop and by the progress dialog's cancel listener.
     */
    private JsonErrorSpiceRequest requestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Supplies the can-purchase check in confirmPurchase and the spice manager that runs the OMISE
     * request. It is started and stopped alongside the request manager.
     */
    private ServiceObserveManager serviceObserveManager = new ServiceObserveManager();
    private boolean pendingPurchase = false;
    private boolean pendingReload = false;
    /**
     * Attached to the confirmPurchase progress dialog, so cancelling that dialog calls shouldStop
     * on requestManager.
     */
    private DialogInterface.OnCancelListener onCancelListener = new CancelRequestListener();
    /**
     * Protected so subclasses can reach the billing connection that this class creates in its
     * constructor.
     */
    protected BillingManager billingManager;
    private PurchaseOptionsLoader purchaseOptionsLoader;
    private UserLibraryInfo libraryInfo;

    /**
     * Cancel handler for the progress dialog. It makes the same shouldStop call that onStop makes.
     */
    class CancelRequestListener implements DialogInterface.OnCancelListener {
        CancelRequestListener() {
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            PurchaseOptionsDialog.this.requestManager.shouldStop();
        }
    }

    /**
     * Result of the account reload started by reloadAccount. Both outcomes dismiss the progress
     * dialog and notify the listener with onRefreshed.
     */
    class AccountReloadCallback implements ResultCallback<PermissionRequest> {
        AccountReloadCallback() {
        }

        @Override
        public void onRequestFailure(ErrorData errorData) {
            PurchaseOptionsDialog.this.dismissProgressDialog();
            PurchaseOptionsDialog.this.notifyRefreshed();
        }

        @Override
        public void onRequestSuccess(PermissionRequest permissionRequest) {
            PurchaseOptionsDialog.this.dismissProgressDialog();
            // The loading flag on the settings listener is cleared only when the reload returned a
            // request with data. A null result or null data still dismisses the dialog and
            // notifies.
            if (!(permissionRequest == null || permissionRequest.getData() == null)) {
                SettingManager.getInstance().getListener().setLoading(false);
            }
            PurchaseOptionsDialog.this.notifyRefreshed();
        }
    }

    /* Keeps the footer as wide as the options container. */
    class FooterWidthSyncListener implements View.OnLayoutChangeListener {
        FooterWidthSyncListener() {
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs after every layout pass of the options container, which is the view this
            // listener is registered on in syncFooterWidth. It copies the container's current
            // width into the footer's layout params.
            PurchaseOptionsDialog.this.rootView.findViewById(R.id.layout_options_footer).getLayoutParams().width = v.getWidth();
        }
    }

    /**
     * Host callbacks. Every notify method checks for a null listener first, so a dialog with no
     * listener set just skips these calls.
     */
    public interface PurchaseOptionsListener {
        void onRefreshed();

        void onPurchaseCancelled();

        void onAlaCarteSelected();
    }

    /**
     * The label shown on the monthly row in bindContent.
     */
    protected abstract String getMonthlyLabel();

    /**
     * Returns the monthly product code for a store id from getStoreId. It is used to look up both
     * the purchasable item and the price entry, and as the event label on click.
     */
    protected abstract String getMonthlyProductCode(int storeId);

    protected abstract String getYearlyLabel();

    /**
     * Yearly counterpart of getMonthlyProductCode, used the same way by selectItems and onClick.
     */
    protected abstract String getYearlyProductCode(int storeId);

    /**
     * Called from the constructor, before subclass field initializers run, so an implementation
     * must not depend on fields declared in the subclass.
     */
    protected abstract boolean isBuffetAvailable();

    /**
     * libraryInfo must be non-null, because its content type is read here to build the loader. The
     * billing manager is configured with caching off, and then this dialog is set as its listener
     * before any connect happens in onStart.
     */
    public PurchaseOptionsDialog(UserLibraryInfo libraryInfo) {
        this.billingManager = new BillingManager();
        this.billingManager.setCachingEnabled(false);
        this.billingManager.setBuffetEnabled(isBuffetAvailable());
        this.purchaseOptionsLoader = new PurchaseOptionsLoader(libraryInfo.getContentType(), this.requestManager);
        this.billingManager.setListener(this);
        this.libraryInfo = libraryInfo;
    }

    private int getStoreId() {
        // Uses the signed-in account's permission level as the store id passed to the product-code
        // methods. It needs a session with an account and a permission object.
        return UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
    }

    @Override
    protected String getScreenName() {
        return "buy-option-plus-buffet";
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        this.requestManager.start(getActivity());
        this.billingManager.connect(getContext());
        this.serviceObserveManager.start(getContext());
        loadPurchaseOptions();
    }

    @Override
    public void onStop() {
        // Tears down in the reverse order of onStart. Reopening the dialog reconnects and reloads
        // options from scratch.
        this.requestManager.shouldStop();
        this.serviceObserveManager.stop();
        this.billingManager.disconnect();
        super.onStop();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Style 2 is DialogFragment.STYLE_NO_FRAME. It is set before super.show because the style
        // is applied when the dialog is created.
        setStyle(2, R.style.PurchaseOptionsDialogStyle);
        super.show(fragmentManager, tag);
    }

    @Override
    public int show(FragmentTransaction fragmentTransaction, String tag) {
        setStyle(2, R.style.PurchaseOptionsDialogStyle);
        return super.show(fragmentTransaction, tag);
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    /**
     * Needs rootView inflated; onCreateView calls it right after inflation. It also registers the
     * footer width listener, so every view recreation adds one listener to the new root.
     */
    private void bindViews() {
        this.closeImage = (ImageView) this.rootView.findViewById(R.id.img_close);
        this.seeAllPackageButton = (Button) this.rootView.findViewById(R.id.btn_all_packages);
        this.alaCarteLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_alacarte);
        this.monthlyLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_monthly);
        this.yearlyLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_yearly);
        this.coverImage = (ImageView) this.rootView.findViewById(R.id.img_cover);
        this.authorText = (TextView) this.rootView.findViewById(R.id.txt_author);
        this.titleText = (TextView) this.rootView.findViewById(R.id.txt_title);
        this.alaCarteTitleText = (TextView) this.rootView.findViewById(R.id.txt_alacarte_title);
        this.subscriptionText = (TextView) this.rootView.findViewById(R.id.txt_alacarte_subscription);
        this.monthlyTitleText = (TextView) this.rootView.findViewById(R.id.txt_monthly_title);
        this.yearlyTitleText = (TextView) this.rootView.findViewById(R.id.txt_yearly_title);
        this.monthlyStrikeView = (StrikeView) this.rootView.findViewById(R.id.strike_monthly);
        this.yearlyStrikeView = (StrikeView) this.rootView.findViewById(R.id.strike_yearly);
        this.monthlyProgress = (ProgressBar) this.rootView.findViewById(R.id.progress_monthly);
        this.yearlyProgress = (ProgressBar) this.rootView.findViewById(R.id.progress_yearly);
        this.alaCarteProgress = (ProgressBar) this.rootView.findViewById(R.id.progress_alacarte);
        this.alaCartePriceText = (TextView) this.rootView.findViewById(R.id.txt_alacarte_price);
        this.monthlyPriceLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_monthly_price);
        this.monthlyPriceText = (TextView) this.rootView.findViewById(R.id.txt_monthly_price);
        this.yearlyPriceText = (TextView) this.rootView.findViewById(R.id.txt_yearly_price);
        syncFooterWidth();
    }

    /**
     * Resolves the single-issue state into one of three callbacks. The title is inactive when the
     * core or its data is null, or when the issue is already readable. It is reset (sandbox) when
     * there are no other-store offers, a sandbox offer exists and the user is in test mode. It is
     * active when at least one other-store offer exists. For example, no offers plus a sandbox
     * offer outside test mode gives onInactive.
     */
    private void checkPurchaseOptions(Context context, int contentType, String issueCode, PurchaseOptionsCore purchaseOptionsCore, final TripleStateListener tripleStateListener) {
        if (purchaseOptionsCore == null || purchaseOptionsCore.getData() == null) {
            tripleStateListener.onInactive();
            return;
        }
        PurchaseOptionsInfo data = purchaseOptionsCore.getData();
        if (LibraryUtils.getInstance2().checkIssueReadable(context, contentType, issueCode)) {
            tripleStateListener.onInactive();
        } else if (data.getListOthersPurchaseInfos().isEmpty()) {
            if (data.getSandboxPurchaseInfo() != null) {
                if (UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode()) {
                    tripleStateListener.onReset();
                } else {
                    tripleStateListener.onInactive();
                }
            } else {
                tripleStateListener.onInactive();
            }
        } else {
            tripleStateListener.onActive();
        }
    }

    /**
     * Same three-way decision for subscriptions. The sandbox check here uses a non-empty sandbox
     * list instead of a single sandbox object, and it has no readable-issue check. A null core is
     * inactive, so non-periodical content, whose subscription core is null, falls through to
     * inactive.
     */
    private void checkSubscriptionOptions(PurchaseSubscriptionOptionsCore purchaseSubscriptionOptionsCore, final TripleStateListener tripleStateListener) {
        if (purchaseSubscriptionOptionsCore == null || purchaseSubscriptionOptionsCore.getData() == null) {
            tripleStateListener.onInactive();
            return;
        }
        PurchaseSubscriptionOptionsInfo data = purchaseSubscriptionOptionsCore.getData();
        if (data.getListOthersPurchaseInfos().isEmpty()) {
            if (!data.getListSandboxPurchaseInfos().isEmpty()) {
                if (UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode()) {
                    tripleStateListener.onReset();
                } else {
                    tripleStateListener.onInactive();
                }
            } else {
                tripleStateListener.onInactive();
            }
        } else {
            tripleStateListener.onActive();
        }
    }

    /**
     * Runs after the user confirms. While the server check runs it shows a cancellable progress
     * dialog, and both result paths dismiss it. The flow is chosen only when the server says the
     * user can purchase: an in-app subscription goes to billing, a mainType containing "omise"
     * goes to OMISE, and anything else goes to the web page. Otherwise the server's user message
     * is shown as an existing-package notice.
     */
    private void confirmPurchase(final String skuFromGoogle, final boolean isIabSubscription, final String iabPeriod, final String sumOfPrice, final String currencyCode, final String mainType) {
        this.progressDialog = new AutoDismissDialog(getActivity());
        AutoDismissDialog autoDismissDialog = this.progressDialog;
        String string = getActivity().getResources().getString(R.string.please_wait);
        DialogInterface.OnCancelListener onCancelListener = this.onCancelListener;
        autoDismissDialog.showWithCancelListener(true, string, onCancelListener);
        this.serviceObserveManager.requestUserPreference(skuFromGoogle, new ResultCallback<PurchaseStatusList>() {
            @Override
            public void onRequestSuccess(PurchaseStatusList result) {
                PurchaseOptionsDialog.this.progressDialog.dismissDialog();
                if (result.getData().getCanPurchase()) {
                    if (isIabSubscription) {
                        PurchaseOptionsDialog.this.startInAppBilling(iabPeriod, skuFromGoogle, sumOfPrice, currencyCode);
                    } else if (mainType.contains("omise")) {
                        PurchaseOptionsDialog.this.openOmisePayment(skuFromGoogle);
                    } else {
                        PurchaseOptionsDialog.this.openWebPayment(skuFromGoogle);
                    }
                } else {
                    DialogHelper.showTwoButtonDialog(PurchaseOptionsDialog.this.getActivity(), false, "Existing package found", result.getData().getUserMessage(), "OK", null, true, false, null, null);
                }
            }

            @Override
            public void onRequestFailure(ErrorData errorData) {
                PurchaseOptionsDialog.this.progressDialog.dismissDialog();
                DialogHelper.showTwoButtonDialog(PurchaseOptionsDialog.this.getActivity(), false, "Error!", errorData.getMessage(), "OK", null, true, false, null, null);
            }
        });
    }

    private void notifyPurchaseCompleted() {
        SettingManager.getInstance().getListener().refreshAll();
    }

    private void loadPurchaseOptions() {
        // The loader reports single-issue options and all options through separate callbacks.
        // Magazines and newspapers wait for onAllOptionsLoaded so both cores are judged together.
        // Every other type uses the single-issue result alone, with a null subscription core. Each
        // type is handled in exactly one callback, and that callback hides the à la carte spinner.
        this.purchaseOptionsLoader.loadPurchaseOptions(this.libraryInfo.getIssueCode(), this.libraryInfo.getMagazineCode(), new PurchaseOptionsLoader.PurchaseOptionsCallback() {
            @Override
            public void onPurchaseOptionsResult(boolean success, PurchaseOptionsCore optionsCore) {
                if (PurchaseOptionsDialog.this.libraryInfo.getContentType() != ContentType.MAGAZINE && PurchaseOptionsDialog.this.libraryInfo.getContentType() != ContentType.NEWSPAPER) {
                    PurchaseOptionsDialog.this.onOptionsResult(optionsCore, null);
                    PurchaseOptionsDialog.this.showAlaCarteProgress(false);
                }
            }

            @Override
            public void onAllOptionsLoaded(PurchaseOptionsCore purchaseOptionsCore, PurchaseSubscriptionOptionsCore purchaseSubscriptionOptionsCore) {
                if (PurchaseOptionsDialog.this.libraryInfo.getContentType() == ContentType.MAGAZINE || PurchaseOptionsDialog.this.libraryInfo.getContentType() == ContentType.NEWSPAPER) {
                    PurchaseOptionsDialog.this.onOptionsResult(purchaseOptionsCore, purchaseSubscriptionOptionsCore);
                    PurchaseOptionsDialog.this.showAlaCarteProgress(false);
                }
            }

            // Ignored here; subscription options reach this class only through onAllOptionsLoaded.
            @Override
            public void onSubscriptionOptionsResult(boolean success, PurchaseSubscriptionOptionsCore optionsCore) {
            }
        });
    }

    /**
     * Web payments go straight to openPaymentPage, which does nothing when the product code has no
     * matching item.
     */
    private void openWebPayment(String productCode) {
        openPaymentPage(productCode);
    }

    /**
     * Asks the payment service for an OMISE page URL, using the account id, access token, callback
     * URL and the item's payment URL. The request runs on serviceObserveManager's spice manager,
     * so it is tied to that manager's lifecycle, not to requestManager.
     */
    private void openOmisePayment(final String productCode) {
        List<NewPurchasableItemInfo> arrayList = new ArrayList<>();
        NewPurchasableItemInfo purchasableItem = findPurchasableItem(productCode);
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String accountId = String.valueOf(authorizeInfo.getAccountId());
        String accessToken = authorizeInfo.getAccessToken();
        com.octo.android.robospice.request.SpiceRequest requestLocalPaymentOMISE = ObServicePaymentContext.getInstance().requestLocalPaymentOMISE(StorageHelper.folderName, accountId, accessToken, OMISE_CALLBACK_URL, purchasableItem.getPaymentUrl());
        this.serviceObserveManager.getSpiceManager().execute(requestLocalPaymentOMISE, new RequestListener<OMISEPaymentCore>() {
            @Override
            public void onRequestSuccess(OMISEPaymentCore result) {
                // A null result or an empty URL is reported first. A URL is opened only when the
                // result is also flagged as successful.
                if (result == null || TextUtils.isEmpty(result.getResult().getUrl())) {
                    Toast.makeText(PurchaseOptionsDialog.this.getActivity(), "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                } else if (result.getResult().isSuccess()) {
                    String url = result.getResult().getUrl();
                    result.getResult().getInvoiceNumber();
                    Intent intent = new Intent(PurchaseOptionsDialog.this.getActivity(), BuyWebMainView.class);
                    intent.putExtra("key_callback_url", OMISE_CALLBACK_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("product_id", productCode);
                    // Launched through the host activity, so the result is delivered to that
                    // activity's onActivityResult, not to this fragment's.
                    PurchaseOptionsDialog.this.getActivity().startActivityForResult(intent, 234);
                } else {
                    Toast.makeText(PurchaseOptionsDialog.this.getActivity(), "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failures are shown as a toast only when the exception has a message; otherwise
                // they pass silently.
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    DialogUtils.showToast(PurchaseOptionsDialog.this.getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void openPaymentPage(String productCode) {
        List<NewPurchasableItemInfo> list = this.purchasableItems;
        if (list.size() > 0) {
            Intent intent = new Intent(getActivity(), BuyWebMainView.class);
            NewPurchasableItemInfo purchasableItem = findPurchasableItem(productCode);
            if (purchasableItem != null) {
                String paymentUrl = purchasableItem.getPaymentUrl() + "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId() + "&url=" + "http://payment-result.example/info.aspx";
                intent.putExtra("key_callback_url", "http://payment-result.example/info.aspx");
                intent.putExtra("url", paymentUrl);
                startActivityForResult(intent, 234);
            } else {
                TaggedLog.info(LOG_TAG, "Cannot get payment url");
            }
        }
    }

    private void notifyPurchaseCancelled() {
        if (this.purchaseOptionsListener != null) {
            this.purchaseOptionsListener.onPurchaseCancelled();
        }
    }

    private void notifyAlaCarteSelected() {
        if (this.purchaseOptionsListener != null) {
            this.purchaseOptionsListener.onAlaCarteSelected();
        }
    }

    private void notifyRefreshed() {
        if (this.purchaseOptionsListener != null) {
            this.purchaseOptionsListener.onRefreshed();
        }
    }

    /**
     * Sends a screen view with four custom dimensions: content type name, magazine code, issue
     * code and title. Each tracked click calls it before sending its event.
     */
    private void trackScreen() {
        Tracker tracker = ((AnalyticsApplication) AppConfig.getInstance().getContext()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        screenViewBuilder.setCustomDimension(6, ShareAndFileUtils.getContentTypeName(this.libraryInfo.getContentType()));
        screenViewBuilder.setCustomDimension(7, this.libraryInfo.getMagazineCode());
        screenViewBuilder.setCustomDimension(8, this.libraryInfo.getIssueCode());
        screenViewBuilder.setCustomDimension(12, this.libraryInfo.getTitle());
        tracker.send(screenViewBuilder.build());
    }

    /**
     * Returns price1 on a tie. showPrices depends on this, keeping the store price's currency when
     * both prices are equal.
     */
    private double minPrice(double price1, double price2) {
        return price1 > price2 ? price2 : price1;
    }

    /**
     * Fills the static header and row labels. Prices are filled later by showPrices when billing
     * data arrives.
     */
    private void bindContent() {
        Glide.with(getContext()).load(this.libraryInfo.getCoverUrl()).placeholder(R.drawable.placeholder_cover).into(this.coverImage);
        this.authorText.setText(getDisplayName(this.libraryInfo));
        this.titleText.setText(this.libraryInfo.getTitle());
        this.monthlyTitleText.setText(getMonthlyLabel());
        this.yearlyTitleText.setText(getYearlyLabel());
        this.monthlyStrikeView.setText(getString(R.string.original_price));
        this.monthlyStrikeView.setStrikeTextSize(getResources().getDimension(R.dimen.strike_text_size));
        this.yearlyStrikeView.setText(getString(R.string.original_price));
        this.yearlyStrikeView.setStrikeTextSize(getResources().getDimension(R.dimen.strike_text_size));
    }

    /**
     * Falls back from author to reader display title to plain title. For example, an empty author
     * and empty display title yield the title.
     */
    protected String getDisplayName(UserLibraryInfo userLibraryInfo) {
        if (!TextUtils.isEmpty(userLibraryInfo.getAuthor())) {
            return userLibraryInfo.getAuthor();
        }
        if (TextUtils.isEmpty(userLibraryInfo.getDisplayTitleReader())) {
            return userLibraryInfo.getTitle();
        }
        return userLibraryInfo.getDisplayTitleReader();
    }

    /**
     * The product codes are recomputed from the current store id on each price update, so a change
     * in permission level changes which packages are shown.
     */
    private void updatePrices() {
        selectItems(getMonthlyProductCode(getStoreId()), getYearlyProductCode(getStoreId()));
        showPrices();
    }

    /**
     * Maps the single-issue state onto the à la carte row. Active shows the cheapest offer, reset
     * shows the sandbox single-issue option, and inactive defers to the subscription state, so the
     * row shows the subscription option only when no single issue is on sale.
     */
    private void onOptionsResult(final PurchaseOptionsCore optionsCore, final PurchaseSubscriptionOptionsCore subscriptionOptionsCore) {
        checkPurchaseOptions(getContext(), this.libraryInfo.getContentType().getIntValue(), this.libraryInfo.getIssueCode(), optionsCore, new TripleStateListener() {
            @Override
            public void onInactive() {
                PurchaseOptionsDialog.this.onSubscriptionOptionsResult(subscriptionOptionsCore);
            }

            @Override
            public void onActive() {
                // Active guarantees a non-empty offer list, so cheapestPrice can read its first
                // element.
                PurchaseOptionsDialog.this.showAlaCarteOption(PurchaseOptionsDialog.this.cheapestPrice(((PurchaseOptionsInfo) optionsCore.getData()).getListOthersPurchaseInfos()), subscriptionOptionsCore);
            }

            @Override
            public void onReset() {
                PurchaseOptionsDialog.this.showSandboxOption(PurchaseOptionsDialog.this.getString(R.string.buy_single_issue));
            }
        });
    }

    /**
     * Second stage after an inactive single issue. An active subscription switches the row to
     * buy-with-subscription, sandbox shows the sandbox subscription option, and inactive marks the
     * title not available.
     */
    private void onSubscriptionOptionsResult(PurchaseSubscriptionOptionsCore purchaseSubscriptionOptionsCore) {
        checkSubscriptionOptions(purchaseSubscriptionOptionsCore, new TripleStateListener() {
            @Override
            public void onInactive() {
                PurchaseOptionsDialog.this.showNotAvailable();
            }

            @Override
            public void onActive() {
                PurchaseOptionsDialog.this.showSubscriptionOption();
            }

            @Override
            public void onReset() {
                PurchaseOptionsDialog.this.showSandboxOption(PurchaseOptionsDialog.this.getString(R.string.buy_with_subscription));
            }
        });
    }

    /**
     * Leaves the row without a click listener, so tapping it does nothing.
     */
    private void showNotAvailable() {
        this.alaCarteTitleText.setText(R.string.not_available);
        this.alaCarteTitleText.setTypeface(this.alaCarteTitleText.getTypeface(), Typeface.BOLD);
        this.alaCartePriceText.setVisibility(View.GONE);
        this.subscriptionText.setVisibility(View.GONE);
    }

    /**
     * The row becomes clickable and shows a sandbox price text and the subscription note. Tapping
     * it still goes through onClick's à la carte branch.
     */
    private void showSandboxOption(String title) {
        this.alaCarteTitleText.setText(title);
        this.alaCartePriceText.setText(getString(R.string.sandbox_price));
        this.alaCarteTitleText.setTypeface(this.alaCarteTitleText.getTypeface(), Typeface.BOLD);
        this.alaCarteLayout.setOnClickListener(this);
        this.subscriptionText.setVisibility(View.VISIBLE);
    }

    private void showAlaCarteProgress(boolean visible) {
        this.alaCarteProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.alaCarteProgress.setIndeterminate(visible);
    }

    /**
     * Dismisses any showing progress dialog first so two are never stacked. This dialog is shown
     * non-cancellable, unlike the one in confirmPurchase.
     */
    private void showProgressDialog() {
        dismissProgressDialog();
        this.progressDialog = new AutoDismissDialog(getActivity());
        this.progressDialog.show(false, getString(R.string.please_wait));
    }

    /**
     * Does nothing for unregistered sessions. The progress dialog shown here is dismissed by
     * AccountReloadCallback on either outcome.
     */
    public void reloadAccount() {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            showProgressDialog();
            UserInfoLoader.create().configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), this.requestManager).setListener(new AccountReloadCallback()).load(getContext());
        }
    }

    /**
     * Sorts the given list in place by ascending price, so callers see its order change, then
     * reads the first entry. The list must be non-empty. For example, offers of 120.0 thb and 99.0
     * thb sort to 99.0 first, giving "99 THB".
     */
    private String cheapestPrice(List<OthersPurchaseInfo> listOthersPurchaseInfos) {
        Collections.sort(listOthersPurchaseInfos, new Comparator<OthersPurchaseInfo>() {
            @Override
            public int compare(OthersPurchaseInfo lhs, OthersPurchaseInfo rhs) {
                if (lhs.getPrice() < rhs.getPrice()) {
                    return -1;
                }
                return lhs.getPrice() > rhs.getPrice() ? 1 : 0;
            }
        });
        return new StringBuilder().append(formatPrice(listOthersPurchaseInfos.get(0).getPrice())).append(" ").append(listOthersPurchaseInfos.get(0).getCurrencyCode().toUpperCase()).toString();
    }

    /**
     * Uses the pattern "##,###.##", which groups digits in threes and keeps at most two decimals
     * without padding. With comma grouping, 1234.5 becomes "1,234.5" and 99.0 becomes "99". Each
     * price is also logged under price_debug.
     */
    protected String formatPrice(double price) throws NumberFormatException, NullPointerException {
        TaggedLog.info("price_debug", "log price " + price);
        return new DecimalFormat("##,###.##").format(price);
    }

    /**
     * For magazines and newspapers the subscription note is shown only when a subscription is also
     * active; the inactive and reset states leave its visibility as it was. For other content
     * types the note is not touched here.
     */
    private void showAlaCarteOption(String price, PurchaseSubscriptionOptionsCore purchaseSubscriptionOptionsCore) {
        this.alaCartePriceText.setText(price);
        this.alaCarteTitleText.setText(R.string.buy_single_issue);
        this.alaCarteLayout.setOnClickListener(this);
        if (this.libraryInfo.getContentType() == ContentType.MAGAZINE || this.libraryInfo.getContentType() == ContentType.NEWSPAPER) {
            checkSubscriptionOptions(purchaseSubscriptionOptionsCore, new TripleStateListener() {
                @Override
                public void onActive() {
                    PurchaseOptionsDialog.this.subscriptionText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onInactive() {
                }

                @Override
                public void onReset() {
                }
            });
        }
    }

    /**
     * Hides the price and the subscription note. Tapping the row still fires onAlaCarteSelected,
     * and the host decides what that means.
     */
    private void showSubscriptionOption() {
        this.alaCarteTitleText.setText(R.string.buy_with_subscription);
        this.alaCarteTitleText.setTypeface(this.alaCarteTitleText.getTypeface(), Typeface.BOLD);
        this.alaCartePriceText.setVisibility(View.GONE);
        this.alaCarteLayout.setOnClickListener(this);
        this.subscriptionText.setVisibility(View.GONE);
        this.rootView.invalidate();
    }

    /**
     * Registered on the options container rather than on the footer, so the footer follows the
     * container's width.
     */
    private void syncFooterWidth() {
        this.rootView.findViewById(R.id.layout_options).addOnLayoutChangeListener(new FooterWidthSyncListener());
    }

    /**
     * Subscriptions always go out as item type "subs". The period, product id, price sum and
     * currency are passed through from the chooser or the confirm flow, together with the banner
     * promotion and this screen's name. The result comes back here under request code 220.
     */
    private void startInAppBilling(String skuType, String productId, String sumOfPrice, String currency) {
        Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
        intent.putExtra("google_promotion", this.bannerPromotion);
        intent.putExtra("sku_type", skuType);
        intent.putExtra("product_id", productId);
        intent.putExtra("item_type", "subs");
        intent.putExtra("Currency", currency);
        intent.putExtra("valueToSum", sumOfPrice);
        intent.putExtra("SCREEN_NAME", getScreenName());
        startActivityForResult(intent, 220);
    }

    /**
     * Safe to call when no progress dialog exists yet or when it is already hidden.
     */
    private void dismissProgressDialog() {
        AutoDismissDialog autoDismissDialog = this.progressDialog;
        if (autoDismissDialog != null && autoDismissDialog.isDialogShowing()) {
            this.progressDialog.dismissDialog();
        }
    }

    public void setPurchaseOptionsListener(PurchaseOptionsListener purchaseOptionsListener) {
        this.purchaseOptionsListener = purchaseOptionsListener;
    }

    /**
     * Needs both purchasableItems and storePrices set, because both lookups iterate them. A code
     * with no match leaves its field null, which keeps that package row hidden and unclickable.
     */
    protected void selectItems(String monthlyProductCode, String yearlyProductCode) {
        this.monthlyItem = findPurchasableItem(monthlyProductCode);
        this.yearlyItem = findPurchasableItem(yearlyProductCode);
        this.monthlyPrice = findPriceInfo(monthlyProductCode);
        this.yearlyPrice = findPriceInfo(yearlyProductCode);
    }

    /**
     * The chooser reports back through onPurchase or onSubscribe. Callers pass null for the
     * channel item.
     */
    private void showPurchaseChooser(String productCode, String skuFromGoogle, PriceStoreInfo priceStoreInfo, NewPurchasableItemInfo creditCardItem, NewPurchasableItemInfo channelItem) {
        PurchaseChooserDialog purchaseChooserDialog = new PurchaseChooserDialog(getActivity(), this.bannerPromotion, priceStoreInfo);
        purchaseChooserDialog.setListener(this);
        purchaseChooserDialog.showChooser(productCode, skuFromGoogle, priceStoreInfo, creditCardItem, channelItem);
    }

    protected void sendEvent(String category, String action, String label) {
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(category, action, label, getActivity());
    }

    /**
     * Needs bindViews to have run. It makes the close and see-all controls clickable at once, but
     * the package rows only become clickable once showPrices has data.
     */
    protected void startLoading() {
        this.closeImage.setOnClickListener(this);
        this.seeAllPackageButton.setOnClickListener(this);
        this.monthlyProgress.setVisibility(View.VISIBLE);
        this.monthlyProgress.setIndeterminate(true);
        this.yearlyProgress.setVisibility(View.VISIBLE);
        this.yearlyProgress.setIndeterminate(true);
        showAlaCarteProgress(true);
    }

    /**
     * Shows the lower of the store price and the item price. The item's currency is used only when
     * the item price is strictly lower. For example, a store price of 99.0 and an item price of
     * 79.0 show 79 with the item's currency. The monthly branch reveals its price layout, while
     * the yearly branch reveals only the price text.
     */
    private void showPrices() throws NullPointerException {
        if (!(this.monthlyPrice == null || this.monthlyItem == null)) {
            this.monthlyPriceLayout.setVisibility(View.VISIBLE);
            double price = minPrice(this.monthlyPrice.getPrice(), this.monthlyItem.getPrice());
            String priceCurrency = this.monthlyPrice.getPriceCurrency();
            if (price != this.monthlyPrice.getPrice()) {
                priceCurrency = this.monthlyItem.getPriceCurrency();
            }
            this.monthlyPriceText.setText(formatPrice(price) + " " + priceCurrency);
            this.monthlyProgress.setVisibility(View.GONE);
            this.monthlyProgress.setIndeterminate(false);
            this.monthlyLayout.setOnClickListener(this);
        }
        if (this.yearlyPrice != null && this.yearlyItem != null) {
            this.yearlyPriceText.setVisibility(View.VISIBLE);
            double price2 = minPrice(this.yearlyPrice.getPrice(), this.yearlyItem.getPrice());
            String priceCurrency2 = this.yearlyPrice.getPriceCurrency();
            if (price2 != this.yearlyPrice.getPrice()) {
                priceCurrency2 = this.yearlyItem.getPriceCurrency();
            }
            this.yearlyPriceText.setText(formatPrice(price2) + " " + priceCurrency2);
            this.yearlyProgress.setVisibility(View.GONE);
            this.yearlyProgress.setIndeterminate(false);
            this.yearlyLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The in-app billing result (220) and the web payment's (234) are handled here. The OMISE
        // page is started from the host activity rather than from this fragment.
        if (requestCode != 220 && requestCode != REQUEST_CODE_BUY_WEB) {
            return;
        }
        // -1 is Activity.RESULT_OK. Any other result, including a back press, counts as a cancel,
        // as does a web payment whose page reports no purchase. A success also reloads the
        // account, so entitlements reflect the new package.
        if (resultCode != -1 || (requestCode == REQUEST_CODE_BUY_WEB && !data.getBooleanExtra("purchase_result", false))) {
            notifyPurchaseCancelled();
        } else {
            notifyPurchaseCompleted();
            reloadAccount();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.alaCarteLayout) {
            trackScreen();
            sendEvent("buy-option-plus-buffet-click", "buy-alacarte", "");
            notifyAlaCarteSelected();
        } else if (v == this.monthlyLayout) {
            // Checked again here, even though the listener is attached only after showPrices, so
            // the chooser always receives a price and an item.
            if (!(this.monthlyPrice == null || this.monthlyItem == null)) {
                trackScreen();
                sendEvent("buy-option-plus-buffet-click", "buy-buffet-monthly", getMonthlyProductCode(getStoreId()));
                showPurchaseChooser(getMonthlyProductCode(getStoreId()), this.monthlyPrice.getSkuFromGoogle(), this.monthlyPrice, this.monthlyItem, null);
            }
        } else if (v == this.yearlyLayout) {
            if (!(this.yearlyPrice == null || this.yearlyItem == null)) {
                trackScreen();
                sendEvent("buy-option-plus-buffet-click", "buy-buffet-yearly", getYearlyProductCode(getStoreId()));
                showPurchaseChooser(getYearlyProductCode(getStoreId()), this.yearlyPrice.getSkuFromGoogle(), this.yearlyPrice, this.yearlyItem, null);
            }
        } else if (v == this.closeImage) {
            dismiss();
        } else if (v == this.seeAllPackageButton) {
            trackScreen();
            sendEvent("buy-option-plus-buffet-click", "see-all-buffet-package", "");
            dismiss();
            SettingManager.getInstance().getListener().openDetail("", "");
        }
        if (v == this.privacyText) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.store.example/en/legal_notices.html#privacy")));
        } else if (v == this.termsText) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.store.example/en/legal_notices.html#term_condition")));
        } else if (v == this.cancelLayout) {
            // The confirm dialog's own button is not handled here, because onPurchase later
            // replaces its listener with one that starts confirmPurchase.
            this.confirmDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss lets the dialog close after the host has saved its state, for
        // example when dismissed from an async callback, without throwing.
        super.dismissAllowingStateLoss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Only a tap on the close image or a back press closes the sheet. The window
            // background is made transparent so the layout's own shape shows.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound before bindContent and startLoading use the fields.
        this.rootView = inflater.inflate(R.layout.dialog_purchase_options, container, false);
        bindViews();
        bindContent();
        startLoading();
        return this.rootView;
    }

    @Override
    public void onPricesUpdated(List<NewPurchasableItemInfo> basePurchaseItems, List<PriceStoreInfo> localPrices) {
        updatePrices();
    }

    @Override
    public void onGooglePricesChanged(List<PriceStoreInfo> googlePrices) {
        this.storePrices = googlePrices;
    }

    @Override
    public void onSubscribe(String skuType, String productId, String sumOfPrice, String currency) {
        startInAppBilling(skuType, productId, sumOfPrice, currency);
    }

    @Override
    public void onPurchase(final String skuFromGoogle, final boolean isIabSubscription, final String iabPeriod, final String sumOfPrice, final String currencyCode, final String mainType) {
        // A new confirm dialog and new view fields are created on each call. Privacy, terms and
        // cancel route to onClick, while confirm first gets this class as its listener and is then
        // rebound below.
        this.confirmDialog = new Dialog(getActivity(), R.style.ConfirmDialogStyle);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_purchase_confirm, null);
        this.confirmDialog.setContentView(contentView);
        this.privacyText = (TextView) contentView.findViewById(R.id.txt_privacy);
        this.termsText = (TextView) contentView.findViewById(R.id.txt_terms);
        this.cancelLayout = (LinearLayout) contentView.findViewById(R.id.layout_cancel);
        this.confirmLayout = (LinearLayout) contentView.findViewById(R.id.layout_confirm);
        this.privacyText.setOnClickListener(this);
        this.termsText.setOnClickListener(this);
        this.cancelLayout.setOnClickListener(this);
        this.confirmLayout.setOnClickListener(this);
        this.confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.confirmDialog.show();
        // This later listener replaces the earlier one on the confirm button. Confirming closes
        // the dialog before the progress dialog in confirmPurchase appears.
        this.confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseOptionsDialog.this.confirmDialog.dismiss();
                PurchaseOptionsDialog.this.confirmPurchase(skuFromGoogle, isIabSubscription, iabPeriod, sumOfPrice, currencyCode, mainType);
            }
        });
    }

    @Override
    public void onPricesReloaded(List<NewPurchasableItemInfo> basePurchaseItems, List<PriceStoreInfo> localPrices) {
        this.purchasableItems = basePurchaseItems;
        this.storePrices = localPrices;
        updatePrices();
    }

    @Override
    public void onLocalPricesChanged(List<NewPurchasableItemInfo> localPurchaseItems) {
        this.purchasableItems = localPurchaseItems;
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Exact, case-sensitive product code match that returns the first hit, or null when nothing
     * matches.
     */
    private NewPurchasableItemInfo findPurchasableItem(String productCode) {
        for (NewPurchasableItemInfo newPurchasableItemInfo : this.purchasableItems) {
            if (newPurchasableItemInfo.getProductCode().equals(productCode)) {
                return newPurchasableItemInfo;
            }
        }
        return null;
    }

    /**
     * Matches the store price's product id against a product code, so store ids must use the same
     * codes as the subclass methods. Returns null when nothing matches.
     */
    private PriceStoreInfo findPriceInfo(String productId) {
        for (PriceStoreInfo priceStoreInfo : this.storePrices) {
            if (priceStoreInfo.getProductId().equals(productId)) {
                return priceStoreInfo;
            }
        }
        return null;
    }
}
