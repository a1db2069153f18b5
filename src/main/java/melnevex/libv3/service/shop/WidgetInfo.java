/*
 * Models a shop widget that Jackson parses from JSON, including nested sub-widgets and a list of
 * key/value optional params. Several getters derive values by scanning those params for a fixed
 * key. Highlight text and colour are cached in public fields once looked up, and the rating is
 * cached in rate, while save and review count rescan on every call. Most string getters turn null
 * into an empty string. Errors during a lookup are swallowed and yield empty or leftover values
 * instead of exceptions.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WidgetInfo implements Serializable {

    private static final long serialVersionUID = 5297679326099715314L;

    /**
     * Starts empty, so a missing DefaultSort key leaves an empty string; the getter still guards
     * against an explicit JSON null.
     */
    @JsonProperty(value = "DefaultSort")
    private String _defaultSort = "";
    @JsonProperty(value = "Description")
    private String _description;
    @JsonProperty(value = "HeadImageUrl")
    private String _headImageUrl;
    @JsonProperty(value = "Id")
    private String _id;
    @JsonProperty(value = "ImageUrl")
    private String _imageUrl;
    @JsonProperty(value = "IsFollow")
    private boolean _isfollow;
    @JsonProperty(value = "IsGetSample")
    private boolean _isgetsample;

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public void setIsMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }

    @JsonProperty(value = "IsMatureContent")
    private boolean isMatureContent;

    @JsonProperty(value = "ItemCode")
    private String _itemCode;

    @JsonProperty(value = "ItemType")
    private int _itemType;
    /**
     * The JSON key is lower-case coverUrl, unlike the capitalised keys around it, and Jackson
     * matches key names case-sensitively by default.
     */
    @JsonProperty(value = "coverUrl")
    private String _coverUrl;
    @JsonProperty(value = "LinkUrl")
    private String _linkUrl;
    @JsonProperty(value = "OrderWidget")
    private int _orderWidget;
    @JsonProperty(value = "ParentId")
    private int _parentId;
    @JsonProperty(value = "ParentPredefinedId")
    private String _parentPredefinedId;
    @JsonProperty(value = "PredefinedId")
    private String _predefinedId;
    @JsonProperty(value = "Price")

    private String _price;
    @JsonProperty(value = "Title")
    private String _title;
    @JsonProperty(value = "Type")
    private int _type;
    @JsonProperty(value = "Subwidgets")
    private List<WidgetInfo> _sublistSubwidgets = new ArrayList<>();
    /**
     * Key/value pairs scanned by the highlight, rating, save and review getters; empty by default,
     * so a missing key makes those scans find nothing.
     */
    @JsonProperty(value = "OptionalParams")
    private List<OptionalParams> _sublistOptionalParams = new ArrayList<>();
    // -1 means the rating has not been read from the optional params yet
    private double rate = -1;

    /**
     * _save and _numberofreview keep the last value found by getSave and getNumberofreview, and
     * stay null until a matching key is seen.
     */
    private String _save;
    private String _numberofreview;
    /**
     * Keys the derived getters look up, matched exactly and case-sensitively with String.equals.
     */
    private static final String HIGHTLIGHT_TEXT = "HighlightedText";
    private static final String HIGHTLIGHT_COLOR = "HighlightedColor";
    private static final String AVARAGE_RATEING = "AverageRating";
    private static final String SAVE = "Save";
    private static final String NUMBEROFREVIEW = "NumberOfReview";
    /**
     * Caches for getHightLightText and getHighLightColor, where null means not yet looked up; once
     * any non-null value is stored, even an empty one, later changes to the params are not
     * reflected.
     */
    public String _hightlightText;
    public String _hightlistColor;

    public String getCoverUrl() {
        return _coverUrl;
    }

    public String getDefaultSort() {
        return _defaultSort == null ? "" : _defaultSort;
    }

    public String getDescription() {
        return _description;
    }

    public String getHeadImageUrl() {
        return _headImageUrl == null ? "" : _headImageUrl;
    }

    /**
     * Returns the cached colour if one is set. Otherwise it scans for HighlightedColor,
     * lower-cases the first match, so Red becomes red, and caches it. A null value, no match, or
     * an exception during the scan, such as a param with a null key, caches and returns an empty
     * string.
     */
    public String getHighLightColor() {
        if (_hightlistColor != null) {
            return _hightlistColor;
        }
        try {
            for (int i = 0; i < this._sublistOptionalParams.size(); i++) {
                if (_sublistOptionalParams.get(i).getKey().equals(HIGHTLIGHT_COLOR)) {
                    _hightlistColor = _sublistOptionalParams.get(i).getValue();

                    if (_hightlistColor == null) {
                        _hightlistColor = "";
                    } else {
                        _hightlistColor = _hightlistColor.toLowerCase();
                    }

                    return _hightlistColor;
                }
            }
        } catch (Exception e) {
            _hightlistColor = "";
            return _hightlistColor;
        }

        _hightlistColor = "";

        return _hightlistColor;
    }

    /**
     * Same lazy lookup as getHighLightColor, but for HighlightedText and without lower-casing.
     * checkvalue records whether a match was found, so a miss caches an empty string; a match
     * whose value is null is turned into an empty string after the loop.
     */
    public String getHightLightText() {
        if (_hightlightText != null) {
            return _hightlightText;
        }

        try {
            boolean checkvalue = false;

            for (int i = 0; i < this._sublistOptionalParams.size(); i++) {

                if (_sublistOptionalParams.get(i).getKey().equals(HIGHTLIGHT_TEXT)) {
                    checkvalue = true;
                    _hightlightText = _sublistOptionalParams.get(i).getValue();

                    break;
                }
            }

            if (checkvalue == false) {
                _hightlightText = "";

                return _hightlightText;
            }
        } catch (Exception e) {
            _hightlightText = "";

            return _hightlightText;
        }

        if (_hightlightText == null) {
            _hightlightText = "";
        }

        return _hightlightText;
    }

    public String getId() {
        return _id == null ? "" : _id;
    }

    /**
     * Returns everything after the first ?id= in the link. For abc?id=42, indexOf gives 3, plus 4
     * is 7, so the result is 42. Without the marker, indexOf gives -1 and the result starts at
     * index 3 of the whole link; a null link, or one shorter than 3 characters, throws.
     */
    public String getIdFromLinkURL() {
        return getLinkUrl().substring(getLinkUrl().indexOf("?id=") + 4, getLinkUrl().length());
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public boolean getIsFollow() {
        return _isfollow;
    }

    public boolean getIsGetSample() {
        return _isgetsample;
    }

    public String getItemCode() {
        return _itemCode;
    }

    public int getItemType() {
        return _itemType;
    }

    public String getLinkUrl() {
        return _linkUrl;
    }

    /**
     * Rescans the params for NumberOfReview on every call and stores the first match. Exceptions
     * are swallowed, and when nothing matches it returns the previously stored value, which is
     * null at first.
     */
    public String getNumberofreview() {
        try {
            for (int i = 0; i < this._sublistOptionalParams.size(); i++) {
                if (_sublistOptionalParams.get(i).getKey().equals(NUMBEROFREVIEW)) {
                    _numberofreview = _sublistOptionalParams.get(i).getValue();

                    break;
                }
            }
        } catch (Exception e) {
        }

        return _numberofreview;
    }

    public int getOrderWidget() {
        return _orderWidget;
    }

    public int getParentId() {
        return _parentId;
    }

    public String getParentPredefinedId() {
        return _parentPredefinedId;
    }

    public String getPredefinedId() {
        return _predefinedId == null ? "" : _predefinedId;
    }

    public String getPrice() {
        return _price == null ? "" : _price;
    }

    /**
     * Returns the cached rate unless it is still -1; otherwise scans for AverageRating and parses
     * it as a double. Each non-matching param before the match sets rate to 0, so params [Save,
     * AverageRating=4.5] take rate to 0 and then 4.5. No match caches 0, while an empty list
     * leaves -1 so the next call scans again. A parse failure is swallowed, leaving 0 if a
     * non-matching param came first, or -1 if the bad entry was first.
     */
    public double getRate() {
        try {
            if (rate != -1) {
                return rate;
            }

            for (int i = 0; i < _sublistOptionalParams.size(); i++) {
                if (_sublistOptionalParams.get(i).getKey().equals(AVARAGE_RATEING)) {
                    rate = Double.parseDouble(_sublistOptionalParams.get(i).getValue());
                    break;
                }
                rate = 0;
            }
        } catch (Exception e) {
        }

        return rate;
    }

    /**
     * Same rescan pattern as getNumberofreview, for the Save key, keeping the result in _save.
     */
    public String getSave() {
        try {
            for (int i = 0; i < this._sublistOptionalParams.size(); i++) {
                if (_sublistOptionalParams.get(i).getKey().equals(SAVE)) {
                    _save = _sublistOptionalParams.get(i).getValue();

                    break;
                }
            }
        } catch (Exception e) {

        }

        return _save;
    }

    public List<WidgetInfo> getSubListSubwidgets() {
        return _sublistSubwidgets;
    }

    public List<OptionalParams> getSublistOptionalParams() {
        return _sublistOptionalParams;
    }

    /**
     * A null title returns an empty string without being stored, while an empty title is replaced
     * by a single space and stored, so a non-null title never comes back empty.
     */
    public String getTitle() {
        if (_title == null) {

            return "";
        }

        if (_title.length() == 0) {
            _title = " ";
        }

        return _title;
    }

    public int getType() {
        return _type;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setIsFollow(boolean isFollow) {
        _isfollow = isFollow;
    }

    public void setLinkUrl(String url) {
        _linkUrl = url;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public void setTitle(String title) {
        _title = title;
    }

    /**
     * Prints the derived fields as they stand, so the highlight, save and review fields show null,
     * and rate shows -1, until their getters have run.
     */
    @Override
    public String toString() {
        return "WidgetInfo{" +
                "_hightlightText='" + _hightlightText + '\'' +
                ", _hightlistColor='" + _hightlistColor + '\'' +
                ", _description='" + _description + '\'' +
                ", _headImageUrl='" + _headImageUrl + '\'' +
                ", _id='" + _id + '\'' +
                ", _imageUrl='" + _imageUrl + '\'' +
                ", _isfollow=" + _isfollow +
                ", _itemCode='" + _itemCode + '\'' +
                ", _itemType=" + _itemType +
                ", _linkUrl='" + _linkUrl + '\'' +
                ", _orderWidget=" + _orderWidget +
                ", _parentId=" + _parentId +
                ", _parentPredefinedId='" + _parentPredefinedId + '\'' +
                ", _predefinedId='" + _predefinedId + '\'' +
                ", _price='" + _price + '\'' +
                ", _title='" + _title + '\'' +
                ", _type=" + _type +
                ", _sublistSubwidgets=" + _sublistSubwidgets +
                ", _sublistOptionalParams=" + _sublistOptionalParams +
                ", rate=" + rate +
                ", _save='" + _save + '\'' +
                ", _numberofreview='" + _numberofreview + '\'' +
                ", IsGetSample='" + _isgetsample + '\'' +
                '}';
    }

}
