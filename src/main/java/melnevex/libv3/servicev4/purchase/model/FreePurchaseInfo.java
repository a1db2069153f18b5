/*
 * Holds one free purchase option that Jackson reads from JSON by the @JsonProperty keys. It has
 * getters only, so its values come from deserialization alone.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FreePurchaseInfo implements Serializable
{
    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * Stays 0 when the JSON leaves out this key, since it is a primitive int.
     */
    @JsonProperty("issueAmount")
    private int issueAmount;

    @JsonProperty("purchaseCode")
    private String purchaseCode;

    @JsonProperty("title")
    private String title;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public int getIssueAmount()
    {
        return issueAmount;
    }

    public String getPurchaseCode()
    {
        return purchaseCode;
    }

    public String getTitle()
    {
        return title;
    }
}
