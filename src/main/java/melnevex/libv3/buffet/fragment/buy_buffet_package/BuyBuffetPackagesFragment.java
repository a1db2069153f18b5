/*
 * Presents a dialog-style screen that lists buffet packages with their store prices and sends a
 * chosen package into one of three payment flows: Google in-app billing, an OMISE payment page, or
 * a plain web payment page. BillingManager is connected in onStart, and its onPricesUpdated
 * callback hands item and price lists to BuffetPackageLoadTask, whose result fills the
 * RecyclerView and later answers lookups by product id. Clicks from the adapter, the banner view
 * and the chooser dialog all end in purchase or startInAppBilling, which launch an activity for
 * result. onActivityResult then uses currentProductId and packageLoader to record, track and
 * refresh the purchase, so a package load must have finished before any payment starts.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package;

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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.analytic.FacebookEventLogger;
import melnevex.lib.analytic.event.InsiderTracker;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ErrorData;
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
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.PromoController;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.adapter.BuffetPackageAdapter;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;
import melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog.BannerPromotionDialogFragment;
import melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog.BasePromotionDialogFragment;
import melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog.OnedayPromotionDialogFragment;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.dialog.PurchaseChooserDialog;
import melnevex.libv3.purchase.BillingManager;
import melnevex.libv3.servicemanager.AppPreferences;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.AssetReader;

import app.support.TaggedLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for billing price updates, package list item clicks, chooser
 * dialog choices and banner purchase clicks, so all of those paths arrive at the methods below.
 */
public class BuyBuffetPackagesFragment extends BaseAnalyticsFragment implements BillingManager.BillingListener, BuffetPackageItemListener, PurchaseChooserDialog.PurchaseChooserListener, BuyBuffetPackageBannerView.PurchaseListener {
    public static final int REQUEST_CODE_D = 100;
    public static final int REQUEST_CODE_F = 104;
    public static final int REQUEST_CODE_IN_APP_BILLING = 220;
    /**
     * Shared by the web payment and OMISE flows, so both return through the same branch of
     * onActivityResult and are handled the same way there.
     */
    private static final int REQUEST_CODE_WEB_PAYMENT = 234;
    /**
     * The same value goes to the OMISE request as its return URL and to BuyWebMainView as
     * key_callback_url, so those two must stay in step.
     */
    public static final String PAYMENT_RESULT_URL = "https://payment-dev.example/package/paymentomiseresult";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout onedayContainer, contentLayout;

    private BuffetPackageAdapter packageAdapter;
    /**
     * Created in onCreate, which runs before onCreateView and onStart. It is connected in onStart
     * and disconnected in onStop, so price callbacks arrive only while the fragment is started.
     */
    private BillingManager packagePresenter;
    /**
     * Null until the first onPricesUpdated delivers both lists, and replaced on every later load.
     * Many methods call it without a null check: the oneday dialog, the price clicks,
     * startWebPayment, startOmisePayment and onActivityResult. They all assume a load has already
     * happened.
     */
    private BuffetPackageLoadTask packageLoader;
    /**
     * Built along with the fragment and started or stopped with onStart and onStop. Its spice
     * manager carries both the OMISE request and the user-info refresh, and it also answers the
     * can-purchase check.
     */
    private ServiceObserveManager purchaseService = new ServiceObserveManager();
    private TextView priceText, currencyText, priceTemplateText, privacyLink, termsLink;
    private LinearLayout dialogOkButton, dialogSubscribeButton;
    private BasePromotionDialogFragment promotionDialog;
    /**
     * Filled in the background by loadPromotionFromServer. While it is null, isPromotionPackage is
     * false, showPromotionDialog does nothing, and InAppBillingActivity receives a null
     * google_promotion extra.
     */
    private BannerPromotionInfo promotionInfo;
    private AutoDismissDialog loadingDialog;
    private PromoController.DismissListener dismissListener;
    private Dialog legalDialog;
    private BuyBuffetPackageBannerView bannerView;
    private String sku;
    /**
     * Id of the purchase in progress, set in purchase's success callback just before a payment
     * screen opens. The tracking helpers and onActivityResult read it afterwards. Left empty, both
     * tracking-name helpers return "not found". The onSubscribe path never sets it.
     */
    private String currentProductId ="";

