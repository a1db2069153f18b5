/*
 * Wraps a SandboxPurchaseInfo as a PriceItem that presents itself like a free item: type FREE,
 * price 0, text "Free", method "FREE", currency "THB", and no icons or local channels. Unlike
 * FreePriceItem, it copies nothing from the info. Title, promotion text, image URL, purchase code
 * and issue amount are read from the info on every call. With no no-argument constructor, the
 * final issueCode and contentType fields are always assigned.
 */
package melnevex.libv3.purchase.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.SandboxPurchaseInfo;

public class SandboxPriceItem implements PriceItem {

    private SandboxPurchaseInfo purchaseInfo;
    private final String issueCode;
    private String author;

    private final ContentType contentType;
    private boolean subscriptionIssues;

    private boolean disney;

    public SandboxPriceItem(String author, SandboxPurchaseInfo purchaseInfo,String issueCode, boolean subscriptionIssues, ContentType contentType, boolean disney) {
        this.purchaseInfo = purchaseInfo;
        this.subscriptionIssues=subscriptionIssues;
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
        // Collections.emptyList is immutable, so callers must not add to it, while
        // getLocalPaymentInfos returns a fresh mutable list.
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
        // An issue amount of zero or below counts as one issue per payment, e.g. 0 gives 1 and 4
        // gives 4.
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

        // A null promotion text falls back to the info's title, while an empty string is returned
        // unchanged.
        return null==purchaseInfo.getPromotionText()?purchaseInfo.getTitle():purchaseInfo.getPromotionText();
    }

    @Override
    public String getTitle() {
        // The title is read from the info each time, so changes in the info show up here at once.
        return purchaseInfo.getTitle();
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
}
