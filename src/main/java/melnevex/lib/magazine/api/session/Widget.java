/*
 * Binds one widget from a JSON response through Jackson annotations, with nested subwidgets
 * forming a tree. Rating, review count and save text are not top-level fields: their getters look
 * them up in the optional key-value list on the first call and cache the result, using -1 or null
 * to mean not yet read.
 */
package melnevex.lib.magazine.api.session;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Widget {
    @JsonProperty("Description")
    private String description;

    @JsonProperty("HeadImageUrl")
    private String headImageUrl;

    @JsonProperty("Id")
    private String id;

    @JsonProperty("ImageUrl")
    private String imageUrl;

    @JsonProperty("ItemCode")
    private String itemCode;

    @JsonProperty("ItemType")
    private int itemType;

    @JsonProperty("LinkUrl")
    private String linkUrl;

    /**
     * Carries extra values such as AverageRating, NumberOfReview and Save, which the lazy getters
     * below read.
     */
    @JsonProperty("OptionalParams")
    private List<OptionalParam> optionalParams;

    @JsonProperty("OrderWidget")
    private int orderWidget;

    @JsonProperty("ParentId")
    private int parentId;

    @JsonProperty("ParentPredefinedId")
    private String parentPredefinedId;

    @JsonProperty("PredefinedId")
    private String predefinedId;

    @JsonProperty("Price")
    private String price;

    @JsonProperty("Subwidgets")
    private List<Widget> subwidgets;

    @JsonProperty("Title")
    private String title;

    @JsonProperty("Type")
    private int type;

    @JsonProperty("RemainingIssue")
    private int remainingIssue;

    @JsonProperty("ReserverCount")
    private int reserverCount;

    /**
     * Sentinels meaning not yet read; a missing parameter caches 0 or empty text, so the lookup
     * runs once per widget.
     */
    private double averageRating = -1d;
    private int numberOfReview = -1;
    private String savedText;

    /**
     * Linear scan that returns the first param whose key matches exactly, or null when the list is
     * absent or has no match.
     */
    private OptionalParam findOptionalParam(String key) {
        if (optionalParams == null) {
            return null;
        }

        for (OptionalParam opt : optionalParams) {
            if (opt.getKey().equals(key)) {
                return opt;
            }
        }

        return null;
    }

    public String getDescription() {
        return description;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemCode() {
        return itemCode;
    }

    public int getItemType() {
        return itemType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Null when the response has no Subwidgets field; each entry is itself a Widget with its own
     * subwidgets.
     */
    public List<Widget> getSubwidgets() {
        return subwidgets;
    }

    public List<OptionalParam> getOptionalParams() {
        return optionalParams;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentPredefinedId() {
        return parentPredefinedId;
    }

    public String getPredefinedId() {
        return predefinedId;
    }

    public String getPrice() {
        return price;
    }

    public double getAverageRating() {
        if (averageRating == -1d) {
            OptionalParam param = findOptionalParam("AverageRating");
            if (param == null) {
                averageRating = 0d;
            } else {
                // The value arrives as text, so a non-numeric value throws NumberFormatException
                // and leaves the field at -1, which repeats the lookup on the next call.
                averageRating = Double.parseDouble(param.getValue());
            }
        }

        return averageRating;
    }

    public int getRemainingIssue() {
        return remainingIssue;
    }

    public int getReserverCount() {
        return reserverCount;
    }

    public int getNumberOfReview() {
        if (numberOfReview == -1) {
            OptionalParam param = findOptionalParam("NumberOfReview");
            if (param == null) {
                numberOfReview = 0;
            } else {
                // Same rule as the rating: a value of 12 gives 12, and a missing param gives 0.
                numberOfReview = Integer.parseInt(param.getValue());
            }
        }

        return numberOfReview;
    }

    public String getSave() {
        if (savedText == null) {
            OptionalParam param = findOptionalParam("Save");
            if (param == null) {
                // Empty text, not null, marks a missing Save param, so the null check above does
                // not repeat the search.
                savedText = "";
            } else {
                savedText = param.getValue();
            }
        }

        return savedText;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
