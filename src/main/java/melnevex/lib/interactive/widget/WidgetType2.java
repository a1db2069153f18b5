/*
 * Lists the widget kinds; each widget constructor shown sets one of them as its type.
 */
package melnevex.lib.interactive.widget;

public enum WidgetType2
{
	SlideshowButton,
	PopupVideoButton,
	PageLink,
	UrlLink,
	EmailLink,
	EmbeddedVideo,
	ImageView360,
	AudioPlayer,
	ImageWidget,
	ImageScrollWidget
}
