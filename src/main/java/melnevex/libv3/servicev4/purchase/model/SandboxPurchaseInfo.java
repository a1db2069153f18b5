/*
 * Holds one sandbox purchase option that Jackson reads from JSON by the @JsonProperty keys. It has
 * getters only and carries the same fields as the free option, plus promotion text.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SandboxPurchaseInfo implements Serializable
{
    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * Stays 0 when the JSON leaves out this key.
     */
    @JsonProperty("issueAmount")
    private int issueAmount;

    @JsonProperty("promotionText")
    private String promotionText;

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

    public String getPromotionText()
    {
        return promotionText;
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
