/*
 * Holds CatalogWidgetInfo entries bound from the JSON array under widgets, and exposes them
 * through the ListWrapper getter and setter. The list starts empty when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ItemList implements ListWrapper<CatalogWidgetInfo> {

	@JsonProperty("widgets")
	private List<CatalogWidgetInfo> widgets = new ArrayList<CatalogWidgetInfo>();
	
	@Override
	public List<CatalogWidgetInfo> getList() {
		return widgets;
	}


	@Override
	public void setList(List<CatalogWidgetInfo> widgets) {
		this.widgets = widgets;
	}
}
