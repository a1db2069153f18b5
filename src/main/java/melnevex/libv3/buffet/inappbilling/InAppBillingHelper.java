/*
 * Drives Google Play in-app purchases through two channels. A direct binding to the billing
 * service is used for buy intents, SKU price lookups, owned-item queries and consumption. A
 * PlayBillingClient is used for setup and inventory queries. startSetup binds the service and
 * starts the client's setup, and only a successful client setup sets isSetupDone;
 * purchaseWithListener either launches the purchase at once or defers it until that success.
 * Outcomes go to a replaceable default PurchaseListener and, where given, a per-call listener, and
 * purchase launches and price queries run on new threads, so their callbacks arrive off the
 * calling thread.
 */
package melnevex.libv3.buffet.inappbilling;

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

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.support.TaggedLog;

import melnevex.libv3.service.play.billing.helper.PlayBillingClient;
import melnevex.libv3.service.play.billing.helper.BillingResult;
import melnevex.libv3.service.play.billing.helper.BillingInventory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the in-app billing service binding plus a PlayBillingClient; purchases are only launched once
 * setup has reported success.
 */
public class InAppBillingHelper
{
    /**
     * SKUs whose prices sampleListener reads and logs after a successful inventory query.
     */
    public static final String SAMPLE_SKU = "testaudiobook";
    public static final String SAMPLE_SKU_DOTTED = "test.audio.book";

    /**
     * Reserved static test product IDs of Play in-app billing, which return a fixed purchased,
     * canceled, refunded or unavailable outcome without a real charge.
     */
    public static final String TEST_PURCHASED = "android.test.purchased";
    public static final String TEST_CANCELED = "android.test.canceled";
    public static final String TEST_REFUNDED = "android.test.refunded";
    public static final String TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable";

    /**
     * Response codes of the billing service; getPurchases checks RESPONSE_CODE against the same 0
     * as RESULT_OK.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Client used for setup and inventory queries; dispose disposes it and sets it to null.
     */
    private PlayBillingClient setupHelper;
    private Context context;
    private String packageName = "";
    /**
     * Written only by serviceConnection, which assigns it on connect and clears it on disconnect,
     * so it stays null until the asynchronous bind completes.
     */
    private IInAppBillingService billingService;
    private int apiVersion;

    /**
     * No-op listener, so the helper can notify it without checks; setListener replaces it. It is
     * the one listener told of setup results even when setup fails.
     */
    private PurchaseListener defaultListener = new PurchaseListener()
    {
        @Override
        public void onSetupFinished(int resultCode)
        {

        }

        @Override
        public void onPurchaseResult(int resultCode)
        {

        }

        @Override
        public void onComplete()
        {

        }

        @Override
        public void onFailure()
        {

        }
    };
    /**
     * Passed to PlayBillingClient at construction, so changing it later has no effect on an existing
     * instance.
     */
    private String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Sent with every buy intent request in launchPurchaseFlow.
     */
    private String developerPayload = "ThisIsApayloaad";

    /**
     * Creates the PlayBillingClient with the current publicKey but does not bind the billing
     * service; startSetup, called directly or through purchaseWithListener, must run before
     * purchases or service queries can succeed.
     */
    public InAppBillingHelper(Context context, int apiVersion)
    {
        this.context = context;
        this.apiVersion = apiVersion;
        this.setupHelper = new PlayBillingClient(context, publicKey);
        this.packageName = context.getPackageName();
    }

