/*
 * Groups plist key names as enum constants, spelled exactly as the keys, for inset sides, page
 * entries, root entries, frame rectangles and widget entries.
 */
package melnevex.lib.data;

public class PlistLevel {
    public enum INSETKEY {
        Bottom, Left, Right, Top
    }

    public enum PAGEKEY {
        Filename, PageInsets, PageName, Path, Widgets
    }

    public enum ROOTKEY {
        Description, Name, Pages, TableOfContentPageName, hasSingleCoverPage, isSuccuessFully
    }

    public enum FRAMERECTKEY {
        Height, Width, X, Y
    }

    public enum WIDGETKEY {
        ButtonStyle, Frame, FrameRect, TargetURL, VisualStyle, WidgetType
    }
}
