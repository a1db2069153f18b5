/*
 * Describes one catalog entry read from JSON by Jackson, with nested entries of the same type
 * under widgets, so a catalog forms a tree. getList and setList implement ListWrapper on the same
 * widgets field as getWidgets and setWidgets, so generic list code and direct callers share one
 * list.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class CatalogItem implements ListWrapper<CatalogItem> {
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("description")
    private String description;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("price")
    private String price;

    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;

    @JsonProperty("appStoreProductId")
    private String appStoreProductId;

    @JsonProperty("title")
    private String title;

    /**
     * The JSON key is spelled autherName, and Jackson maps only that exact key.
     */
    @JsonProperty("autherName")
    private String autherName;

    @JsonProperty("saleDate")
    private String saleDate;

    /**
     * An absent rank stays 0.
     */
    @JsonProperty("rank")
    private int rank;

    /**
     * Starts empty so an entry without widgets yields an empty list, though setList or setWidgets
     * can store null.
     */
    @JsonProperty("widgets")
    private List<CatalogItem> widgets = new ArrayList<CatalogItem>();

	public String getAppStoreProductId() {
		return appStoreProductId;
	}

	public String getAutherName() {
		return autherName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Null becomes an empty string; any set value is returned unchanged.
	 */
	public String getGooglePlayProductId() {
		return googlePlayProductId == null ? "" : googlePlayProductId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show in this item.
	 */
	@Override
	public List<CatalogItem> getList() {
		return widgets;
	}

	public int getRank() {
		return rank;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public String getTitle() {
		return title;
	}

	public List<CatalogItem> getWidgets() {
		return widgets;
	}

	public void setAppStoreProductId(String appStoreProductId) {
		this.appStoreProductId = appStoreProductId;
	}

	public void setAutherName(String autherName) {
		this.autherName = autherName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGooglePlayProductId(String googlePlayProductId) {
		this.googlePlayProductId = googlePlayProductId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	@Override
	public void setList(List<CatalogItem> widgets) {
		this.widgets = widgets;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidgets(List<CatalogItem> widgets) {
		this.widgets = widgets;
	}
}
