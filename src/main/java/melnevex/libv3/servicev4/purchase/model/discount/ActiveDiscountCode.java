/*
 * Pairs a discount code with the purchase method it applies to; both values are fixed in the
 * constructor because the class has no setters.
 */
package melnevex.libv3.servicev4.purchase.model.discount;

public class ActiveDiscountCode {

    private String code;
    private String purchaseMethod;

    public ActiveDiscountCode(String code, String purchaseMethod) {
        this.code = code;
        this.purchaseMethod = purchaseMethod;
    }

    public String getCode() {
        return code;
    }

    public String getPurchaseMethod() {
        return purchaseMethod;
    }
}
