/*
 * Holds a video-button widget parsed from a plist dictionary: a video file name plus repeat and
 * autoplay flags, each left at its default when its key is absent. verifyWidget sets the widget
 * ready from ShareAndFileUtils' answer about the video next to the page file, and once ready it is
 * never checked again.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ShareAndFileUtils;

public class PopupVideoButton extends WidgetInfo {

	public static final String VIDEOFILENAME = "VideoFileName";
	private String _videoFileName = "";
	private static final String RUNWHENACTIVE = "RunWhenActive";
	private boolean _runWhenActive = false;
	private static final String REPEAT = "Repeat";
	private boolean _repeat = false;

	public PopupVideoButton(Dict propertyTable) {
		super(propertyTable);
		_widgetType = WidgetType.PopupVideoButton;
		try {
			_videoFileName = propertyTable.getConfiguration(VIDEOFILENAME)
					.getValue();
		} catch (NullPointerException e) {
			// no video file name given, keep the empty default
		}

		// Repeat is on only when the stored object is a plist true; any other type, false
		// included, leaves it off.
		PListObject boolObj = propertyTable.getConfigurationObject(REPEAT);
		if (boolObj != null)
			_repeat = boolObj.getType() == PListObjectType.TRUE;

		boolObj = propertyTable.getConfigurationObject(RUNWHENACTIVE);
		if (boolObj != null)
			_runWhenActive = boolObj.getType() == PListObjectType.TRUE;
	}

	public String getVideoFileName() {
		return _videoFileName;
	}

	public boolean isAutoPlay() {
		return _runWhenActive;
	}

	public boolean isRepeat() {
		return _repeat;
	}

	@Override
	public void verifyWidget(PageInfo pageInfo) {
		if (isComplete == false) {
			// The lookup gets the directory that holds the page file and the page's source index.
			isComplete = ShareAndFileUtils.hasMediaFileAt(new File(pageInfo.getFilePath())
					.getParentFile(), _videoFileName,
					pageInfo.getSourcePageIndex());			
		}
	}
}
