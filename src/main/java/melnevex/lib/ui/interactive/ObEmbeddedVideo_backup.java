/*
 * A VideoView that positions itself on the page when constructed, using the video frame rectangle
 * times the scale plus an offset. It attaches a media controller, loops according to the repeat
 * flag once prepared, and reports errors through BackupErrorListener after marking the video
 * unused. togglePlayback() switches between pause and start, and setSurfaceSize() resizes both the
 * layout params and the surface buffer.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import melnevex.lib.data.ui.EmbeddedVideo;

public class ObEmbeddedVideo_backup extends VideoView
{
    private int frameWidth;
    private int frameHeight;
    private float scale = 1;
    private Matrix matrix = new Matrix();
    private float offsetX = 0;
    private float offsetY = 0;
    private BackupErrorListener errorListener;
    private EmbeddedVideo video;

    public ObEmbeddedVideo_backup(Context context, EmbeddedVideo video, float scale, float offsetX, float offsetY, BackupErrorListener errorListener)
    {
        super(context);
        this.errorListener = errorListener;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.video = video;
        RectF videoFrame = video.getVideoFrame();
        MediaController mc = new MediaController(context);
        // Same placement rule as the widget version: the frame size times scale gives the size,
        // and the frame origin times scale plus the offset gives the margins.
        RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams((int) (videoFrame.width() * scale), (int) (videoFrame.height() * scale));
        videoParam.leftMargin = (int) (videoFrame.left * scale + offsetX);
        videoParam.topMargin = (int) (videoFrame.top * scale + offsetY);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(video.isRepeat());
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                video.setUnuse();
                errorListener.onVideoError();
                // False leaves the error unhandled, so VideoView's default error handling still
                // runs.
                return false;
            }
        });
        setLayoutParams(videoParam);
        setMediaController(mc);
    }

    public void togglePlayback()
    {
        if (isPlaying())
            pause();
        else
            start();
    }

    public void setSurfaceSize(int width, int height)
    {
        // The layout params are set in the constructor, so they are present here; setFixedSize
        // also makes the surface buffer match the new size.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

    public void onVideoSizeChanged(int width, int height)
    {

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public void setCurrentMatrix(Matrix newMatrix)
    {
        // Only stores the matrix and requests a redraw; onDraw() does not use it.
        matrix = newMatrix;
        invalidate();
    }

    public interface BackupErrorListener
    {
        public void onVideoError();
    }
}
