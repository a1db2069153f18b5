/*
 * Loads purchase prices from the app's payment backend and from the Play Store billing service,
 * and passes them to a single BillingListener, with a short-lived SharedPreferences cache in
 * front. connect must run first: it stores the context, opens the preferences and binds the
 * billing service, and the binding callback then starts onBillingReady. A fresh cache is reported
 * at once. Otherwise the chain runs payment channel lookup, then local prices, then the optional
 * buffet plan request, then the dynamic store list, and last a background task that asks the
 * billing service about each SKU. localPrices is replaced by each successful backend reply,
 * googlePrices grows as SKU results arrive, and both are written to the cache when the background
 * task ends.
 */
package melnevex.libv3.purchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import app.support.TaggedLog;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.SubscriptionStatusResult;
import melnevex.lib.ookbeeme.service.catalogapi.DynamicStoreCore;
import melnevex.lib.ookbeeme.service.catalogapi.DynamicStoreInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ookbeeme.service.payment.PurchasableItemsRequest;
import melnevex.lib.ookbeeme.service.payment.channel.PaymentChannelListResponse;
import melnevex.libv3.servicemanager.ServiceObserveManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

    /**
     * Package ids; each SKU_ constant below is one of these joined to a duration suffix, for
     * example "dsny-topp" plus ".1m" gives "dsny-topp.1m".
     */
    public static final String PACKAGE_BACK = "back";
    public static final String PACKAGE_FULL = "full";
    public static final String PACKAGE_PREMIUM = "prem";
    public static final String PACKAGE_DSNY = "dsny";
    public static final String PACKAGE_DSNY_FULL = "dsny-full";
    public static final String PACKAGE_DSNY_PREMIUM = "dsny-prem";

    public static final String PACKAGE_DSNY_TOPF = "dsny-topf";
    public static final String PACKAGE_DSNY_TOPP = "dsny-topp";

    public static final String SUFFIX_MONTHLY = ".1m";
    public static final String SUFFIX_YEARLY = ".1y";

    /**
     * Full store SKUs, in contrast to the short package-plus-suffix forms further down.
     */
    public static final String SKU_MAGAZINE_PREMIUM_DAILY = "com.melnevex.ookbeeapp.magazinepremium.1d.android";
    public static final String SKU_MAGAZINE_PREMIUM_MONTHLY = "com.melnevex.ookbeeapp.magazinepremium.1m.android";
    public static final String SKU_SINGLE_PREMIUM_PROMO = "com.melnevex.ookbeeapp.single.premium.1m.promo.1get1";

    public static final String KEY_SKU_TYPE = "sku_type";
    public static final String KEY_GOOGLE_PROMOTION = "google_promotion";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_ITEM_TYPE = "item_type";
    public static final String KEY_CURRENCY = "Currency";
    public static final String KEY_VALUE_TO_SUM = "valueToSum";
    public static final String KEY_PROMOTION_PACKAGE = "promotion_package";

    public static final String PAYMENT_2C2P = "2c2p_payment";
    public static final String PAYMENT_SMART = "smart_payment";
    public static final String KEY_AIS_NUMBER = "AIS Number";

    public static final String SKU_BACK_MONTHLY = "back.1m";
    public static final String SKU_BACK_YEARLY = "back.1y";
    public static final String SKU_FULL_MONTHLY = "full.1m";
    public static final String SKU_FULL_YEARLY = "full.1y";
    public static final String SKU_PREMIUM_MONTHLY = "prem.1m";
    public static final String SKU_PREMIUM_YEARLY = "prem.1y";
    public static final String SKU_PREMIUM_DAILY = "prem.1d";
    public static final String SKU_DSNY_YEARLY = "dsny.1y";
    public static final String SKU_DSNY_MONTHLY = "dsny.1m";
    public static final String SKU_DSNY_TOPP_YEARLY = "dsny-topp.1y";
    public static final String SKU_DSNY_TOPP_MONTHLY = "dsny-topp.1m";
    public static final String SKU_DSNY_TOPF_YEARLY = "dsny-topf.1y";
    public static final String SKU_DSNY_TOPF_MONTHLY = "dsny-topf.1m";
    public static final String SKU_DSNY_PREMIUM_YEARLY = "dsny-prem.1y";
    public static final String SKU_DSNY_PREMIUM_MONTHLY = "dsny-prem.1m";
    public static final String SKU_DSNY_FULL_YEARLY = "dsny-full.1y";
    public static final String SKU_DSNY_FULL_MONTHLY = "dsny-full.1m";


    /**
     * Guards fetchDynamicStore so that a call made while the flag is set does nothing; the failure
     * callback clears it.
     */
    private boolean syncing;

    /**
     * Issues every backend request and owns the spice manager; started in connect and stopped in
     * disconnect.
     */
    private ServiceObserveManager purchaseHelper = new ServiceObserveManager();

    /**
     * Set when the service connection comes up and cleared when it drops; queryGooglePrices
     * returns null while it is null.
     */
    private IInAppBillingService billingService;
    /**
     * Current background price query; a new fetchGooglePrices call or disconnect cancels the
     * previous one.
     */
    private AsyncTask<DynamicStoreCore, Void, Void> priceTask;

    private BillingListener listener;

    /**
     * Filled only when a registered user's buffet plan request succeeds; read through
     * getPriceResponse.
     */
    private SubscriptionStatusResult priceResponse;

    /**
     * googlePrices is appended to by each background pass, localPrices is replaced by each
     * successful backend reply, and a fresh cache replaces both.
     */
    private List<PriceStoreInfo> googlePrices;
    private List<NewPurchasableItemInfo> localPrices;
    private boolean pricesLoaded = false;

    private boolean cachingEnabled = true;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, compared against the stored LAST_CACHING_TIME.
     */
    private long cacheExpiryMillis = 5 * 60 * 1000;
    /**
     * Both are set in connect, so cache access and the toast in fetchBuffetPrices need connect to
     * have run first.
     */
    private SharedPreferences preferences;
    private Context context;
    /**
     * When false, fetchBuffetPrices skips the plan request and goes straight to the dynamic store.
     */
    private boolean buffetEnabled = true;

    /**
     * Both lists start empty, so listeners get an empty list rather than null before any reply
     * arrives.
     */
    public BillingManager() {
        googlePrices = new ArrayList<>();
        localPrices = new ArrayList<>();
    }

    /**
     * Fetches local prices for the 2c2p channel. On success or failure the current local list is
     * reported and the chain moves on to fetchBuffetPrices; a reply without data leaves the
     * earlier list in place.
     */
    private void load2c2pPrices() {
        purchaseHelper.requestPaymentTransactions(AppConfig.getInstance().getDeviceId(), new ResultCallback<PurchasableItemsRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorDataCore) {
                notifyLocalPrices(localPrices);
                fetchBuffetPrices();
            }

            @Override
            public void onRequestSuccess(PurchasableItemsRequest purchasableItemsRequest) {
                if (purchasableItemsRequest != null && purchasableItemsRequest.getData() != null)
                    localPrices = purchasableItemsRequest.getData().getItems();

                notifyLocalPrices(localPrices);

                fetchBuffetPrices();
            }
        });
    }

    /**
     * Start of the network chain: asks which payment channel serves this device and branches on
     * its code. Only "pymt-omise" and "pymt-2c2p" lead further, and any other code ends the chain
     * with no notification; a failure reports the current local prices and goes on to the buffet
     * step.
     */
    private void loadPaymentPrices() {
        purchaseHelper.requestProductInfo(AppConfig.getInstance().getDeviceId(), new ResultCallback<PaymentChannelListResponse>() {
            @Override
            public void onRequestFailure(ErrorData errorDataCore) {
                notifyLocalPrices(localPrices);
                fetchBuffetPrices();
            }

            @Override
            public void onRequestSuccess(PaymentChannelListResponse paymentChannelListResponse) {
                if (paymentChannelListResponse.getData().getCode().equals("pymt-omise")) {
                    loadOmisePrices();
                } else if (paymentChannelListResponse.getData().getCode().equals("pymt-2c2p")) {
                    load2c2pPrices();
                }
            }
        });
    }

    /**
     * Omise-channel counterpart of load2c2pPrices, using the payment history request, with the
     * same fallback and notification order.
     */
    private void loadOmisePrices() {
        purchaseHelper.requestPaymentHistory(AppConfig.getInstance().getDeviceId(), new ResultCallback<PurchasableItemsRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorDataCore) {
                notifyLocalPrices(localPrices);
                fetchBuffetPrices();
            }

            @Override
            public void onRequestSuccess(PurchasableItemsRequest purchasableItemsRequest) {
                if (purchasableItemsRequest != null && purchasableItemsRequest.getData() != null)
                    localPrices = purchasableItemsRequest.getData().getItems();

                notifyLocalPrices(localPrices);
                fetchBuffetPrices();

            }
        });
    }

    /**
     * Each notify helper does nothing when no listener is set, so setListener has to come before
     * connect for the first results to be seen.
     */
    private void notifyAllPrices(List<NewPurchasableItemInfo> localPrices, List<PriceStoreInfo> googlePrices) {
        if (listener != null)
            listener.onPricesUpdated(localPrices, googlePrices);
    }

    /**
     * Reached only through the cache path in onBillingReady.
     */
    private void notifyPricesRefreshed(List<NewPurchasableItemInfo> optLocalPrices, List<PriceStoreInfo> optGooglePrices) {
        if (listener != null)
            listener.onPricesReloaded(optLocalPrices, optGooglePrices);
    }

    private void notifyGooglePrices(List<PriceStoreInfo> googlePrices) {
        if (listener != null)
            listener.onGooglePricesChanged(googlePrices);
    }

    private void notifyLocalPrices(List<NewPurchasableItemInfo> localPrices) {
        if (listener != null)
            listener.onLocalPricesChanged(localPrices);
    }

    /**
     * Requests the store's SKU list, one request at a time. On success the list goes to
     * fetchGooglePrices, and the app-wide syncing flag is raised if any package id contains
     * "dsny"; contains is a substring test, so "dsny-full" and "dsny-topp" also match.
     */
    private void fetchDynamicStore() {
        if (!syncing) {
            syncing = true;
            purchaseHelper.requestDynamicStore2(new ResultCallback<DynamicStoreCore>() {
                @Override
                public void onRequestFailure(ErrorData errorDataCore) {
                    TaggedLog.debug("test", errorDataCore.getMessage());
                    syncing = false;
                }

                @Override
                public void onRequestSuccess(DynamicStoreCore dynamicStoreCore) {
                    fetchGooglePrices(dynamicStoreCore);
                    // The loop condition ends the scan at the first match, and skips it entirely
                    // if the app-wide flag was already set.
                    for (int i = 0; i < dynamicStoreCore.getData().getList().size()
                            && !AppConfig.getInstance().isSyncing(); i++) {
                        if (dynamicStoreCore.getData().getList().get(i).getPackageId().contains(PACKAGE_DSNY)) {
                            AppConfig.getInstance().setSyncing(true);
                        }
                    }

                    syncing = true;
                }
            });
        }
    }

    /**
     * Only a registered user with buffetEnabled gets the plan request. It is cached under
     * GET_BUFFET_PRICES_SERVICE for 300000 ms (five minutes), and a success stores the result
     * before going on to fetchDynamicStore. A failure only shows a toast, so the store list is not
     * requested on that path.
     */
    private void fetchBuffetPrices() {
        if (UserSessionManager.getInstance().getUserSession().isRegistered() && buffetEnabled) {
            SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestPurchaseablePlan(UserSessionManager.getInstance().getUserSession().getAccount().getToken());
            purchaseHelper.getSpiceManager().loadWithCache(spiceRequest, "GET_BUFFET_PRICES_SERVICE", 300000L, new ResultCallback<SubscriptionStatusResult>() {
                @Override
                public void onRequestFailure(ErrorData errorDataCore) {
                    Toast.makeText(context, "service has been problem , please try agian later", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestSuccess(SubscriptionStatusResult result) {
                    priceResponse = result;
                    fetchDynamicStore();
                }
            });

        } else {
            fetchDynamicStore();
        }
    }

    /**
     * Writes both lists as JSON arrays through Gson, then the current time. Each put has its own
     * apply, so the three writes are separate asynchronous commits, and the timestamp is written
     * after the lists.
     */
    private void cachePrices() {
        String localPricesString = new Gson().toJson(localPrices.toArray());
        String googlePricesString = new Gson().toJson(googlePrices.toArray());

        preferences.edit().putString("LOCAL_PRICES", localPricesString).apply();
        preferences.edit().putString("GOOGLE_PRICES", googlePricesString).apply();

        preferences.edit().putLong("LAST_CACHING_TIME", new Date().getTime()).apply();
    }

    /**
     * Reads a JSON array string and turns each element back into an object of class c with Gson. A
     * missing or empty value gives an empty list, and so does text that is not a valid JSON array,
     * so callers never receive null.
     */
    private <T> ArrayList<T> loadCachedList(String prefKey, Class<T> c) {
        try {
            String cache = preferences.getString(prefKey, "");
            if (!TextUtils.isEmpty(cache)) {
                ArrayList<T> cachedList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(cache);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    cachedList.add(new Gson().fromJson(jsonArray.get(i).toString(), c));
                }
                return cachedList;
            } else {
                return new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Queries the billing service on a background thread for every entry of the store list,
     * cancelling any earlier pass first. Each entry passes its product id as the SKU and its
     * package id as the key stored on the result, queried as a subscription. onPostExecute runs on
     * the main thread, notifies the listener with both lists and writes the cache when caching is
     * enabled.
     */
    private void fetchGooglePrices(final DynamicStoreCore mDynamicStoreCore) {
        if (priceTask != null && !priceTask.isCancelled())
            priceTask.cancel(true);
        priceTask = new AsyncTask<DynamicStoreCore, Void, Void>() {

            @Override
            protected Void doInBackground(DynamicStoreCore... params) {
                if (params.length > 0 && params[0] != null) {
                    List<DynamicStoreInfo> skuItems = params[0].getData().getList();
                    if (skuItems != null) {
                        for (final DynamicStoreInfo item : skuItems) {
                            final String productId = item.getPackageId();
                            final String skuId = item.getProductId();
                            List<PriceStoreInfo> skuDetails = queryGooglePrices(skuId, productId, false);
                            if (skuDetails != null) {
                                googlePrices.addAll(skuDetails);
                            }
                        }
                        // Set once a non-null list has been walked, even if every query returned
                        // null.
                        pricesLoaded = true;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                notifyGooglePrices(googlePrices);
                notifyAllPrices(localPrices, googlePrices);

                if (cachingEnabled)
                    cachePrices();
            }
        }.execute(mDynamicStoreCore);

    }

    private boolean isGooglePricesLoaded() {
        return pricesLoaded;
    }

    /**
     * Loads both lists and returns true when the last write is at most cacheExpiryMillis old. With
     * no stored time the default 0 makes the age equal to the current epoch time, so the cache
     * counts as stale. Example: written 120000 ms ago against the default 300000 ms limit, it is
     * fresh.
     */
    private boolean loadCacheIfFresh() {
        long lastCacheTime = preferences.getLong("LAST_CACHING_TIME", 0);
        long millis = new Date().getTime() - lastCacheTime;
        if (millis <= cacheExpiryMillis) {
            localPrices = loadCachedList("LOCAL_PRICES", NewPurchasableItemInfo.class);
            googlePrices = loadCachedList("GOOGLE_PRICES", PriceStoreInfo.class);
            return true;
        }
        return false;
    }

    /**
     * Stores the context, opens a private preferences file named after this class, starts the
     * request helper and binds the billing service; prices arrive later through serviceConnection.
     */
    public void connect(Context inAppContext) {
        context = inAppContext;
        preferences = inAppContext.getSharedPreferences(BillingManager.class.getName(), Context.MODE_PRIVATE);
        if (purchaseHelper != null) {
            if (inAppContext != null) {
                purchaseHelper.start(inAppContext);
            }
        }

        if (inAppContext != null) {
            // The explicit package makes the intent resolve only to the Play Store app; since
            // Android 5.0 bindService rejects implicit intents.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            inAppContext.bindService(serviceIntent, serviceConnection, inAppContext.BIND_AUTO_CREATE);
        }
    }

    /**
     * Cancels pending backend requests, stops the helper, unbinds the billing service and cancels
     * the background query; the listener and both lists are left as they are.
     */
    public void disconnect() {
        if (purchaseHelper != null) {
            purchaseHelper.cancelPendingRequests();
            purchaseHelper.stop();
        }

        if (context != null && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }

        if (priceTask != null && !priceTask.isCancelled())
            priceTask.cancel(true);
    }

    /**
     * On connect the binder is wrapped as the billing interface and the price flow starts at once;
     * on disconnect only the reference is cleared, so queries return null until the service binds
     * again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            onBillingReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * loadCacheIfFresh runs before the flag is checked, so a fresh cache replaces both lists even
     * when caching is off. Only with caching on is it reported through onPricesReloaded; otherwise
     * the full network chain runs.
     */
    public void onBillingReady() {
        if (loadCacheIfFresh() && cachingEnabled) {
            notifyPricesRefreshed(localPrices, googlePrices);
        } else {
            loadPaymentPrices();
        }
    }

    /**
     * Asks the billing service, API version 3, for one SKU's details as "inapp" or "subs" and
     * turns each returned JSON entry into a PriceStoreInfo keyed by productTypeKey. Returns null
     * when the service is unbound, the response code is not 0, the details list is missing, or any
     * step throws.
     */
    public List<PriceStoreInfo> queryGooglePrices(String productId, String productTypeKey, boolean inAppSub) {
        // The package name is taken from the application context held by FacebookSdk.
        String packageName = FacebookSdk.getApplicationContext().getPackageName();
        String itemType;
        ArrayList<String> productIdList;
        Bundle querySkus;
        PriceStoreInfo priceInfo = new PriceStoreInfo();
        querySkus = new Bundle();
        productIdList = new ArrayList<>();
        if (inAppSub) {
            productIdList.add(productId);
            itemType = "inapp";
        } else {
            itemType = "subs";
            productIdList.add(productId);
        }
        querySkus.putStringArrayList("ITEM_ID_LIST", productIdList);
        priceInfo.setProductId(productTypeKey);
        Bundle skuDetails;
        try {
            skuDetails = billingService != null ? billingService.getSkuDetails(3, packageName, itemType, querySkus) : null;

            if (skuDetails != null) {
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    if (responseList != null) {
                        List<PriceStoreInfo> priceStoreInfos = new ArrayList<>();
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.optString("productId", "");
                            String price = object.optString("price_amount_micros", "");
                            String currency = object.optString("price_currency_code", "");
                            // Prices arrive in micro-units of the currency, so "1990000" becomes
                            // 1.99. An empty value makes parseDouble throw, and the catch below
                            // turns that into a null result.
                            double doublePrice = Double.parseDouble(price) / 1000000.0;

                            priceInfo.setSkuFromGoogle(sku);
                            priceInfo.setPrice(doublePrice);
                            priceInfo.setPriceCurrency(currency);
                            // The display text is the bare double, so 1.5 shows as "1.5", with no
                            // currency formatting.
                            priceInfo.setPriceDisplayText("" + doublePrice);
                            priceStoreInfos.add(priceInfo);
                        }
                        return priceStoreInfos;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Affects only later loadCacheIfFresh checks; cachePrices always stamps the current time.
     */
    public void setCacheExpiryMillis(long cacheExpiryMillis) {
        this.cacheExpiryMillis = cacheExpiryMillis;
    }

    public void setCachingEnabled(boolean cachingEnabled) {
        this.cachingEnabled = cachingEnabled;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the binder directly, outside serviceConnection; queryGooglePrices uses whatever is set
     * here.
     */
    public void setBillingService(IInAppBillingService inAppBillingService) {
        this.billingService = inAppBillingService;
    }

    public void setBuffetEnabled(boolean buffetEnabled) {
        this.buffetEnabled = buffetEnabled;
    }

    /**
     * Null until a buffet plan request succeeds.
     */
    public SubscriptionStatusResult getPriceResponse() {
        return priceResponse;
    }

    /**
     * onPricesUpdated follows a network load and onPricesReloaded a cache hit; the two change
     * callbacks are optional and do nothing by default.
     */
    public interface BillingListener {
        void onPricesUpdated(List<NewPurchasableItemInfo> optLocalPrices, List<PriceStoreInfo> googlePrices);

        void onPricesReloaded(List<NewPurchasableItemInfo> optLocalPrices, List<PriceStoreInfo> googlePrices);

        default void onGooglePricesChanged(List<PriceStoreInfo> googlePrices) {
        }

        default void onLocalPricesChanged(List<NewPurchasableItemInfo> localPrices) {
        }
    }


    public interface PriceListener {
        void onPricesLoaded(List<PriceStoreInfo> priceStoreInfoList);
    }
}
