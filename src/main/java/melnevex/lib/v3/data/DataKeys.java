/*
 * Groups enums whose constant names match property names in magazine, page, inset, frame and
 * widget data. The PageProperty and InsetEdge names equal the key strings set in PageLayout.
 */
package melnevex.lib.v3.data;

public class DataKeys {

	public static enum MagazineProperty {
		Description,
		Name,
		Pages,
		TableOfContentPageName,
		hasSingleCoverPage,
		isSuccuessFully
	}

	public static enum InsetEdge {
		Bottom,
		Left,
		Right,
		Top
	}

	public static enum FrameDimension {
		Height,
		Width,
		X,
		Y
	}

	public static enum PageProperty {
		Filename,
		PageInsets,
		PageName,
		Path,
		Widgets
	}

	public static enum WidgetProperty {
		ButtonStyle,
		Frame,
		FrameRect,
		TargetURL,
		VisualStyle,
		WidgetType
	}
}
