/*
 * Describes a button that opens a slideshow of images, built from a plist dictionary after the
 * WidgetInfo base constructor has run. The constructor reads the button style, image names, popup
 * frame and style, close-button visibility, background colour and shade, with fallbacks for absent
 * keys. verifyWidget checks every image next to the page file and marks the widget ready only when
 * all of them pass.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.Integer;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ShareAndFileUtils;

public class SlideshowButton extends WidgetInfo {
	private static final String BUTTON_STYLE = WidgetInfo.BUTTON_STYLE;
	private static final String IMAGEFILENAMES = "ImageFileNames";
	private static final String POPUP_STYLE = "PopupStyle";
	private int _popupStyle=POPUP_FROMSHEET;
	private RectF _popupFrame = new RectF();
	private static final String POPUP_FRAME = "PopupFrame";
	private static final String CONTENT_BACKGROUND_COLOR = "ContentBackgroundColor";
	private static final String HASBACKGROUNDSHARD = "HasBackgroundShade";
	private boolean _hasBackgroundShard;
	private int _contentBackgroundColor;
	private List<String> _imageFileNames = new ArrayList<String>();
	private static final String CLOSEBUTTON_VISIBLE = "CloseButtonVisible";
	private boolean _closeButtonVisible;	
	/**
	 * Hides the base class field of the same name; the getButtonStyle override returns this copy,
	 * which is read again from the same key and stays 0 when the key is absent.
	 */
	private int _buttonStyle;
	/**
	 * True only when the background-colour and shade steps at the end of the constructor finish
	 * without a NullPointerException.
	 */
	private boolean newVersion;

	@Override
	public int getButtonStyle() {
		return _buttonStyle;
	}
	public int getContentBackgroundColor() {
		return _contentBackgroundColor;
	}
	public List<String> getImageFileNames() {
		return _imageFileNames;
	}
	public RectF getPopupFrame() {
		return _popupFrame;
	}
	public int getPopupStyle() {
		return _popupStyle;
	}
	public boolean hasBackgroundShard() {
		return _hasBackgroundShard;
	}
	public boolean isCloseButtonVisible() {
		return _closeButtonVisible;
	}

	public boolean isNewVersion() {
		return newVersion;
	}
	public static final int POPUP_FROMSHEET = 0;
	public static final int POPUP_FULLSCREEN = 1;
	public static final int POPUP_CUSTOMSIZE = 2;
	

	public SlideshowButton(Dict propertyTable) {
		super(propertyTable);
		_widgetType = WidgetType.SlideshowButton;
		Integer num = propertyTable.getConfigurationInteger(BUTTON_STYLE);
		if (num != null) {
			_buttonStyle = num.getValue();
		}
		try {
			// Each entry is cast to a plist string; a missing array or a non-string entry throws,
			// and the catch keeps the names added before that point.
			for (PListObject pro : propertyTable.getConfigurationArray(IMAGEFILENAMES)) {
				com.longevitysoft.android.xml.plist.domain.String st = (com.longevitysoft.android.xml.plist.domain.String) pro;
				_imageFileNames.add(st.getValue());
			}
		} catch (Exception e) {
			// missing or malformed image list leaves what was read so far
		}
		com.longevitysoft.android.xml.plist.domain.String popF = (com.longevitysoft.android.xml.plist.domain.String) propertyTable.getConfiguration(POPUP_FRAME);
		if (popF != null) {
			_popupFrame = stringToRectF(popF.getValue());
		}
		Integer popupStyle = propertyTable.getConfigurationInteger(POPUP_STYLE);
		if (popupStyle == null) {
			_popupStyle = POPUP_FROMSHEET;
		} else {
			_popupStyle =popupStyle.getValue();
		}
		PListObject closebutton = propertyTable.getConfigurationObject(CLOSEBUTTON_VISIBLE);
		// Without an explicit key the close button shows only for custom-size popups: PopupStyle 2
		// gives true, while PopupStyle 0 or 1 gives false.
		if (closebutton == null) {
			if(_popupStyle==POPUP_CUSTOMSIZE)
			{
				_closeButtonVisible=true;
			}
			else
			{
			_closeButtonVisible=false;}
		} else {
		_closeButtonVisible = closebutton.getType() == PListObjectType.TRUE;
		}

		try {
			if(propertyTable.getConfiguration(CONTENT_BACKGROUND_COLOR)==null)
			{
				_contentBackgroundColor = Color.argb(0, 0, 0, 0);
			}
			else
			{
				_contentBackgroundColor = stringToIntColor(((com.longevitysoft.android.xml.plist.domain.String)propertyTable.getConfiguration(CONTENT_BACKGROUND_COLOR)).getValue());
			}
			
			// If the shade object is null, getType throws, so newVersion becomes false even though
			// the colour above may already be set.
			_hasBackgroundShard = propertyTable.getConfigurationObject(HASBACKGROUNDSHARD).getType() == PListObjectType.TRUE;
			newVersion = true;
		} catch (NullPointerException e) {
			newVersion = false;
		}
	}

	@Override
	public void verifyWidget(PageInfo pageInfo) {
		// An empty image list skips the loop and marks the widget ready; the first image that
		// fails returns early and leaves isComplete false, so a later call tries again.
		boolean temp = true;
		if (isComplete == false) {
			File file = new File(pageInfo.getFilePath());
			for (String image : _imageFileNames) {
				temp = temp
						&& ShareAndFileUtils.hasMediaFileAt(file
								.getParentFile(), image, pageInfo
								.getSourcePageIndex());
				if (temp == false) {
					return;
				}
			}
			isComplete = true;
		}
	}

}
