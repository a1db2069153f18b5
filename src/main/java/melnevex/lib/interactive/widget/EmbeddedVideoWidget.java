/*
 * Widget for an embedded video. It is read from a Dict (video id, frame rectangle, and the Repeat
 * and RunWhenActive flags) or built from a PopupVideoButtonWidget with a fixed frame. checkReady
 * marks it ready once a file named by the id exists in the page file's parent directory, and
 * markStarted records that playback has begun.
 */
package melnevex.lib.interactive.widget;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;


import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.storage.AppUtils;

public class EmbeddedVideoWidget extends BaseWidget
{
	private String videoId = "";
	private RectF frame = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
	private boolean runWhenActive;
	private boolean repeat;
	private boolean started  = false;

	private static final String KEY_ID = "Id";
	private static final String KEY_VIDEO_FRAME = "VideoFrame";
	private static final String KEY_RUN_WHEN_ACTIVE = "RunWhenActive";
	private static final String KEY_REPEAT = "Repeat";
	
	@Override
	public void checkReady(PageInfo pi) {
		// Once ready, it is never checked again; until then, every call looks on disk again.
		if (!ready) {
	        final File directory = new File(pi.getFilePath());
	        final boolean val = AppUtils.hasInteractiveFile(directory.getParentFile(), videoId);
	        ready = val;
		}
	}
	
	public String getVideoId() {
		return videoId;
	}	
	
	public RectF getFrame() {
		return frame;
	}
	
	public boolean isRunWhenActive() {
		return runWhenActive;
	}
	
	public boolean isRepeat() {
		return repeat;
	}
	
	public boolean isStarted() {
		return started;
	}
	
	public void markStarted() {
		started = true;
	}
	
	public EmbeddedVideoWidget(final Dict e) {
		super(e);
		type = WidgetType2.EmbeddedVideo;

		try {
			// If the lookup yields null, the NullPointerException is caught and videoId stays
			// empty.
			final com.longevitysoft.android.xml.plist.domain.String v = e.getConfiguration(KEY_ID);
			videoId = v.getValue();
		
		} catch (NullPointerException ex) {}
		

		// Any failure, whether a missing attribute or a malformed string, keeps the zero-size
		// frame.
		try {
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_VIDEO_FRAME);
			frame = parseRectF(attr.getValue());

		} catch (final Exception ex) {
			// TODO - handle case where attr could not be parsed				
		}
		
		{
			// Only a plist true sets the flag; an absent key keeps false, and any other type gives
			// false.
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
	
	public EmbeddedVideoWidget(final PopupVideoButtonWidget button) {
		super();
		type = WidgetType2.EmbeddedVideo;
		
		videoId = button.getVideoFileName();
		// RectF takes left, top, right, bottom, so this is a 300 by 200 frame at (100, 100).
		frame = new RectF(100,100,400,300);
		runWhenActive = true;

		
	}
	
}
