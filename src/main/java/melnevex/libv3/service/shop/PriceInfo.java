/*
 * Price details for one purchasable item. Jackson fills it from capitalised JSON keys, or the
 * ten-argument constructor builds it, and setters can change method, price and price text.
 * parseToolderPrice copies it into melnevex.lib.data.PriceInfo, and a private helper maps currency
 * codes to integers.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PriceInfo implements Serializable {

    private static final long serialVersionUID = -5281198538521575557L;
    @JsonProperty("Code")
    private String _code;
    /**
     * Currency arrives as an integer, separate from the text code in CurrencyCode. The constructor
     * sets only this integer.
     */
    @JsonProperty("Currency")
    private int _currency;
    @JsonProperty("ID")
    private String _id;
    @JsonProperty("InAppID")
    private String _inappid;
    @JsonProperty("IsTest")
    private boolean _istest;
    @JsonProperty("Method")
    private String _method;
    @JsonProperty("Price")
    private double _price;
    @JsonProperty("PriceText")
    private String _pricetext;
    @JsonProperty("PurchaseCode")
    private String _purchasecode;
    @JsonProperty("The1CardRewards")
    private int _the1cardrewards;
    @JsonProperty("CurrencyCode")
    private String _currencycode;

    public PriceInfo() {
    }

    /**
     * Maps THB, USD, EUR, VND and PHP to 0 through 4 in that order, and anything else to -1.
     * Matching is case-sensitive, so "usd" gives -1. A null string throws NullPointerException
     * from the switch.
     */
    private int convertCurrencyStringToInt(String currencyString) {
        switch (currencyString) {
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
            default:
                return -1;
        }
    }

    public String getCode() {
        return this._code;
    }

    public int getCurrency() {
        return this._currency;
    }

    /**
     * Never returns null: a missing CurrencyCode comes back as an empty string, so callers can
     * compare it without a null check.
     */
    public String getCurrencyCode() {
        return _currencycode == null ? "" : _currencycode;
    }

    public String getID() {
        return this._id;
    }

    public String getInAppID() {
        return this._inappid;
    }

    public boolean getIsTest() {
        return this._istest;
    }

    public String getMethod() {
        return this._method;
    }

    public double getPrice() {
        return this._price;
    }

    public String getPriceText() {
        return this._pricetext;
    }

    public String getPurchaseCode() {
        return this._purchasecode;
    }

    public int getThe1CardRewards() {
        return this._the1cardrewards;
    }

    /**
     * This constructor leaves _currencycode null, so getCurrencyCode returns an empty string for
     * objects built this way.
     */
    public PriceInfo(String code, int currency, String id, String inAppId, boolean isTest, String method, double price, String priceText, String purchaseCode, int the1CardRewards) {
        this._code = code;
        this._currency = currency;
        this._id = id;
        this._inappid = inAppId;
        this._istest = isTest;
        this._method = method;
        this._price = price;
        this._pricetext = priceText;
        this._purchasecode = purchaseCode;
        this._the1cardrewards = the1CardRewards;
    }

    public void setMethod(String method) {
        this._method = method;
    }

    public void setPrice(double price) {
        this._price = price;
    }

    public void setPriceText(String priceText) {
        this._pricetext = priceText;
    }

    /**
     * Copies currency, test flag, method, price, price text, purchase code and reward points.
     * Code, id, in-app id and currency code are not set on the result.
     */
    public melnevex.lib.data.PriceInfo parseToolderPrice() {
        melnevex.lib.data.PriceInfo priceInfo = new melnevex.lib.data.PriceInfo();
        priceInfo.setCurrency(_currency);
        priceInfo.setIsTest(_istest);
        priceInfo.setMethod(_method);
        priceInfo.setPrice(_price);
        priceInfo.setPriceText(_pricetext);
        priceInfo.setPurchaseCode(_purchasecode);
        priceInfo.setThe1CardReward(_the1cardrewards);
        return priceInfo;
    }

    /**
     * The text leaves out _currencycode.
     */
    @Override
    public String toString() {
        return "PriceInfo{" +
                "_code='" + _code + '\'' +
                ", _currency=" + _currency +
                ", _id='" + _id + '\'' +
                ", _inappid='" + _inappid + '\'' +
                ", _istest=" + _istest +
                ", _method='" + _method + '\'' +
                ", _price=" + _price +
                ", _pricetext='" + _pricetext + '\'' +
                ", _purchasecode='" + _purchasecode + '\'' +
                ", _the1cardrewards=" + _the1cardrewards +
                '}';
    }
}
