/*
 * Holds one Google purchase option that Jackson reads from JSON by the @JsonProperty keys. Unlike
 * the free and sandbox options, it has setters for product id, promotion text and title, so
 * callers can overwrite those after deserialization. The image URL can only come from the JSON.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GooglePurchaseInfo implements Serializable
{
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("productId")
    private String productId;

    @JsonProperty("promotionText")
    private String promotionText;

    @JsonProperty("title")
    private String title;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getPromotionText()
    {
        return promotionText;
    }

    public String getTitle()
    {
        return title;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setPromotionText(String promotionText)
    {
        this.promotionText = promotionText;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
