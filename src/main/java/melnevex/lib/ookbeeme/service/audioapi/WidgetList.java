/*
 * Holds AudioCatalogInfo entries bound from the JSON array under widgets, the same key ItemList
 * reads, but with a different element type.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class WidgetList implements ListWrapper<AudioCatalogInfo> {

	@JsonProperty("widgets")
	private List<AudioCatalogInfo> widgets = new ArrayList<AudioCatalogInfo>();
	
	@Override
	public List<AudioCatalogInfo> getList() {
		return widgets;
	}


	@Override
	public void setList(List<AudioCatalogInfo> widgets) {
		this.widgets = widgets;
	}
}
