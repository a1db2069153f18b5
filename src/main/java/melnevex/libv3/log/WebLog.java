/*
 * Concrete AlacartPurchaseInfo that copies a DiscountCartDialog.PurchaseItem's values into private
 * members and returns them through the Alacart getters. Two getters fill defaults lazily: the
 * timestamp and the head code are replaced with fixed strings when empty, and the replacement is
 * written back to the field. The full constructor also passes the timestamp to the superclass, and
 * the head-code constructor passes its code to the superclass as the payment name.
 */
package melnevex.libv3.log;

import android.text.TextUtils;

import java.util.List;

import melnevex.lib.data.interfaces.HelpShiftDebug;
import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;

public class WebLog extends AlacartPurchaseInfo implements HelpShiftDebug {
    private String mCurrencyString;
    private float mPrice;
    private String mPurchaseCode;
    private String mTextDescription;
    private String mCoverUrl;
    private String mPurchaseLogo;
    private String mMagazineName;
    private String mAuthor;
    private String mHeadCode;
    private String mIssueCode;
    private int mMagazineIssueType;
    private String mPurchaseMethod;
    private String mPayProductType;
    private int mIssueCount;
    private List<OthersLocalPaymentChannelInfo> mLocalPaymentInfo;
    /**
     * Starts empty rather than null, so getTimeStampAlacart falls back to its default unless the
     * full constructor supplies a non-empty value.
     */
    private String timeStampWebLog ="";
    /**
     * Leaves every field at its default: null strings and list, zero price and counts, and an
     * empty timestamp.
     */
    public WebLog() {

    }

    @Override
    public String getAuthorAlacart() {
        return mAuthor;
    }

    @Override
    public String getCoverUrlAlacart() {
        return mCoverUrl;
    }

    @Override
    public String getCurrencyStringAlacart() {
        return mCurrencyString;
    }

    @Override
    public String getHeadCodeAlacart() {
        return mHeadCode;
    }

    @Override
    public String getIssueCodeAlacart() {
        return mIssueCode;
    }

    @Override
    public int getIssueCountAlacart() {
        return mIssueCount;
    }

    @Override
    public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfoAlacart() {
        return mLocalPaymentInfo;
    }

    @Override
    public int getMagazineIssueTypeAlacart() {
        return mMagazineIssueType;
    }

    @Override
    public String getMagazineNameAlacart() {
        return mMagazineName;
    }

    @Override
    public String getPayProductTypeAlacart() {
        return mPayProductType;
    }

    @Override
    public float getPriceAlacart() {
        return mPrice;
    }

    @Override
    public String getPurchaseCodeAlacart() {
        return mPurchaseCode;
    }

    @Override
    public String getPurchaseLogoAlacart() {
        return mPurchaseLogo;
    }

    @Override
    public String getPurchaseMethodAlacart() {
        return mPurchaseMethod;
    }

    @Override
    public String getTextDescriptionAlacart() {
        return mTextDescription;
    }

    /**
     * An empty or null timestamp is replaced once with a fixed literal and stored, so later calls
     * and the field agree.
     */
    @Override
    public String getTimeStampAlacart() {
        if(TextUtils.isEmpty(timeStampWebLog)){
            timeStampWebLog = "2010-03-01T00:00:00Z";
        }
        return timeStampWebLog;
    }

    /**
     * Same write-back pattern for the head code: empty or null becomes "Unknown" and stays that
     * way, so new WebLog("") reports "Unknown" here.
     */
    @Override
    public String getTitleHeader() {
        if(TextUtils.isEmpty(mHeadCode)){
            mHeadCode = "Unknown";
        }
        return mHeadCode;
    }

    /**
     * Reads every getter of purchaseInfo at construction, so a null purchaseInfo throws a
     * NullPointerException on the first read. Three fields take differently named sources: text
     * description from getProductName, purchase logo from getProductId, and pay product type from
     * getItemId2.
     */
    public WebLog(DiscountCartDialog.PurchaseItem purchaseInfo, String timeStamp) {
        this.mCurrencyString = purchaseInfo.getCurrencyString();
        this.mPrice = purchaseInfo.getPrice();
        this.mPurchaseCode = purchaseInfo.getPurchaseCode();
        this.mTextDescription = purchaseInfo.getProductName();
        this.mCoverUrl = purchaseInfo.getCoverUrl();
        this.mPurchaseLogo = purchaseInfo.getProductId();
        this.mMagazineName = purchaseInfo.getMagazineName();
        this.mAuthor = purchaseInfo.getAuthor();
        this.mHeadCode = purchaseInfo.getHeadCode();
        this.mIssueCode = purchaseInfo.getIssueCode();
        this.mMagazineIssueType = purchaseInfo.getMagazineIssueType();
        this.mPurchaseMethod = purchaseInfo.getPurchaseMethod();
        this.mPayProductType = purchaseInfo.getItemId2();
        this.mIssueCount = purchaseInfo.getIssueCount();
        this.mLocalPaymentInfo = purchaseInfo.getPaymentChannels();
        this.timeStampWebLog = timeStamp;

        // The superclass receives the raw timeStamp, so it can hold an empty or null value where
        // getTimeStampAlacart returns the default.
        super.setTimeStamp(timeStamp);

    }

    /**
     * Record carrying only a head code, which is also set on the superclass as the payment name.
     * Every other getter returns null or zero, and the timestamp getter returns its default.
     */
    public WebLog(String headCode) {
        super.setPaymentName(headCode);
        this.mHeadCode = headCode;
    }

}
