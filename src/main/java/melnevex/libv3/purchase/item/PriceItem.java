/*
 * Common contract for a purchase option, implemented once per payment source, with each
 * implementation filling it from its own purchase-info model. getPriceItemType tells the sources
 * apart. Because the interface extends Serializable, every field of an implementation must also be
 * serializable for an item to be serialized.
 */
package melnevex.libv3.purchase.item;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;

public interface PriceItem extends Serializable {
    /**
     * Placeholder price text that GooglePlayPriceItem holds until setPriceText supplies a real
     * one.
     */
    String pendingPrice="PENDINGPRICE";

    String getAuthor();

    ContentType getContentType();

    String getCurrencyString();//return currency code

    List<Integer> getImageResources();

    String getImageUrl();

    String getIssueCode();

    int getIssueCount(); //issue per 1 payment

    List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos();//array of channel info for local payment

    float getPrice();

    PriceItemType getPriceItemType();

    String getPriceText();

    String getPurchaseCode();

    String getPurchaseMethod();

    String getTextPromotion();// just print string in text view

    String getTitle();

    taxIncludeInfo gettaxIncludeInfo();

    boolean isDisney();

    boolean isSubscriptionIssues();

    /**
     * toString returns the lowercase label instead of the constant name, e.g. INAPP_ONEPRICE
     * prints "inapponeprice" and OTHERS prints "other".
     */
    enum PriceItemType implements Serializable {
        FREE("free"),
        OTHERS("other"),
        INAPP_ONEPRICE("inapponeprice"),
        INAPP("inapp"),
        CUSTOM_ALREADYBUY("alreadybuy");
        
        private String label;

        PriceItemType(String label) {
            this.label = label;
        }
        
        @Override public String toString() {
            return label;
        }
    }
}
