/*
 * Connects the app to Google Play in-app billing through the bound IInAppBillingService interface
 * and a PlayBillingClient. setup or setupWithListener binds to the Play Store; when the connection
 * arrives, the binder is wrapped, the client runs its own setup, and success sets isSetupDone and
 * reports the response code to listener and setupListener. Purchases, price lookups and SKU-detail
 * requests then call the bound service on new threads with API version 3 and item type inapp,
 * while inventory queries go through the client. getPurchaseBundle and consume call the service on
 * the caller's thread, and dispose tears down both the client and the binding.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.service.play.billing.helper.BillingInventory;
import melnevex.libv3.service.play.billing.helper.BillingResult;
import melnevex.libv3.service.play.billing.helper.PlayBillingClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.TaggedLog;

public class BillingHelper {

    public static final int ERROR_CODE_5 = 5;
    public static final int ERROR_CODE_6 = 6;
    public static final int ERROR_CODE_7 = 7;
    public static final int ERROR_CODE_8 = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String SAMPLE_PRODUCT_ID = "test.audio.book";
    public static final String SAMPLE_PRODUCT_ID_ALT = "testaudiobook";

    /**
     * Reserved product IDs that Google Play answers with fixed test responses instead of charging.
     */
    public static final String TEST_PURCHASED = "android.test.purchased";
    public static final String TEST_CANCELED = "android.test.canceled";
    public static final String TEST_REFUNDED = "android.test.refunded";
    public static final String TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    private Context context;
    private PlayBillingClient iabHelper;
    private String packageName = "";
    /**
     * No-op default so the helper can call listener methods without a null check; setListener
     * replaces it, so pass a non-null callback because the calls on it are unguarded.
     */
    private BillingCallback listener = new BillingCallback() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onResult(int errorCode) {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure(int errorCode) {

        }

    };
    private int apiVersion;
    private String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private String developerPayload = "ThisIsApayloaad";
    /**
     * Set only inside the setup callback after a successful result; both purchaseWithListener and
     * startPurchase check it.
     */
    private boolean isSetupDone = false;
    /**
     * Set as soon as bindService is called, before any connection arrives; dispose clears it only
     * when billingService is non-null.
     */
    private boolean isBound = false;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; each direct call on it
     * assumes a live connection.
     */
    private IInAppBillingService billingService;
    private Handler handler;
    /**
     * Product IDs that queryPrice sends as ITEM_ID_LIST.
     */
    private ArrayList<String> itemIdList = new ArrayList<>();
    /**
     * setupWithListener may replace this with null, hence the null check in the setup callback.
     */
    private BillingCallback setupListener = new BillingCallback() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onResult(int errorCode) {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure(int errorCode) {

        }

    };

    /**
     * Creates the PlayBillingClient right away, but nothing is bound until setup or
     * setupWithListener runs.
     */
    public BillingHelper(Context context, int apiVersion) {
        this.context = context;
        this.apiVersion = apiVersion;
        iabHelper = new PlayBillingClient(context, publicKey);
        packageName = context.getPackageName();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder as the billing AIDL interface used by every later
            // call.
            billingService = IInAppBillingService.Stub.asInterface(service);


            // iabHelper is null after dispose, so a connection arriving after that starts no
            // client setup.
            if (iabHelper != null) {

                iabHelper.startSetup(new PlayBillingClient.OnSetupFinishedListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {

                        // On failure only the main listener hears the response code; setupListener
                        // is not called and isSetupDone stays false.
                        if (!result.isSuccess()) {
                            TaggedLog.debug("Audio.Billing.Init", "Problem setting up In-app Billing: " +
                                    result);
                            listener.onResult(result.getResponse());
                            return;
                        }
                        TaggedLog.debug("Audio.Billing.Init", "OK setting up In-app Billing: " +
                                result);

                        // Set before the listeners fire, so a purchase started from inside
                        // onResult passes the isSetupDone check.
                        isSetupDone = true;
                        listener.onResult(result.getResponse());

                        if (setupListener != null) {
                            setupListener.onResult(result.getResponse());
                        }
                    }
                });
            }
        }
    };

    /**
     * Runs on a new thread because getBuyIntent is a blocking binder call; the purchase screen is
     * started for result, so its outcome comes back to the activity's onActivityResult under
     * requestCode.
     */
    private void startPurchase(final String productID, final int requestCode, final Activity
            activity, final BillingCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // This check sits outside the try, so the exception ends the worker thread without
                // reaching any listener.
                if (!isSetupDone) {
                    throw new IllegalStateException();
                }

                try {
                    TaggedLog.debug("Audio.Billing", "trying to buy!");
                    // 3 is the billing API version; developerPayload is stored with the purchase
                    // and comes back in its purchase data.
                    Bundle buyIntentBundle = billingService.getBuyIntent(3, packageName, productID,
                            ITEM_TYPE_INAPP, developerPayload);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable(
                            "BUY_INTENT");
                    // Without a BUY_INTENT Play refused the buy (RESPONSE_CODE says why): both
                    // listeners hear it on the main thread.
                    if (pendingIntent != null) {
                        // The three zeros are flagsMask, flagsValues and extraFlags, and the empty
                        // Intent adds no fill-in extras.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                requestCode, new Intent(), 0, 0, 0);
                    } else {
                        final int response = buyIntentBundle.getInt("RESPONSE_CODE");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BillingHelper.this.listener.onFailure(response);
                                if (listener != null) {
                                    listener.onFailure(response);
                                }
                            }
                        });
                    }
                    TaggedLog.debug("Audio.Billing.Try", "BUY GAME");
                } catch (Exception e) {
                    TaggedLog.debug("Audio.Buy", "ERROR");
                    e.printStackTrace();
                    BillingHelper.this.listener.onFailure(ERROR_CODE_6);
                    if (listener != null) {
                        listener.onFailure(ERROR_CODE_6);
                    }
                }
            }
        }).start();
    }

    public void purchase(String produceID, int requestCode, Activity activity) {
        purchaseWithListener(produceID, requestCode, activity, null);
    }

    public void purchaseWithListener(String productID, int requestCode, Activity activity,
                                     BillingCallback listener) {

        // Shows a toast instead of buying when setup has not finished; no listener is told.
        if (!isSetupDone) {
            DialogUtils.showToast(activity, "!mSetup inApp", Toast.LENGTH_LONG);
        } else {
            startPurchase(productID, requestCode, activity, listener);
        }
    }

    public BillingCallback getListener() {
        return listener;
    }

    /**
     * Shared by queryPrice and queryPurchaseBundle, which each replace it and then read the field
     * from their worker thread.
     */
    private Bundle requestBundle;

    /**
     * Asks the service for details of itemIdList on a worker thread and only logs them; no result
     * goes back to the caller.
     */
    public void queryPrice() {
        requestBundle = new Bundle();
        requestBundle.putStringArrayList("ITEM_ID_LIST", itemIdList);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TaggedLog.debug("Audio.Billing.Price", "Trying to get price!");
                    Bundle skuDetails = billingService.getSkuDetails(3, packageName,
                            ITEM_TYPE_INAPP, requestBundle);
                    TaggedLog.debug("Audio.Billing.Price", "Got bundle :D, bundle has " + skuDetails
                            .size());
                    TaggedLog.debug("Audio.Billing.Price", "______________________________________________");
                    ArrayList<String> responseList = skuDetails.getStringArrayList(
                            "DETAILS_LIST");
                    // The service leaves out DETAILS_LIST when the request fails, and this returns
                    // without logging anything.
                    if (responseList == null) {
                        return;
                    }
                    for (Iterator iterator = responseList.iterator(); iterator.hasNext();) {
                        String thisResponse = (String) iterator.next();
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            String name = object.getString("title");
                            TaggedLog.debug("Audio.Billing.Price", name + "(" + sku + ") :" + price);
                            // The break stops after the first entry that parses; an entry that
                            // fails to parse is printed and the loop moves to the next one.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();



    }

    /**
     * Passes true and the IDs to PlayBillingClient, with results going to sampleQueryListener,
     * which only logs two sample prices.
     */
    public void queryInventory(List<String> items) {
        iabHelper.queryInventoryAsync(true, items, sampleQueryListener);
    }

    public void queryInventoryWithListener(List<String> itemList, PlayBillingClient.OnInventoryListener listener) {
        iabHelper.queryInventoryAsync(true, itemList, listener);
    }

    private PlayBillingClient.OnInventoryListener sampleQueryListener = new PlayBillingClient.OnInventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, BillingInventory inventory) {

            if (result.isFailure()) {
                return;
            }

            // Both sample IDs must be in the inventory, because getPrice is called on each lookup
            // result without a null check.
            String samplePrice = inventory.getSkuDetails(SAMPLE_PRODUCT_ID).getPrice();

            String samplePrice2 = inventory.getSkuDetails(SAMPLE_PRODUCT_ID_ALT).getPrice();

            TaggedLog.debug("Audio.Billing.Sameple", "Sameple price : " + samplePrice);
            TaggedLog.debug("Audio.Billing.Sameple", "Sameple price 2 : " + samplePrice2);
        }

    };

    /**
     * Builds a one-item ITEM_ID_LIST and hands the raw getSkuDetails bundle to callback on the
     * worker thread, or null if the binder call throws.
     */
    public void queryPurchaseBundle(String productID, final BundleCallback callback) {

        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(productID);
        requestBundle = new Bundle();
        requestBundle.putStringArrayList("ITEM_ID_LIST", skuList);
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Bundle skuDetails = billingService.getSkuDetails(3, packageName,
                            ITEM_TYPE_INAPP, requestBundle);
                    callback.onBundleReceived(skuDetails);
                } catch (RemoteException e) {
                    callback.onBundleReceived(null);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public boolean isBound() {
        return isBound;
    }

    public boolean isSetupDone() {
        return isSetupDone;
    }

    /**
     * Blocking binder call on the caller's thread; the null continuation token asks for the first
     * page of owned items, and any non-zero RESPONSE_CODE or exception yields null.
     */
    public Bundle getPurchaseBundle(String productType) {
        try {
            Bundle ownedItems = billingService.getPurchases(3, packageName, productType,
                    null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                return ownedItems;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setListener(BillingCallback listener) {
        this.listener = listener;
    }

    /**
     * Looks up itemId among owned purchases of productType and passes the purchaseToken from its
     * purchase JSON to consumePurchase; returns -1 when the item is not owned or the call throws.
     */
    public int consume(String itemId, String productType) {
        // The result is used without a null check, so the purchase query for productType must
        // succeed.
        Bundle ownedItems = getPurchaseBundle(productType);
        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        String token = null;
        int index = -1;
        // Positions in the item list match positions in INAPP_PURCHASE_DATA_LIST; with owned items
        // a and b and itemId b, index becomes 1 and the second purchase JSON supplies the token.
        for (int i = 0; i < ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
             i++) {
            if (ownedSkus != null && ownedSkus.get(i).equals(itemId)) {
                index = i;
                break;
            }
        }
        // the item is not owned
        if (index == -1) {
            return -1;
        }
        if (purchaseDataList != null) {
            token = purchaseDataList.get(index);
        }
        try {

            // Returns the response code of consumePurchase, which is 0 when the item was consumed.
            return billingService.consumePurchase(3, packageName, new JSONObject(token)
                    .getString("purchaseToken"));
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * In this class onResult receives setup response codes and onFailure receives purchase
     * failures.
     */
    public interface BillingCallback {
        void onFailure(int errorCode);
        void onSuccess();
        void onResult(int errorCode);
        void onComplete();
    }

    /**
     * Invoked on a worker thread, not the UI thread.
     */
    public interface BundleCallback {
        public void onBundleReceived(Bundle bundle);
    }

    public void setup() {
        setupWithListener(null);
    }

    /**
     * Binding is asynchronous: the result arrives in serviceConnection on the main thread, so
     * storing the listener after bindService still happens first when this is called from the main
     * thread.
     */
    public void setupWithListener(BillingCallback listener) {
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService requires for service intents on
        // current platforms.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
        setupListener = listener;
    }

    /**
     * unbindService is skipped when billingService is null, that is when the service never
     * connected or has disconnected.
     */
    public void dispose() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;

        if (billingService != null && isBound) {
            context.unbindService(serviceConnection);
            isBound = false;
        }

    }
}
