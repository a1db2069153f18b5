/*
 * Buys a content item through a free price option. loadOptionsAndPurchase fetches the item's
 * purchase options, checks that the user is registered, picks the first free non-subscription
 * option and runs a PurchaseFlow on it. The caller learns the outcome through PurchaseCallback as
 * success or one PurchaseError, and the flow's outcomes stop the shared SpiceManager before
 * reporting.
 */
package melnevex.libv3.purchase;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.purchase.flow.PurchaseFlow;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.purchase.item.FreePriceItem;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;

public class PurchaseHelper {
    public enum PurchaseError {
        UNAUTHORIZED,
        NO_PRICE,
        ALREADY_PURCHASE,
    }

    public interface PurchaseCallback {
        void onSuccess();

        void onError(PurchaseError error);
    }

    /**
     * Started with the activity in purchaseItem before the flow uses it.
     */
    private JsonErrorSpiceRequest requestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private FragmentActivity activity;
    private PurchaseCallback callback;
    private SpiceManager spiceManager;

    public PurchaseHelper(FragmentActivity activity, SpiceManager spiceManager, PurchaseCallback callback) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.callback = callback;
    }

    private void purchaseItem(ContentInfo contentInfo, PriceItem priceItem, ContentType contentType) {
        requestManager.start(activity);
        PurchaseFlow flow = new PurchaseFlow(activity, requestManager, contentType.getIntValue(), contentInfo) {

            @Override
            public void onAlreadyPurchased() {
                // Only this outcome checks that the manager is running before asking it to stop;
                // the other two ask without checking.
                if (spiceManager.isStarted()) {
                    spiceManager.shouldStop();
                }
                callback.onError(PurchaseError.ALREADY_PURCHASE);
            }

            @Override
            public void onPurchaseFinished() {
                spiceManager.shouldStop();
                callback.onSuccess();
            }

            @Override
            public void onLoginRequired() {
                spiceManager.shouldStop();
                callback.onError(PurchaseError.UNAUTHORIZED);
            }
        };
        flow.purchaseItem(priceItem, false);
    }

    private PriceItem findPurchasable(List<PriceItem> items) {
        // Returns the first FreePriceItem whose isSubscriptionIssues is false. Paid items and
        // subscription-issue items are skipped, and null means nothing matched.
        for (PriceItem item : items) {
            if (item instanceof FreePriceItem) {
                if (!item.isSubscriptionIssues()) {
                    return item;
                }
            }
        }
        return null;
    }

    private void checkAndPurchase(ContentInfo contentInfo, List<PriceItem> items, ContentType contentType) {
        // A null list and a list without a match both report NO_PRICE.
        if (items != null) {
            PriceItem priceItem = findPurchasable(items);
            if (priceItem != null) {
                purchaseItem(contentInfo, priceItem, contentType);
            } else {
                callback.onError(PurchaseError.NO_PRICE);
            }
        } else {
            callback.onError(PurchaseError.NO_PRICE);
        }
    }

    public void loadOptionsAndPurchase(ContentInfo contentInfo, ContentType contentType) {
        PurchaseOptionsServiceManager purchaseOptionsServiceManager = new PurchaseOptionsServiceManager.Builder(activity, spiceManager, contentInfo).build();
        purchaseOptionsServiceManager.requestPurchaseOptions(new common.concurrent.task.BackgroundTask.ResultCallback<List<PriceItem>>() {
            @Override
            public void onResult(List<PriceItem> priceItems) {
                // Registration is checked only after the options arrive, so an unregistered user
                // still causes the options request before getting UNAUTHORIZED.
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    checkAndPurchase(contentInfo, priceItems, contentType);
                } else {
                    callback.onError(PurchaseError.UNAUTHORIZED);
                }
            }
        });
    }
}
