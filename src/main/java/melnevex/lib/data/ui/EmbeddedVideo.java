/*
 * Describes a video widget: an id that also serves as the video file name, a frame, repeat and
 * autoplay flags, and an unUse marker. It is built either from a plist dictionary or from a
 * PopupVideoButton, and verifyWidget marks it complete once the file is found beside the page.
 */
package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ShareAndFileUtils;

public class EmbeddedVideo extends WidgetInfo {
	private static final String ID = "Id";
	private static final String VIDEOFRAME = "VideoFrame";
	private static final String REPEAT = "Repeat";
	private static final String RUNWHENACTIVE = "RunWhenActive";
	private String _id = "";
	private RectF _videoFrame = new RectF(0,0,0,0);
	/**
	 * One-way marker: setUnuse sets it to true and nothing resets it.
	 */
	private boolean _unUse = false;
	private boolean _repeat;
	private boolean _runWhenActive;

	/**
	 * Builds from a popup button without reading a dictionary. The id is the button's video file
	 * name, the frame is fixed from (100,100) to (400,300), which is 300 by 200, autoplay is on
	 * and repeat stays off.
	 */
	public EmbeddedVideo(PopupVideoButton pb) {
		_widgetType = WidgetType.EmbeddedVideo;
		_id = pb.getVideoFileName();
		_videoFrame = new RectF(100, 100, 400, 300);
		_runWhenActive = true;
	}
	
	public EmbeddedVideo(Dict widget) {
		super(widget); 	//let widget get base info from widget info.
		_widgetType = WidgetType.EmbeddedVideo;
		
		try {
			// A missing Id throws NullPointerException here, which is caught so the id stays "".
			_id = widget.getConfiguration(ID).getValue();
		}catch(NullPointerException e) {}
		
		try {
			// Any failure reading or parsing VideoFrame keeps the zero-sized rectangle.
			_videoFrame = WidgetInfo.stringToRectF(widget.getConfiguration(VIDEOFRAME).getValue());
		}catch(Exception e) {}
		
		// Both flags stay false unless their entry is a TRUE node.
		PListObject p = widget.getConfigurationObject(REPEAT);
		 if (p != null) {
			 _repeat = p.getType() == PListObjectType.TRUE;
		 }
		 
		 p = widget.getConfigurationObject(RUNWHENACTIVE);
		 if (p != null) {
			 _runWhenActive = p.getType() == PListObjectType.TRUE;
		 }
		 
	}

	public String getID() {
		return _id;
	}

	public RectF getVideoFrame() {
		return _videoFrame;
	}

	public boolean isAutoPlay() {
		return _runWhenActive;
	}

	public boolean isRepeat() {
		return _repeat;
	}

	public boolean isunUse() {
		return _unUse;
	}

	public void setUnuse() {
		_unUse = true;
	}

	@Override
	public void verifyWidget(PageInfo pageInfo) {
		
		if (!isComplete) {
			isComplete = ShareAndFileUtils.hasMediaFileAt(new File(
					pageInfo.getFilePath()).getParentFile(), _id, pageInfo
					.getSourcePageIndex());
		}
	}

}
