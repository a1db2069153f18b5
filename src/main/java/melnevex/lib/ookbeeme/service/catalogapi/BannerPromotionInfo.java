/*
 * Promotion banner data filled by Gson through @SerializedName keys, holding display fields and
 * purchase identifiers, all exposed read-only.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import melnevex.lib.ookbeeme.service.catalogapi.meta.PromotionDescription;

public class BannerPromotionInfo implements Serializable  {
    @SerializedName("isPromoActive")
    private boolean isPromoActive;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("promotionText")
    private String promotionText;

    @SerializedName("descriptions")
    private PromotionDescription descriptions;

    @SerializedName("sku")
    private String sku;

    /**
     * The key "subscribtion" must match the incoming JSON exactly, so its spelling cannot be
     * changed here alone.
     */
    @SerializedName("subscribtion")
    private String subscribtion;

    @SerializedName("packageId")
    private String packageId;

    @SerializedName("canPurchaseId")
    private String canPurchaseId;

    @SerializedName("packageIdForTrack")
    private String packageIdForTrack;

    public boolean isPromoActive() {
        return isPromoActive;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPromotionText() {
        return promotionText;
    }

    /**
     * sku, packageId and packageIdForTrack return "" instead of null; the other getters can return
     * null when their key is absent.
     */
    public String getSku() {
        return sku == null ? "" : sku;
    }

    public String getSubscribtion() {
        return subscribtion;
    }

    /**
     * Returns the object parsed from the "descriptions" key.
     */
    public PromotionDescription getDesctiption() {
        return descriptions;
    }

    public String getPackageId() {
        return packageId == null ? "" : packageId;

    }

    public String getCanPurchaseId() {
        return canPurchaseId;
    }

    public String getPackageIdForTrack() {
        return packageIdForTrack == null ? "" : packageIdForTrack;
    }
}
