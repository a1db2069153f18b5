/*
 * Adapts a FreePurchaseInfo into the PriceItem view of a purchase option that costs nothing. Price
 * 0, price text "Free", method "FREE" and currency "THB" are fixed. Image URL, purchase code and
 * issue amount are read from the wrapped info on each call. The title is copied once at
 * construction, so setTitle changes what getTitle and getTextPromotion return without touching the
 * info.
 */
package melnevex.libv3.purchase.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.FreePurchaseInfo;

public class FreePriceItem implements PriceItem {

    private FreePurchaseInfo purchaseInfo;
    private String title;
    private String issueCode;
    private String author;

    private ContentType contentType;
    private boolean subscriptionIssues;

    private boolean disney;

    public FreePriceItem(String author, FreePurchaseInfo purchaseInfo,String issueCode ,boolean subscriptionIssues, ContentType contentType, boolean disney) {
        this.purchaseInfo = purchaseInfo;
        this.subscriptionIssues=subscriptionIssues;
        // The title is copied here rather than read later, so purchaseInfo must be non-null when
        // this constructor runs or it throws at this line.
        this.title = purchaseInfo.getTitle();
        this.issueCode=issueCode;
        this.author=author;
        this.contentType=contentType;
        this.disney=disney;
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
        return "THB";
    }

    @Override
    public List<Integer> getImageResources() {
        // Collections.emptyList is immutable, so callers must not add to it, whereas
        // getLocalPaymentInfos below returns a fresh mutable list.
        return Collections.emptyList();
    }

    @Override
    public String getImageUrl() {
        return purchaseInfo.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    @Override
    public int getIssueCount() {
        // An issue amount of zero or below counts as one issue per payment, e.g. 0 gives 1, -2
        // gives 1 and 3 gives 3.
        return (purchaseInfo.getIssueAmount() <= 0) ? 1 : purchaseInfo.getIssueAmount();
    }

    @Override
    public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
        return new ArrayList<>();
    }

    @Override
    public float getPrice() {
        return 0;
    }

    @Override
    public PriceItemType getPriceItemType() {
        return PriceItemType.FREE;
    }

    @Override
    public String getPriceText() {
        return "Free";
    }

    @Override
    public String getPurchaseCode() {
        return purchaseInfo.getPurchaseCode();
    }

    @Override
    public String getPurchaseMethod() {
        return "FREE";
    }

    @Override
    public String getTextPromotion() {
        // The promotion text is simply the stored title; the wrapped info's promotion text is not
        // consulted here.
        return title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public taxIncludeInfo gettaxIncludeInfo() {
        return null;
    }

    @Override
    public boolean isDisney() {
        return disney;
    }

    @Override
    public boolean isSubscriptionIssues() {
        return subscriptionIssues;
    }

    /**
     * Leaves every field at its default: purchaseInfo and title are null and both flags are false.
     */
    public FreePriceItem() {
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
