/*
 * Fetches the price of one fixed subscription product and runs its purchase. connect creates a
 * BillingManager with this object as listener and binds the in-app billing service, after which
 * onPricesUpdated picks the lower of the local and store prices and signals readyCallback.
 * startPurchase, or a promotion dialog's checkout, asks the host whether the registered user may
 * buy, then launches InAppBillingActivity with request code 220. handleActivityResult picks up
 * that code and on success refreshes settings and verifies the account before reporting through
 * purchaseCallback. disconnect undoes connect, so connect must come first.
 */
package melnevex.libv3.purchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.IInAppBillingService;

import java.io.Serializable;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuffetPackageLoadTask;
import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;
import melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog.BasePromotionDialogFragment;
import melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog.OnedayPromotionDialogFragment;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.listener.GenericListener;
import melnevex.libv3.servicemanager.AppPreferences;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.ads2.AdEventTracker;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;

public class InAppBillingManager implements BillingManager.BillingListener, BuffetPackageLoadTask.PackageLoadListener {
    private ServiceObserveManager host;
    private FragmentActivity activity;
    private Fragment fragment;
    private final String screenName;
    /**
     * Set from the binder when the service connects; until then getStorePrice returns null.
     */
    private IInAppBillingService billingService;
    private BooleanListener purchaseCallback;
    private GenericListener<BuffetPackageInfo> selectionHolder;
    private BuffetPackageLoadTask buyPackageDialog;
    private BillingManager billingHelper;
    private ServiceConnection serviceConnection;
    private PriceStoreInfo storePriceInfo;
    private NewPurchasableItemInfo purchasableItem;
    private AutoDismissDialog progressDialog;
    /**
     * Follows the service connection callbacks and is read through isConnected.
     */
    private boolean connected = false;
    private Intent bindIntent;
    /**
     * Told true after each onPricesUpdated, whether or not a matching price was found.
     */
    private BooleanListener readyCallback;
    /**
     * currency and price hold the choice from the last onPricesUpdated, and are null and 0.0
     * before any update.
     */
    private String currency;
    private double price;

