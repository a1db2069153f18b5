/*
 * Abstract accessor contract for a purchase record. It extends NewPurchasableItemInfo and adds
 * sixteen abstract getters, all ending in Alacart, for price, codes, names, cover and logo, issue
 * data, payment channels and a timestamp. WebLog in this document is the concrete subclass that
 * fills them from a cart item or from a head code alone.
 */
package melnevex.libv3.log;

import java.util.List;

import melnevex.lib.data.interfaces.HelpShiftDebug;
import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;

public abstract class AlacartPurchaseInfo extends NewPurchasableItemInfo implements HelpShiftDebug{
    public abstract String getCurrencyStringAlacart();
    public abstract float getPriceAlacart();
    public abstract String getPurchaseCodeAlacart();
    public abstract String getTextDescriptionAlacart();
    public abstract String getCoverUrlAlacart();
    public abstract String getPurchaseLogoAlacart();
    public abstract String getMagazineNameAlacart();
    public abstract String getAuthorAlacart();
    public abstract String getHeadCodeAlacart();
    public abstract String getIssueCodeAlacart();
    public abstract int getMagazineIssueTypeAlacart();
    public abstract String getPurchaseMethodAlacart();
    public abstract String getPayProductTypeAlacart();
    public abstract int getIssueCountAlacart();
    public abstract List<OthersLocalPaymentChannelInfo> getLocalPaymentInfoAlacart();
    /**
     * Returned as a String; WebLog substitutes a fixed default literal when its value is empty.
     */
    public abstract String getTimeStampAlacart();
}
