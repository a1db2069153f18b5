/*
 * Configures an audio widget from a plist dictionary and later checks whether its audio file
 * exists next to the page. The constructor reads the file name and two flags, and verifyWidget
 * sets the inherited isComplete once the file is found.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ShareAndFileUtils;

public class AudioPlayer extends WidgetInfo {
	private static final String AUDIOFILENAME = "AudioFileName";
	private static final String REPEAT = "Repeat";
	private static final String RUNWHENACTIVE = "RunWhenActive";
	private String _audioFileName;
	private boolean _runWhenActive = false;
	private boolean _repeat = false;

	public AudioPlayer(Dict widget) {
		super(widget);
		_widgetType = WidgetType.AudioPlayer;
		// A missing AudioFileName falls back to PListInfo.DEFAULT_STRING instead of null.
		_audioFileName = widget.getConfigurationWithDefault(AUDIOFILENAME, PListInfo.DEFAULT_STRING).getValue();
		
		// Each flag becomes true only when its plist entry is a TRUE node; an absent entry keeps
		// the false default.
		PListObject p = widget.getConfigurationObject(REPEAT);
		if (p != null)
			_repeat = p.getType() == PListObjectType.TRUE;
		p = widget.getConfigurationObject(RUNWHENACTIVE);
		if (p != null)
			_runWhenActive = p.getType() == PListObjectType.TRUE;		
	}

	public String getAudioFileName() {
		return _audioFileName;
	}

	public boolean isAutoPlay() {
		return _runWhenActive;
	}

	public boolean isRepeat() {
		return _repeat;
	}

	@Override
	public void verifyWidget(PageInfo pageInfo) {
		File file = new File(pageInfo.getFilePath());
		if (!isComplete) {
			isComplete = ShareAndFileUtils.hasMediaFileAt(
					file.getParentFile(), _audioFileName,
					pageInfo.getSourcePageIndex());
		}
	}

}
