/*
 * Widget kinds; each subclass stores its own kind in _widgetType.
 */
package melnevex.lib.data.ui;

public enum WidgetType {
	SlideshowButton,PopupVideoButton,PageLink,UrlLink, EmailLink, EmbeddedVideo, ImageView360,AudioPlayer, ImageWidget, ImageScrollWidget
}
