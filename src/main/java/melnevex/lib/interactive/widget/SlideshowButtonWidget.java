/*
 * Button widget holding popup settings and a list of image file names read from a Dict. The
 * settings are button and popup styles, a popup frame, close-button visibility, a content
 * background colour and a background-shade flag. valid becomes true only when both the colour and
 * the shade flag are present. checkReady marks the widget ready once every listed image exists
 * beside the page file.
 */
package melnevex.lib.interactive.widget;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.storage.AppUtils;

public class SlideshowButtonWidget extends BaseWidget {
	private int popupStyle = 0;
	private RectF popupFrame = new RectF();

	private List<String> imageFileNames = new ArrayList<String>();

	private boolean hasBackgroundShade;
	private boolean closeButtonVisible;

	private int buttonStyle;
	private int contentBackgroundColor;
	
	public static final int POPUP_STYLE_HALF_SCREEN = 0;
	public static final int POPUP_STYLE_FULL_SCREEN = 1;
	public static final int POPUP_STYLE_FULL_SCREEN_TRANSPARENT = 2;

	private boolean valid;

	private static final String KEY_POPUP_STYLE = "PopupStyle";
	private static final String KEY_POPUP_FRAME = "PopupFrame";
	private static final String KEY_CONTENT_BACKGROUND_COLOR = "ContentBackgroundColor";
	private static final String KEY_HAS_BACKGROUND_SHADE = "HasBackgroundShade";
	private static final String KEY_CLOSE_BUTTON_VISIBLE = "CloseButtonVisible";
	private static final String KEY_IMAGE_FILE_NAMES = "ImageFileNames";
	private static final String KEY_BUTTON_STYLE = "ButtonStyle";

	public SlideshowButtonWidget(final Dict e) {
		super(e);
		type = WidgetType2.SlideshowButton;

		// Without ButtonStyle, the style stays 0.
		final com.longevitysoft.android.xml.plist.domain.Integer styleAttr = e.getConfigurationInteger(KEY_BUTTON_STYLE);
		if (styleAttr != null)
			buttonStyle = styleAttr.getValue();

		// Stops at the first entry that is not an com.longevitysoft.android.xml.plist.domain.String (ClassCastException is caught), keeping any
		// names already added.
		try {

			// A missing array makes the loop throw on null, which is caught below, so the list
			// stays empty.
			for (final PListObject iAttr : e
					.getConfigurationArray(KEY_IMAGE_FILE_NAMES)) {
				final com.longevitysoft.android.xml.plist.domain.String imageFileName = (com.longevitysoft.android.xml.plist.domain.String) iAttr;
				imageFileNames.add(imageFileName.getValue());
			}
		} catch (final Exception ex) {
			// TODO - handle case where attr could not be parsed
		}

		// Parsing errors here are not caught: a malformed PopupFrame string ends construction with
		// an exception, while a missing one keeps the empty rectangle.
		final com.longevitysoft.android.xml.plist.domain.String pfAttr = e.getConfiguration(KEY_POPUP_FRAME);
		if (pfAttr != null)
			popupFrame = parseRectF(pfAttr.getValue());

		// A missing PopupStyle gives POPUP_STYLE_HALF_SCREEN (0); any integer present is stored
		// unchecked.
		final com.longevitysoft.android.xml.plist.domain.Integer psAttr = e.getConfigurationInteger(KEY_POPUP_STYLE);
		if (psAttr == null)
			popupStyle = POPUP_STYLE_HALF_SCREEN;
		else
			popupStyle = psAttr.getValue();

		// When CloseButtonVisible is absent, the default depends on the popup style: the button is
		// visible only for style 2. For example, style 1 without the key hides the button.
		final PListObject cbAttr = e.getConfigurationObject(KEY_CLOSE_BUTTON_VISIBLE);
		if (cbAttr == null) {
			if (popupStyle == POPUP_STYLE_FULL_SCREEN_TRANSPARENT)
				closeButtonVisible = true;
			else
				closeButtonVisible = false;
		} else {
			closeButtonVisible = cbAttr.getType() == PListObjectType.TRUE;
		}

		// Both attributes are needed for valid to be true. A missing colour skips the shade read,
		// and a missing shade leaves the parsed colour set but valid false. A malformed colour
		// string throws an exception that this catch does not handle.
		try {
			final com.longevitysoft.android.xml.plist.domain.String cbcAttr = e.getConfiguration(KEY_CONTENT_BACKGROUND_COLOR);
			contentBackgroundColor = parseColor(cbcAttr.getValue());

			final PListObject cbhAttr = e.getConfigurationObject(KEY_HAS_BACKGROUND_SHADE);
			hasBackgroundShade = cbhAttr.getType() == PListObjectType.TRUE;
			valid = true;
		} catch (NullPointerException ex) {
			valid = false;
		}

	}

	public int getButtonStyle() {
		return buttonStyle;
	}

	public int getContentBackgroundColor() {
		return contentBackgroundColor;
	}

	public List<String> getImageFileNames() {
		return imageFileNames;
	}

	public RectF getPopupFrame() {
		return popupFrame;
	}

	public int getPopupStyle() {
		return popupStyle;
	}

	public boolean isHasBackgroundShade() {
		return hasBackgroundShade;
	}

	public boolean isCloseButtonVisible() {
		return closeButtonVisible;
	}

	public boolean isValid() {
		return valid;
	}

	@Override
	public void checkReady(PageInfo pi) {
		if (!ready) {
			final File pageFile = new File(pi.getFilePath());
			// Stops at the first missing image, and an empty list makes the widget ready at once.
			for (final String s : imageFileNames) {
				final boolean val = AppUtils.hasInteractiveFile(
						pageFile.getParentFile(), s);
				if (!val)
					return;
			}

			ready = true;
		}
	}
}
