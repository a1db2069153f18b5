/*
 * Notified when a purchase of an item starts and when it finishes, with a reference id.
 */
package melnevex.lib.ui.progress;

import melnevex.lib.data.BuyItemInfo;

public interface PurchaseListener {

    void onPurchaseStarted(BuyItemInfo item, String referId);
    void onPurchaseFinished(BuyItemInfo item, String referId);
}
