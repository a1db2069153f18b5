/*
 * One search or widget entry as read from JSON, with each field exposed through a getter. Most
 * values, including price, follow state, sub-widgets and optional params, are kept as raw strings,
 * not parsed types. Jackson fills it through the empty constructor, and toString prints the
 * fields.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SearchInfo implements Serializable {

    @JsonProperty("DefaultSort")
    private String DefaultSort;
    @JsonProperty("Description")
    private String Description;
    @JsonProperty("HeadImageUrl")
    private String HeadImageUrl;
    @JsonProperty("Id")
    private String Id;
    @JsonProperty("ImageUrl")
    private String ImageUrl;
    /**
     * The JSON key is lower-case "isFollow", unlike its neighbours. The value is a string, so
     * callers compare text rather than read a boolean.
     */
    @JsonProperty("isFollow")
    private String isFollow;
    @JsonProperty("ItemCode")
    private String ItemCode;
    /**
     * ItemType is the only numeric field. It is an int and reads as 0 when the key is absent.
     */
    @JsonProperty("ItemType")
    private int ItemType;
    @JsonProperty("LinkUrl")
    private String LinkUrl;
    /**
     * OptionalParams is read as a single string here, not as OptionalParams objects, so any
     * structure inside it is left for callers to parse.
     */
    @JsonProperty("OptionalParams")
    private String OptionalParams;
    @JsonProperty("OrderWidget")
    private String OrderWidget;
    @JsonProperty("ParentId")
    private String ParentId;
    @JsonProperty("ParentPredefinedId")
    private String ParendPredefinedId;
    @JsonProperty("PredefinedId")
    private String PredefiendId;
    /**
     * Price is text, not a number, so it must be parsed before any arithmetic.
     */
    @JsonProperty("Price")
    private String Price;
    @JsonProperty("Subwidgets")
    private String Subwidgets;
    @JsonProperty("Title")
    private String Title;
    @JsonProperty("TitleLC")
    private String TitleLC;
    @JsonProperty("WidgetCacheId")
    private String WidgetCacheId;
    /**
     * IsMatureContent and IsGetSample are booleans that read as false when missing from the
     * response.
     */
    @JsonProperty("IsMatureContent")
    private boolean isMatureContent;
    @JsonProperty("IsGetSample")
    private boolean _isgetsample;

    public SearchInfo() {
    }


    public String getDefaultSort() {
        return DefaultSort;
    }

    public String getDescription() {
        return Description;
    }

    public String getHeadImageUrl() {
        return HeadImageUrl;
    }

    public String getId() {
        return Id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getIsFollow() {
        return isFollow;
    }


    public boolean getIsGetSample() {
        return this._isgetsample;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public int getItemType() {
        return ItemType;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getOptionalParams() {
        return OptionalParams;
    }

    public String getOrderWidget() {
        return OrderWidget;
    }

    public String getParendPredefinedId() {
        return ParendPredefinedId;
    }

    public String getParentId() {
        return ParentId;
    }

    public String getPredefiendId() {
        return PredefiendId;
    }

    public String getPrice() {
        return Price;
    }

    public String getSubwidgets() {
        return Subwidgets;
    }

    public String getTitle() {
        return Title;
    }

    public String getTitleLC() {
        return TitleLC;
    }

    public String getWidgetCacheId() {
        return WidgetCacheId;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * Includes every field except isMatureContent. ItemType is quoted like the string fields.
     */
    @Override
    public String toString() {
        return "SearchBookInfo{" +
                "DefaultSort='" + DefaultSort + '\'' +
                ", Description='" + Description + '\'' +
                ", HeadImageUrl='" + HeadImageUrl + '\'' +
                ", Id='" + Id + '\'' +
                ", ImageUrl='" + ImageUrl + '\'' +
                ", isFollow='" + isFollow + '\'' +
                ", ItemCode='" + ItemCode + '\'' +
                ", ItemType='" + ItemType + '\'' +
                ", LinkUrl='" + LinkUrl + '\'' +
                ", OptionalParams='" + OptionalParams + '\'' +
                ", OrderWidget='" + OrderWidget + '\'' +
                ", ParentId='" + ParentId + '\'' +
                ", ParendPredefinedId='" + ParendPredefinedId + '\'' +
                ", PredefiendId='" + PredefiendId + '\'' +
                ", Price='" + Price + '\'' +
                ", Subwidgets='" + Subwidgets + '\'' +
                ", Title='" + Title + '\'' +
                ", TitleLC='" + TitleLC + '\'' +
                ", WidgetCacheId='" + WidgetCacheId + '\'' +
                ", IsGetSample='" + _isgetsample + '\'' +
                '}';
    }

}
