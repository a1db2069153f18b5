/*
 * One Jackson-mapped review entry that exposes each key through a getter with no conversion; date
 * values stay as raw strings.
 */
package melnevex.libv3.servicev4.shop.detail.review.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DetailReviewInfo {
    /**
     * Numeric keys read 0 when missing, and string keys read null.
     */
    @JsonProperty("userId")
    private int userId;
    @JsonProperty("userType")
    private int userType;
    @JsonProperty("messager")
    private String messager;
    @JsonProperty("subject")
    private String subject;
    @JsonProperty("messageText")
    private String messageText;
    @JsonProperty("itemName")
    private String itemName;
    /**
     * createDatetime and the createDate field below come from two distinct keys, each kept
     * verbatim; neither is parsed or derived from the other.
     */
    @JsonProperty("createDatetime")
    private String createDatetime;
    /**
     * Bound to the key "melnevexVeriflyPurchase" exactly as spelled; it stays false when the key is
     * absent.
     */
    @JsonProperty("melnevexVeriflyPurchase")
    private boolean melnevexVeriflyPurchase;
    @JsonProperty("createDate")
    private String creatDate;

    /**
     * Returns the value of the "createDate" key, not "createDatetime".
     */
    public String getCreatDate() {
        return creatDate;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessager() {
        return messager;
    }

    public String getSubject() {
        return subject;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isMelnevexVeriflyPurchase() {
        return melnevexVeriflyPurchase;
    }
}
