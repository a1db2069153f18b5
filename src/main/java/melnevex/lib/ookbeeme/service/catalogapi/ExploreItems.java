/*
 * One explore entry: the id, subcategory count, icon URL, image URL and name come from JSON, while
 * an image resource id and a link URL are set in code. It implements Serializable, so it can be
 * passed on as a whole object. ListExplore and ListSkillLaneExplore both produce lists of these
 * entries.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import melnevex.lib.analytic.DisplayTextProvider;

public class ExploreItems implements DisplayTextProvider, Serializable {


    public ExploreItems(){

    }

    @JsonProperty("id")
    private int mId;

    @JsonProperty("subcategoryCount")
    private int mSubcategoryCount;

    /**
     * The string fields default to an empty string, so getters return "" rather than null when a
     * key is absent.
     */
    @JsonProperty("iconUrl")
    private String mIconUrl = "";

    @JsonProperty("imageUrl")
    private String mImageUrl = "";

    @JsonProperty("name")
    private String mName = "";

    /**
     * No JSON annotation; this stays 0 until setImageRes is called.
     */
    private int mImageRes;

    /**
     * No JSON annotation; this stays null until setLinkUrl is called.
     */
    private String linkUrl;

    public int getImageRes() {
        return mImageRes;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public int getmId() {
        return mId;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getmName() {
        return mName;
    }

    public int getmSubcategoryCount() {
        return mSubcategoryCount;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setImageRes(int imageRes) {
        mImageRes = imageRes;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setName(String name) {
        mName = name;
    }


    /**
     * Returns the constant "title" for every item, whatever its name holds.
     */
    @Override
    public String getDisplayText() {
        return "title";
    }
}