    /**
     * Set true only after PlayBillingClient reports a successful setup; dispose leaves it
     * unchanged.
     */
    private boolean isSetupDone = false;
    /**
     * Runs on a new thread: asks the service for a buy intent, then starts its PendingIntent for a
     * result, so the activity gets requestCode back in onActivityResult. Any exception, such as
     * billingService still null or a bundle without BUY_INTENT, is reported through onFailure on
     * both the default and the given listener, on the worker thread.
     */
    private void launchPurchaseFlow(final String sku, final int requestCode, final Activity activity,
                                    final PurchaseListener listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isSetupDone)
                {
                    try {
                        TaggedLog.debug("Audio.Billing", "trying to buy!");
                        // 3 is the billing API version requested, the same in every service call
                        // in this class.
                        Bundle buyIntentBundle = billingService.getBuyIntent(3,
                                packageName, sku, "inapp", developerPayload);

                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // The empty Intent is the fill-in intent, and the three zeros are
                        // flagsMask, flagsValues and extraFlags, so no intent flags are changed.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                requestCode, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

                        TaggedLog.debug("Audio.Billing.Try", "BUY GAME");
                    } catch (Exception e) {
                        TaggedLog.debug("Audio.Buy", "ERROR");
                        e.printStackTrace();
                        defaultListener.onFailure();
                        if(listener != null)
                            listener.onFailure();
                    }
                }
                else
                {
                    // Thrown on the worker thread, so it does not reach the caller of
                    // launchPurchaseFlow.
                    throw new IllegalStateException();
                }
            }
        }).start();
    }

    /**
     * Same as purchaseWithListener with no per-call listener, so outcomes reach only the default
     * listener.
     */
    public void purchase(final String sku, final int requestCode, final Activity activity)
    {
        purchaseWithListener(sku, requestCode, activity, null);
    }

    /**
     * If setup is not done, a fresh startSetup runs and the purchase is launched from its
     * callback. startSetup calls that callback only on success, so after a failed setup the
     * purchase never starts and only the default listener hears of it. Each such call also calls
     * bindService again.
     */
    public void purchaseWithListener(final String sku, final int requestCode, final Activity activity,
                                     final PurchaseListener listener)
    {
        if(!isSetupDone)
        {
            startSetup(new PurchaseListener() {
                @Override
                public void onSetupFinished(int resultCode) {
                    launchPurchaseFlow(sku, requestCode, activity, listener);
                }

                @Override
                public void onPurchaseResult(int resultCode) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onFailure() {

                }
            });
        }
        else
        {
            launchPurchaseFlow(sku, requestCode, activity, listener);
        }
    }

    public void handleActivityResult(Intent data)
    {

    }

    public PurchaseListener getListener()
    {
        return defaultListener;
    }

    private Handler handler;
    private Bundle itemIdsBundle;
    /**
     * SKU list sent by queryItemPrice under the ITEM_ID_LIST key.
     */
    private ArrayList<String> itemIds = new ArrayList<>();

    /**
     * Queries the SKU details and logs the first item that can be parsed.
     */
    public void queryItemPrice()
    {
        // The bundle is rebuilt on each call, on the calling thread, before the worker thread
        // reads it.
        itemIdsBundle = new Bundle();
        itemIdsBundle.putStringArrayList("ITEM_ID_LIST", itemIds);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TaggedLog.debug("Audio.Billing.Price", "Trying to get price!");
                    Bundle skuDetails = billingService.getSkuDetails(3,
                            packageName, "inapp", itemIdsBundle);
                    TaggedLog.debug("Audio.Billing.Price", "Got bundle :D, bundle has " + skuDetails.size());
                    TaggedLog.debug("Audio.Billing.Price", "______________________________________________");
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    // Each DETAILS_LIST entry is a JSON string. An entry that fails to parse or
                    // lacks productId, title or price is skipped by the inner catch, and the break
                    // stops the loop after the first success. For entries [bad, A, B], only A is
                    // logged.
                    for (String thisResponse : responseList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String title = object.getString("title");
                            String price = object.getString("price");

                            TaggedLog.debug("Audio.Billing.Price", title + "(" + sku + ") :" + price);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Inventory callback used by queryInventory: on failure it returns without logging, and on
     * success it logs the prices of both sample SKUs.
     */
    private PlayBillingClient.OnInventoryListener sampleListener = new PlayBillingClient.OnInventoryListener()
    {
        @Override
        public void onInventoryQueried(BillingResult result, BillingInventory inventory)
        {
            if(result.isFailure())
            {
                return;
            }
            else
            {
                String sampleSku = inventory.getSkuDetails(SAMPLE_SKU_DOTTED).getPrice();
                String sampleSku2 = inventory.getSkuDetails(SAMPLE_SKU).getPrice();
                TaggedLog.debug("Audio.Billing.Sameple", "Sameple price : " + sampleSku);
                TaggedLog.debug("Audio.Billing.Sameple", "Sameple price 2 : " + sampleSku2);
            }
        }
    };

    /**
     * Results go to sampleListener, which only logs the sample prices.
     */
    public void queryInventory(List<String> skuLists)
    {
        // The true argument asks PlayBillingClient for SKU details as well as purchases.
        setupHelper.queryInventoryAsync(true, skuLists, sampleListener);
    }

    /**
     * Same query as queryInventory, but the result is delivered to the caller's listener.
     */
    public void queryInventoryWithListener(List<String> skuLists, PlayBillingClient.OnInventoryListener listener)
    {
        setupHelper.queryInventoryAsync(true, skuLists, listener);
    }

    /**
     * Blocking service call on the caller's thread. Returns the bundle only when its RESPONSE_CODE
     * is 0. Any other code, or any exception such as billingService still null before the bind
     * completes, yields null. The null continuation token asks for the first page of owned items.
     */
    public Bundle getPurchases(String itemType)
    {
        try {
            Bundle ownedItems = billingService.getPurchases(3, packageName, itemType, null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                return ownedItems;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void setListener(PurchaseListener listener)
    {
        this.defaultListener = listener;
    }

    /**
     * @return the consume response code, or -1 if the item is not owned or on error
     */
    public int consumeItem(String sku, String type)
    {
        // Null when the service is not bound or the query failed; that case falls through to -1.
        Bundle purchases = getPurchases(type);

        if(purchases != null)
        {
            ArrayList<String> purchaseItemsList = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            // The item and data lists are parallel, so index i in both describes one purchase.
            // With items [a, b] and sku b, the data at index 1 supplies the purchase token.
            for(int i = 0; i < purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size(); i++)
            {
                String currentSku = purchaseItemsList.get(i);
                // Only the first purchase with a matching SKU is consumed.
                if(currentSku.equals(sku))
                {
                    String purchaseData = purchaseDataList.get(i);
                    try
                    {
                        JSONObject o2 = new JSONObject(purchaseData);
                        String token = o2.getString("purchaseToken");
                        int response = billingService.consumePurchase(3,
                                packageName, token);
                        return response;
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // A JSON or remote failure on the matching item stops the search and returns
                    // -1.
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * Sole writer of billingService; Android calls these callbacks on the main thread when the
     * binding connects or drops.
     */
    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            billingService = null;
        }
    };

    /**
     * The bind is asynchronous, so billingService may still be null when PlayBillingClient reports
     * setup done. The flag value 1 is BIND_AUTO_CREATE.
     */
    public void startSetup(final PurchaseListener listener)
    {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, 1);

        // The caller's listener is notified only on success, after isSetupDone is set, so
        // launching a purchase from it passes the check in launchPurchaseFlow. The default
        // listener gets the response code either way.
        setupHelper.startSetup(new PlayBillingClient.OnSetupFinishedListener()
        {
            @Override
            public void onSetupFinished(BillingResult result)
            {
                if(!result.isSuccess())
                {
                    TaggedLog.debug("Audio.Billing.Init", "Problem setting up In-app Billing: " + result);
                    defaultListener.onSetupFinished(result.getResponse());
                }
                else
                {
                    TaggedLog.debug("Audio.Billing.Init", "OK setting up In-app Billing: " + result);
                    isSetupDone = true;
                    defaultListener.onSetupFinished(result.getResponse());

                    if(listener != null)
                    {
                        listener.onSetupFinished(result.getResponse());
                    }
                }
            }
        });
    }

    /**
     * Disposes and drops the client, then unbinds only while the service is connected. An
     * IllegalArgumentException from unbinding an unregistered connection is ignored.
     */
    public void dispose()
    {
        if (setupHelper != null)
            setupHelper.dispose();
        setupHelper = null;
        if( billingService != null &&
                serviceConnection != null)
        {
            try{
                context.unbindService(serviceConnection);
            }catch (IllegalArgumentException ignored){}
        }
    }

    /**
     * Outcome callbacks; this class itself calls only onSetupFinished and onFailure.
     */
    public interface PurchaseListener
    {
        void onSetupFinished(int responseCode);
        void onPurchaseResult(int responseCode);
        void onComplete();
        void onFailure();
    }
}