    /**
     * With a fragment, the activity is taken from it and purchase results go to the fragment. The
     * connection callback keeps the service proxy and flips connected.
     */
    public InAppBillingManager(ServiceObserveManager host, Fragment fragment, String screenName) {
        this.host = host;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.screenName = screenName;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                connected = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connected = false;
            }
        };
    }

    /**
     * The fragment stays null here, so startPurchaseActivity starts the purchase screen from the
     * activity instead.
     */
    public InAppBillingManager(ServiceObserveManager host, FragmentActivity activity, String screenName) {
        this.host = host;
        this.activity = activity;
        this.screenName = screenName;
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                connected = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connected = false;
            }
        };
    }

    /**
     * The price arrives already turned into a string by startPurchase. Request code 220 must match
     * the check in handleActivityResult, or the result is not handled there.
     */
    private void startPurchaseActivity(String skuFromGoogle, String productId, String price, String currency, String purchaseType) {
        Intent intent = new Intent(activity, InAppBillingActivity.class);
        intent.putExtra("google_promotion", (Serializable) null);
        intent.putExtra("sku_type", skuFromGoogle);
        intent.putExtra("product_id", productId);
        intent.putExtra("item_type", purchaseType);
        intent.putExtra("Currency", currency);
        intent.putExtra("valueToSum", price);
        intent.putExtra("SCREEN_NAME", screenName);
        if (fragment != null) {
            fragment.startActivityForResult(intent, 220);
        } else {
            activity.startActivityForResult(intent, 220);
        }
    }

    private void dismissProgress() {
        // Does nothing when no dialog has been created or it is already closed.
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismissDialog();
        }
    }

    private void showBuyDialog(List<NewPurchasableItemInfo> purchasableItems, List<PriceStoreInfo> priceStoreInfos) {
        // The task gets this object as its listener, so its result arrives in onLoaded.
        buyPackageDialog = new BuffetPackageLoadTask(activity, purchasableItems, priceStoreInfos, null, this);
    }

    private void checkExistingPackage(final String productCode, final String productId, final String sku, final String price, final String currency, final String itemType) {
        // For unregistered users this returns without progress, dialog or purchase. For registered
        // users the host checks the product code, and the purchase screen opens only if the reply
        // allows buying; otherwise the server's user message is shown.
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            showProgress();
            host.requestUserPreference(productCode, new ResultCallback<PurchaseStatusList>() {
                @Override
                public void onRequestFailure(ErrorData error) {
                    dismissProgress();
                    DialogHelper.showTwoButtonDialog(activity, false, "Error!", error.getMessage(), "OK", null, true, false, null, null);
                }

                @Override
                public void onRequestSuccess(PurchaseStatusList purchaseStatusList) {
                    dismissProgress();
                    if (purchaseStatusList.getData().getCanPurchase()) {
                        startPurchaseActivity(sku, productId, price, currency, itemType);
                    } else {
                        DialogHelper.showTwoButtonDialog(activity, false, "Existing package found", purchaseStatusList.getData().getUserMessage(), "OK", null, true, false, null, null);
                    }
                }
            });
        }
    }

    private void initBilling() {
        // Replaces this object as billing listener with one that only closes the progress dialog,
        // so later price updates no longer change price or currency or call readyCallback.
        // onBillingReady then runs again with the current service.
        billingHelper.setBillingService(billingService);
        billingHelper.setListener(new BillingManager.BillingListener() {
            @Override
            public void onPricesUpdated(List<NewPurchasableItemInfo> purchasableItemInfos, List<PriceStoreInfo> storePrice) {
                dismissProgress();
            }

            @Override
            public void onLocalPricesChanged(List<NewPurchasableItemInfo> purchasableItemInfos) {

            }

            @Override
            public void onGooglePricesChanged(List<PriceStoreInfo> storePrice) {

            }

            @Override
            public void onPricesReloaded(List<NewPurchasableItemInfo> purchasableItemInfos, List<PriceStoreInfo> storePrice) {

            }
        });
        billingHelper.onBillingReady();
    }

    private void hideTrialMenu() {
        // Saved with apply, so the flag is written in the background.
        AppPreferences.getAccountPrefs(activity)
                .edit()
                .putBoolean("key_hide_menu_trial", true)
                .apply();
    }

    private void showErrorDialog(final String message, final DialogInterface.OnCancelListener cancelListener) {
        // Posting to the main looper lets this be called from any thread. Confirm, positive and
        // cancel all call the cancel listener with a null dialog, so listeners must not rely on
        // that argument.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createTwoButtonDialog(activity, false,
                        activity.getString(ResourceIds.StringIds.dialog_title),
                        message, activity.getString(ResourceIds.StringIds.dialog_ok),
                        null, true, true, new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                cancelListener.onCancel(null);
                            }
                        }, new DialogHelper.OnPositiveListener() {
                            @Override
                            public void onConfirm() {
                                cancelListener.onCancel(null);
                            }
                        }, cancelListener)
                        .show();
            }
        });
    }

    private void showProgress() {
        // Any open dialog is closed first, so progressDialog tracks only one at a time.
        dismissProgress();
        progressDialog = new AutoDismissDialog(activity);
        progressDialog.show(false, activity.getString(ResourceIds.StringIds.loading));
    }

    @Override
    public void onPricesUpdated(List<NewPurchasableItemInfo> purchasableItemInfos, List<PriceStoreInfo> storePriceItems) {
        // Only the store entry with the fixed SKU and product id "prem.1m", and the local item
        // with code "prem.1m", are used. The fields are never cleared, so an update without a
        // match keeps the earlier one.
        for (PriceStoreInfo store : storePriceItems) {
            if (store.getSkuFromGoogle().equals("com.melnevex.ookbeeapp.magazinepremium.1m.android") && store.getProductId().equals("prem.1m")) {
                storePriceInfo = store;
                break;
            }
        }
        for (NewPurchasableItemInfo item : purchasableItemInfos) {
            if (item.getProductCode().equals("prem.1m")) {
                purchasableItem = item;
                break;
            }
        }

        // The lower price wins and ties go to the local item: local 99.0 against store 109.0 gives
        // 99.0 with the local currency. With no local item the store price is used, and with a
        // local item but no store entry, price and currency keep their previous values.
        if (purchasableItem != null && storePriceInfo != null) {
            if (purchasableItem.getPrice() <= storePriceInfo.getPrice()) {
                price = purchasableItem.getPrice();
                currency = purchasableItem.getPriceCurrency();
            } else {
                price = storePriceInfo.getPrice();
                currency = storePriceInfo.getPriceCurrency();
            }
        } else if (purchasableItem == null) {
            if (storePriceInfo != null) {
                price = storePriceInfo.getPrice();
                currency = storePriceInfo.getPriceCurrency();
            }
        }
        TaggedLog.info("pzd36", "all price ready");
        if (readyCallback != null) {
            readyCallback.onToggle(true);
        }
    }

    public void showPromotion(@Nullable final BooleanListener purchaseCallback, final AdEventTracker.TrackingEvent purchasePromoition) {
        // Unlike startPurchase, this stores the callback even when it is null.
        this.purchaseCallback = purchaseCallback;
        PriceStoreInfo priceStoreInfo = getStorePrice();
        // The promotion needs a store price. Without one an error dialog is shown, and closing it
        // reports false.
        if (priceStoreInfo != null) {
            OnedayPromotionDialogFragment.Builder dialogBuilder = new OnedayPromotionDialogFragment.Builder();
            dialogBuilder.setPriceInfo(priceStoreInfo);
            dialogBuilder.setListener(new BasePromotionDialogFragment.PromotionDialogListener() {
                @Override
                public void onCheckout(String productId, String skuId) {
                    startPurchase(InAppBillingManager.this.purchaseCallback);
                    if (purchasePromoition != null) {
                        purchasePromoition.send();
                    }
                }

                @Override
                public void onDialogDismissed(DialogFragment dialog) {
                    if (InAppBillingManager.this.purchaseCallback != null) {
                        InAppBillingManager.this.purchaseCallback.onToggle(false);
                    }
                }
            });
            dialogBuilder.create().show(activity.getSupportFragmentManager(), null);
        } else {
            showErrorDialog(activity.getString(ResourceIds.StringIds.promotion_unavailable), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (InAppBillingManager.this.purchaseCallback != null) {
                        InAppBillingManager.this.purchaseCallback.onToggle(false);
                    }
                }
            });
        }

    }

    @Override
    public void onLoaded(List<BuffetPackageInfo> buffetPackageInfos) {
        // Only the first package is used, and an empty list throws IndexOutOfBoundsException. The
        // holder gets the value and is then stored again as it is.
        BuffetPackageInfo info = buffetPackageInfos.get(0);
        selectionHolder.onValue(info);
        setSelectionHolder(selectionHolder);
    }

    @Override
    public void onGooglePricesChanged(List<PriceStoreInfo> storePrice) {

    }

    @Override
    public void onLocalPricesChanged(List<NewPurchasableItemInfo> purchasableItemInfos) {

    }

    @Override
    public void onPricesReloaded(List<NewPurchasableItemInfo> purchasableItemInfos, List<PriceStoreInfo> storePrice) {

    }

    @Override
    public void onFailed(String message) {

    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }


    public PriceStoreInfo getStorePrice() {
        // Queries the fixed product on every call, setting the current service on the helper
        // first. It returns null before the service connects, or when the query gives null or an
        // empty list. The service is only bound by connect, which also creates billingHelper.
        if (billingService != null) {
            billingHelper.setBillingService(billingService);
            List<PriceStoreInfo> storeInfoList = billingHelper.queryGooglePrices("com.melnevex.ookbeeapp.magazinepremium.1m.android", "prem.1m", false);
            if (storeInfoList != null && storeInfoList.size() > 0) {
                return storeInfoList.get(0);
            }
        }
        return null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean handleActivityResult(int requestCode, int resultCode) {
        // Returns true for any result with code 220 and leaves other codes to the caller. A
        // successful purchase refreshes settings, hides the trial menu and verifies the account,
        // which reports the outcome, while any other result reports false at once.
        if (requestCode == 220) {
            if (resultCode == Activity.RESULT_OK) {
                SettingManager.getInstance().getListener().refreshAll();
                hideTrialMenu();
                verifyAccount();
            } else {
                if (purchaseCallback != null) {
                    purchaseCallback.onToggle(false);
                }
            }
            return true;
        }
        return false;
    }

    public void connect(Context context) {
        // The helper is built once, with caching and buffet off, and reused on later calls. This
        // object is set as listener each time, which undoes the listener that initBilling
        // installs.
        if (billingHelper == null) {
            billingHelper = new BillingManager();
            billingHelper.setCachingEnabled(false);
            billingHelper.setBuffetEnabled(false);
        }
        billingHelper.setListener(this);
        billingHelper.connect(context);
        billingHelper.onBillingReady();
        // Bind to the Play Store in-app billing service
        bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE creates the service if needed, and the result arrives asynchronously
        // through serviceConnection.
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        // billingHelper exists only after connect. Unbinding and stopping use the activity rather
        // than the context given to connect, and happen only once connect has set bindIntent.
        dismissProgress();
        billingHelper.disconnect();
        if (serviceConnection != null && bindIntent != null) {
            activity.unbindService(serviceConnection);
            activity.stopService(bindIntent);
        }
    }

    public void startPurchase(@Nullable BooleanListener purchaseCallback) {
        // A null argument keeps the earlier callback. Without a store price nothing happens and no
        // callback is told. The product id serves as both code and id, and the price goes as
        // String.valueOf text, e.g. 109.0 becomes "109.0".
        if (purchaseCallback != null) {
            this.purchaseCallback = purchaseCallback;
        }
        PriceStoreInfo priceStoreInfo = getStorePrice();
        if (priceStoreInfo != null) {
            checkExistingPackage(priceStoreInfo.getProductId(), priceStoreInfo.getProductId(), priceStoreInfo.getSkuFromGoogle(), String.valueOf(priceStoreInfo.getPrice()), priceStoreInfo.getPriceCurrency(), "inapp");
        }
    }

    public void verifyAccount() {
        // Unregistered users get false without a request. Otherwise user info is reloaded with the
        // session token. Both outcomes close the progress dialog and call initBilling, and only
        // success clears the settings loading state and reports true.
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            if (purchaseCallback != null) {
                purchaseCallback.onToggle(false);
            }
            return;
        }
        showProgress();
        UserInfoLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), host.getSpiceManager())
                .setListener(new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestFailure(ErrorData error) {
                        dismissProgress();
                        initBilling();
                        if (purchaseCallback != null) {
                            purchaseCallback.onToggle(false);
                        }
                    }

                    @Override
                    public void onRequestSuccess(PermissionRequest result) {
                        dismissProgress();
                        initBilling();
                        SettingManager.getInstance().getListener().setLoading(false);
                        if (purchaseCallback != null) {
                            purchaseCallback.onToggle(true);
                        }
                    }
                }).load(activity);
    }

    public void setSelectionHolder(GenericListener<BuffetPackageInfo> selectionHolder) {
        this.selectionHolder = selectionHolder;
    }

    /**
     * Only updates that arrive after this is set reach the callback; earlier ones are not
     * replayed.
     */
    public void setReadyCallback(BooleanListener readyCallback) {
        this.readyCallback = readyCallback;
    }
}
