/*
 * Holds one catalog entry that Jackson fills from the JSON keys title, name, widgetUrl and
 * defaultWidgetIndex; there are no setters, so values come from deserialization or same-package
 * code.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioCatalogInfo {
    @JsonProperty("title")
    String title;
    
    @JsonProperty("name")
    String name;

    @JsonProperty("widgetUrl")
    String widgetUrl;
    
    /**
     * A primitive int, so a missing key leaves 0.
     */
    @JsonProperty("defaultWidgetIndex")
    int defaultWidgetIndex;
    
	public int getDefaultWidgetIndex() {
		return defaultWidgetIndex;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getWidgetUrl() {
		return widgetUrl;
	}

	@Override
	public String toString() {
		return "AudioCatalogAllListInfo [name=" + name + ", title=" + title
				+ ", widgetUrl=" + widgetUrl + ", defaultWidgetIndex="
				+ defaultWidgetIndex + "]";
	}

}
