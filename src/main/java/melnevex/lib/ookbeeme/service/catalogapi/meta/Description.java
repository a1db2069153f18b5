/*
 * Holds a product's title and description text, filled by Gson from the JSON keys of the same
 * names, and is Serializable so it can be carried inside a PromotionDescription.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Description implements Serializable
{
  @SerializedName("productDescription")
  private String productDescription;
  @SerializedName("productTitle")
  private String productTitle;

  public String getProductDescription()
  {
    return productDescription;
  }

  public String getProductTitle()
  {
    return productTitle;
  }
}
