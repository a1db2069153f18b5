/*
 * Wraps an OthersPurchaseInfo as a PriceItem for payment methods outside the app store. Nearly
 * every value, including price, price text, currency, title, tax info and channel list, is read
 * from the info on each call instead of being copied. The method string decides the icons: a
 * method containing "AIS" gets one icon, and any other method gets three card icons. The
 * constructor supplies author, issue code, content type and the two flags, none of which come from
 * the info.
 */
package melnevex.libv3.purchase.item;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;

public class OthersPriceItem implements PriceItem {

    private OthersPurchaseInfo othersPurchaseInfo;
    private  String issueCode;
    private ContentType contentType;
    private String author;
    private boolean subscriptionIssues;
    private boolean disney;

    public OthersPriceItem(String author, OthersPurchaseInfo othersPurchaseInfo,String issueCode, boolean subscriptionIssues, ContentType contentType, boolean disney) {
        this.subscriptionIssues=subscriptionIssues;
        this.othersPurchaseInfo = othersPurchaseInfo;
        this.issueCode=issueCode;
        this.author=author;
        this.contentType=contentType;
        this.disney=disney;
    }

    /**
     * Maps a currency code to a fixed position from 0 to 4, e.g. "USD" gives 1 and "PHP" gives 4.
     * Any other code gives -1, and a null code throws, because switching on a null String raises
     * NullPointerException.
     */
    private int currencyIndex(final String currency) {
        switch (currency) {
            case "THB":
                return 0;
            case "USD":
                return 1;
            case "EUR":
                return 2;
            case "VND":
                return 3;
            case "PHP":
                return 4;
        }
        //-1 is invalid index
        return -1;
    }
    public boolean isAisPayment() {
        // This is a case-sensitive substring test, so any method with "AIS" anywhere in it
        // matches, and a null method throws.
        return othersPurchaseInfo.getMethod().contains("AIS");
    }
    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }
    @Override
    public String getCurrencyString() {
        return othersPurchaseInfo.getCurrencyCode();
    }

    @Override
    public List<Integer> getImageResources() {
        final List<Integer> list;
        // AIS methods show a single icon, and every other method shows the three card icons in the
        // order pay_visa, pay_cc, pay_jcb.
        if (isAisPayment()) {
            list = new ArrayList<>(1);
            list.add(R.drawable.purchase_on);
        } else {
            list = new ArrayList<>(3);
            list.add(R.drawable.pay_visa);
            list.add(R.drawable.pay_cc);
            list.add(R.drawable.pay_jcb);
        }
        return list;
    }

    @Override
    public String getImageUrl() {
        return othersPurchaseInfo.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    @Override
    public int getIssueCount() {
        // An issue amount of zero or below counts as one issue per payment, e.g. 0 gives 1 and 5
        // gives 5.
        return (othersPurchaseInfo.getIssueAmount()<= 0)?1:othersPurchaseInfo.getIssueAmount();
    }

    @Override
    public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
        // Local payment channels come from the info; the other items in this package return an
        // empty list instead.
        return othersPurchaseInfo.getChannel();
    }

    @Override
    public float getPrice() {
        return othersPurchaseInfo.getPrice();
    }

    @Override
    public PriceItemType getPriceItemType() {
        return PriceItemType.OTHERS;
    }

    @Override
    public String getPriceText() {
        return othersPurchaseInfo.getPriceText();
    }

    @Override
    public String getPurchaseCode() {
        return othersPurchaseInfo.getPurchaseCode();
    }

    @Override
    public String getPurchaseMethod() {
        return othersPurchaseInfo.getMethod();
    }

    @Override
    public String getTextPromotion() {
        // Falls back to the title only when the promotion text is null; an empty promotion text is
        // returned as is, whereas GooglePlayPriceItem would substitute the title.
        return null==othersPurchaseInfo.getPromotionText()?othersPurchaseInfo.getTitle():othersPurchaseInfo.getPromotionText();
    }

    @Override
    public String getTitle() {
        return othersPurchaseInfo.getTitle();
    }

    @Override
    public taxIncludeInfo gettaxIncludeInfo() {
        // This is the only item here that passes tax info through; the free, sandbox and Google
        // Play items return null.
        return othersPurchaseInfo.getTaxInclude();
    }

    @Override
    public boolean isDisney() {
        return disney;
    }

    @Override
    public boolean isSubscriptionIssues() {
        return subscriptionIssues;
    }
    
    
}
