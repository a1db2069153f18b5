/*
 * Defines the key strings used for page layout data and holds four inset values plus a file name.
 * The keys are assigned in a static initializer, and only WIDGET_TYPE_KEY is visible outside the
 * class.
 */
package melnevex.lib.v3.data;

public class PageLayout {

	private static final String FILENAME_KEY;
	private static final String PAGE_INSETS_KEY;
	private static final String PAGE_NAME_KEY;
	private static final String PATH_KEY;
	private static final String WIDGETS_KEY;

	private static final String BOTTOM_KEY;
	private static final String LEFT_KEY;
	private static final String RIGHT_KEY;
	private static final String TOP_KEY;

	public static final String WIDGET_TYPE_KEY;

	private int[] insets;
	private String fileName;

	static {
		FILENAME_KEY = "Filename";
		PAGE_INSETS_KEY = "PageInsets";
		PAGE_NAME_KEY = "PageName";
		PATH_KEY = "Path";
		WIDGETS_KEY = "Widgets";

		BOTTOM_KEY = "Bottom";
		LEFT_KEY = "Left";
		RIGHT_KEY = "Right";
		TOP_KEY = "Top";

		WIDGET_TYPE_KEY = "WidgetType";
	}

	public PageLayout() {
		// Allocates four inset slots set to zero; the file name stays null.
		insets = new int[] { 0,0,0,0 };
	}

}
