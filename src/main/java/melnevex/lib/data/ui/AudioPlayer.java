package melnevex.lib.data.ui;

import com.longevitysoft.android.b.a.g.d_2;
import com.longevitysoft.android.b.a.g.i_2;
import com.longevitysoft.android.b.a.g.j_2;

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

	public AudioPlayer(d_2 widget) {
		super(widget);
		_widgetType = WidgetType.AudioPlayer;
		// The file name is read with a default, so it is set even when the key is absent.
		_audioFileName = widget.A(AUDIOFILENAME, PListInfo.DEFAULT_STRING).getValue();
		
		i_2 p = widget.z(REPEAT);
		if (p != null)
			_repeat = p.a() == j_2.TRUE;
		p = widget.z(RUNWHENACTIVE);
		if (p != null)
			_runWhenActive = p.a() == j_2.TRUE;		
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
