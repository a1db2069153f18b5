/*
 * Sums purchase item prices and derives tax-inclusive totals and tax amounts. The lazily created
 * shared instance holds no state.
 */
package melnevex.libv3.utilities;

import java.util.List;
import java.util.Locale;

import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;

public class PriceCalculator {

    private static PriceCalculator instance;

    public static PriceCalculator getInstance() {
        if (instance == null) {
            instance = new PriceCalculator();
        }
        return instance;
    }

    public float totalWithTax(List<DiscountCartDialog.PurchaseItem> purchaseItems, String paymentChannel) {
        float itemsSum = 0.0f;
        for (DiscountCartDialog.PurchaseItem item : purchaseItems) {
            itemsSum += item.getPrice();
        }
        // Tax settings come from the first item only, so the list must not be empty. A channel of
        // "ALL" or a percent of 0 skips tax.
        taxIncludeInfo taxIncludeInfo = purchaseItems.get(0).gettaxIncludeInfo();
        if (taxIncludeInfo != null && !paymentChannel.equals("ALL")) {
            float taxPercent = taxIncludeInfo.gettaxPercent();
            if (taxPercent != 0) {
                itemsSum = itemsSum * (taxPercent + 100) / 100;
            }
        }
        // Rounds to two decimals through a US-locale string; for example, 19.99 at 7 percent gives
        // 21.3893, which becomes 21.39.
        return Float.parseFloat(String.format(Locale.US, "%.02f", itemsSum));
    }

    public float taxAmount(float taxPercent, List<DiscountCartDialog.PurchaseItem> purchaseItems) {
        float itemsSum = 0.0f;
        for (DiscountCartDialog.PurchaseItem item : purchaseItems) {
            itemsSum += item.getPrice();
        }
        // Uses the caller's percent, so items summing to 50 at 7 percent give 3.5. No rounding is
        // applied here.
        return itemsSum * taxPercent / 100;
    }
}
