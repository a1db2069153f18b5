/*
 * Models a top-chart widget response: the envelope holds a data object, that object holds a list
 * of widget entries, and each entry describes one product tile with its store product IDs,
 * highlight styling, links, rating and other payment methods. Jackson maps most keys through
 * JsonProperty, while the widgets list carries a Gson SerializedName instead. The nested classes
 * are mutable beans whose setters let callers build or adjust entries after parsing.
 */
package melnevex.libv3.servicev4.shop.topchart;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.response.ResponseEnvelope;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.search.model.WidgetProductInfo;

public class TopchartWidgetJson extends ResponseEnvelope<TopchartWidgetJson.TopchartWidgetListInfo> {

    /**
     * Payload stored on this subclass under the JSON key data; the two overrides below read and
     * write only this field.
     */
    @JsonProperty("data")
    private TopchartWidgetListInfo data;

    /**
     * Returns this class's data field directly, which is null until Jackson or setData fills it.
     */
    @Override
    public TopchartWidgetListInfo getData() {
        return data;
    }

    @Override
    public void setData(TopchartWidgetListInfo data) {
        this.data = data;
    }

    /**
     * Container for the widget list; it is static nested, so a JSON mapper can create it without
     * an enclosing TopchartWidgetJson instance.
     */
    public static class TopchartWidgetListInfo {

        /**
         * Preset to an empty list so a missing key leaves an empty list; the name comes from
         * Gson's SerializedName, and under Jackson the public getWidgets and setWidgets expose the
         * same widgets name.
         */
        @SerializedName("widgets")
        private List<TopchartWidgetInfo> widgets = new ArrayList<>();

        public List<TopchartWidgetInfo> getWidgets() {
            return widgets;
        }

        public void setWidgets(List<TopchartWidgetInfo> widgets) {
            this.widgets = widgets;
        }

        /**
         * One chart entry; the no-argument constructor and the setters let a mapper or a caller
         * fill it field by field.
         */
        public static class TopchartWidgetInfo {
            /**
             * Plain compile-time string constants for navigation types, so they can also serve as
             * switch case labels.
             */
            public static final String TYPE_NAVIGATION_NEWSPAPER = "magazine";
            public static final String TYPE_NAVIGATION_MAGAZINE = "magazine";
            public static final String TYPE_NAVIGATION_BOOK = "book";
            public static final String TYPE_NAVIGATION_DISNEY = "disney";
            public static final String TYPE_NAVIGATION_AUDIO = "audio";
            public static final String TYPE_NAVIGATION_SKILLLANE = "skilllane";
            /**
             * Separate App Store and Google Play IDs, each in a regular and a one-price variant,
             * so a caller picks one by platform and offer.
             */
            @JsonProperty("appStoreOnePriceProductId")
            private String appStoreOnePriceProductId;
            @JsonProperty("appStoreProductId")
            private String appStoreProductId;
            @JsonProperty("description")
            private String description;
            @JsonProperty("googlePlayOnePriceProductId")
            private String googlePlayOnePriceProductId;
            @JsonProperty("googlePlayProductId")
            private String googlePlayProductId;
            /**
             * Highlight styling is carried as raw strings; isHighlighted is a separate flag, so
             * text and color can be present while the flag is false.
             */
            @JsonProperty("highlightedColor")
            private String highlightedColor;
            @JsonProperty("highlightedText")
            private String highlightedText;
            @JsonProperty("imageUrl")
            private String imageUrl;
            /**
             * Boolean flags read false when their keys are missing, since primitives cannot be
             * null.
             */
            @JsonProperty("isFree")
            private boolean isFree;
            @JsonProperty("isGetSample")
            private boolean isGetSample;
            @JsonProperty("isHighlighted")
            private boolean isHighlighted;
            @JsonProperty("isMatureContent")
            private boolean isMatureContent;
            @JsonProperty("linkUrl")
            private String linkUrl;
            @JsonProperty("navigationHint")
            private String navigationHint;
            /**
             * Preset to an empty list so a response without the key gives an empty list instead of
             * null; setOtherPaymentMethods can still replace it with null.
             */
            @JsonProperty("otherPaymentMethods")
            private List<OtherPaymentMethodInfo> otherPaymentMethods = new ArrayList<>();
            @JsonProperty("product")
            private WidgetProductInfo product;
            /**
             * Primitive float, so a missing rating reads as 0.0 and cannot be told apart from a
             * real zero rating.
             */
            @JsonProperty("rating")
            private float rating;
            @JsonProperty("title")
            private String title;

            /**
             * Explicit no-argument constructor; every field then starts at its declared default.
             */
            public TopchartWidgetInfo() {
            }

            public String getAppStoreOnePriceProductId() {
                return appStoreOnePriceProductId;
            }

            public String getAppStoreProductId() {
                return appStoreProductId;
            }

            public String getDescription() {
                return description;
            }

            public String getGooglePlayOnePriceProductId() {
                return googlePlayOnePriceProductId;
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

            public String getImageUrl() {
                return imageUrl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public String getNavigationHint() {
                return navigationHint;
            }

            /**
             * Returns the live list, so changes made by the caller alter this entry.
             */
            public List<OtherPaymentMethodInfo> getOtherPaymentMethods() {
                return otherPaymentMethods;
            }

            public WidgetProductInfo getProduct() {
                return product;
            }

            public float getRating() {
                return rating;
            }

            public String getTitle() {
                return title;
            }

            public boolean isFree() {
                return isFree;
            }

            public boolean isGetSample() {
                return isGetSample;
            }

            public boolean isHighlighted() {
                return isHighlighted;
            }

            public boolean isMatureContent() {
                return isMatureContent;
            }

            public void setAppStoreOnePriceProductId(String appStoreOnePriceProductId) {
                this.appStoreOnePriceProductId = appStoreOnePriceProductId;
            }

            public void setAppStoreProductId(String appStoreProductId) {
                this.appStoreProductId = appStoreProductId;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            /**
             * Setters for the boolean flags drop the is prefix from the parameter name, so
             * setFree(true) sets isFree to true.
             */
            public void setFree(boolean free) {
                isFree = free;
            }

            public void setGetSample(boolean getSample) {
                isGetSample = getSample;
            }

            public void setGooglePlayOnePriceProductId(String googlePlayOnePriceProductId) {
                this.googlePlayOnePriceProductId = googlePlayOnePriceProductId;
            }

            public void setGooglePlayProductId(String googlePlayProductId) {
                this.googlePlayProductId = googlePlayProductId;
            }

            public void setHighlighted(boolean highlighted) {
                isHighlighted = highlighted;
            }

            public void setHighlightedColor(String highlightedColor) {
                this.highlightedColor = highlightedColor;
            }

            public void setHighlightedText(String highlightedText) {
                this.highlightedText = highlightedText;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }

            public void setMatureContent(boolean matureContent) {
                isMatureContent = matureContent;
            }

            public void setNavigationHint(String navigationHint) {
                this.navigationHint = navigationHint;
            }

            /**
             * Stores the given list as is, without copying, so the caller and this entry share it.
             */
            public void setOtherPaymentMethods(List<OtherPaymentMethodInfo> otherPaymentMethods) {
                this.otherPaymentMethods = otherPaymentMethods;
            }

            public void setProduct(WidgetProductInfo product) {
                this.product = product;
            }

            /**
             * No range check is made: any float, including a negative value or NaN, is stored.
             */
            public void setRating(float rating) {
                this.rating = rating;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
