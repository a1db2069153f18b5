/*
 * Extends FeatureItem with the parent code, price and payment-method accessors that shop list
 * items supply.
 */
package melnevex.libv3.shop.item;

import melnevex.libv3.ui.feature.FeatureItem;

public interface ShopItem extends FeatureItem {
    void setParentCode(String parentCode);

    String getParentCode();

    void setPrice(float price);

    String getPaymentMethodCode();

    String getPaymentProductId();

    void setPriceText(String priceText);
}