    /**
     * Attaches an empty arguments bundle, so the fragment can be recreated by the framework
     * without extra setup.
     */
    public static BuyBuffetPackagesFragment newInstance() {
        Bundle args = new Bundle();
        BuyBuffetPackagesFragment fragment = new BuyBuffetPackagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout is inflated and bound right away. The progress bar stays visible until the
        // packages finish loading or fail.
        View rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_buy_buffet_packages, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, it reconnects billing and the purchase service. The
        // promotion fetch is retried only while promotionInfo is still null, so once a fetch
        // succeeds it is not requested again.
        sendScreenToTracker();
        packagePresenter.connect(getContext());
        purchaseService.start(getContext());
        // Paired with detachPayment in onStop, so the banner's payment hookup lives exactly as
        // long as the started state.
        if (bannerView != null)
            bannerView.attachPayment();
        if (promotionInfo == null) {
            loadPromotionFromServer();
        }
    }


    @Override
    protected String getScreenName() {
        return "buy-package";
    }

    /**
     * Runs the request on OkHttp's own thread, takes the "data" object from the JSON response and
     * maps it to BannerPromotionInfo with Gson. A network failure, a non-success status or a parse
     * error leaves promotionInfo as it was, so the next onStart tries again.
     */
    private void loadPromotionFromServer() {
        final String url = "https://promotions.example/buffet/promotions/buffetPromotion.json";

        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is parsed straight into a
                        // JSONObject. A missing "data" key throws and is caught below.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        promotionInfo = new Gson().fromJson(dataObject.toString(), BannerPromotionInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Reads the promotion from the bundled asset "promotion.json" in "temp_promotion" and maps its
     * "data" field the same way as the server response. A null builder or bad JSON leaves
     * promotionInfo unchanged.
     */
    private void loadPromotionFromCache() {
        StringBuilder builder = AssetReader.readAssetFile(getContext(), "temp_promotion", "promotion.json");
        if (builder != null) {
            try {
                JSONObject jsonObject = new JSONObject(builder.toString());
                promotionInfo = new Gson().fromJson(jsonObject.get("data").toString(), BannerPromotionInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes what onStart set up, in the same order, so every connect and start has a matching
        // release.
        packagePresenter.disconnect();
        purchaseService.stop();
        if (bannerView != null)
            bannerView.detachPayment();
    }

    /**
     * The dialog style must be set before the dialog is created, which is why both show overloads
     * call setStyle before delegating.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceIds.StyleIds.buy_package_dialog_style);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceIds.StyleIds.buy_package_dialog_style);
        super.show(manager, tag);
    }

    /**
     * Looks up the views and shows the progress bar. The content orientation is set before
     * bannerView is found, so the banner reload inside setContentOrientation is skipped on this
     * first call, and the explicit loadPage below does that job instead.
     */
    private void bindViews(View rootView) {
        contentLayout = rootView.findViewById(ResourceIds.ViewIds.content_layout);
        setContentOrientation(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        bannerView = rootView.findViewById(ResourceIds.ViewIds.banner_view);
        // The banner's purchase clicks go to this fragment's onPurchaseCompleted and onSubscribe.
        bannerView.setOnClickedPurchase(this);
        bannerView.loadPage();
        progressBar = rootView.findViewById(ResourceIds.ViewIds.progress_bar);
        onedayContainer = rootView.findViewById(ResourceIds.ViewIds.oneday_container);

        recyclerView = rootView.findViewById(ResourceIds.ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        priceText = rootView.findViewById(ResourceIds.ViewIds.price_text);
        currencyText = rootView.findViewById(ResourceIds.ViewIds.currency_text);
        priceTemplateText = rootView.findViewById(ResourceIds.ViewIds.price_template_text);
        setProgressVisible(true);
    }

    /**
     * Portrait stacks the content vertically and landscape lays it out side by side. The banner is
     * hidden and reloaded so it lays out again at the new width, then the container is forced to
     * re-measure and redraw.
     */
    private void setContentOrientation(boolean isPortrait) {
        if (contentLayout != null) {
            contentLayout.setOrientation(isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            if (bannerView != null) {
                bannerView.hideBanner();
                bannerView.loadPage();
            }
            contentLayout.requestLayout();
            contentLayout.invalidate();
        }
    }

    /**
     * Attached only after a package load, because the oneday dialog reads packageLoader's premium
     * price when it is built.
     */
    private void setupOnedayClick() {
        if (onedayContainer != null) {
            onedayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOnedayPromotionDialog();
                }
            });
        }
    }

    /**
     * The listener is set to this fragment so that price lists come back through onPricesUpdated,
     * which starts the package load.
     */
    private void initPresenter() {
        packagePresenter = new BillingManager();
        packagePresenter.setCachingEnabled(false);
        packagePresenter.setListener(this);
    }

    /**
     * Asks BillingManager for store prices for the promotion's sku and package id and uses only
     * the first entry. Nothing is shown when there is no promotion or the price list is empty or
     * null. On checkout it buys the promotion's can-purchase id as an in-app item.
     */
    private void showPromotionDialog() {
        if (promotionInfo != null) {
            List<PriceStoreInfo> priceInfoList = packagePresenter.queryGooglePrices(promotionInfo.getSku(), promotionInfo.getPackageId(), true);
            if (priceInfoList != null && priceInfoList.size() > 0) {
                final PriceStoreInfo priceStoreInfo = priceInfoList.get(0);
                BasePromotionDialogFragment.Builder builder = new BasePromotionDialogFragment.Builder() {
                    @Override
                    public BasePromotionDialogFragment create() {

                        return BannerPromotionDialogFragment.newInstance(this);
                    }
                };
                builder.setListener(new BasePromotionDialogFragment.PromotionDialogListener() {
                    @Override
                    public void onCheckout(String productId, String subscribeButtonText) {
                        // The productId passed to the listener is ignored here. The promotion's
                        // own ids, the fixed "inapp" item type and an empty payment method are
                        // used instead, so this always takes the in-app billing branch.
                        purchase(promotionInfo.getCanPurchaseId(), promotionInfo.getPackageIdForTrack(), true, promotionInfo.getSku(), String.valueOf(priceStoreInfo.getPrice()), priceStoreInfo.getPriceCurrency(), "inapp", "");
                        promotionDialog.dismiss();
                    }


                    @Override
                    public void onDialogDismissed(DialogFragment dialogFragment) {

                    }
                });
                // create comes from the anonymous builder above and always returns a
                // BannerPromotionDialogFragment, which is why the casts that follow hold.
                promotionDialog = builder.create();
                ((BannerPromotionDialogFragment) promotionDialog).setPrice(priceStoreInfo.getPrice());
                ((BannerPromotionDialogFragment) promotionDialog).setSubtitle(priceStoreInfo.getPriceCurrency());
                ((BannerPromotionDialogFragment) promotionDialog).setBannerInfo(promotionInfo);
                promotionDialog.show(getFragmentManager(), null);
            }
        }
    }

    /**
     * False when no promotion has loaded yet. productId must be non-null, because equals is called
     * on it.
     */
    private boolean isPromotionPackage(String productId) {
        return promotionInfo != null && productId.equals(promotionInfo.getPackageId());
    }

    /**
     * Buys the premium package found by the loader, using its product id as both the product id
     * and the package id, as an in-app item. Nothing happens if no premium price is found.
     */
    private void purchaseDefaultPackage() {
        PriceStoreInfo foundPriceInfo = packageLoader.findPremiumPriceInfo();
        if (foundPriceInfo != null) {
            purchase(foundPriceInfo.getProductId(),
                    foundPriceInfo.getProductId(), true,
                    foundPriceInfo.getSkuFromGoogle(),
                    String.valueOf(foundPriceInfo.getPrice()),
                    foundPriceInfo.getPriceCurrency(), "inapp", "");
        }
    }

    private void showOnedayPromotionDialog() {
        // Only one dialog is held in promotionDialog. A banner promotion that is still showing is
        // dismissed before the field is replaced with the oneday dialog.
        if (promotionDialog != null && promotionDialog.isDialogShowing()) {
            promotionDialog.dismiss(); //dismiss promotion dialog.
        }
        OnedayPromotionDialogFragment.Builder builder = new OnedayPromotionDialogFragment.Builder();
        builder.setListener(new BasePromotionDialogFragment.PromotionDialogListener() {
            @Override
            public void onCheckout(String productId, String subscribeButtonText) {
                purchaseDefaultPackage();
                // By the time checkout fires, promotionDialog holds this oneday dialog, so this
                // call closes it.
                promotionDialog.dismiss();
            }


            @Override
            public void onDialogDismissed(DialogFragment dialogFragment) {

            }
        });
        // A null premium price from the loader is passed through to the builder unchecked.
        builder.setPriceInfo(packageLoader.findPremiumPriceInfo());

        promotionDialog = builder.create();
        promotionDialog.show(getFragmentManager(), null);
    }


    /**
     * Returns silently unless the user is registered. Otherwise it keeps a loading dialog up while
     * the server is asked whether productId can be bought. If it can, packageId becomes
     * currentProductId and the flow is chosen: isInApp goes to Google billing, a paymentMethod
     * containing "omise" goes to OMISE, and anything else goes to the web page. For example,
     * isInApp false with paymentMethod "omise_card" starts OMISE. paymentMethod must be non-null
     * on the non-in-app path.
     */
    private void purchase(String productId, String packageId, boolean isInApp, String sku, String valueToSum, String currencyCode, String itemType, String paymentMethod) {
        // isLoggedIn also clears the global loading flag when the user is not registered, so this
        // early return leaves no spinner behind.
        if (!isLoggedIn())
            return;

        showLoading(true, null);
        purchaseService.requestUserPreference(productId, new ResultCallback<PurchaseStatusList>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                showLoading(false, null);
                DialogHelper.showTwoButtonDialog(getActivity(), false, "Error!", errorData.getMessage(), "OK", null, true, false, null, null);
            }

            @Override
            public void onRequestSuccess(PurchaseStatusList purchaseStatusList) {
                showLoading(false, null);
                if (purchaseStatusList.getData().getCanPurchase()) {
                    // Recorded before any payment screen opens, so onActivityResult and the
                    // tracking helpers refer to this package.
                    BuyBuffetPackagesFragment.this.currentProductId = packageId;
                    if (isInApp) {
                        startInAppBilling(sku, packageId, valueToSum, currencyCode, itemType);

                    } else {
                        if (paymentMethod.contains("omise")) {
                            startOmisePayment(packageId);
                        } else
                            startWebPayment(packageId);
                    }
                } else
                    DialogHelper.showTwoButtonDialog(getActivity(), false, getString(ResourceIds.StringIds.purchase_not_allowed_title), getString(ResourceIds.StringIds.purchase_not_allowed_message), "OK", null, true, false, null, null);
            }
        });
    }

    /**
     * Appends the user id and the result URL as query parameters to the item's payment URL and
     * opens it in BuyWebMainView. If the loader cannot find the item, nothing happens.
     */
    private void startWebPayment(String packageId) {
        NewPurchasableItemInfo itemInfo = packageLoader.findItemInfo(packageId);
        if (itemInfo != null) {
            Intent intent = new Intent(getActivity(), BuyWebMainView.class);
            String data = "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId() + "&url=http://payment-result.example/info.aspx";
            String paymentUrl = itemInfo.getPaymentUrl() + data;
            intent.putExtra("key_callback_url", "http://payment-result.example/info.aspx");
            intent.putExtra("url", paymentUrl);
            intent.putExtra("product_id", packageId);

            startActivityForResult(intent, REQUEST_CODE_WEB_PAYMENT);
        }
    }

    /**
     * Builds an OMISE request from the storage folder name, the numeric user id, the access token,
     * the fixed return URL and the item's payment URL, then runs it on purchaseService's spice
     * manager. packageId must resolve to an item, because itemInfo is read without a check. When
     * the request succeeds, the returned page opens under the web-payment request code.
     */
    private void startOmisePayment(String packageId) {
        new ArrayList<>();
        NewPurchasableItemInfo itemInfo = packageLoader.findItemInfo(packageId);

        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();

        String folderName = StorageHelper.folderName;
        String ooMeUserWallet = String.valueOf(authorizeInfo.getMelnevexNumericId());
        String token = authorizeInfo.getAccessToken();
        final String returnUrl = PAYMENT_RESULT_URL;
        SpiceRequest<OMISEPaymentCore> spiceRequest = ObServicePaymentContext.getInstance().requestLocalPaymentOMISE(folderName, ooMeUserWallet,
                token, returnUrl, itemInfo.getPaymentUrl());

        purchaseService.getSpiceManager().execute(spiceRequest, new RequestListener<OMISEPaymentCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // A failure shows a toast only when the exception has a non-empty message.
                // Otherwise it fails silently.
                if (e != null && !TextUtils.isEmpty(e.getMessage()))
                    DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }

            @Override
            public void onRequestSuccess(OMISEPaymentCore omisePaymentCore) {

                // The result must contain a URL before its success flag is checked. A missing URL
                // and a false flag produce different toasts.
                if (omisePaymentCore != null && !TextUtils.isEmpty(omisePaymentCore.getResult().getUrl())) {
                    if (omisePaymentCore.getResult().isSuccess()) {
                        final String webUrl = omisePaymentCore.getResult().getUrl();

                        final String PURCHASE_INVOICE_NUMBER = omisePaymentCore.getResult().getInvoiceNumber();

                        // Open the payment page in the web view.
                        Intent intent = new Intent(getActivity(), BuyWebMainView.class);
                        // The callback passed here is the same fixed result URL given to the OMISE
                        // request, unlike the web flow's callback.
                        intent.putExtra("key_callback_url", PAYMENT_RESULT_URL);
                        intent.putExtra("url", webUrl);

                        intent.putExtra("product_id", packageId);

                        startActivityForResult(intent, REQUEST_CODE_WEB_PAYMENT);
                    } else
                        Toast.makeText(getActivity(), "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Records a cancel event against the screen name derived from currentProductId. The
     * application context must be an AnalyticsApplication for the cast to hold.
     */
    private void trackPurchaseCancel() {
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(
                getScreenTrackingName(), "purchase-cancel",
                currentProductId,
                getActivity()
        );
    }

    /**
     * Reports the purchase with the invoice, the product id, the Google sku, the package tracking
     * name, the value passed twice, a quantity of 1 and a fixed "2c2p" label, then logs a
     * "purchased" event. findPriceInfo(currentProductId) must return non-null.
     */
    private void trackPurchaseSuccess(String inv, double valueToSum, String currencyCode) {

        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackPurchase(
                inv,
                currentProductId,
                packageLoader.findPriceInfo(currentProductId).getSkuFromGoogle(),
                getPackageTrackingName(), valueToSum,
                valueToSum, 1, "2c2p",
                currencyCode,
                getScreenName()
        );
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(
                getScreenTrackingName(), "purchased",
                currentProductId,
                getActivity()
        );
    }

    /**
     * Stores a flag in the account preferences after a successful purchase. apply writes it
     * asynchronously.
     */
    private void hideTrialMenu() {
        AppPreferences.getAccountPrefs(getActivity()).edit().putBoolean("key_hide_menu_trial", true).apply();
    }

    /**
     * Maps currentProductId by substring, and the first match wins. "promo" is tested before the
     * duration codes, so "x_promo_1m" gives "buffet-promo-package", "pkg_1y" gives
     * "yearly-subscription", and an empty id gives "not found".
     */
    private String getPackageTrackingName() {
        if (currentProductId.contains("promo")) {
            return "buffet-promo-package";
        } else if (currentProductId.contains("1m")) {
            return "monthly-subscription";
        } else if (currentProductId.contains("1y")) {
            return "yearly-subscription";
        } else if (currentProductId.contains("1d")) {
            return "buffet-1d-package";
        } else {
            return "not found";
        }
    }

    /**
     * "1m" and "1y" share one screen name. "promo" is not tested, so a promo id that contains "1d"
     * gives "buy-package-single".
     */
    private String getScreenTrackingName() {
        if (currentProductId.contains("1m")) {
            return "buy-package-subscribe";
        } else if (currentProductId.contains("1y")) {
            return "buy-package-subscribe";
        } else if (currentProductId.contains("1d")) {
            return "buy-package-single";
        } else {
            return "not found";
        }
    }

    /**
     * Replaces packageLoader on every price delivery and runs it. On success the list is created
     * the first time and updated in place after that, the oneday click is attached, and both the
     * progress bar and the loading dialog are hidden. On failure only the indicators are hidden,
     * and any earlier list stays on screen.
     */
    private void loadPackages(List<NewPurchasableItemInfo> itemInfoList, List<PriceStoreInfo> priceInfoList) {
        packageLoader = new BuffetPackageLoadTask(getContext(), itemInfoList, priceInfoList, packagePresenter.getPriceResponse(), new BuffetPackageLoadTask.PackageLoadListener() {
            @Override
            public void onLoaded(List<BuffetPackageInfo> buffetPackageInfoList) {
                // Updates in place only when an adapter already exists and is attached, so the
                // scroll position and selection survive a reload.
                if (packageAdapter != null && recyclerView.getAdapter() != null)
                    updateAdapter(buffetPackageInfoList);
                else
                    setupAdapter(buffetPackageInfoList);
                onItemsBound(buffetPackageInfoList);
                setupOnedayClick();

                setProgressVisible(false);
                showLoading(false, null);
            }

            @Override
            public void onFailed(String message) {
                setProgressVisible(false);
                showLoading(false, null);
            }
        });
        packageLoader.execute();
    }

    private void setupAdapter(List<BuffetPackageInfo> buffetPackageInfoList) {
        packageAdapter = new BuffetPackageAdapter(getContext(), buffetPackageInfoList);
        packageAdapter.setListener(this);
        // Starts with the second item selected, and only on the first bind. updateAdapter does not
        // reset the selection.
        packageAdapter.setSelectedPosition(1);
        recyclerView.setAdapter(packageAdapter);
    }

    private void updateAdapter(List<BuffetPackageInfo> buffetPackageInfoList) {
        packageAdapter.setItems(buffetPackageInfoList);
    }

    private void onItemsBound(List<BuffetPackageInfo> buffetPackageInfoList) {

    }

    /**
     * Shows the premium price and "currency/unit", then replaces the PRICE and CURRENCY tokens in
     * the template's current text. For example, "Only PRICE CURRENCY" becomes "Only ", then the
     * price's String.valueOf form, a space and the currency code. The tokens are gone after the
     * first call, so calling it again changes nothing.
     */
    private void updatePriceLabels() {
        PriceStoreInfo foundPriceInfo = packageLoader.findPremiumPriceInfo();
        if (foundPriceInfo != null) {
            priceText.setText(String.valueOf(foundPriceInfo.getPrice()));
            String currencyLabel = foundPriceInfo.getPriceCurrency() + "/" + getContext().getString(ResourceIds.StringIds.price_unit);
            currencyText.setText(currencyLabel);
            String replaceText = (priceTemplateText.getText().toString().replace("PRICE", String.valueOf(foundPriceInfo.getPrice())))
                    .replace("CURRENCY", foundPriceInfo.getPriceCurrency());
            priceTemplateText.setText(replaceText);
        }
    }

    /**
     * Reuses a single AutoDismissDialog. A request to show while it is already showing dismisses
     * it and shows it again with the new message. A null message falls back to the loading string.
     * Hiding does nothing if the dialog was never created.
     */
    private void showLoading(boolean isLoading, @Nullable String message) {
        if (isLoading) {
            if (loadingDialog != null && loadingDialog.isDialogShowing()) {
                loadingDialog.dismissDialog();
            } else {
                if (loadingDialog == null)
                    loadingDialog = new AutoDismissDialog(getActivity());
            }
            if (message == null)
                message = getString(ResourceIds.StringIds.loading);
            loadingDialog.show(false, message);
        } else if (loadingDialog != null)
            loadingDialog.dismissDialog();
    }

    /**
     * The indeterminate animation is switched together with visibility, so a hidden bar does not
     * keep animating.
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            progressBar.setIndeterminate(visible);
        }
    }

    private void showPurchaseFailDialog() {
        DialogHelper.showTwoButtonDialog(getActivity(), false, "Purchase result", "Purchase fail", "OK", null, true, false, null, null);
    }

    /**
     * Confirming the success dialog triggers a second refreshAll through SettingManager's
     * listener.
     */
    private void showPurchaseSuccessDialog() {
        DialogHelper.showTwoButtonDialog(getActivity(), false, "Purchase result", "Purchase success", "OK", null, true, false, new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirmClick() {

                SettingManager.getInstance().getListener().refreshAll();
            }
        }, null);
    }

    /**
     * Besides answering, this clears SettingManager's loading state when the user is not
     * registered, so callers can simply return.
     */
    private boolean isLoggedIn() {
        boolean isLoggedIn = UserSessionManager.getInstance().getUserSession().isRegistered();
        if (!isLoggedIn) {
            SettingManager.getInstance().getListener().setLoading(false);
        }
        return isLoggedIn;
    }

    /**
     * BillingManager's price delivery. If either list is null the call is ignored, nothing is
     * rebuilt, and the progress bar stays up.
     */
    @Override
    public void onPricesUpdated(List<NewPurchasableItemInfo> itemInfoList, List<PriceStoreInfo> priceInfoList) {
        if (itemInfoList != null && priceInfoList != null)
            loadPackages(itemInfoList, priceInfoList);
    }

    @Override
    public void onPricesReloaded(List<NewPurchasableItemInfo> itemInfoList, List<PriceStoreInfo> priceInfoList) {

    }

    @Override
    public void onGooglePricesChanged(List<PriceStoreInfo> priceStoreInfoList) {

    }

    @Override
    public void onLocalPricesChanged(List<NewPurchasableItemInfo> itemInfoList) {

    }

    /**
     * The listener is told PageType.BUYPACKAGE whenever this dialog is dismissed, for any reason.
     */
    public void setDismissListener(PromoController.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(PromoController.PageType.BUYPACKAGE);
    }

    /**
     * A completed banner purchase opens the promotion offer. It shows only if promotionInfo has
     * loaded and store prices exist for it.
     */
    @Override
    public void onPurchaseCompleted() {
        showPromotionDialog();
    }

    /**
     * A subscription straight from the banner: it skips purchase's login and can-purchase checks,
     * and currentProductId is not set. The first argument becomes the sku_type extra.
     */
    @Override
    public void onSubscribe(final String skuType, final String productId, final String valueToSum, final String currencyCode) {
        startInAppBilling(skuType, productId, valueToSum, currencyCode, "subs");
    }

    @Override
    public void onDetailClicked(int position) {
        // Scrolls the tapped item into view smoothly. A null state is accepted here.
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
    }

    /**
     * Unregistered users get a toast and the global loading flag is cleared. Otherwise the package
     * id drives all three lookups, and findPriceInfo must return non-null for the chooser.
     */
    @Override
    public void onFirstPriceClicked(BuffetPackageInfo info, int position) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            Toast.makeText(getActivity(), "Please login first.", Toast.LENGTH_SHORT).show();
            SettingManager.getInstance().getListener().setLoading(false);
            return;
        } else {
            TaggedLog.error("pzd43", "ffff " + info.getPackageId());
            openPurchaseDialog(info.getPackageId(), packageLoader.findPriceInfo(info.getPackageId()), packageLoader.findItemInfo(info.getPackageId()), null);
        }
    }

    /**
     * Same as the first price, except the package's description is used as the product id for all
     * three lookups.
     */
    @Override
    public void onSecondPriceClicked(final BuffetPackageInfo info, int position) {

        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            Toast.makeText(getActivity(), "Please login first.", Toast.LENGTH_SHORT).show();
            SettingManager.getInstance().getListener().setLoading(false);
            return;
        } else {
            TaggedLog.error("pzd43", "ggggg " + info.getDescription());
            openPurchaseDialog(info.getDescription(), packageLoader.findPriceInfo(info.getDescription()), packageLoader.findItemInfo(info.getDescription()), null);
        }
    }

    /**
     * The chooser gets promotionInfo and the price, and it reports back through onPurchase because
     * its listener is this fragment. priceStoreInfo must be non-null, since its Google sku is read
     * here.
     */
    private void openPurchaseDialog(String productId, final PriceStoreInfo priceStoreInfo, NewPurchasableItemInfo itemInfo, NewPurchasableItemInfo additionalItemInfo) {
        PurchaseChooserDialog chooserDialog = new PurchaseChooserDialog(getActivity(), promotionInfo, priceStoreInfo);
        chooserDialog.setListener(this);
        chooserDialog.showChooser(productId, priceStoreInfo.getSkuFromGoogle(), priceStoreInfo, itemInfo, additionalItemInfo);
    }

    /**
     * Starts InAppBillingActivity with the promotion, the sku type, the product id, the item type,
     * the currency, the value and the screen name. The extra keys, including the capitalised
     * "Currency" and "SCREEN_NAME", must match what that activity reads. The result comes back
     * under REQUEST_CODE_IN_APP_BILLING.
     */
    private void startInAppBilling(final String skuType, String managedProductId, final String valueToSum, final String currencyCode, String itemType) {
        Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
        intent.putExtra("google_promotion", promotionInfo);
        intent.putExtra("sku_type", skuType);
        intent.putExtra("product_id", managedProductId);
        intent.putExtra("item_type", itemType);
        intent.putExtra("Currency", currencyCode);
        intent.putExtra("valueToSum", valueToSum);
        intent.putExtra("SCREEN_NAME", getScreenName());

        startActivityForResult(intent, REQUEST_CODE_IN_APP_BILLING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web and OMISE results land here. RESULT_OK with data and purchase_result true counts
        // as success. RESULT_OK with purchase_result false shows the fail dialog. Any other
        // result, or missing data, is only tracked as a cancel.
        if (requestCode == REQUEST_CODE_WEB_PAYMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isSuccess = data.getExtras().getBoolean("purchase_result");
                String inv = data.getExtras().getString("inv");
                if (isSuccess) {
                    // The item is looked up by currentProductId, stamped with the current time and
                    // saved under the user key. The lookup must succeed, because the item's price
                    // and currency feed every tracker below.
                    NewPurchasableItemInfo itemInfo = packageLoader.findItemInfo(currentProductId);
                    itemInfo.setTimeStamp(DateUtils2.getTimeStamp());
                    SharedPreferenceUtils.savePurchase(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey(), "purchase2c2pSuccess", itemInfo);
                    getActivityTracker().trackPurchaseResult(currentProductId, "No", "Yes");
                    FacebookEventLogger.getInstance().logPurchase(getActivity(), StorageHelper.magazinePath, "Subscription", currentProductId, itemInfo.getPriceCurrency(), itemInfo.getPrice());
                    InsiderTracker.getInstance().trackTag(getActivity(), "trackBuffetPackagePurchased");
                    trackPurchaseSuccess(inv, itemInfo.getPrice(), itemInfo.getPriceCurrency());
                    hideTrialMenu();
                    showPurchaseSuccessDialog();
                    SettingManager.getInstance().getListener().refreshAll();
                    // Reloads the user's permissions and then the packages, so the list reflects
                    // what was just bought.
                    refreshPurchaseState();
                } else {
                    getActivityTracker().trackPurchaseResult(currentProductId, "No", "No");
                    trackPurchaseCancel();
                    showPurchaseFailDialog();
                }
            } else {
                getActivityTracker().trackPurchaseResult(currentProductId, "No", "No");
                trackPurchaseCancel();
            }
        } else if (requestCode == REQUEST_CODE_IN_APP_BILLING) {
            // Only RESULT_OK from in-app billing is acted on. Tracking for this flow is not done
            // here.
            if (resultCode == Activity.RESULT_OK) {
                SettingManager.getInstance().getListener().refreshAll();
                hideTrialMenu();
                refreshPurchaseState();
            }
        }
    }

    /**
     * Does nothing for unregistered users. Otherwise it shows a refreshing dialog and reloads the
     * user info. Both outcomes call reloadPackages, which restarts BillingManager so that
     * onPricesUpdated rebuilds the list, and that rebuild's onLoaded hides the dialog.
     */
    public void refreshPurchaseState() {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered())
            return;
        showLoading(true, getString(ResourceIds.StringIds.refreshing_purchase));
        UserInfoLoader.create().configure(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken(),
                purchaseService.getSpiceManager())
                .setListener(new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestFailure(final ErrorData e) {
                        reloadPackages();

                    }

                    @Override
                    public void onRequestSuccess(PermissionRequest result) {
                        reloadPackages();

                        // Only the success path clears SettingManager's refreshing flag.
                        SettingManager.getInstance().getListener().setRefreshing(false);
                    }
                })
                .load(getContext());
    }

