package melnevex.libv3.buffet.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import app.support.TaggedLog;

/**
 * Buys one Play store item for the screen that started it. The caller puts the store SKU in
 * "sku_type", its own product code in "product_id" and the store item type ("inapp" or "subs") in
 * "item_type"; the result is RESULT_OK only when the store reports the item bought (or already
 * owned) and returns purchase data for that SKU, and RESULT_CANCELED otherwise (no store,
 * canceled, failed).
 */
public class InAppBillingActivity extends Activity {
    private static final String TAG = "InAppBillingActivity";
    private static final int REQUEST_CODE_BUY = 1001;
    private static final int BILLING_API_VERSION = 3;

    private IInAppBillingService billingService;
    private boolean bound;
    private boolean purchaseStarted;
    private String sku;
    private String productId;
    private String itemType;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            startPurchase();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sku = intent.getStringExtra("sku_type");
        productId = intent.getStringExtra("product_id");
        itemType = intent.getStringExtra("item_type");
        if (itemType == null || itemType.length() == 0) {
            itemType = "inapp";
        }
        if (sku == null || sku.length() == 0) {
            sku = productId;
        }
        if (sku == null) {
            finishWithResult(false, null);
            return;
        }
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        try {
            bound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            TaggedLog.debug(TAG, "billing service not available");
            finishWithResult(false, null);
        }
    }

    private void startPurchase() {
        if (purchaseStarted || isFinishing()) {
            return;
        }
        purchaseStarted = true;
        try {
            if (billingService.isBillingSupported(BILLING_API_VERSION, getPackageName(), itemType) != 0) {
                finishWithResult(false, null);
                return;
            }
            Bundle buyIntentBundle = billingService.getBuyIntent(BILLING_API_VERSION, getPackageName(), sku,
                    itemType, productId);
            int response = buyIntentBundle == null ? 6 : buyIntentBundle.getInt("RESPONSE_CODE", 6);
            PendingIntent pendingIntent = buyIntentBundle == null ? null
                    : (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            if (response == 7) {
                finishWithOwnedPurchase();
                return;
            }
            if (response != 0 || pendingIntent == null) {
                TaggedLog.debug(TAG, "getBuyIntent response " + response);
                finishWithResult(false, null);
                return;
            }
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            TaggedLog.debug(TAG, "purchase failed: " + e);
            finishWithResult(false, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_BUY) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 6) != 0) {
            finishWithResult(false, null);
            return;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        boolean bought = false;
        if (purchaseData != null) {
            try {
                JSONObject purchase = new JSONObject(purchaseData);
                bought = sku.equals(purchase.optString("productId")) && purchase.optInt("purchaseState", 1) == 0;
            } catch (Exception e) {
                bought = false;
            }
        }
        finishWithResult(bought, bought ? data : null);
    }

    /**
     * Play already owns the SKU (bought, not yet consumed): its purchase is the result.
     */
    private void finishWithOwnedPurchase() throws android.os.RemoteException {
        Bundle owned = billingService.getPurchases(BILLING_API_VERSION, getPackageName(), itemType, null);
        java.util.ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        int index = skus == null ? -1 : skus.indexOf(sku);
        if (index < 0) {
            finishWithResult(false, null);
            return;
        }
        Intent purchase = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(index))
                .putExtra("INAPP_DATA_SIGNATURE", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(index));
        finishWithResult(true, purchase);
    }

    private void finishWithResult(boolean success, Intent purchase) {
        Intent result = new Intent();
        result.putExtra("product_id", productId);
        result.putExtra("sku_type", sku);
        result.putExtra("purchase_result", success);
        if (purchase != null) {
            result.putExtra("INAPP_PURCHASE_DATA", purchase.getStringExtra("INAPP_PURCHASE_DATA"));
            result.putExtra("INAPP_DATA_SIGNATURE", purchase.getStringExtra("INAPP_DATA_SIGNATURE"));
        }
        setResult(success ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException ignored) {
            }
            bound = false;
        }
        super.onDestroy();
    }
}
