/*
 * One Jackson-mapped section of the freemium listing, holding display settings, a sort link and
 * its nested widget entries.
 */
package melnevex.libv3.servicev4.shop.freemium;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FreemiumInfo {
    @JsonProperty("title")
    private String title;
    @JsonProperty("displayType")
    private int displayType;
    @JsonProperty("displayTypeName")
    private String displayTypeName;
    @JsonProperty("sortLinkUrl")
    private String sortLinkUrl;
    /**
     * This key starts with an upper-case W, unlike the others. Jackson matches names
     * case-sensitively by default, so a "widgetsIncluded" key would leave this false.
     */
    @JsonProperty("WidgetsIncluded")
    private boolean widgetsIncluded;
    /**
     * Null when the key is absent.
     */
    @JsonProperty("widgets")
    private List<WidgetFreemiumInfo> widgets;

    public int getDisplayType() {
        return displayType;
    }

    public String getDisplayTypeName() {
        return displayTypeName;
    }

    public String getSortLinkUrl() {
        return sortLinkUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<WidgetFreemiumInfo> getWidgets() {
        return widgets;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }
}
