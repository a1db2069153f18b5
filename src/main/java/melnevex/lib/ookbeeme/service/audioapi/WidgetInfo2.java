/*
 * Describes one widget read from JSON by Jackson, holding its image, description, link, price and
 * title plus child widgets of the same type, so widgets nest into a tree. The ListWrapper methods
 * getList and setList work on the same widgets field as getWidgets and setWidgets.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class WidgetInfo2 implements ListWrapper<WidgetInfo2> {
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("description")
    private String description;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("price")
    private String price;

    @JsonProperty("title")
    private String title;

    /**
     * Starts empty so a widget without children yields an empty list; either setter can replace
     * it, including with null.
     */
    @JsonProperty("widgets")
    private List<WidgetInfo2> widgets = new ArrayList<WidgetInfo2>();

	public String getDescription() {
		return description;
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

	public String getTitle() {
		return title;
	}

	public List<WidgetInfo2> getWidgets() {
		return widgets;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	@Override
	public List<WidgetInfo2> getList() {
		return widgets;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidgets(List<WidgetInfo2> widgets) {
		this.widgets = widgets;
	}
	
	@Override
	public void setList(List<WidgetInfo2> widgets) {
		this.widgets = widgets;		
	}
}
