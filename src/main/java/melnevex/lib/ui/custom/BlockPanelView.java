/*
 * Hosts a page render view in a full-size RelativeLayout and handles its callbacks as the
 * ReaderListener registered in the constructor. Touch start animates a zoom to twice
 * ObBaseRenderView.minScale around the touch point. Touch end, scroll end and toggleZoom animate
 * back to minScale. TouchStateManager is asked for the Animate state while these run and is set
 * back to idle when they finish, and an idle state is what lets a new zoom or reset begin. Audio
 * keeps one MediaPlayer and MediaController pair in fields, and an embedded video stays attached
 * as a child until dismissOverlay removes it. Matrix changes are passed on to both the embedded
 * video and the render view.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.ui.ObBaseRenderView;
import melnevex.lib.ui.ScrollPager;
import melnevex.lib.ui.TouchStateManager;
import melnevex.lib.ui.ZoomStateManager;
import melnevex.lib.ui.interactive.ObEmbeddedVideo;
import melnevex.lib.ui.interactive.WidgetActionListener;

public class BlockPanelView extends RelativeLayout implements ReaderListener {

    /**
     * Page renderer added as the first child in the constructor; every zoom animation and page
     * matrix change in this class acts on it.
     */
    private ObBaseRenderView renderView;

    /**
     * Combined in blingAnimation: fadeOut waits 400 ms and keeps its end state, so a view fades in
     * and then stays hidden.
     */
    private AlphaAnimation fadeIn, fadeOut;
    public static boolean isLargeScreen = false;
    /**
     * Rebuilt on each animated reset and each touch-start zoom; only the latest instances are
     * kept.
     */
    private AnimationSet resetAnimation;
    private TranslateAnimation translateAnimation;
    private ScaleAnimation scaleAnimation;
    /**
     * Receives the next or previous page requests made by setPagingEnabled.
     */
    private ScrollPager.PageEdgeListener pageListener;

    /**
     * Player, controller and audio item for the one clip handled at a time; currentAudio is
     * compared with the next request to decide whether to keep playing.
     */
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;
    private AudioPlayer currentAudio;

    /**
     * Video currently attached as a child of this panel, or null when none is shown.
     */
    private ObEmbeddedVideo embeddedVideo;
    private boolean isAnimating;
    public AnimationSet blingAnimation;
    /**
     * Bling views currently attached; hideBlings replaces this list and showBlings empties it.
     */
    private List<BlingView> blingViews;
    List<Bitmap> pageBitmaps = new ArrayList<>();


    /**
     * Wall-clock time in milliseconds of the most recent playAudio call.
     */
    private long lastPlayTime;

    /**
     * Builds the shared bling animation, registers as the render view's listener so its callbacks
     * reach this panel, and adds the render view to a panel that fills its parent.
     */
    public BlockPanelView(Context context, ObBaseRenderView renderView, ScrollPager.PageEdgeListener listener) {
        super(context);
        fadeIn = new AlphaAnimation(0, 1);

        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setStartOffset(400);
        fadeOut.setFillAfter(true);

        blingAnimation = new AnimationSet(true);
        blingViews = new ArrayList<>();

        blingAnimation.addAnimation(fadeIn);
        blingAnimation.addAnimation(fadeOut);
        // The set pushes its 400 ms duration down to both children, so fadeIn runs from 0 to 400
        // ms and fadeOut from 400 to 800 ms.
        blingAnimation.setDuration(400);
        blingAnimation.setFillEnabled(true);
        blingAnimation.setFillAfter(true);

        this.renderView = renderView;
        renderView.setBlockViewListener(this);

        pageListener = listener;
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(p);
        this.addView(renderView);
    }

    /**
     * Returns the page to minScale. The animated branch runs only when minScale is exactly 1.0f;
     * any other value sets the scale at once, clamps the matrix, and clears the touch state after
     * the same 250 ms.
     */
    private void animateResetZoom() {
        // Just reset the zoom level and translate to 0.
        ZoomStateManager.getInstance().setMode(ZoomStateManager.ZoomMode.Idle);
        Matrix matrix = renderView.getPageMatrix();
        float currentScale = getMatrixScale(matrix);
        TaggedLog.debug("currentScale", "scale " + currentScale);
        // Example: with current scale 2 and translation (-300, -400), the set animates scale from
        // 2 to 1 and translation from -300 to 0 and from -400 to 0 pixels over 250 ms.
        if (ObBaseRenderView.minScale == 1.0f) {
            scaleAnimation = new ScaleAnimation(currentScale, ObBaseRenderView.minScale, currentScale, ObBaseRenderView.minScale);
            translateAnimation = new TranslateAnimation(getMatrixTranslateX(matrix), 0, getMatrixTranslateY(matrix), 0);
            resetAnimation = new AnimationSet(true);
            resetAnimation.addAnimation(scaleAnimation);
            resetAnimation.addAnimation(translateAnimation);
            resetAnimation.setFillEnabled(true);
            resetAnimation.setFillAfter(true);
            resetAnimation.setDuration(250);
            // Keeps the touch state at Animate for the whole run, then schedules a fresh render at
            // the new scale and returns to idle.
            resetAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    renderView.scheduleRender();
                    TouchStateManager.getInstance().setIdle();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Matrix.setScale replaces the whole page matrix, so any pan translation is dropped
            // before the reset animation is drawn over it.
            applyScale(ObBaseRenderView.minScale);
            renderView.invalidate();
            renderView.startAnimation(resetAnimation);
        } else {
            applyScale(ObBaseRenderView.minScale);
            renderView.clampMatrix();
            renderView.invalidate();
            // Idle is restored after the same 250 ms the animated branch takes, so both paths
            // block new gestures for equal time.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TouchStateManager.getInstance().setIdle();
                }
            }, 250);
        }
        // Requested after either branch so Animate is asked for at once rather than only when the
        // animation's start callback fires.
        TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
    }

    /**
     * Reads the Y translation entry from the matrix's nine values.
     */
    public float getMatrixTranslateY(Matrix m) {
        float[] m1 = new float[9];
        m.getValues(m1);
        return m1[Matrix.MTRANS_Y];
    }

    public ObBaseRenderView getRenderView() {
        return renderView;
    }

    /**
     * Hands the page to renderView.setPage and returns its boolean result, so calling this also
     * sets the render view's page.
     */
    public boolean isPageRendered(PageInfo pageInfo) {
        return renderView.setPage(pageInfo);
    }


    public void refreshRender() {
        renderView.onRecycle();
    }

    /**
     * Acts only while the touch state is idle; it stops the current render before the reset
     * animation starts and always zooms out, never in.
     */
    public void toggleZoom() {
        if (TouchStateManager.getInstance().isIdle()) {
            if (getRenderView() != null) {
                getRenderView().stopRendering();
            }
            animateResetZoom();
        }
    }

    /**
     * Looks up the clip in the page file's parent directory by the audio's file name and the
     * page's source page index. If no file is found nothing plays, the existing player field is
     * returned, and currentAudio is still set.
     */
    @Override
    public MediaPlayer playAudio(final AudioPlayer audio, PageInfo pageInfo) {
        lastPlayTime = System.currentTimeMillis();
        File file = ShareAndFileUtils.getMediaFileAt(new File(pageInfo.getFilePath()).getParentFile(), audio.getAudioFileName(), pageInfo.getSourcePageIndex());
        if (file.exists()) {
            // When a clip is already playing and a controller exists, the controller is shown. A
            // repeat request for the same audio returns null and keeps playing; a different audio
            // stops and releases the old pair first.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (mediaController != null) {
                    mediaController.show();
                } else {
                    mediaController.hide();
                    removeView(mediaController);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaController = null;
                }

                //stop current and play the new one.
                if (currentAudio != null && currentAudio.equals(audio)) {
                    return null;
                } else {
                    mediaController.hide();
                    removeView(mediaController);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaController = null;
                }
            }
            mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(file));
            // Looping follows the audio's repeat flag; a looping player never reaches the
            // completion callback.
            mediaPlayer.setLooping(audio.isRepeat());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only a non-repeating clip tears down here, clearing the player, audio and
                    // controller fields so the next playAudio starts fresh.
                    if (!audio.isRepeat()) {
                        mediaController.hide();
                        removeViewInLayout(mediaController);
                        mp.release();
                        mediaPlayer = null;
                        currentAudio = null;
                        mediaController = null;
                    }
                }
            });
            Context context = this.getContext();
            mediaController = new MediaController(context);

            // Adapter through which the MediaController drives playback; each method reads the
            // mediaPlayer field when called, so it follows whichever player is current. It reports
            // no buffering and an audio session id of 0.
            MediaController.MediaPlayerControl mdPlayerCtrl = new MediaController.MediaPlayerControl() {
                @Override
                public void start() {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }

                @Override
                public void pause() {
                    mediaPlayer.pause();
                }

                @Override
                public int getDuration() {
                    return mediaPlayer.getDuration();
                }

                @Override
                public int getCurrentPosition() {
                    if (mediaPlayer == null) {
                        return 0;
                    } else {
                        return mediaPlayer.getCurrentPosition();
                    }
                }

                @Override
                public void seekTo(int pos) {
                    mediaPlayer.seekTo(pos);

                }

                @Override
                public boolean isPlaying() {
                    return mediaPlayer.isPlaying();
                }

                @Override
                public int getBufferPercentage() {
                    return 0;
                }

                @Override
                public boolean canPause() {
                    return true;
                }

                @Override
                public boolean canSeekBackward() {
                    return true;
                }

                @Override
                public boolean canSeekForward() {
                    return true;
                }

                @Override
                public int getAudioSessionId() {
                    return 0;
                }
            };
            mediaController.setMediaPlayer(mdPlayerCtrl);
            // Anchored to this panel; playback starts and the controls are shown as soon as the
            // player is built.
            mediaController.setAnchorView(this);
            mediaController.setEnabled(true);
            mediaPlayer.start();
            mediaController.show();
        }
        currentAudio = audio;
        return mediaPlayer;
    }

    @Override
    public void onPageReady() {

    }

    @Deprecated
    @Override
    public void setLoading(boolean status, ReaderListener.Alignment alignment) {
    }

    @Override
    public void onPageWidgets(Alignment alignment, RectF boundary, List<ImageWidget> widgets, PageInfo pageInfo) {
        Alignment align = Alignment.Center;
    }

    /**
     * A request for the same video (by equals) only toggles its playback; a different video first
     * has the current overlay stopped and removed, then is attached and started.
     */
    @Override
    public void playVideo(Alignment alignment, ObEmbeddedVideo video) {
        if (embeddedVideo != null && embeddedVideo.equals(video)) {
            embeddedVideo.togglePlayback();
        } else {
            dismissOverlay();
            embeddedVideo = video;
            addView(video);
            embeddedVideo.togglePlayback();
        }
    }

    @Override
    public void onReset() {
        // Hides and removes the controller, stops the player only if it is playing, and releases
        // it.
        if (mediaPlayer != null) {
            mediaController.hide();
            removeView(mediaController);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void showBlings(List<BlingView> blocks) {
        // Detaches every attached bling image view and empties the tracked list.
        for (BlingView blingView : blingViews) {
            removeView(blingView.getImageView());

        }
        blingViews.clear();
    }

    @Override
    public void setPagingEnabled(boolean enable, boolean animated) {
        // true asks the pager for the next page and false for the previous one, passing the
        // animated flag through.
        if (enable) {
            pageListener.onNextPageRequested(animated);
        } else {
            pageListener.onPreviousPageRequested(animated);
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // The embedded video gets the matrix and its X scale so it follows the page's zoom; the
        // render view receives the same matrix for its video layout.
        if (embeddedVideo != null) {
            embeddedVideo.setCurrentMatrix(matrix);
            int height = embeddedVideo.getMeasuredHeight();
            int width = embeddedVideo.getMeasuredWidth();
            embeddedVideo.setScale(getMatrixScale(matrix));
        }
        if (renderView != null) {
            renderView.updateVideoMatrix(matrix);
        }

    }

    @Override
    public void hideBlings(List<BlingView> blocks) {
        // Keeps the caller's list and, on renderView.renderHandler, attaches each image view that
        // has no parent yet. Bling-flagged views share one animation object, so they all fade in
        // and out together when it starts.
        this.blingViews = blocks;
        renderView.renderHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BlingView blingView : blingViews) {
                    ImageView view = blingView.getImageView();
                    if (blingView.isBling()) {
                        view.setAnimation(blingAnimation);
                    }
                    if (view.getParent() == null) {
                        addView(blingView.getImageView());
                    }
                }
                blingAnimation.start();
            }
        });

    }

    @Override
    public void onScrollEnd() {
        // Reset the zoom state
        if (renderView.isZoomed()) {
            animateResetZoom();
        }
    }

    @Override
    public void onTouchStart(MotionEvent e) {
        // Start zoom
        ZoomStateManager.getInstance().setMode(ZoomStateManager.ZoomMode.Zoom);
        if (TouchStateManager.getInstance().isIdle()) {
            dismissOverlay();
            float topY = e.getY();
            // The pivot is the touch point after the render view clamps it; for example, with
            // minScale 1 and a pivot of (300, 500), the page scales from its current scale to 2
            // around that point over 250 ms.
            float[] touchPoint = renderView.clampTouchPoint(e);
            Matrix m = renderView.getPageMatrix();
            float currentScale = getMatrixScale(m);

            scaleAnimation = new ScaleAnimation(currentScale, ObBaseRenderView.minScale * 2, currentScale, ObBaseRenderView.minScale * 2,
                    touchPoint[0], touchPoint[1]);
            scaleAnimation.setDuration(250);
            scaleAnimation.setFillEnabled(true);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Writes the same scale and pivot into the real page matrix and drops the view
                    // animation, so the final frame is kept in the matrix; clamping then keeps the
                    // page inside its bounds before redraw and re-render.
                    Matrix m = renderView.getPageMatrix();
                    m.setScale(ObBaseRenderView.minScale * 2, ObBaseRenderView.minScale * 2, touchPoint[0], touchPoint[1]);
                    renderView.clearAnimation();
                    renderView.clampMatrix();
                    renderView.invalidate();
                    renderView.scheduleRender();
                    // Passes the new matrix on so an embedded video follows the zoom.
                    applyMatrix(m);
                    TouchStateManager.getInstance().setIdle();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            renderView.startAnimation(scaleAnimation);
            TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
        }
    }

    @Override
    public void onTouchEnd(MotionEvent e) {
        // Starts the reset only while idle, so a touch end that arrives during another animation
        // does nothing.
        if (TouchStateManager.getInstance().isIdle()) {
            animateResetZoom();
        }
    }

    @Override
    public void dismissOverlay() {

        //hide embedded video
        if (embeddedVideo != null) {
            embeddedVideo.stopPlayback();
            removeView(embeddedVideo);
            embeddedVideo = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setColorFilter(ColorMatrixColorFilter colorFilter) {
        renderView.setColorFilter(colorFilter);
    }

    public void setWidgetListener(WidgetActionListener widgetActionListener) {
        renderView.setWidgetListener(widgetActionListener);
    }

    /**
     * Sets scale 2 about the origin whatever minScale is, then clamps, redraws and re-renders
     * without animation.
     */
    public void setZoomTo2X() {
        Matrix mat = renderView.getPageMatrix();
        mat.setScale(2, 2, 0, 0);
        renderView.clampMatrix();
        renderView.invalidate();
        renderView.scheduleRender();
    }

    /**
     * Replaces the render view's matrix with a pure scale about (0, 0); does nothing without a
     * render view.
     */
    public void applyScale(float scale) {
        if (renderView != null) {
            Matrix zoomed = renderView.getPageMatrix();
            zoomed.setScale(scale, scale);
        }
    }

    /**
     * Like applyScale but on the given matrix; any translation is lost.
     */
    public void setMatrixScale(Matrix m, float scale) {
        m.setScale(scale, scale);
    }

    public boolean canShowPage(PageInfo pagePath) {
        return renderView.isPageValid(pagePath);
    }

    /**
     * Reads only the X scale; the scales set in this class are uniform, so X and Y match.
     */
    public float getMatrixScale(Matrix m) {
        float[] m1 = new float[9];
        m.getValues(m1);
        return m1[Matrix.MSCALE_X];
    }

    public float getMatrixTranslateX(Matrix m) {
        float[] m1 = new float[9];
        m.getValues(m1);
        return m1[Matrix.MTRANS_X];
    }
}