    /**
     * Restarts the billing flow so prices arrive again. Without a BillingManager the dialog is
     * hidden directly, and the message is ignored when hiding.
     */
    private void reloadPackages() {
        if (packagePresenter != null)
            packagePresenter.onBillingReady();
        else
            showLoading(false, getString(ResourceIds.StringIds.refreshing_purchase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // The layout follows the new orientation, and a promotion dialog that is showing is asked
        // to lay itself out again after a delay.
        setContentOrientation(newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);
        if (promotionDialog != null && promotionDialog.isDialogShowing())
            promotionDialog.relayoutDelayed();
    }

    /**
     * Observer callback. Updates from an Observable are deliberately not acted on here.
     */
    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Chooser result. An in-app choice of the promotion package opens the promotion dialog.
     * Anything else shows the legal notice dialog, and only its subscribe button goes on to
     * purchase. The OK button just closes it.
     */
    @Override
    public void onPurchase(final String productId, final boolean isInApp, final String sku, final String valueToSum, final String currencyCode, final String itemType) {
        if (isPromotionPackage(productId) && isInApp) {
            showPromotionDialog();
        } else {
            // A new legal dialog is built each time and kept in a field, so the button listeners
            // can dismiss the one currently on screen.
            legalDialog = new Dialog(getActivity(), ResourceIds.StyleIds.legal_dialog_style);
            final View viewDialog = getActivity().getLayoutInflater().inflate(ResourceIds.LayoutIds.dialog_legal_notices, null);
            legalDialog.setContentView(viewDialog);

            privacyLink = (TextView) viewDialog.findViewById(ResourceIds.ViewIds.privacy_link_legal);
            termsLink = (TextView) viewDialog.findViewById(ResourceIds.ViewIds.term_condition_link_legal);
            dialogOkButton = (LinearLayout) viewDialog.findViewById(ResourceIds.ViewIds.dialog_ok_button_legal);
            dialogSubscribeButton = (LinearLayout) viewDialog.findViewById(ResourceIds.ViewIds.subscribe_button_legal);

            privacyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example/en/legal_notices.html#privacy"));
                    startActivity(callBrowser);
                }
            });

            termsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example/en/legal_notices.html#term_condition"));
                    startActivity(callBrowser);
                }
            });

            dialogOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    legalDialog.dismiss();
                }
            });
            // The window background is made transparent and sized to its content, so only the
            // inflated layout's own background and size show.
            legalDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            legalDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            legalDialog.show();

            // Subscribing passes productId as both the product and the package, with "subs" as the
            // item type. The incoming itemType becomes the payment method, which decides between
            // OMISE and the web page when isInApp is false.
            dialogSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    legalDialog.dismiss();
                    purchase(productId, productId, isInApp, sku, valueToSum, currencyCode, "subs", itemType);
                }
            });

        }
    }

}
