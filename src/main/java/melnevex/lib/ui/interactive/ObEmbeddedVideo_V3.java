/*
 * Shows an embedded video from a local file in a widget laid over a rendered page. Its position is
 * the video's frame rectangle times the page scale, plus an offset. If the file is missing, the
 * constructor marks the widget unavailable. Otherwise autoplay videos are built with setup() and
 * started at once, and other videos are built on the first click. setup() creates the
 * CustomVideoView, wires the prepare, error and completion callbacks, lays out the widget and an
 * optional open-externally button, and loads the file path. setCurrentMatrix() later resizes the
 * measured video to the page zoom, and PlaybackListener is told when playback starts and
 * completes.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import java.io.File;

import melnevex.lib.AppResources;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.ui.ObBaseRenderView;
import melnevex.lib.ui.interactive.listener.InteractiveController;

public class ObEmbeddedVideo_V3 extends ObBaseWidget implements InteractiveController, ViewTreeObserver.OnGlobalLayoutListener
{
    private static final String TAG = "ObEmbeddedVideo_V3";
    private MediaController mediaController;
    private ViewGroup parentView;
    private File videoFile;
    private EmbeddedVideo video;
    /**
     * Stays 0 until setCurrentMatrix() is called.
     */
    private float matrixScale = 0;
    private CustomVideoView videoView;
    private boolean visibleFlag;
    private Matrix matrix = new Matrix();
    /**
     * Frame size in widget pixels, set in setup(); multiplied by matrixScale to give the measured
     * size of the video view.
     */
    private int videoWidth, videoHeight;
    private PlaybackListener playbackListener;
    /**
     * True only when the video file existed at construction; isActive() reports it.
     */
    private boolean available;
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Detaching the layout listener first stops onGlobalLayout() from reporting starts after the
     * video has ended.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            unregisterLayoutListener();
            if (playbackListener != null)
                playbackListener.onVideoCompleted(video);
        }
    };
    private ErrorListener errorListener;

    /**
     * removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older devices need the older
     * removeGlobalOnLayoutListener name.
     */
    private void unregisterLayoutListener()
    {
        if (videoView != null && videoView.getViewTreeObserver() != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    public void pauseVideo()
    {
        if (videoView != null)
        {
            videoView.pause();
        }
    }

    public ObEmbeddedVideo_V3(Context context, EmbeddedVideo embeddedVideo, float scale, float offsetX, float offsetY, ErrorListener errorListener, File videoFile, ViewGroup parentView, ColorMatrixColorFilter colorFilter)
    {
        super(context, embeddedVideo, scale, AppResources.DrawableIds.embedded_video_icon, colorFilter);
        this.parentView = parentView;
        this.videoFile = videoFile;
        this.errorListener = errorListener;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        video = embeddedVideo;
        // With no file, setup() is not run here and videoView stays null, so pauseVideo() and
        // startPlayback() do nothing until a click builds the player.
        if (!videoFile.exists())
        {
            available = false;
            return;
        }
        available = true;
        if (embeddedVideo.isAutoPlay())
        {
            setup();
            startPlayback();
        }
    }

    @Override
    public void stop()
    {
        // Stopping removes the whole widget from its parent instead of pausing the player.
        parentView.removeView(this);
    }

    @Override
    public boolean isActive()
    {
        return available;
    }

    @Override
    public void setup()
    {
        videoView = new CustomVideoView(getContext());
        videoView.setMeasureDimension((int) (videoWidth * matrixScale), (int) (videoHeight * matrixScale));
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        videoView.setOnCompletionListener(completionListener);

        RectF videoFrame = video.getVideoFrame();
        float scale = getScale();
        // Example: a 400×300 frame at scale 1.5 gives a 600×450 widget, and a frame left of 20
        // with offsetX 10 gives a left margin of 40.
        videoWidth = (int) (videoFrame.width() * scale);
        videoHeight = (int) (videoFrame.height() * scale);

        RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        videoParam.leftMargin = (int) (videoFrame.left * scale + offsetX);
        videoParam.topMargin = (int) (videoFrame.top * scale + offsetY);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The media controller is created only once the player reports a video size, and
                // it is anchored to the video view.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        mediaController = new MediaController(getContext());
                        videoView.setMediaController(mediaController);
                        mediaController.setAnchorView(videoView);
                    }
                });
                // Looping is applied here because the MediaPlayer exists only once it has been
                // prepared.
                mp.setLooping(video.isRepeat());
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                video.setUnuse();
                errorListener.onVideoError();
                // Returning false leaves the error unhandled, so VideoView goes on with its own
                // default error handling.
                return false;
            }
        });
        // The video view fills this widget, whose own size and position come from videoParam.
        RelativeLayout.LayoutParams surfaceViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        surfaceViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        surfaceViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        surfaceViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(videoParam);
        // The open button is a square of the dimension resource's size, pinned to the top-right
        // corner.
        final int iconSize = (int) getResources().getDimension(AppResources.DimenIds.open_video_button_size);
        RelativeLayout.LayoutParams coverImageViewParam = new RelativeLayout.LayoutParams(iconSize, iconSize);
        coverImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView appIcon = new ImageView(getContext());
        appIcon.setImageResource(AppResources.DrawableIds.open_video_icon);
        appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A FileProvider content URI with read and write grants lets an external player
                // open the app's private file.
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.melnevex.appstart.provider", videoFile);
                intent.setDataAndType(contentUri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContext().startActivity(intent);
            }
        });
        appIcon.setLayoutParams(coverImageViewParam);
        videoView.setLayoutParams(surfaceViewParam);
        addView(videoView);
        setBackgroundColor(Color.BLACK);
        // With button style 0 the button is added; any other style keeps it out of the layout,
        // hidden and disabled.
        if (video.getButtonStyle() == 0)
            addView(appIcon);
        else
        {
            appIcon.setVisibility(View.INVISIBLE);
            appIcon.setEnabled(false);
        }
        // Must come after videoView is created, because setPath() calls into it.
        setPath(videoFile.getPath());
    }

    @Override
    public void addWidgetView()
    {
        super.addWidgetView();
        invalidate();
    }

    @Override
    public void setClicked(boolean flag)
    {
        super.setClicked(visibleFlag);
        if (flag)
            videoView.setVisibility(VISIBLE);
        else
            videoView.setVisibility(GONE);
    }

    @Override
    public void onClick(View view)
    {
        // The first click runs setup() when the player was not built yet, adding the CustomVideoView to this layout.
        if (videoView == null)
            setup();
        super.onClick(view);

        // startPlayback() runs on every click, so clicking a paused video resumes it.
        if (videoView != null)
            startPlayback();
    }

    @Override
    public void start()
    {
    }

    @Override
    public void onGlobalLayout()
    {
        // Runs on every layout pass while registered, so a playing video can report its start more
        // than once.
        if (videoView != null && videoView.isPlaying())
        {
            playbackListener.onVideoStarted();
        }
    }

    public void setCurrentMatrix(Matrix newMatrix)
    {
        matrix = newMatrix;
        // matrixScale is the horizontal scale of the page matrix; the measured video size is the scaled
        // frame size times this zoom.
        matrixScale = ObBaseRenderView.getScaleX(matrix);
        // Before setup() there is no view to resize; the stored scale is used once the view
        // exists.
        if (videoView != null)
        {
            videoView.setMeasureDimension((int) (videoWidth * matrixScale), (int) (videoHeight * matrixScale));
            invalidate();
        }
    }

    public interface PlaybackListener
    {
        public void onVideoStarted();

        public void onVideoCompleted(EmbeddedVideo video);
    }

    public interface ErrorListener
    {
        public void onVideoError();
    }

    public void setOnVideoViewReallyPlayedListener(PlaybackListener playbackListener)
    {
        this.playbackListener = playbackListener;
    }

    public void setPath(String videoPath)
    {
        videoView.setVideoPath(videoPath);
    }

    public VideoView getVideoView()
    {
        return videoView;
    }

    public EmbeddedVideo getVideo()
    {
        return video;
    }

    public boolean isVideoPlaying()
    {
        return (videoView != null) && videoView.isPlaying();
    }

    public void startPlayback()
    {
        if (videoView != null)
        {
            videoView.start();
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one. The start is reported 800 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null)
                        playbackListener.onVideoStarted();
                }
            }, 800);
        }
    }

    @Deprecated
    private void applyAspectFit(int videoWidth, int videoHeight, RelativeLayout.LayoutParams lp, int screenWidth, int screenHeight)
    {

        /**
         * Calculate the aspect ratio of the screen and the video
         *
         */
        double screenRatio = (screenHeight * 1.0) / (videoHeight);
        double videoRatio = (screenWidth * 1.0) / videoWidth;
        double screenToVideoRatio = screenRatio / videoRatio;

        // Example: a 1000×500 area with a 400×400 video gives ratios 1.25 and 2.5, so the quotient
        // is 0.5. The left margin is 0 and the top margin is -250, which makes the view 1000×1000,
        // centred and overflowing the top and bottom.
        lp.leftMargin = (int) (screenToVideoRatio <= 1 ? 0 : Math.round(-(screenToVideoRatio - 1) / 2 * screenWidth));
        lp.topMargin = (int) (screenToVideoRatio >= 1 ? 0 : Math.round((-(1 / screenToVideoRatio) + 1) / 2 * screenHeight));
        lp.width = screenWidth - lp.leftMargin - lp.leftMargin;
        lp.height = screenHeight - lp.topMargin - lp.topMargin;
        videoView.setLayoutParams(lp);
        videoView.requestLayout();
        videoView.invalidate();
        requestLayout();
        invalidate();
    }
}
