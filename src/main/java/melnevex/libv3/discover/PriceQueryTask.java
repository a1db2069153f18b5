package melnevex.libv3.discover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;

import common.concurrent.task.BackgroundTask;

/**
 * Looks up the store price of one package SKU off the main thread, then asks the buy-package
 * screen to confirm the purchase at that price. Without a store connection, or when the store
 * does not know the SKU, the price is reported as "0".
 */
class PriceQueryTask implements BackgroundTask.TaskBody<Void> {
    private final BuyPackageFragment fragment;
    private final String packageId;
    private final String productId;
    private final String itemType;

    PriceQueryTask(BuyPackageFragment fragment, String packageId, String productId, String itemType) {
        this.fragment = fragment;
        this.packageId = packageId;
        this.productId = productId;
        this.itemType = itemType;
    }

    @Override
    public Void run() {
        final String price = queryPrice();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.showPurchaseConfirm(packageId, true, productId, price, itemType);
                }
            }
        });
        return null;
    }

    private String queryPrice() {
        IInAppBillingService service = fragment.billingService;
        if (service == null || fragment.getActivity() == null) {
            return "0";
        }
        try {
            ArrayList<String> skus = new ArrayList<>();
            skus.add(productId);
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            Bundle details = service.getSkuDetails(3, fragment.getActivity().getPackageName(), itemType, query);
            if (details == null || details.getInt("RESPONSE_CODE", 6) != 0) {
                return "0";
            }
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list != null) {
                for (String item : list) {
                    JSONObject json = new JSONObject(item);
                    if (productId.equals(json.optString("productId"))) {
                        return String.valueOf(json.optLong("price_amount_micros") / 1000000.0);
                    }
                }
            }
        } catch (Exception e) {
            return "0";
        }
        return "0";
    }
}
