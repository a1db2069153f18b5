/*
 * Callbacks a page reader sends to its host: page ready, scroll end, touch start and end, reset,
 * loading state, paging on or off, overlay dismissal, the view matrix, page widgets, blings, and
 * video and audio playback.
 */
package melnevex.lib.ui.custom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.ui.interactive.ObEmbeddedVideo;

public interface ReaderListener {
	/**
	 * Tells the host which of three positions a loading state, widget set or video refers to.
	 */
	enum Alignment {
		Left, Center, Right
	}

	void onPageReady();

	void onScrollEnd();

	void onTouchStart(MotionEvent e);
	void onTouchEnd(MotionEvent e);

	void onReset();

	void setLoading(boolean loading, Alignment alignment);

	void setPagingEnabled(boolean enabled, boolean isFromGesture);

	void dismissOverlay();

	void applyMatrix(Matrix m);

	void onPageWidgets(Alignment alignment, RectF bounds, List<ImageWidget> widgets, PageInfo info);

	void showBlings(List<BlingView> blings);

	void hideBlings(List<BlingView> blings);

	void playVideo(Alignment alignment, ObEmbeddedVideo embeddedVideo);

	MediaPlayer playAudio(AudioPlayer object, PageInfo pageInfo);
}
