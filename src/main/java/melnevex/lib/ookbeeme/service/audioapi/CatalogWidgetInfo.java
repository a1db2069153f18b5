/*
 * Read-only JSON model for one catalog widget, holding a title and the URL of its content; Jackson
 * fills the fields from the mapped keys, since there are no setters.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CatalogWidgetInfo {
    @JsonProperty("title")
    String title;

    @JsonProperty("widgetUrl")
    String widgetUrl;

    public String getTitle() {
        return title;
    }

    public String getWidgetUrl() {
        return widgetUrl;
    }

    @Override
    public String toString() {
        return "AudioCatalogWidgetInfo [title=" + title + ", widgetUrl="
                + widgetUrl + "]";
    }

}
