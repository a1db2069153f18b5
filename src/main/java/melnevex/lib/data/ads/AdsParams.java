/*
 * Holds the nine values of one ad event that AdsRequest copies into its POST body, with getters
 * and setters only and no validation. Unset int fields stay 0 and unset strings stay null, and
 * both are sent as they are, so a caller should fill every field it relies on before building the
 * request.
 */
package melnevex.lib.data.ads;

public class AdsParams {

    private String code;
    /**
     * Int identifier sent under the key melnevexNumericId; it has no default other than 0.
     */
    private int melnevexNumericId;
    /**
     * adsNetwork, adsType, actionType and transactionType are plain ints with no range checks
     * here; their meanings come from the caller.
     */
    private int adsNetwork;
    private int adsType;
    private int actionType;
    private int transactionType;
    private String contentType;
    private String contentName;
    private String publisherId;

    public int getActionType() {
        return actionType;
    }

    public int getAdsNetwork() {
        return adsNetwork;
    }

    public int getAdsType() {
        return adsType;
    }

    public String getCode() {
        return code;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentType() {
        return contentType;
    }

    public int getMelnevexNumericId() {
        return melnevexNumericId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setAdsNetwork(int adsNetwork) {
        this.adsNetwork = adsNetwork;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setMelnevexNumericId(int melnevexNumericId) {
        this.melnevexNumericId = melnevexNumericId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

}
