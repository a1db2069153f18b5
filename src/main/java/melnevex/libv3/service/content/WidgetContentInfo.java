/*
 * Adapts a shop widget to ContentInfo. The widget's title serves as the issue name, and its link
 * URL yields an id.
 */
package melnevex.libv3.service.content;

import android.text.TextUtils;

import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetContentInfo implements ContentInfo {
    private WidgetInfo widget;

    public WidgetContentInfo(WidgetInfo widget) {
        this.widget = widget;
    }

    public String getLinkId() {
        return widget.getIdFromLinkURL();
    }

    @Override
    public String getCoverUrl() {
        // Prefers the head image; when it is empty or null, the plain image URL is returned even
        // if that is empty too.
        if (!TextUtils.isEmpty(widget.getHeadImageUrl())) {
            return widget.getHeadImageUrl();
        } else if (!TextUtils.isEmpty(widget.getImageUrl())) {
            return widget.getImageUrl();
        } else {
            return widget.getImageUrl();
        }
    }

    @Override
    public String getIssueName() {
        return widget.getTitle();
    }
}
