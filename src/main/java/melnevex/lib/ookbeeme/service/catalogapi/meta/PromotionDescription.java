/*
 * Pairs a mobile and a tablet Description, which Gson binds from the "mobile" and "tablet" keys;
 * either one stays null when its key is absent.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotionDescription implements Serializable
{
  @SerializedName("mobile")
  private Description mobile;
  @SerializedName("tablet")
  private Description tablet;

  public Description getMobile()
  {
    return mobile;
  }

  public Description getTablet()
  {
    return tablet;
  }

}
