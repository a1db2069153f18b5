/*
 * Pairs a purchase method with the URL of its icon. The constructor takes the method first, then
 * the icon URL.
 */
package melnevex.libv3.servicev4.purchase.model.discount;

public class DiscountSpinnerItem {

    private String iconUrl;
    private String purchaseMethod;

    public DiscountSpinnerItem(String purchaseMethod, String iconUrl) {
        this.purchaseMethod = purchaseMethod;
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPurchaseMethod() {
        return purchaseMethod;
    }
}
