/*
 * Button widget naming a video file, with Repeat and RunWhenActive flags read from a Dict.
 * checkReady marks it ready once that file exists beside the page file. EmbeddedVideoWidget can be
 * built from it and takes this file name as its video id.
 */
package melnevex.lib.interactive.widget;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;


import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.storage.AppUtils;

public class PopupVideoButtonWidget extends BaseWidget
{
	private String videoFileName = "";
	private boolean repeat = false;
	private boolean runWhenActive = false;

	public static final String KEY_VIDEO_FILE_NAME = "VideoFileName";
	private static final String KEY_REPEAT = "Repeat";
	private static final String KEY_RUN_WHEN_ACTIVE = "RunWhenActive";
	
	@Override
	public void checkReady(PageInfo pi) {
		// After it becomes ready, no further disk checks are made.
		if (!ready) {
	        final File directory = new File(pi.getFilePath());
	        final boolean val = AppUtils.hasInteractiveFile(directory.getParentFile(), videoFileName);
	        ready = val;
		}
	}
	
	public PopupVideoButtonWidget(final Dict e) {
		super(e);
		type = WidgetType2.PopupVideoButton;
		
		try {
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_VIDEO_FILE_NAME);
			// A null lookup throws NullPointerException, which is caught and leaves the file name
			// empty.
			videoFileName = attr.getValue();

		} catch (NullPointerException ex) {
			// ignore
		}
		
		{
			// An absent key keeps the false default; a present value that is not a plist true also
			// gives false.
			final PListObject attr = e.getConfigurationObject(KEY_REPEAT);
			if (attr != null)
				repeat = attr.getType() == PListObjectType.TRUE;
		}
		
		{
			final PListObject attr = e.getConfigurationObject(KEY_RUN_WHEN_ACTIVE);
			if (attr != null)
				runWhenActive = attr.getType() == PListObjectType.TRUE;
		}
	}
	
	public String getVideoFileName() {
		return videoFileName;
	}
	
	public boolean isRunWhenActive() {
		return runWhenActive;
	}
	
	public boolean isRepeat() {
		return repeat;
	}
	

}
