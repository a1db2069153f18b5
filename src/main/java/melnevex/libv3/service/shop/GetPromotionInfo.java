/*
 * Holds one promotion entry bound from JSON: titles and texts, image URLs with their width and
 * height, link URLs, ids, an order value and dates. Getters return the raw values, so absent
 * strings come back null and absent numbers 0.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetPromotionInfo implements Serializable {
    private static final long serialVersionUID = -1071727463689924607L;

    /**
     * JSON keys must match the response's spelling exactly, CreatDate and the Spacial prefix
     * included. Changing a key here would leave that field unset on binding.
     */
    @JsonProperty("AppCode")
    private String _appcode;
    /**
     * Dates stay raw strings. Nothing in this class parses or compares CreatDate or ExpiredDate,
     * so callers must do that themselves.
     */
    @JsonProperty("CreatDate")
    private String _creatdate;
    @JsonProperty("Detail")
    private String _detail;
    @JsonProperty("ExpiredDate")
    private String _expireddate;
    /**
     * Image size arrives as separate ints, 0 when the key is missing, so a caller cannot tell a
     * missing size from a zero size.
     */
    @JsonProperty("ImageHeight")
    private int _imageheight;
    @JsonProperty("ImageUrl")
    private String _imageurl;
    @JsonProperty("ImageWidth")
    private int _imagewidth;
    @JsonProperty("LinkUrl")
    private String _linkurl;
    /**
     * OrderId and PromotionId are plain ints. Nothing here sorts entries by OrderId; the list
     * keeps the order the response gives.
     */
    @JsonProperty("OrderId")
    private int _orderid;
    @JsonProperty("PromotionId")
    private int _promotionid;
    @JsonProperty("SpacialCaption")
    private String _spacialcaption;
    @JsonProperty("SpacialCenterSmallText")
    private String _spacialcentersmalltext;
    @JsonProperty("SpacialCenterText")
    private String _spacialcentertext;
    @JsonProperty("SpacialLeftImageUrl")
    private String _spacialleftimageurl;
    @JsonProperty("SpacialLinkUrl")
    private String _spaciallinkurl;
    @JsonProperty("SpacialRightImageUrl")
    private String _spacialrightimageurl;
    @JsonProperty("SubTitle")
    private String _subtitle;
    @JsonProperty("Subject")
    private String _subject;
    @JsonProperty("Title")
    private String _title;

    public String getAppcode() {
        return _appcode;
    }

    public String getCreatDate() {
        return _creatdate;
    }

    public String getDetail() {
        return _detail;
    }

    public String getExpiredDate() {
        return _expireddate;
    }

    public int getImageHeight() {
        return _imageheight;
    }

    public String getImageUrl() {
        return _imageurl;
    }

    public int getImageWidth() {
        return _imagewidth;
    }

    public String getLinkUrl() {
        return _linkurl;
    }

    public int getOrderId() {
        return _orderid;
    }

    public int getPromotionId() {
        return _promotionid;
    }

    public String getSpacialCaption() {
        return _spacialcaption;
    }

    public String getSpacialCenterSmallText() {
        return _spacialcentersmalltext;
    }

    public String getSpacialCenterText() {
        return _spacialcentertext;
    }

    public String getSpacialLeftImageUrl() {
        return _spacialleftimageurl;
    }

    public String getSpacialLinkUrl() {
        return _spaciallinkurl;
    }

    public String getSpacialRightImageUrl() {
        return _spacialrightimageurl;
    }

    public String getSubTitle() {
        return _subtitle;
    }

    public String getSubject() {
        return _subject;
    }

    public String getTitle() {
        return _title;
    }

}
