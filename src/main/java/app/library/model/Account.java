/*
 * Holds one user's account data as read from JSON by Gson, with each field bound to a JSON key
 * through @SerializedName and reached through plain getters and setters. It implements
 * Serializable, so an instance can go through Java object serialization as a whole.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Account implements Serializable {

    /**
     * Bound to the JSON key "id"; because it is a primitive int, it reads 0 when that key is
     * absent.
     */
    @SerializedName("id")
    private int userId;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    /**
     * This is a boxed Integer, like verified, so a missing key leaves null rather than 0, and a
     * caller that unboxes it must check for null first.
     */
    @SerializedName("coins")
    private Integer coins;

    @SerializedName("verified")
    private Integer verified;

    @SerializedName("promotion_code")
    private String promotionCode;

    public Integer getCoins() {
        return coins;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public Integer getVerified() {
        return verified;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setVerified(Integer verified) {
        this.verified = verified;
    }
}
