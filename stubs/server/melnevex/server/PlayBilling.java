package melnevex.server;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * stubs/server: a stand-in of Google Play's in-app billing service (IAB v3), to be bound as the
 * billing service (intent com.android.vending.billing.InAppBillingService.BIND). It answers
 * unpaid: a buy is cancelled and nothing is owned; only a test's own call to setPaid makes a SKU
 * owned, which a buy then finds already owned, as Play answers.
 */
public class PlayBilling extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> prices = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> amounts = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> owned = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** A product Play lists, with its display price. */
    public void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** A product Play lists at an amount in a currency (its details then give micros and code too). */
    public void addProduct(String sku, double price, String currency) {
        addProduct(sku, String.format(java.util.Locale.ROOT, "%.2f %s", price, currency));
        amounts.put(sku, ",\"price_amount_micros\":" + Math.round(price * 1000000) + ",\"price_currency_code\":\"" + currency + "\"");
    }

    /** Play no longer lists the product. */
    public void removeProduct(String sku) {
        prices.remove(sku);
        amounts.remove(sku);
    }

    /** Test-only: makes the SKU owned (or not) by the signed-in Play account. */
    public void setPaid(String packageName, String sku, boolean paid) {
        if (paid) {
            owned.put(sku, "{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\",\"orderId\":\"test-" + sku + "\"}");
        } else {
            owned.remove(sku);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        List<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                String price = prices.get(sku);
                if (price != null) {
                    details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + price
                            + "\",\"title\":\"" + sku + "\"" + amounts.getOrDefault(sku, "") + "}");
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return result;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (owned) {
            for (Map.Entry<String, String> e : owned.entrySet()) {
                skus.add(e.getKey());
                purchases.add(e.getValue());
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            for (Map.Entry<String, String> e : owned.entrySet()) {
                if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                    owned.remove(e.getKey());
                    return RESULT_OK;
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }
}
