/*
 * A dialog fragment that shows two purchase options, a first (monthly) and a second (yearly) row,
 * and routes a tap through a server check to in-app billing or a web payment screen. onCreateView
 * binds the views and shows spinners. onStart connects a BillingManager whose listener is this
 * fragment; its price callbacks fill purchasableItems and priceStores, and refreshPrices then
 * picks the subclass's codes for the user's permission level and prices each row. A tap on the
 * first row opens a PurchaseChooserDialog, whose onPurchase or onSubscribe callback leads to
 * verification, billing or payment. A successful billing result refreshes settings and account
 * data and then reports back through PurchaseCallback.
 */
package melnevex.libv3.purchase.options;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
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
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.custom.StrikeView;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.listener.TripleStateListener;
import melnevex.libv3.purchase.BillingManager;
import melnevex.libv3.purchase.PurchaseOptionsLoader;
import melnevex.libv3.dialog.PurchaseChooserDialog;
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
 * Acts as its own billing listener, click listener for every tappable view and chooser listener,
 * so all three callback streams land on the shared fields below.
 */
public abstract class PurchaseOptionsDialog2 extends ManagedDialogFragment
        implements
        BillingManager.BillingListener, View.OnClickListener,
        PurchaseChooserDialog.PurchaseChooserListener {
    private static final String TAG = "NewPurchaseOptionsDialo";
    /**
     * onActivityResult acts on this request code.
     */
    private static final int REQUEST_CODE_IN_APP_BILLING = 220;
    /**
     * Used when the web payment screens are launched; onActivityResult does not branch on it.
     */
    private static final int REQUEST_CODE_PAYMENT = 234;
    /**
     * Passed both to the payment request as its result URL and to the web screen under
     * key_callback_url, so the two sides agree on the same address.
     */
    public static final String PAYMENT_RESULT_URL = "https://payment-dev.example/package/paymentomiseresult";
    // views
    private ImageView closeIcon;
    private Button cancelButton;
    private ImageView headerImage;
    private LinearLayout priceOneLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView secondaryText;
    private TextView secondaryButton;
    private RelativeLayout buyOneLayout;
    private LinearLayout buyTwoLayout;
    private TextView priceOneText;
    private TextView priceTwoText;
    private TextView statusText;
    private TextView descriptionOneText;
    private TextView descriptionTwoText;
    private StrikeView strikeViewOne;
    private StrikeView strikeViewTwo;
    private ProgressBar progressOne;
    private ProgressBar progressTwo;
    private ProgressBar progressLoading;
    private RelativeLayout closeLayout;

    // services
    private JsonErrorSpiceRequest spiceService = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    // controllers & presenters
    private PurchaseOptionsLoader dialogPresenter;
    /**
     * Created in the constructor, connected in onStart and disconnected in onStop; it reports
     * prices back through the BillingListener methods below. Protected so subclasses can reach it.
     */
    protected BillingManager billingPresenter;
    /**
     * Started and stopped with the fragment; it carries the purchase status request and supplies
     * the SpiceManager for the payment request in startOmisePayment.
     */
    private ServiceObserveManager requestManager = new ServiceObserveManager();

    /**
     * The current pair for each row, set together by setSelectedProducts. A row is priced and
     * reacts to taps only when both its purchasable entry and its price store entry are non-null.
     */
    private NewPurchasableItemInfo purchasableOne;
    private NewPurchasableItemInfo purchasableTwo;
    private PriceStoreInfo priceStoreOne;
    /**
     * Forwarded as-is to the chooser dialog and to the billing intent.
     */
    private BannerPromotionInfo bannerPromotion;
    private PriceStoreInfo priceStoreTwo;
    /**
     * The full lists from BillingManager, replaced on each callback. Both find methods iterate
     * these lists, so they must be set before refreshPrices or any payment launch runs.
     */
    private List<NewPurchasableItemInfo> purchasableItems;
    private List<PriceStoreInfo> priceStores;
    private UserLibraryInfo userLibraryInfo;
    /**
     * Inflated in onCreateView; every view field is looked up from it, so none of those fields
     * exist before that call.
     */
    private View rootView;
    /**
     * Optional. Each notify helper checks it for null, so any event that happens before
     * setCallback is dropped.
     */
    private PurchaseCallback callback;
    private boolean isPurchaseInProgress = false;
    private boolean isRefreshing = false;
    /**
     * Shared by showLoadingDialog and requestPurchaseVerification; each of them replaces the
     * reference with a new dialog.
     */
    private AutoDismissDialog loadingDialog;
    // handles cancellation of the in progress service request
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels every pending request on spiceService at once, not only the latest one.
            spiceService.cancelAllRequests();
        }
    };

    /**
     * Fragments need a public no-argument constructor so they can be recreated. shouldShowBanner()
     * is called here, during base-class construction, so an override that reads subclass fields
     * sees their default values.
     */
    public PurchaseOptionsDialog2() {
        this.billingPresenter = new BillingManager();
        this.billingPresenter.setCachingEnabled(false);
        this.billingPresenter.setBuffetEnabled(shouldShowBanner());
        this.billingPresenter.setListener(this);
    }

    /**
     * Returns the smaller value, and price1 on a tie; for example (129.0, 99.0) gives 99.0. It is
     * used to show the lower of the store price and the local price.
     */
    private double minPrice(double price1, double price2) {
        if (price1 > price2) {
            return price2;
        }
        return price1;
    }

    @Override
    protected String getScreenName() {
        // Also sent with the billing intent as SCREEN_NAME, so both screens report under the same
        // label.
        return "buy-option-plus-buffet";
    }

    /**
     * Runs only when purchasableItems is non-empty, and an unknown code is only logged. The page
     * URL is the item's payment URL with the user id text and a return address added as query
     * parameters. The same return address is also passed under key_callback_url.
     */
    private void launchPaymentWebView(String purchasableId) {
        if (purchasableItems.size() > 0) {
            Intent intent = new Intent(getActivity(), BuyWebMainView.class);
            NewPurchasableItemInfo purchasableInfo = findPurchasableByCode(purchasableId);
            if (purchasableInfo != null) {
                // This assumes the payment URL has no query string of its own, because "?" is
                // always appended.
                String callbackUrl = purchasableInfo.getPaymentUrl() + "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText() + "&url="
                        + "http://payment-result.example/info.aspx";
                intent.putExtra("key_callback_url", "http://payment-result.example/info.aspx");
                intent.putExtra("url", callbackUrl);
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            } else {
                TaggedLog.info(TAG, "Cannot get payment url");
            }
        }
    }

    /**
     * Each notify helper forwards to the callback only when one is set. notifyReady follows
     * checkAccountAndRefresh whether the account request succeeds or fails, and notifyCancelled
     * follows a billing result other than OK.
     */
    private void notifyCancelled() {
        if (callback != null) {
            callback.onPurchaseCancelled();
        }
    }

    private void notifyFailed() {
        if (callback != null) {
            callback.onPurchaseFailed();
        }
    }

    private void notifyReady() {
        if (callback != null) {
            callback.onPurchaseReady();
        }
    }

    /**
     * Fills the static texts once, after the views are bound. The two description lines come from
     * the subclass's title and subtitle, and both strike views get the same string and the
     * dimension in pixels from getDimension.
     */
    private void bindStrikePrices() {
        descriptionOneText.setText(getTitleText());
        descriptionTwoText.setText(getSubtitleText());
        strikeViewOne.setText(getString(ResourceIds.StringIds.strike_price));
        strikeViewOne.setStrikeTextSize(getResources().getDimension(ResourceIds.DimenIds.strike_text_size));
        strikeViewTwo.setText(getString(ResourceIds.StringIds.strike_price));
        strikeViewTwo.setStrikeTextSize(getResources().getDimension(ResourceIds.DimenIds.strike_text_size));
    }

    /**
     * Fills each row on its own. A row shows the lower of its store and local prices, hides its
     * spinner and gets a click listener only when both lookups for it succeeded; otherwise it
     * keeps spinning. For example, a store price of 129.0 with currency USD and a local price of
     * 99.0 show "99 USD".
     */
    private void showPriceOptions() throws NullPointerException {
        if (priceStoreOne != null && purchasableOne != null) {
            priceOneLayout.setVisibility(View.VISIBLE);
            double finalPrice = minPrice(priceStoreOne.getPrice(), purchasableOne.getPrice());
            priceOneText.setText(formatPrice(finalPrice) + " " + priceStoreOne.getPriceCurrency());
            progressOne.setVisibility(View.GONE);
            progressOne.setIndeterminate(false);
            // The listener is attached only here, so taps made before the prices arrive do
            // nothing.
            buyOneLayout.setOnClickListener(this);
        }
        if (priceStoreTwo != null && purchasableTwo != null) {
            priceTwoText.setVisibility(View.VISIBLE);
            double finalPrice = minPrice(priceStoreTwo.getPrice(), purchasableTwo.getPrice());
            priceTwoText.setText(formatPrice(finalPrice) + " " + priceStoreTwo.getPriceCurrency());
            progressTwo.setVisibility(View.GONE);
            progressTwo.setIndeterminate(false);
            buyTwoLayout.setOnClickListener(this);
        }
    }

    /**
     * Called by the price callbacks that deliver lists. The package index is read from the session
     * each time, so a change in permission level picks different codes on the next refresh.
     */
    private void refreshPrices() {
        // pick the products of the current package and show their prices
        setSelectedProducts(getMonthlyProductCode(
                getPackageIndex()
        ), getYearlyProductCode(
                getPackageIndex()
        ));
        showPriceOptions();
    }

    /**
     * Protected so a subclass can choose other codes. The same code is used as the local product
     * code and as the store product id, so both sources must share identifiers. A code that is not
     * found leaves its field null, and that row stays unpriced.
     */
    protected void setSelectedProducts(String code1, String code2) {
        purchasableOne = findPurchasableByCode(code1);
        purchasableTwo = findPurchasableByCode(code2);
        priceStoreOne = findPriceStoreByProductId(code1);
        priceStoreTwo = findPriceStoreByProductId(code2);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Maps the three subscription states to the status views. Active shows the ready layout and
     * inactive the normal one. Reset, which means sandbox purchases in test mode, shows the error
     * layout with the subscription_active message.
     */
    private void checkSubscriptionOptions(PurchaseSubscriptionOptionsCore userPreference) {
        this.checkSubscriptionState(userPreference, new TripleStateListener() {
            @Override
            public void onActive() {
                PurchaseOptionsDialog2.this.showReadyStatus();
            }

            @Override
            public void onInactive() {
                PurchaseOptionsDialog2.this.showNormalStatus();
            }

            @Override
            public void onReset() {
                PurchaseOptionsDialog2.this.showErrorStatus(PurchaseOptionsDialog2.this.getString(ResourceIds.StringIds.subscription_active));
            }
        });
    }

    /**
     * Set from onCreateView. Close and cancel respond at once, so the user can leave while the row
     * spinners and the main spinner run until showPriceOptions hides the row spinners.
     */
    protected void showLoadingState() {
        closeIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        progressOne.setVisibility(View.VISIBLE);
        progressOne.setIndeterminate(true);
        progressTwo.setVisibility(View.VISIBLE);
        progressTwo.setIndeterminate(true);
        setLoadingVisible(true);
    }

    private void showNormalStatus() {
        // setText with a resource id looks the string up itself. Passing the current typeface
        // keeps its family while forcing bold.
        statusText.setText(ResourceIds.StringIds.subscription_status);
        statusText.setTypeface(statusText.getTypeface(), Typeface.BOLD);
        secondaryText.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * Unlike the other status modes, this one shows secondaryButton, puts the note into
     * secondaryText and makes closeLayout dismiss the dialog.
     */
    private void showErrorStatus(String message) {
        statusText.setText(message);
        secondaryText.setText(getString(ResourceIds.StringIds.subscription_note));
        statusText.setTypeface(statusText.getTypeface(), Typeface.BOLD);
        closeLayout.setOnClickListener(this);
        secondaryButton.setVisibility(View.VISIBLE);
    }

    private void setLoadingVisible(boolean visible) {
        // Indeterminate mode is switched together with visibility, so a hidden bar is also taken
        // out of indeterminate mode.
        progressLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressLoading.setIndeterminate(visible);
    }

    private void showLoadingDialog() {
        // Dismisses any loading dialog that is still showing before replacing the reference, so an
        // open one is not orphaned.
        this.dismissLoadingDialog();
        this.loadingDialog = new AutoDismissDialog(getActivity());
        this.loadingDialog.show(false, getString(ResourceIds.StringIds.loading_message));
    }

    /**
     * The chooser reports back through onPurchase or onSubscribe, because this fragment is
     * registered as its listener. onClick passes null for channelItem.
     */
    private void showPurchaseChoiceDialog(String productSkuType, String subscriptionId, PriceStoreInfo price, NewPurchasableItemInfo creditCardItem, NewPurchasableItemInfo channelItem) {
        PurchaseChooserDialog chooserDialog = new PurchaseChooserDialog(getActivity(), bannerPromotion, price);
        chooserDialog.setListener(this);
        chooserDialog.showChooser(productSkuType, subscriptionId, price, creditCardItem, channelItem);
    }

    /**
     * The active state hides the secondary views, makes closeLayout dismiss the dialog and
     * invalidates rootView to force a redraw.
     */
    private void showReadyStatus() {
        this.statusText.setText(ResourceIds.StringIds.subscription_active);
        this.statusText.setTypeface(this.statusText.getTypeface(), Typeface.BOLD);
        this.secondaryText.setVisibility(View.GONE);
        this.closeLayout.setOnClickListener(this);
        this.secondaryButton.setVisibility(View.GONE);
        this.rootView.invalidate();
    }

    private void startInAppBilling(String productSkuType, String subscriptionId, String valueToSum, String currency) {
        // opens the in-app billing screen for the subscription
        Intent inAppBillingIntent = new Intent(getActivity(), InAppBillingActivity.class);
        inAppBillingIntent.putExtra("google_promotion", bannerPromotion);
        inAppBillingIntent.putExtra("sku_type", productSkuType);
        inAppBillingIntent.putExtra("product_id", subscriptionId);
        // item_type is fixed to subs, whatever productSkuType holds.
        inAppBillingIntent.putExtra("item_type", "subs");
        inAppBillingIntent.putExtra("Currency", currency);
        inAppBillingIntent.putExtra("valueToSum", valueToSum);
        inAppBillingIntent.putExtra("SCREEN_NAME", getScreenName());
        // The result arrives in onActivityResult: OK refreshes settings and account data, and
        // anything else notifies cancellation.
        startActivityForResult(inAppBillingIntent, REQUEST_CODE_IN_APP_BILLING);
    }

    /**
     * Both show overloads set the frameless style first, because setStyle takes effect only when
     * it is called before the dialog is created.
     */
    @Override
    public int show(FragmentTransaction f, String tag) {
        this.setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.PurchaseOptionsDialogStyle);
        return super.show(f, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        this.setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.PurchaseOptionsDialogStyle);
        super.show(manager, tag);
    }

    private void adjustLayoutWidth() {
        // After each layout of content_container, the header container's layout width is set to
        // the content's width, so the header follows the content's size.
        this.rootView.findViewById(ResourceIds.ViewIds.content_container).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                PurchaseOptionsDialog2.this.rootView.findViewById(ResourceIds.ViewIds.header_container).getLayoutParams().width = view.getWidth();
            }
        });
    }

    /**
     * Does nothing when no dialog exists or when it is already hidden.
     */
    private void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isDialogShowing()) {
            this.loadingDialog.dismissDialog();
        }
    }

    /**
     * Sorts the caller's list in place by ascending price, then formats the first entry with its
     * currency code in upper case. For example, prices 199.0 and 99.0 with code usd give "99 USD".
     * An empty list throws IndexOutOfBoundsException.
     */
    private String getLowestPriceText(List<OthersPurchaseInfo> packageList) {
        Collections.sort(packageList, new Comparator<OthersPurchaseInfo>() {
            public int compare(OthersPurchaseInfo lhs, OthersPurchaseInfo rhs) {
                if (lhs.getPrice() < rhs.getPrice()) {
                    return -1;
                } else if (lhs.getPrice() > rhs.getPrice()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return formatPrice(packageList.get(0).getPrice()) + " " + packageList.get(0).getCurrencyCode().toUpperCase();
    }

    /**
     * Only the first row opens the purchase chooser, with the monthly product code as the SKU type
     * and the store SKU as the subscription id. A priced second row only dismisses the dialog. The
     * null checks repeat the conditions under which showPriceOptions attached the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == this.closeLayout) {
            this.dismiss();
        } else if (v == buyOneLayout) {
            if (priceStoreOne != null && purchasableOne != null) {
                // Logged before the chooser opens, with the current monthly product code as the
                // value.
                trackAnalyticsEvent("buy-option-plus-buffet-click", "buy-buffet-monthly", getMonthlyProductCode(getPackageIndex()));
                showPurchaseChoiceDialog(getMonthlyProductCode(getPackageIndex()),
                        priceStoreOne.getSkuFromGoogle(), priceStoreOne, purchasableOne, null);
            }
        } else if (v == buyTwoLayout) {
            if (priceStoreTwo != null && purchasableTwo != null) {
                this.dismiss();
            }
        } else if (v == closeIcon) {
            this.dismiss();
        } else if (v == cancelButton) {
            this.dismiss();
        }
    }

    /**
     * A linear search that returns the first match, or null. It requires purchasableItems to have
     * been set by a BillingManager callback.
     */
    private NewPurchasableItemInfo findPurchasableByCode(String productCode) {
        for (NewPurchasableItemInfo item : purchasableItems) {
            if (item.getProductCode().equals(productCode)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search over the store prices, matched by product id. It requires priceStores to have
     * been set first.
     */
    private PriceStoreInfo findPriceStoreByProductId(String productId) {
        for (PriceStoreInfo item : priceStores) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    // package index used to pick the product codes
    private int getPackageIndex() {
        // The user's permission level is used directly as the index for the product-code methods;
        // for example, level 2 calls getMonthlyProductCode(2).
        int packageIndex = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        return packageIndex;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turns off cancelling by an outside tap and makes the window background transparent, so
        // only the inflated layout's own background shows. The null check covers a dialog that has
        // no window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Must run right after inflation and before any show or bind method, because those methods
     * dereference these fields. It ends by hooking the width listener, which needs rootView.
     */
    private void bindViewReferences() {
        this.closeIcon = this.rootView.findViewById(ResourceIds.ViewIds.close_icon);
        this.cancelButton = this.rootView.findViewById(ResourceIds.ViewIds.cancel_button);
        this.closeLayout = this.rootView.findViewById(ResourceIds.ViewIds.close_layout);
        this.buyOneLayout = this.rootView.findViewById(ResourceIds.ViewIds.buy_monthly_layout);
        this.buyTwoLayout = this.rootView.findViewById(ResourceIds.ViewIds.buy_yearly_layout);
        this.headerImage = this.rootView.findViewById(ResourceIds.ViewIds.header_image);
        this.titleText = this.rootView.findViewById(ResourceIds.ViewIds.title_text);
        this.subtitleText = this.rootView.findViewById(ResourceIds.ViewIds.subtitle_text);
        this.statusText = this.rootView.findViewById(ResourceIds.ViewIds.status_text);
        this.secondaryButton = this.rootView.findViewById(ResourceIds.ViewIds.secondary_button);
        this.descriptionOneText = this.rootView.findViewById(ResourceIds.ViewIds.monthly_description);
        this.descriptionTwoText = this.rootView.findViewById(ResourceIds.ViewIds.yearly_description);
        this.strikeViewOne = this.rootView.findViewById(ResourceIds.ViewIds.monthly_strike);
        this.strikeViewTwo = this.rootView.findViewById(ResourceIds.ViewIds.yearly_strike);
        this.progressOne = this.rootView.findViewById(ResourceIds.ViewIds.monthly_progress);
        this.progressTwo = this.rootView.findViewById(ResourceIds.ViewIds.yearly_progress);
        this.progressLoading = this.rootView.findViewById(ResourceIds.ViewIds.loading_progress);
        this.secondaryText = this.rootView.findViewById(ResourceIds.ViewIds.secondary_text);
        this.priceOneLayout = this.rootView.findViewById(ResourceIds.ViewIds.monthly_price_layout);
        this.priceOneText = this.rootView.findViewById(ResourceIds.ViewIds.monthly_price);
        this.priceTwoText = this.rootView.findViewById(ResourceIds.ViewIds.yearly_price);
        this.adjustLayoutWidth();
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound before texts are set and before the loading state is
        // shown. Prices arrive through the billing callbacks after onStart connects.
        this.rootView = inflater.inflate(ResourceIds.LayoutIds.dialog_purchase_options, container, false);
        this.bindViewReferences();
        this.bindStrikePrices();
        this.showLoadingState();
        return this.rootView;
    }

    @Override
    public void onStart() {
        // The services start here and stop in onStop, so requests and billing callbacks run only
        // while the fragment is started.
        super.onStart();
        sendScreenToTracker();
        this.spiceService.start(getActivity());
        this.billingPresenter.connect(getContext());
        requestManager.start(getContext());
    }

    @Override
    public void onStop() {
        // Stops the request services and disconnects billing each time the fragment stops; onStart
        // connects them again.
        this.spiceService.shouldStop();
        requestManager.stop();
        this.billingPresenter.disconnect();
        super.onStop();
    }

    /**
     * Decides one issue's state in order. A readable issue is inactive; otherwise any other
     * purchase means active; otherwise a sandbox purchase means reset in test mode and inactive
     * outside it. A null core or null data also mean inactive. Each call invokes exactly one
     * listener method.
     */
    private void checkPurchaseOptions(Context context, int itemId, String itemCode, PurchaseOptionsCore userPreference, TripleStateListener tripleStateListener) {
        if (userPreference != null) {
            if (userPreference.getData() != null) {
                PurchaseOptionsInfo data = userPreference.getData();
                if (LibraryUtils.getInstance2().checkIssueReadable(context, itemId, itemCode)) {
                    tripleStateListener.onInactive();
                } else if (!data.getListOthersPurchaseInfos().isEmpty()) {
                    tripleStateListener.onActive();
                } else {
                    if (data.getSandboxPurchaseInfo() != null) {
                        if (UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode()) {
                            tripleStateListener.onReset();
                        } else {
                            tripleStateListener.onInactive();
                        }
                    } else {
                        tripleStateListener.onInactive();
                    }
                }
            } else {
                tripleStateListener.onInactive();
            }
        } else {
            tripleStateListener.onInactive();
        }
    }

    /**
     * Same decision as checkPurchaseOptions, but without the readable check, and sandbox purchases
     * are a list tested for emptiness. For example, no other purchases plus one sandbox purchase
     * in test mode gives onReset. Each call invokes exactly one listener method.
     */
    private void checkSubscriptionState(PurchaseSubscriptionOptionsCore userPreference, TripleStateListener tripleStateListener) {
        if (userPreference != null) {
            if (userPreference.getData() != null) {
                PurchaseSubscriptionOptionsInfo data = userPreference.getData();
                if (!data.getListOthersPurchaseInfos().isEmpty()) {
                    tripleStateListener.onActive();
                } else {
                    if (!data.getListSandboxPurchaseInfos().isEmpty()) {
                        if (UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode()) {
                            tripleStateListener.onReset();
                        } else {
                            tripleStateListener.onInactive();
                        }
                    } else {
                        tripleStateListener.onInactive();
                    }
                }
            } else {
                tripleStateListener.onInactive();
            }
        } else {
            tripleStateListener.onInactive();
        }
    }

    @Override
    public void onLocalPricesChanged(List<NewPurchasableItemInfo> allPurchasableInfo) {
        // Stores the list without redrawing; the rows change only when onPricesReloaded or
        // onPricesUpdated calls refreshPrices.
        this.purchasableItems = allPurchasableInfo;
    }

    @Override
    public void onGooglePricesChanged(List<PriceStoreInfo> priceStoreList) {
        // The store-side counterpart, which also stores without refreshing.
        this.priceStores = priceStoreList;
    }

    @Override
    public void onPricesReloaded(List<NewPurchasableItemInfo> purchasableInfo, List<PriceStoreInfo> priceStoreList) {
        // Replaces both lists before refreshing, so the lookups see the matching pair.
        this.purchasableItems = purchasableInfo;
        this.priceStores = priceStoreList;
        refreshPrices();
    }

    @Override
    public void onPricesUpdated(List<NewPurchasableItemInfo> purchasableInfo, List<PriceStoreInfo> priceStoreList) {
        // Refreshes from the lists already held. Its arguments are not stored, so it depends on an
        // earlier callback having set the lists.
        refreshPrices();
    }

    public void checkAccountAndRefresh() {
        // For an unregistered session it returns at once and no callback fires. Otherwise it
        // reloads the permission info behind a loading dialog. Success and failure both dismiss
        // the dialog and notify ready, and success with data also clears the settings loading
        // flag.
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            return;
        }
        this.showLoadingDialog();
        UserInfoLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceService)
                .setListener(new ResultCallback<PermissionRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                PurchaseOptionsDialog2.this.dismissLoadingDialog();
                PurchaseOptionsDialog2.this.notifyReady();
            }

            @Override
            public void onRequestSuccess(PermissionRequest requestPersonalInfoCache) {
                PurchaseOptionsDialog2.this.dismissLoadingDialog();
                if (requestPersonalInfoCache != null && requestPersonalInfoCache.getData() != null) {
                    SettingManager.getInstance().getListener().setLoading(false);
                }
                PurchaseOptionsDialog2.this.notifyReady();
            }
        }).load(getContext());
    }

    @Override
    public void dismiss() {
        // Every dismissal goes through dismissAllowingStateLoss, so it can be called after the
        // activity has saved its state without an IllegalStateException.
        super.dismissAllowingStateLoss();
    }

    /**
     * The pattern groups thousands and keeps at most two decimals, with no trailing zeros, using
     * the default locale's symbols and half-even rounding. For example, 1234.5 gives "1,234.5" and
     * 99.0 gives "99".
     */
    protected String formatPrice(double price) throws NumberFormatException, NullPointerException {
        TaggedLog.info("pzd30", "log price " + price);
        Double price2d = price;
        DecimalFormat formatter = new DecimalFormat("##,###.##");
        return formatter.format(price2d);

    }

    /**
     * Asks the server whether the user may buy productId before any payment screen opens. If
     * purchase is allowed, store purchases go to in-app billing, codes containing "omise" go to
     * startOmisePayment and the rest go to the web view. If not, the server's user message is
     * shown.
     */
    private void requestPurchaseVerification(String productId, boolean googlePurchase, String productSkuType, String valueToSum, String currency, String productCode) {
        // cancellable loading dialog while the purchase status is checked
        this.loadingDialog = new AutoDismissDialog(getActivity());
        this.loadingDialog.showWithCancelListener(true,
                getActivity().getResources().getString(ResourceIds.StringIds.loading_message), this.cancelListener);

        this.requestManager.requestUserPreference(productId, new ResultCallback<PurchaseStatusList>() {

            @Override
            public void onRequestFailure(ErrorData errorData) {
                PurchaseOptionsDialog2.this.loadingDialog.dismissDialog();

                DialogHelper.showTwoButtonDialog(PurchaseOptionsDialog2.this.getActivity(), false,
                        "Error!", errorData.getMessage(), "OK", null, true,
                        false, null, null);

            }

            @Override
            public void onRequestSuccess(PurchaseStatusList purchaseStatusInfo) {
                PurchaseOptionsDialog2.this.loadingDialog.dismissDialog();

                // check status
                if (purchaseStatusInfo.getData().getCanPurchase()) {

                    if (googlePurchase) {
                        PurchaseOptionsDialog2.this.startInAppBilling(productSkuType, productId, valueToSum, currency);
                    } else {
                        // A substring test on productCode picks the route. Both payment methods
                        // then look up productId among the purchasable product codes.
                        if (productCode.contains("omise")) {
                            PurchaseOptionsDialog2.this.startOmisePayment(productId);
                        } else {
                            PurchaseOptionsDialog2.this.startWebPayment(productId);
                        }
                    }

                } else {
                    final String message = purchaseStatusInfo.getData().getUserMessage();
                    DialogHelper.showTwoButtonDialog(PurchaseOptionsDialog2.this.getActivity(), false,
                            "Existing package found", message, "OK", null, true,
                            false, null, null);
                }
            }
        });
    }

    private void resetUserSettings() {
        // Asks the settings listener to refresh everything after a successful in-app purchase,
        // before the account data is reloaded.
        SettingManager.getInstance().getListener().refreshAll();
    }


    /**
     * A chooser path that skips the server status check and opens billing directly.
     */
    @Override
    public void onSubscribe(String productSkuType, String subscriptionId, String valueToSum, String currency) {
        this.startInAppBilling(productSkuType, subscriptionId, valueToSum, currency);
    }

    /**
     * A chooser path that verifies with the server first.
     */
    @Override
    public void onPurchase(String productId, boolean googlePurchase,
                           String productSkuType, String valueToSum, String currency, String productCode) {
        this.requestPurchaseVerification(productId, googlePurchase, productSkuType, valueToSum, currency, productCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the billing request code is acted on. RESULT_OK refreshes settings, then account
        // data, which ends in notifyReady. Any other result code, including a cancelled activity,
        // calls notifyCancelled.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IN_APP_BILLING) {
            if (resultCode == Activity.RESULT_OK) {
                this.resetUserSettings();
                this.checkAccountAndRefresh();
            } else {
                notifyCancelled();
            }
        }
    }

    private void startWebPayment(String productId) {
        launchPaymentWebView(productId);
    }

    /**
     * Builds a payment request from the user id, the access token, PAYMENT_RESULT_URL and the
     * item's payment URL. It runs the request on requestManager's SpiceManager, and on a
     * successful result opens the web screen at the returned URL. Failures show a toast: the
     * exception message if there is one, otherwise a fixed message for an empty URL or an
     * unsuccessful result.
     */
    private void startOmisePayment(String productId) {
        List<Integer> chapterNoIncludeInBought = new ArrayList<>();

        NewPurchasableItemInfo item = findPurchasableByCode(productId);

        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userId = String.valueOf(authorizeInfo.getUserId());
        String aceesToken = authorizeInfo.getAccessToken();
        com.octo.android.robospice.request.SpiceRequest request = ObServicePaymentContext.getInstance().requestLocalPaymentOMISE(StorageHelper.folderName, userId, aceesToken
                , PAYMENT_RESULT_URL, item.getPaymentUrl());

        requestManager.getSpiceManager().execute(request, new RequestListener<OMISEPaymentCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    DialogUtils.showToast(getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onRequestSuccess(OMISEPaymentCore ooPaymentCore) {

                if (ooPaymentCore != null && !TextUtils.isEmpty(ooPaymentCore.getResult().getUrl())) {
                    if (ooPaymentCore.getResult().isSuccess()) {
                        String url = ooPaymentCore.getResult().getUrl();
                        String invoiceNumber = ooPaymentCore.getResult().getInvoiceNumber();
                        Intent intent = new Intent(getActivity(), BuyWebMainView.class);
                        intent.putExtra("key_callback_url", PAYMENT_RESULT_URL);
                        intent.putExtra("url", url);
                        intent.putExtra("product_id", productId);
                        // Started from the activity rather than the fragment, so this result goes
                        // to the activity's onActivityResult and not to this fragment's.
                        getActivity().startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    } else {
                        Toast.makeText(getActivity(), "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Outcome events for the host: ready after the account refresh, cancelled after a billing
     * result other than OK, and failed when notifyFailed is called.
     */
    public interface PurchaseCallback {
        void onPurchaseReady();
        void onPurchaseCancelled();
        void onPurchaseFailed();
    }


    protected void trackAnalyticsEvent(String actionName, String labelItem, String value) {
        TaggedLog.info("pzd34", "send to goolgle analy");
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(actionName, labelItem, value, getActivity());
    }

    /**
     * Subclasses map a package index, which is the permission level, to product codes. A row shows
     * a price only when its code matches both a local product code and a store product id.
     */
    protected abstract String getMonthlyProductCode(int index);
    protected abstract String getYearlyProductCode(int index);

    /**
     * Text for the first description line, set once in bindStrikePrices.
     */
    protected abstract String getTitleText();

    /**
     * Text for the second description line, set once in bindStrikePrices.
     */
    protected abstract String getSubtitleText();

    /**
     * Called from the constructor to set the billing manager's buffet mode, before any subclass
     * fields are assigned.
     */
    protected abstract boolean shouldShowBanner();
}
