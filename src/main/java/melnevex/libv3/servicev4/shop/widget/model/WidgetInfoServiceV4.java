/*
 * Holds one shop widget, either bound by Jackson from a JSON object through the @JsonProperty keys
 * on its fields or built from a freemium or SkillLane item by the converting constructors. The
 * "widgets" key is parsed into this same type, so one widget can hold a tree of sub-widgets. After
 * construction only linkUrl and recycleViewType have setters. Being Serializable, it can go
 * through Java serialization, which also needs the runtime types of its fields, such as the
 * product and payment-method objects, to be serializable.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.SkillLaneWidgetInfo;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.search.model.WidgetProductInfo;

public class WidgetInfoServiceV4 implements Serializable {
    @JsonProperty("appStoreOnePriceProductId")
    private String appStoreOnePriceProductId;

    @JsonProperty("appStoreProductId")
    private String appStoreProductId;

    @JsonProperty("articleId")
    private String articleId;

    @JsonProperty("coverUrl")
    private String coverUrl;

    @JsonProperty("description")
    private String description;

    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;

    @JsonProperty("highlightedColor")
    private String highlightedColor;

    @JsonProperty("highlightedText")
    private String highlightedText;

    /**
     * Jackson matches keys case-sensitively by default, so only a JSON key spelled "Id" fills this
     * field; the same holds for "OrderWidget" below.
     */
    @JsonProperty("Id")
    private String id;

    /**
     * A primitive field missing from the JSON keeps its default: isFree and isMatureContent stay
     * false, type and orderWidget stay 0.
     */
    @JsonProperty("isFree")
    private boolean isFree;

    /**
     * Held as the raw JSON string rather than a boolean, so callers interpret its value
     * themselves.
     */
    @JsonProperty("isHighlighted")
    private String isHighlighted;

    @JsonProperty("navigationHint")
    private String navigationHint;

    @JsonProperty("OrderWidget")
    private int orderWidget;

    /**
     * Not initialized, so getOtherPaymentMethods returns null when the key is absent, whereas an
     * absent "widgets" key leaves an empty list.
     */
    @JsonProperty("otherPaymentMethods")
    private List<OtherPaymentMethodInfo> otherPaymentMethodInfos;

    @JsonProperty("primaryCategoryId")
    private String primaryCategoryId;

    @JsonProperty("primaryCategoryName")
    private String primaryCategoryName;

    @JsonProperty("product")
    private WidgetProductInfo product;

    @JsonProperty("publisherId")
    private String publisherId;

    @JsonProperty("publisherName")
    private String publisherName;

    @JsonProperty("sortLinkUrl")
    private String sortLinkUrl;

    /**
     * Children are parsed into this same type, so nesting can go any depth; getSubWidgetList
     * returns this list itself, so changes through it alter this widget.
     */
    @JsonProperty("widgets")
    private List<WidgetInfoServiceV4> widgets = new ArrayList<>();

    private int recycleViewType = -1;

    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("title")
    private String title;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("type")
    private int type;

    /**
     * Jackson creates instances through this no-argument constructor, since the two converting
     * constructors carry no creator annotation.
     */
    public WidgetInfoServiceV4() {
    }

    public String getAppStoreOnePriceProductId() {
        return appStoreOnePriceProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsHighlighted() {
        return isHighlighted;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public List<OtherPaymentMethodInfo> getOtherPaymentMethods() {
        return otherPaymentMethodInfos;
    }

    public String getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public WidgetProductInfo getProduct() {
        return product;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public int getRecycleViewType() {
        return recycleViewType;
    }

    public String getSortLinkUrl() {
        return sortLinkUrl;
    }

    public List<WidgetInfoServiceV4> getSubWidgetList() {
        return widgets;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setRecycleViewType(int recycleViewType) {
        this.recycleViewType = recycleViewType;
    }

    /**
     * Copies the freemium item's cover URL into imageUrl, along with its title, link and maturity
     * flag; every other field keeps its default, e.g. id null, widgets empty, recycleViewType -1.
     */
    public WidgetInfoServiceV4(WidgetFreemiumInfo widgetFreemiumInfo, int type) {
        this.isMatureContent = widgetFreemiumInfo.isMatureContent();
        this.imageUrl = widgetFreemiumInfo.getCoverUrl();
        this.title = widgetFreemiumInfo.getTitle();
        this.linkUrl = widgetFreemiumInfo.getLinkUrl();
        this.type = type;
    }

    /**
     * Same mapping for a SkillLane item, except that isMatureContent is always false and imageUrl
     * comes from the item's own imageUrl.
     */
    public WidgetInfoServiceV4(SkillLaneWidgetInfo skillLaneWidgetInfo, int type) {
        this.isMatureContent = false;
        this.imageUrl = skillLaneWidgetInfo.getImageUrl();
        this.title = skillLaneWidgetInfo.getTitle();
        this.linkUrl = skillLaneWidgetInfo.getLinkUrl();
        // The type is taken from the type argument.
        this.type = type;
    }
}
