/*
 * A black RelativeLayout that holds a centred VideoView with a MediaController, placed in its
 * parent at the EmbeddedVideo frame scaled by scale and shifted by the offsets. After
 * setVideoPath, looping follows the video's repeat flag once the player is prepared. A playback
 * error marks the video unused and calls the error listener. togglePlayback and stopPlayback act
 * directly on the VideoView.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import melnevex.lib.data.ui.EmbeddedVideo;

public class ObEmbeddedVideo extends RelativeLayout {

    private VideoView videoView;
    private int frameWidth, frameHeight;
    private Matrix matrix = new Matrix();
    private float scaleFactor = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private EmbeddedVideo video;
    private OnVideoErrorListener listener;

    public interface OnVideoErrorListener {

        public void onVideoError();
    }

    public ObEmbeddedVideo(Context context, final EmbeddedVideo _video, float scale, float offsetX, float offsetY, OnVideoErrorListener listener) {
        super(context);
        this.listener = listener;
        this.scaleFactor = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.video = _video;
        videoView = new VideoView(getContext());

        RectF videoRect = _video.getVideoFrame();

        MediaController mediaController = new MediaController(context);

        // With frame left 50, scale 2 and offsetX 10, leftMargin is 110. The offsets move only the
        // margins, not the size.
        RelativeLayout.LayoutParams params = new LayoutParams(
                (int) (videoRect.width() * scale),
                (int) (videoRect.height() * scale));
        params.leftMargin = (int) (videoRect.left * scale + this.offsetX);
        params.topMargin = (int) (videoRect.top * scale + this.offsetY);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(video.isRepeat());
            }
        });

        // The listener is dereferenced without a null test, so one must always be passed.
        // Returning false lets VideoView carry on with its own error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                _video.setUnuse();
                ObEmbeddedVideo.this.listener.onVideoError();
                return false;
            }
        });

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The VideoView wraps its content and is centred, so any area it does not fill shows the
        // black background.
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        setLayoutParams(params);
        videoView.setMediaController(mediaController);
        videoView.setLayoutParams(params2);
        addView(videoView);
        setBackgroundColor(Color.BLACK);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void togglePlayback() {
        if (videoView.isPlaying())
            videoView.pause();
        else videoView.start();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void setScale(float scale) {

    }

    public void adjustSize(int width, int height) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setCurrentMatrix(Matrix m) {
        this.matrix = m;
        invalidate();
    }

    /**
     * VideoView starts preparing this source; the prepared callback above then applies the repeat
     * setting.
     */
    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }
}
