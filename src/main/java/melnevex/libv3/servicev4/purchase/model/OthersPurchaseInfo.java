/*
 * Holds one purchase option of the "others" kind, read from JSON, with price, currency, display
 * texts, payment channels and a tax record. Jackson fills each private field from its
 * @JsonProperty key, and callers read the values back through getters only. Nothing here checks or
 * derives a value.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;

public class OthersPurchaseInfo implements Serializable
{
    /**
     * Holds channel records of a type from another package. It stays null when the JSON has no
     * "channel" key, because no default list is set, and the getter returns this same list, not a
     * copy.
     */
    @JsonProperty("channel")
    private List<melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo> channel;

    @JsonProperty("currencyCode")
    private String currencyCode;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("issueAmount")
    private int issueAmount;

    @JsonProperty("method")
    private String method;

    /**
     * Kept as a float. priceText is a separate string read from its own key and is never computed
     * from this value.
     */
    @JsonProperty("price")
    private float price;

    @JsonProperty("priceText")
    private String priceText;

    @JsonProperty("promotionText")
    private String promotionText;

    @JsonProperty("purchaseCode")
    private String purchaseCode;

    @JsonProperty("taxInclude")
    private taxIncludeInfo taxInclude;

    @JsonProperty("title")
    private String title;

    public List<melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo> getChannel()
    {
        return channel;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public int getIssueAmount()
    {
        return issueAmount;
    }

    public String getMethod()
    {
        return method;
    }

    public float getPrice()
    {
        return price;
    }

    public String getPriceText()
    {
        return priceText;
    }

    public String getPromotionText()
    {
        return promotionText;
    }

    public String getPurchaseCode()
    {
        return purchaseCode;
    }

    public taxIncludeInfo getTaxInclude()
    {
        return taxInclude;
    }

    public String getTitle()
    {
        return title;
    }
}
