package melnevex.lib.data.inapp;

import com.google.gson.annotations.SerializedName;

/**
 * A Google Play purchase as the billing service reports it (the purchase JSON and its signature),
 * kept in the local purchase log. An instance without data stands for the log's section header.
 */
public class PurchaseInfoInAppBilling {

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("productId")
    private String sku;

    @SerializedName("purchaseTime")
    private long purchaseTime;

    @SerializedName("purchaseState")
    private int purchaseState;

    @SerializedName("developerPayload")
    private String developerPayload;

    @SerializedName("purchaseToken")
    private String token;

    @SerializedName("signature")
    private String signature;

    @SerializedName("autoRenewing")
    private boolean autoRenewing;

    @SerializedName("timeStamp")
    private String timeStamp;

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTitleHeader() {
        return "Google Play purchases";
    }
}
