/*
 * Shows one reader page as a zoomable, pannable bitmap and routes taps on its interactive widgets
 * (links, audio, popup and embedded videos, slideshows, 360° images) to listeners. Touch input
 * passes through dispatchTouchEvent, onInterceptTouchEvent and touchListener into a
 * GestureDetector and a ScaleGestureDetector. These move pageMatrix and canvasMatrix relative to
 * savedMatrix and savedCanvasMatrix, which are snapshotted on touch down. Translate, drag and zoom
 * steps finish in clampMatrix, which keeps the scale between minScale and MAX_ZOOM and the page
 * inside the view. When a gesture ends, scheduleRender queues a RenderTask that swaps in a freshly
 * rendered bitmap unless it was cancelled first. The singletons TouchStateManager and
 * ZoomStateManager decide which gesture may act, and the static currentPageId, activeView and
 * embeddedVideos are shared by every instance.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;
import melnevex.lib.DisplayUtils;
import melnevex.lib.R;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.analytic.AnalyticsTracker;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.Button;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.data.ui.PageLink;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings;
import melnevex.lib.ui.PageViewListener.ViewStage;
import melnevex.lib.ui.TouchStateManager.TouchState;
import melnevex.lib.ui.ZoomStateManager.ZoomMode;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.custom.ReaderListener;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import melnevex.lib.ui.interactive.ObEmbeddedVideo;
import melnevex.lib.ui.interactive.ObEmbeddedVideo_V3;
import melnevex.lib.ui.interactive.ObImage360View;
import melnevex.lib.ui.interactive.ObInteractiveView;
import melnevex.lib.ui.interactive.ObSlideShowView_V3;
import melnevex.lib.ui.interactive.WidgetActionListener;
import melnevex.lib.ui.interactive.listener.InteractiveController;
import melnevex.lib.ui.interactive.listener.PageEventListener;
import melnevex.lib.ui.progress.GestureListener;
import melnevex.lib.ui.progress.PdfViewListener;
import melnevex.lib.ui.progress.SwipeListener;

/**
 * Subclasses supply page loading, rendering, hit areas, tap and touch handling and analytics
 * through the abstract hooks. This base class owns the matrices, the gesture detectors and render
 * scheduling.
 */
public abstract class ObBaseRenderView extends RelativeLayout implements PdfViewListener {

    /**
     * Upper zoom bound. clampMatrix scales anything above it back to 5x around the last pinch
     * focus, and a pinch step below it drops the current bitmap.
     */
    private static final float MAX_ZOOM = 5.0f;
    /**
     * Static, so every page view shares it. setCurrentPage only switches the active view when the
     * id differs; since an int starts at 0, a first call with id 0 does nothing.
     */
    protected static int currentPageId;
    /**
     * Two ACTION_DOWN events less than 200 ms apart are handled as a double tap in touchListener.
     */
    private static final long DOUBLE_TAP_MS = 200;
    /**
     * Two single-tap downs less than 500 ms apart set isActiveDelayInLand, which makes the next
     * non-idle onSingleTapConfirmed return false.
     */
    private static final long SINGLE_TAP_MS = 500;
    /**
     * Fling velocities in pixels per second are clamped to ±2000 in startFling before they are
     * negated and handed to the Scroller.
     */
    private static final int FLING_MAX_VELOCITY = 2000;
    private static final int FLING_MIN_VELOCITY = -2000;
    /**
     * Limit used by decodeScaledBytes on its rough size estimate of width*height/1000*3. The
     * sample size is tripled until the estimate drops below this value.
     */
    private static final int MAX_FILE_SIZE_KB = 2000;

    /**
     * Set by startFling when the scaled page fits vertically, so computeScroll ignores the
     * scroller's Y and the fling only moves horizontally.
     */
    private boolean fixedVertical;
    protected ObSlideShowView_V3 slideShowView;
    /**
     * Static list shared by all views. releaseEmbeddedVideos and clearVideosAndWidgets set it to
     * null, and showEmbeddedVideo creates it again when needed, so readers must null-check it.
     */
    protected static List<ObEmbeddedVideo_V3> embeddedVideos = new ArrayList<>();
    /**
     * Fit scale and lower zoom bound, shared statically. isZoomed compares against it, and
     * clampMatrix resets any smaller scale to it.
     */
    public static float minScale = 1;
    protected WidgetInfo pendingWidget;
    private Paint paint = new Paint();
    public boolean isPanning;
    /**
     * The view that last became current through setCurrentPage. Its widgets are cleared when
     * another page id becomes current.
     */
    private static ObBaseRenderView activeView;
    private ScaleAnimation scaleAnimation;
    private boolean isDragging;
    /**
     * Static drawable cache keyed by resource id and shared by all views. Because one Drawable
     * instance is reused, drawIcon sets its bounds before every draw.
     */
    private static Map<Integer, Drawable> iconCache = new HashMap<Integer, Drawable>();
    protected WidgetInfo queuedWidget;
    public Activity activity;
    private TranslateAnimation translateAnimation;
    /**
     * Anchor for onDragMove. While it is null, the next drag event sets it to the current finger
     * position.
     */
    private PointF touchDownPoint;
    protected View currentView;
    private ColorMatrixColorFilter colorFilter;
    private boolean isZooming;
    protected WidgetInfo pressedWidget;
    protected View overlayView;
    private AnimationSet animationSet;
    protected ScrollPageListener pageCache;
    private float downX;
    private float downY;
    private long downTime;
    private boolean isActiveDelayInLand;
    private PageEventListener trackerListener;
    public float offsetX = 0;
    /**
     * Vertical offset that clampMatrix and computeMaxY multiply by the current scale and subtract
     * from the vertical limits.
     */
    public float offsetY = 0;
    /**
     * Previous pointer position, used to compute the per-move delta in touchListener's ACTION_MOVE
     * path. It is set on touch down and after each onScroll step.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Render tasks posted to the PDF handler and not yet cancelled. cancelRenderTasks cancels
     * every entry and empties the list.
     */
    private List<RenderTask> renderTasks = new ArrayList<RenderTask>();
    private List<Runnable> pendingRunnables = new ArrayList<Runnable>();
    protected PageInfo pendingPage;
    protected GestureDetector gestureDetector = null;
    protected ScaleGestureDetector scaleDetector = null;
    /**
     * Snapshot of pageMatrix that translations and flings are applied onto, so each step replaces
     * the transform instead of adding to it.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Current transform from page coordinates to view coordinates. blockViewListener.applyMatrix
     * receives it whenever it changes by translation or clamping.
     */
    protected Matrix pageMatrix = new Matrix();
    private Matrix savedCanvasMatrix = new Matrix();
    /**
     * Receives the same translations as pageMatrix, but is reset to identity whenever a newly
     * rendered bitmap arrives.
     */
    public Matrix canvasMatrix = new Matrix();
    protected float currentScale = 1.0f;
    private Paint highlightPaint = null;
    protected ViewStage interactiveState = ViewStage.OutOfStage;
    /**
     * Page rectangle in unscaled view pixels; the constructor sets it to the full view size. Its
     * left side and the gap to the right of it act as horizontal margins in clampMatrix and
     * startFling.
     */
    public RectF pageBounds = new RectF(0, 0, 0, 0);
    protected WidgetActionListener widgetListener;
    protected List<BlingView> blingViews = new ArrayList<BlingView>();
    protected Map<WidgetInfo, ObEmbeddedVideo> videoViews = new HashMap<WidgetInfo, ObEmbeddedVideo>();
    protected MediaPlayer mediaPlayer;
    protected RelativeLayout videoContainer;
    protected View placeholderView;
    protected Map<WidgetInfo, Dialog> dialogs = new HashMap<WidgetInfo, Dialog>();
    protected Map<WidgetInfo, ObImage360View> image360Views = new HashMap<WidgetInfo, ObImage360View>();
    protected List<ObEmbeddedVideo_V3> pageVideos = new ArrayList<ObEmbeddedVideo_V3>();
    protected List<InteractiveController> interactiveItems = new ArrayList<InteractiveController>();
    protected ReaderListener blockViewListener;
    private boolean isLoaded = false;
    protected StringSignature signatureKey;
    /**
     * Message code for renderHandler that only redraws.
     */
    public static final int MSG_INVALIDATE = 22;
    /**
     * Message code whose obj is a newly rendered Bitmap. cancelRenderMessage drops any that are
     * still queued.
     */
    public static final int MSG_RENDER_DONE = 23;
    public Bitmap renderedBitmap;
    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * builds the view. MSG_RENDER_DONE requires a non-null Bitmap in obj, because its height is
     * read right away; canvasMatrix restarts at identity for the new image.
     */
    public Handler renderHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_RENDER_DONE) {
                renderedBitmap = (Bitmap) msg.obj;
                canvasMatrix = new Matrix();
                centerY(renderedBitmap.getHeight());
                invalidate();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last pinch or scale focus. clampMatrix scales back around this point when the zoom exceeds
     * MAX_ZOOM.
     */
    private float focusX;
    private float focusY;
    private long lastTapTime = 0;
    private long lastSingleTapTime = 0;
    /**
     * Widget view that is currently receiving a gesture. checkInteractiveTap sets it for a 360°
     * image; it is cleared after a tap or when onScroll fails.
     */
    protected ObInteractiveView interactiveView;
    private PointF firstTouchPoint;
    private PointF secondPoint;

    /**
     * Swipe callbacks tell blockViewListener the swipe direction as a boolean (left true, right
     * false), together with whether the page is zoomed.
     */
    private SwipeListener touchListener = new SwipeListener(getContext()) {
        @Override public void onSwipeLeft() {
            super.onSwipeLeft();
            blockViewListener.setPagingEnabled(true, isZoomed());
        }

        @Override public void onSwipeRight() {
            super.onSwipeRight();
            blockViewListener.setPagingEnabled(false, isZoomed());
        }

        // Events are dropped while TouchStateManager reports an animation. Otherwise both
        // detectors see the event before the single-finger logic below runs.
        @Override public boolean onTouch(View v, MotionEvent event) {
            super.onTouch(v, event);
            if (TouchStateManager.getInstance().isAnimating()) {
                return false;
            }
            TaggedLog.debug("RenderViewOntouch", "change " + event.getAction() + "aaaa");
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            // When a second finger appears, the lock is set. onScaleBegin and onScale require it,
            // so this is how pinch zoom becomes possible during a gesture.
            if (event.getPointerCount() > 1) {
                TouchStateManager.getInstance().setLocked(true);
                TaggedLog.debug("LYu.TestTouch", "multi poiter " + event.getPointerCount());
                return true;
            }
            // When the last finger lifts or the gesture is cancelled, a pan in progress gets a new
            // render at its final position. The matrix is then clamped and the touch state returns
            // to idle.
            if (event.getPointerCount() == 1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                if (TouchStateManager.getInstance().isPlanScrollView()) {
                    scheduleRender();
                }
                onTouchEnd();
                TaggedLog.debug("RenderViewOntouch", "finger up");
                TouchStateManager.getInstance().setIdle();
                return false;
            }
            // A move clears the lock, which turns off scale handling. If panning is granted, the
            // delta from the last position is applied: for example, last (100,200) and now
            // (90,210) give deltas (10,-10) and translateMatrix(-10,10).
            if (action == MotionEvent.ACTION_MOVE) {
                TaggedLog.debug("Click", "onTouch ACTION_MOVE setCanZoom = false");
                TouchStateManager.getInstance().setLocked(false);
                isZoomed();
                if (TouchStateManager.getInstance().requestState(TouchState.PlanScrollView)) {
                    float deltaX = lastTouchX - event.getX();
                    float deltaY = lastTouchY - event.getY();
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    translateMatrix(-deltaX, -deltaY);
                    // Re-snapshotting after each step makes the next translateMatrix add onto this
                    // position instead of the position at touch down.
                    savedMatrix = new Matrix(pageMatrix);
                    savedCanvasMatrix = new Matrix(canvasMatrix);
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down within DOUBLE_TAP_MS of the previous down counts as a double tap. It only
                // acts when the state is idle and locked.
                long timestamp = System.currentTimeMillis();
                if (timestamp - lastTapTime < DOUBLE_TAP_MS) {
                    TaggedLog.debug("Click", "Double click");
                    lastTapTime = 0;
                    if (TouchStateManager.getInstance().isIdle()) {
                        if (TouchStateManager.getInstance().isLocked()) {
                            // Pending renders and the current bitmap are dropped before the zoom
                            // toggle. This view only forwards the event and records analytics; it
                            // does not change pageMatrix here.
                            cancelRenderTasks();
                            recycleBitmap();
                            if (getScaleX(pageMatrix) > minScale) {
                                blockViewListener.onTouchEnd(event);
                                TaggedLog.debug("Click", "onDoubleTap zoomTo1X");
                                recordZoomEvent(AnalyticsTracker.PanZoomState.ZoomedOut);
                            } else {
                                PointF touchPoint = new PointF(event.getX(), event.getY());
                                // Zooming in on a double tap is only requested when the tap lands
                                // inside pageBounds.
                                if (pageBounds.contains(touchPoint.x, touchPoint.y)) {
                                    blockViewListener.onTouchStart(event);
                                    TaggedLog.debug("Click", "onDoubleTap zoomTo2X");
                                    recordZoomEvent(AnalyticsTracker.PanZoomState.ZoomedIn);
                                }
                            }
                        }
                    }
                } else {
                    TaggedLog.debug("Click", "Single click");
                    long singleTapTime = System.currentTimeMillis();
                    // A quick second single tap marks isActiveDelayInLand, which
                    // onSingleTapConfirmed consumes and clears.
                    if (singleTapTime - lastSingleTapTime < SINGLE_TAP_MS) {
                        isActiveDelayInLand = true;
                        TaggedLog.debug("Click", "Single click isActiveDelayInLand = true");
                    }
                    lastSingleTapTime = singleTapTime;
                }
                lastTapTime = timestamp;
            }
            return true;
        }
    };
    private int activePointerId = -1;
    private int secondPointerId = -2;
    protected PDFViewInfo pdfInfo = new PDFViewInfo(this);
    /**
     * Only created when hasSecondaryPdf returns true, which it never does in this class, so code
     * must handle null here.
     */
    protected PDFViewInfo secondPdfInfo;
    /**
     * Set from the constructor arguments. onSizeChanged fills them from the layout only when they
     * were not positive.
     */
    protected int viewWidth;
    protected int viewHeight;
    private GestureListener pageListener;

    /**
     * An override of hasSecondaryPdf runs before the subclass's own field initializers, so it sees
     * those fields at their default values.
     */
    public ObBaseRenderView(Activity context, int widthPx, int heightPx, GestureListener listener, boolean forceSmall) {
        super(context);
        if (hasSecondaryPdf()) {
            secondPdfInfo = new PDFViewInfo(this);
        }
        // The saved reading theme picks the page paint's color filter: sepia or invert. The normal
        // theme leaves colorFilter null.
        int theme = ReadingSettings.getReadingInt(context, ReadingSettings.ReadingTheme.THEME_NORMAL, ReadingSettings.ReadingKey.KEY_THEME);
        if (theme == ReadingSettings.ReadingTheme.THEME_SEPIA.getValue()) {
            colorFilter = ShareAndFileUtils.getSepiaFilter();
            paint.setColorFilter(colorFilter);
        } else if (theme == ReadingSettings.ReadingTheme.THEME_NIGHT.getValue()) {
            colorFilter = ShareAndFileUtils.getInvertFilter();
            paint.setColorFilter(colorFilter);
        }
        pageListener = listener;
        viewWidth = widthPx;
        viewHeight = heightPx;
        // pageBounds starts as the whole view; its left and top stay 0 from the field initializer.
        pageBounds.right = widthPx;
        pageBounds.bottom = heightPx;
        activity = context;
        highlightPaint = new Paint();
        // Semi-opaque red fill (alpha 208 of 255) for highlights.
        highlightPaint.setARGB(208, 192, 0, 0);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(3);
        // With DEFAULT_KEYS_SEARCH_LOCAL, key presses the activity does not handle start a local
        // search.
        context.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        // Must run after activity is assigned, because both detectors are built with it as their
        // context.
        initGestureDetectors();
        setLongClickable(false);
    }

    private void resetTouchPoints() {
        touchDownPoint = null;
        firstTouchPoint = null;
        secondPoint = null;
    }

    /**
     * One render pass posted to the PDF handler. cancel only clears isRunning, so a task that is
     * already rendering recycles its bitmap instead of showing it.
     */
    public class RenderTask implements Runnable {
        private int pageIndex;
        private boolean isRunning;

        public boolean isRunning() {
            return isRunning;
        }

        public void cancel() {
            isRunning = false;
        }

        @Override public void run() {
            isRunning = true;
            Bitmap bmp = null;
            try {
                // An OutOfMemoryError during rendering leaves bmp null, and the current bitmap and
                // matrices are kept.
                bmp = renderPage(this);
                Log.i("MY_RENDER", "run: " + bmp);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                if (isRunning) {
                    try {
                        // The old bitmap is recycled before the swap so only one rendered page is
                        // held at a time.
                        recycleBitmap();
                        renderedBitmap = bmp;
                        canvasMatrix = new Matrix();
                        centerY(renderedBitmap.getHeight());
                        centerX(renderedBitmap.getWidth());
                        // postInvalidate is used because the task may run off the UI thread.
                        postInvalidate();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bmp.recycle();
                }
            }
        }
    }

    /**
     * Stops every shared embedded video and leaves the static list null for all views.
     * showEmbeddedVideo creates a new list on its next use.
     */
    public static void releaseEmbeddedVideos() {
        if (embeddedVideos != null) {
            for (ObEmbeddedVideo_V3 ob : embeddedVideos) {
                ob.stop();
            }
            embeddedVideos.clear();
        }
        embeddedVideos = null;
    }

    /**
     * setScale replaces the whole matrix, so any translation is dropped along with the old scale.
     */
    private void resetScale(Matrix matrix, float scale) {
        matrix.setScale(scale, scale);
        ZoomStateManager.getInstance().setMode(ZoomMode.Idle);
    }

    /**
     * Sets up a Scroller whose position is a distance travelled. computeScroll subtracts it from
     * savedMatrix, so the velocities are negated to make the page follow the finger.
     */
    private void startFling(float velocityX, float velocityY) {
        int dirX = velocityX > 0 ? +1 : (velocityX == 0 ? 0 : -1);
        int dirY = velocityY > 0 ? +1 : (velocityY == 0 ? 0 : -1);
        RectF rectF = new RectF(0, 0, pageBounds.width(), pageBounds.height());
        float k = getScaleX(pageMatrix);
        float realWidth = pageBounds.width() * k;
        float realHeight = pageBounds.height() * k;
        // The page rectangle mapped through pageMatrix gives its current on-screen position, from
        // which the horizontal and vertical limits are taken.
        pageMatrix.mapRect(rectF);
        int startX = 0, minX = 0, maxX = 0, startY, minY = 0, maxY = 0;
        float rightGap = computeRightGap(k);
        startX = (int) centerX(realWidth + pageBounds.left * k + rightGap);
        // Horizontal fling is only allowed when the scaled page is wider than the view. Otherwise
        // min, max and velocity are all zero, so X never changes.
        if (realWidth > viewWidth) {

            minX = (int) ((int) rectF.left + pageBounds.left * k);
            // Hitting a zero limit sets ZoomMode.UnLockZoom. onFling checks this mode before it
            // starts a fling.
            if (minX == 0) {
                ZoomStateManager.getInstance().setMode(ZoomMode.UnLockZoom);
            }
            maxX = computeMaxX(realWidth + pageBounds.left * k, startX, rectF);
            if (maxX == 0) {
                ZoomStateManager.getInstance().setMode(ZoomMode.UnLockZoom);
            }
            if (velocityX > FLING_MAX_VELOCITY) { // limit fling speed
                velocityX = FLING_MAX_VELOCITY;
            } else if (velocityX < FLING_MIN_VELOCITY) {
                velocityX = FLING_MIN_VELOCITY;
            }
            startX = 0;
        } else {
            maxX = 0;
            minX = 0;
            velocityX = 0;
        }

        // For a tall page this is negative: for example, viewHeight 1000 and realHeight 3000 give
        // startY -1000.
        startY = (int) centerY(realHeight);

        if (realHeight > viewHeight) {
            minY = (int) (rectF.top + offsetY * k);
            maxY = computeMaxY(realHeight, startY, rectF);
            float vY = velocityY;
            if (velocityY > FLING_MAX_VELOCITY) {
                vY = FLING_MAX_VELOCITY;
            } else if (velocityY < FLING_MIN_VELOCITY) {
                vY = FLING_MIN_VELOCITY;
            }
            fixedVertical = false;
            velocityY = vY;

        } else {
            // When the page fits vertically, the Y range collapses to one value and fixedVertical
            // makes computeScroll ignore Y entirely.
            minY = maxY = startY;
            fixedVertical = true;
            velocityY = 0;
        }
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1);
        scroller = new Scroller(activity, interpolator);
        TaggedLog.debug("checkFling", "minX " + minX + " maxX  =  " + maxX);

        // The scroller starts at (startX, 0) with the clamped velocities and the limits computed
        // above.
        scroller.fling(startX, 0, (int) -velocityX, (int) -velocityY, minX, maxX, minY, maxY);
    }

    private void drawIcon(Canvas canvas, Button btn, int iconId) {

        // Hidden icons are skipped. Otherwise the drawable is loaded once per resource id and
        // stretched over the button frame, grown by 3dp on the right and at the bottom.
        if (!btn.isIconVisible()) {
            return;
        }
        RectF rectf = btn.getFrame();
        Drawable icon = iconCache.get(iconId);

        if (icon == null) {
            icon = ResourcesCompat.getDrawable(getResources(), iconId, null);
            iconCache.put(iconId, icon);
        }

        if (icon != null) {
            icon.setBounds((int) rectf.left,
                           (int) rectf.top,
                           (int) rectf.right + DisplayUtils.dpToPx(3, getContext()),
                           (int) rectf.bottom + DisplayUtils.dpToPx(3, getContext()));
            icon.draw(canvas);
        }
    }

    /**
     * Space between the page's right edge and the view's right edge, scaled by zoom. For example,
     * viewWidth 1080, pageBounds.right 1040 and zoom 2 give 80.
     */
    private float computeRightGap(float zoom) {
        return (viewWidth - pageBounds.right) * zoom;
    }

    /**
     * Reads the raw matrix entry. The matrices here only use uniform scaling and translation, so
     * this entry is the zoom factor.
     */
    public static float getScaleX(Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        return m[Matrix.MSCALE_X];
    }

    public static float getTranslateX(Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        return m[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        return m[Matrix.MTRANS_Y];
    }

    /**
     * Builds the two detectors. They are fed from dispatchTouchEvent, onInterceptTouchEvent and
     * touchListener.
     */
    private void initGestureDetectors() {
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                TaggedLog.debug("GestureTest", "onDown");
                // onTouchDown snapshots the matrices and drops any running fling before a new
                // gesture starts.
                onTouchDown(e);
                return true;
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                TaggedLog.debug("GestureTest", "onFling");
                // An interactive widget such as a 360° image gets the fling first. If it consumes
                // it, the page stays still.
                if (dispatchFling(velocityX, velocityY)) {
                    TouchStateManager.getInstance().setIdle();
                    return true;
                }
                if (isZoomed()) {
                    recordZoomEvent(AnalyticsTracker.PanZoomState.Panning);
                }
                // Only one gesture state is active at a time; the fling proceeds only if
                // TouchStateManager grants FlingPlanView.
                if (TouchStateManager.getInstance().requestState(TouchState.FlingPlanView)) {
                    isDragging = false;
                    cancelRenderTasks();
                    savedMatrix = new Matrix(pageMatrix);
                    savedCanvasMatrix = new Matrix(canvasMatrix);
                    TaggedLog.debug("GestureTest", "onFling PDFViewSate.getIntent().isUnlockZoom() = " + ZoomStateManager.getInstance().isUnlockZoom());
                    // In UnLockZoom mode the fling is handed to blockViewListener and the mode
                    // goes back to idle, with no scroller started.
                    if (ZoomStateManager.getInstance().isUnlockZoom()) {
                        blockViewListener.onTouchEnd(e1);
                        ZoomStateManager.getInstance().setMode(ZoomMode.Idle);
                        onTouchEnd();
                        return true;
                    } else {
                        startFling(velocityX, velocityY);
                    }
                }
                // Clamping here happens before computeScroll starts animating the fling.
                onTouchEnd();
                return true;
            }

            // Informs pageListener with onScrollEnd on every scroll step. Only steps with a
            // positive distance on either axis (finger moving left or up) translate the page here;
            // other steps return true unchanged.
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                pageListener.onScrollEnd();
                TaggedLog.debug("GestureTest", "onScroll");
                try {
                    float currentMoveX = distanceX;
                    float currentMoveY = distanceY;
                    TouchStateManager.getInstance().requestState(TouchState.PlanScrollView);
                    if (currentMoveX > 0 || currentMoveY > 0) {
                        isZoomed();
                        translateMatrix(-currentMoveX, -currentMoveY);
                        savedMatrix = new Matrix(pageMatrix);
                        savedCanvasMatrix = new Matrix(canvasMatrix);
                        lastTouchX = e2.getX();
                        lastTouchY = e2.getY();
                        isDragging = true;
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                } catch (NullPointerException ex) {
                    TouchStateManager.getInstance().setIdle();
                    pressedWidget = null;
                    if (interactiveView != null) {
                        interactiveView.onTapMove(e1.getX(), e1.getY());
                        interactiveView = null;
                    }
                }
                return true;
            }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                TaggedLog.debug("Click", "SingleTapConfirm");
                final float x = e.getX();
                final float y = e.getY();

                // When idle, a tap outside every widget area goes to widgetListener.onWidgetTap
                // and is consumed. A tap inside a widget area returns false, so widget handling is
                // left to other code.
                if (TouchStateManager.getInstance().isIdle()) {
                    if (!isInWidgetArea(x, y)) {
                        widgetListener.onWidgetTap(x, y);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // When not idle, the tap is not consumed while zoomed, or once after a quick
                    // repeated single tap; the flag is cleared here.
                    if (isZoomed() || isActiveDelayInLand) {
                        isActiveDelayInLand = false;
                        TaggedLog.debug("Click", "onSingleTapConfirmed isActiveDelayInLand = false");
                        return false;
                    } else
                        return true;
                }
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                TaggedLog.debug("GestureTest", "onSingleTapUp setCanZoom = true");
                // Lifting a single tap sets the lock, so a following pinch is allowed to zoom.
                TouchStateManager.getInstance().setLocked(true);
                TouchStateManager.getInstance().setIdle();
                return super.onSingleTapUp(e);
            }
        });
        // With long press disabled, holding a finger still and then moving it still produces
        // scroll events.
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                TaggedLog.debug("GestureTest", "onScale isCanZoom = " + TouchStateManager.getInstance().isLocked());
                if (TouchStateManager.getInstance().isLocked()) {
                    onScaleZoom(detector);
                }
                return true;
            }

            // Returning false when the lock is not set makes the ScaleGestureDetector ignore this
            // pinch.
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                TaggedLog.debug("GestureTest", "onScaleBegin isCanZoom = " + TouchStateManager.getInstance().isLocked());
                if (TouchStateManager.getInstance().isLocked()) {
                    ZoomStateManager.getInstance().setMode(ZoomMode.Zoom);
                    isZooming = true;
                    return true;
                } else
                    return false;
            }

            // When a pinch ends, the page is clamped and re-rendered at the new scale, and the
            // analytics event depends on whether the page is still above minScale.
            public void onScaleEnd(ScaleGestureDetector detector) {
                TaggedLog.debug("GestureTest", "ScaleEnd");
                onTouchEnd();
                scheduleRender();
                isZooming = false;
                if (!isZoomed()) {
                    recordZoomEvent(AnalyticsTracker.PanZoomState.ZoomedOut);
                    ZoomStateManager.getInstance().setMode(ZoomMode.Idle);
                } else {
                    recordZoomEvent(AnalyticsTracker.PanZoomState.ZoomedIn);
                }
            }
        });
    }

    protected boolean hasSecondaryPdf() {
        return false;
    }

    public abstract boolean handleTapAt(float x, float y);

    public abstract boolean handleTouchEvent(MotionEvent ev);

    /**
     * Walks the widgets in list order, and the first one whose frame contains the point decides
     * the result. A hit widget whose type is not handled in the switch also stops the search and
     * returns false.
     */
    protected boolean checkWidgetClick(final PDFViewInfo pdfViewInfo, Matrix matrix, float x2, float y2) {
        List<WidgetInfo> listWidget = pdfViewInfo.getListWidget();
        for (final WidgetInfo widget : listWidget) {

            RectF rectf = widget.getButtonProterty().getFrame();
            WidgetType widgetType = widget.getWidgetType();

            if (!isPointInWidget(x2, y2, matrix, rectf, pdfViewInfo.getRootScale(), pdfViewInfo.getCropboxX() + pdfViewInfo.getInset()[0], pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight()))
                continue;
            switch (widgetType) {
                case UrlLink:
                    UrlLink urlLink = (UrlLink) widget;
                    trackerListener.onPageSwiped(pdfViewInfo.getPageInfo(), 0, AnalyticsTracker.ContentElement.UrlLink);
                    widgetListener.onUrlLink(urlLink);
                    return true;

                case EmailLink:
                    EmailLink emailLink = (EmailLink) widget;
                    trackerListener.onPageSwiped(pdfViewInfo.getPageInfo(), 0, AnalyticsTracker.ContentElement.EmailLink);
                    widgetListener.onEmailLink(emailLink);
                    return true;

                case PageLink:
                    trackerListener.onPageSwiped(pdfViewInfo.getPageInfo(), 0, AnalyticsTracker.ContentElement.PageLink);
                    widgetListener.onPageLink(((PageLink) widget).getPageName());
                    return true;

                case SlideshowButton:
                    Dialog dialog = dialogs.get(widget);
                    if (dialog != null) {
                        dialog.show();
                    }
                    trackerListener.onPageSwiped(pdfViewInfo.getPageInfo(), 0, AnalyticsTracker.ContentElement.SlideshowButton);
                    return true;

                case PopupVideoButton:
                    String videoName = ((PopupVideoButton) widget).getVideoFileName();
                    openVideoFile(videoName, pdfViewInfo.getPageInfo());
                    return true;

                case ImageView360:
                    ObImage360View image360View = image360Views.get(widget);
                    trackerListener.onPageSwiped(pdfViewInfo.getPageInfo(), 0, AnalyticsTracker.ContentElement.ImageView360);
                    if (image360View != null) {
                        // For a 360° image, the result is whatever the image view reports for the
                        // touch point; without a view it returns false.
                        return image360View.onScrollHandled(x2, y2);
                    }
                    return false;

                case AudioPlayer:
                    final PageInfo pageInfo = pdfViewInfo.getPageInfo();
                    playAudio((AudioPlayer) widget, pageInfo);
                    return true;
                case EmbeddedVideo:
                    //Play embedded video
                    EmbeddedVideo video = (EmbeddedVideo) widget;
                    // Embedded videos flagged isunUse open in an external player; the others play
                    // inline on the page.
                    if (video.isunUse()) {
                        openVideoFile(video.getID(), pdfViewInfo.getPageInfo());
                    } else {
                        showEmbeddedVideo(pdfViewInfo.getPageInfo(), video);
                    }
                    return true;
            }
            break;
        }
        return false;
    }

    protected boolean isEventInWidget(MotionEvent event, Matrix matrix, RectF rectf, float rootScale, float cropBoxX, float cropBoxY, float mediabBoxHeight) {
        float x2 = event.getX();
        float y2 = event.getY();
        return isPointInWidget(x2, y2, matrix, rectf, rootScale, cropBoxX, cropBoxY, mediabBoxHeight);
    }

    public abstract boolean onScrollMove(float downX, float y, float distanceX, float distanceY);

    /**
     * Ends a gesture: clears the drag flag and every touch anchor, pulls the page back inside its
     * limits, and redraws.
     */
    public void onTouchEnd() {
        isDragging = false;
        resetTouchPoints();
        clampMatrix();
        invalidate();
    }

    /**
     * Same clamp and redraw as onTouchEnd, but firstTouchPoint and isDragging are kept.
     */
    public void resetMatrixState() {
        clampMatrix();
        invalidate();
        touchDownPoint = null;
        secondPoint = null;
    }

    /**
     * Work is posted to renderHandler, so it runs after the caller returns. It nulls the shared
     * static video list for every view and marks all widgets of both PDFs as not showing.
     */
    protected void clearVideosAndWidgets() {
        renderHandler.post(new Runnable() {
            @Override public void run() {
                if (embeddedVideos != null) {
                    for (ObEmbeddedVideo_V3 OB : embeddedVideos) {
                        OB.setVisibility(INVISIBLE);
                        OB.pauseVideo();
                        OB.stop();
                    }
                    embeddedVideos = null;
                }

                if (pageVideos != null) {
                    pageVideos.clear();
                }
                if (pdfInfo != null) {
                    List<WidgetInfo> list = pdfInfo.getListWidget();
                    for (WidgetInfo widget : list) {
                        widget.setShowing(false);
                    }
                }
                if (secondPdfInfo != null) {
                    List<WidgetInfo> list = secondPdfInfo.getListWidget();
                    for (WidgetInfo widget : list) {
                        widget.setShowing(false);
                    }
                }
                if (videoContainer != null) {
                    videoContainer.removeAllViews();
                    videoContainer.invalidate();
                }
                postInvalidate();
            }
        });
    }

    /**
     * Passes the final point to the active interactive view and clears it. This always returns
     * false, so the tap is never treated as consumed.
     */
    protected boolean onInteractiveTap(float x, float y) {
        if (interactiveView != null) {
            interactiveView.onTapMove(x, y);
        }
        pressedWidget = null;
        interactiveView = null;
        return false;
    }

    public void resetCanvasMatrix() {
        canvasMatrix = new Matrix();

    }

    /**
     * Returns true only when the interactive view consumes the fling; otherwise the pressed widget
     * is forgotten.
     */
    protected boolean dispatchFling(float velocityX, float velocityY) {
        if (interactiveView != null && interactiveView.onTapUp(velocityX, velocityY)) {
            return true;
        }
        pressedWidget = null;
        return false;
    }

    /**
     * Analytics are recorded right away, while the player is obtained later on renderHandler. It
     * is kept in mediaPlayer so clearWidgets can stop it.
     */
    public void playAudio(final AudioPlayer widget, final PageInfo pageInfo) {
        trackerListener.onPageSwiped(pageInfo, 0, AnalyticsTracker.ContentElement.AudioPlayer);
        renderHandler.post(new Runnable() {
            @Override public void run() {
                mediaPlayer = blockViewListener.playAudio(widget, pageInfo);
            }
        });
    }

    public abstract void onPageReady();

    public abstract void onRecycle();

    public abstract boolean setPage(PageInfo pageInfo);

    /**
     * Moves the page view to a stage: Active shows its interactive items, the others stop them.
     */
    public abstract void setViewState(Context context, ViewStage stage);

    /**
     * Both steps are needed: removeCallbacks stops queued tasks from running, and cancel makes a
     * task that is already running discard its bitmap.
     */
    protected void cancelRenderTasks() {
        final int tasksCount = renderTasks.size();
        int i = 0;
        for (i = 0; i < tasksCount; i++) {
            RenderTask task = renderTasks.get(i);
            task.cancel();
            ViewerController.getInstance().getPdfHandler().removeCallbacks(task);
        }
        renderTasks.clear();
    }

    /**
     * Tears down per-page interactive state. The video cleanup is posted and runs later, while
     * players, dialogs, 360° frames and overlays are released immediately.
     */
    public void clearWidgets() {
        TaggedLog.debug("checkInteractive", " remove clear widget");
        clearVideosAndWidgets();

        for (InteractiveController video : interactiveItems) {
            video.stop();
        }
        interactiveItems.clear();
        if (dialogs.size() > 0) {
            dialogs.clear();
        }
        if (mediaPlayer != null) {
            // Exceptions from checking or stopping the player are printed and ignored, and the
            // reference is dropped either way.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mediaPlayer = null;
        }
        if (image360Views.size() > 0) {
            for (ObImage360View imageView : image360Views.values()) {
                imageView.recycleFrames();
            }
            image360Views.clear();
        }
        blockViewListener.dismissOverlay();
        blockViewListener.onReset();
        // The bling list is passed to the listener and then emptied.
        blockViewListener.showBlings(blingViews);
        blingViews.clear();
    }

    /**
     * Clears the pending widget only when the argument equals it. The argument must be non-null
     * whenever a widget is pending, because equals is called on it.
     */
    protected boolean clearPendingWidget(WidgetInfo pendingWidget2) {
        if (pendingWidget != null && pendingWidget2.equals(pendingWidget)) {
            pendingWidget = null;
            return true;
        }
        return false;
    }

    /**
     * The first decode only reads dimensions. width and height must be non-zero because they are
     * used as divisors. The result is always stretched to exactly width by height, whatever the
     * source's aspect ratio.
     */
    protected Bitmap decodeScaledBytes(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options); // Just take dimensions
        int realWidth = options.outWidth;
        int realHeight = options.outHeight;
        int wRatio = realWidth / width;
        int hRatio = realHeight / height;
        int filesize = (realWidth * realHeight / 1000) * 3;
        int size = Math.min(wRatio, hRatio);
        int sampleSize = 1;
        // Worked example: a 2000x1500 image gives 3000*3 = 9000. The loop gives 3000 with sample
        // 3, then 1000 with sample 9, and stops.
        while (filesize >= MAX_FILE_SIZE_KB) {
            filesize = filesize / 3;
            sampleSize = sampleSize * 3;
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = sampleSize;
        options2.inScaled = false;
        options2.inPurgeable = true;
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options2);
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The intermediate decode is recycled once the scaled copy exists.
        bitmap.recycle();
        return result;
    }

    protected Bitmap decodeScaledFile(String path, int width, int height) {
        boolean constraintInPixels = false;
        return decodeFileWithOptions(path, width, height, constraintInPixels);
    }

    /**
     * In measuring mode the sample size is the smaller integer ratio. For example, 4000x3000 into
     * 1000x1000 gives min(4,3) = 3, and a source smaller than the target gives 0, which
     * BitmapFactory treats as 1. Returns null when memory is low for width*height*2 bytes, the
     * size of an RGB_565 image. With skipOptions the file is decoded at full size.
     */
    protected Bitmap decodeFileWithOptions(String path, int width, int height, boolean skipOptions) {
        int sampleSize;
        if (!skipOptions) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = true;
            BitmapFactory.decodeFile(path, options);
            int realWidth = options.outWidth;
            int realHeight = options.outHeight;
            int wRatio = realWidth / width;
            int hRatio = realHeight / height;
            sampleSize = Math.min(wRatio, hRatio);
            if (ShareAndFileUtils.isMemoryLow(getContext(), realWidth * realHeight * 2)) {
                return null;
            }
        } else
            sampleSize = 1;

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = sampleSize;
        options2.inScaled = false;
        options2.inPurgeable = true;
        options2.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap result = BitmapFactory.decodeFile(path, options2);
        return result;
    }

    protected abstract void recordZoomEvent(AnalyticsTracker.PanZoomState zoom);

    public abstract boolean isInWidgetArea(float x, float y);

    /**
     * True during an active scale gesture, even if the scale has not yet passed minScale.
     */
    public boolean isZoomed() {
        float zoom = getScaleX(pageMatrix);
        if (isZooming) {
            return true;
        }
        return zoom > minScale ? true : false;
    }

    public Matrix createFitMatrix() {
        Matrix matrix = new Matrix();
        resetScale(matrix, minScale);
        return matrix;
    }

    /**
     * Offsets are applied to the saved snapshots, not to the current matrices. Callers that want
     * steps to add up must re-snapshot afterwards, as touchListener and onScroll do.
     */
    public void translateMatrix(float dx, float dy) {
        Matrix matrix = new Matrix(savedMatrix);
        matrix.postTranslate(dx, dy);
        pageMatrix = matrix;
        Matrix matrix1 = new Matrix(savedCanvasMatrix);
        matrix1.postTranslate(dx, dy);
        canvasMatrix = matrix1;
        // The listener gets the unclamped matrix first; clampMatrix sends it again if it has to
        // move the page.
        blockViewListener.applyMatrix(pageMatrix);
        clampMatrix();
        invalidate();
    }

    /**
     * Applies the total offset from touchDownPoint to the unchanged snapshot, so each call
     * replaces the previous drag position. For example, a down at (50,50) and a finger now at
     * (80,40) translate the snapshot by (30,-10).
     */
    public void onDragMove(MotionEvent event) {

        float currentX = event.getX(0);
        float currentY = event.getY(0);
        float newTouchX = 0;
        float newTouchY = 0;
        if (touchDownPoint == null) {
            touchDownPoint = new PointF(currentX, currentY);
        }
        newTouchX = currentX - touchDownPoint.x;
        newTouchY = currentY - touchDownPoint.y;
        Matrix matrix = new Matrix(savedMatrix);
        matrix.postTranslate(newTouchX, newTouchY);
        pageMatrix = matrix;
        Matrix matrix1 = new Matrix(savedCanvasMatrix);
        matrix1.postTranslate(newTouchX, newTouchY);
        canvasMatrix = matrix1;
        blockViewListener.applyMatrix(pageMatrix);
        clampMatrix();
        invalidate();
    }

    protected void recycleBitmap() {

        // Also drops the reference to a bitmap that was already recycled, so renderedBitmap is
        // null afterwards in every case.
        if (renderedBitmap != null) {
            if (!renderedBitmap.isRecycled()) {
                renderedBitmap.recycle();
            }
            renderedBitmap = null;
        }
    }

    /**
     * Same as loadGlideImage with a size callback that ignores the reported size.
     */
    protected void loadImageInto(final File file, ImageView imageView, RequestListener<File, Bitmap> listener) {
        loadGlideImage(file, imageView, listener, new SizeReadyCallback() {
            @Override public void onSizeReady(int width, int height) {
            }
        });
    }

    /**
     * Nothing happens unless pageVideos already holds a video with the same ID. For each match,
     * every embedded-video widget with that ID is marked showing in both PDFs before playback
     * starts.
     */
    public void showEmbeddedVideo(final PageInfo pageInfo, final EmbeddedVideo videoItem) {
        for (final ObEmbeddedVideo_V3 ob : pageVideos) {
            if (ob.getVideo().getID().equals(videoItem.getID())) {
                if (pdfInfo != null && pdfInfo.getListWidget() != null) {
                    List<WidgetInfo> list = pdfInfo.getListWidget();
                    for (WidgetInfo widget : list) {
                        if (widget instanceof EmbeddedVideo) {
                            if (((EmbeddedVideo) widget).getID().equals(videoItem.getID())) {
                                widget.setShowing(true);
                            }
                        }
                    }
                }
                if (secondPdfInfo != null && secondPdfInfo.getListWidget() != null) {
                    List<WidgetInfo> list = secondPdfInfo.getListWidget();
                    for (WidgetInfo widget : list) {
                        if (widget instanceof EmbeddedVideo) {
                            if (((EmbeddedVideo) widget).getID().equals(videoItem.getID())) {
                                widget.setShowing(true);
                            }
                        }
                    }
                }
                if (embeddedVideos == null) {
                    embeddedVideos = new ArrayList<ObEmbeddedVideo_V3>();
                }
                embeddedVideos.add(ob);

                ob.setup();
                // The video receives the current page matrix so it lines up with the zoomed and
                // panned page.
                ob.setCurrentMatrix(pageMatrix);
                ob.setVisibility(VISIBLE);
                ob.setOnVideoViewReallyPlayedListener(new ObEmbeddedVideo_V3.PlaybackListener() {
                    public void onVideoStarted() {
                        // When playback really starts, the page is clamped again and the listener
                        // receives the page matrix.
                        clampMatrix();
                        blockViewListener.applyMatrix(pageMatrix);
                    }

                    @Override public void onVideoCompleted(EmbeddedVideo video) {
                        for (ObEmbeddedVideo_V3 embeddedVideo_V3 : embeddedVideos) {
                            if (video.getID().equals(embeddedVideo_V3.getVideo().getID())) {
                                embeddedVideo_V3.removeAllViews();
                                embeddedVideo_V3.setVisibility(INVISIBLE);
                            }
                        }
                        embeddedVideos.remove(video);
                        invalidate();
                    }
                });
                ob.startPlayback();
                invalidate();
            }
        }
    }

    protected void loadGlideImage(final File file, ImageView imageView, RequestListener<File, Bitmap> listener, final SizeReadyCallback sizeReadyCallback) {
        // Keying the cache signature on the file path gives each file its own cached bitmap. Load
        // exceptions are printed and the image view is left as it is.
        signatureKey = new StringSignature(file.getPath());
        try {
            Glide.with(getContext())
                    .load(file)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .imageDecoder(new StreamBitmapDecoder(getContext(), DecodeFormat.PREFER_ARGB_8888))
                    .fitCenter()
                    .thumbnail(0.5f)
                    .signature(signatureKey)
                    .listener(listener)
                    .into(imageView)
                    .getSize(sizeReadyCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null page is ignored. Otherwise the analytics event is recorded even when the file does
     * not exist, and the file is looked up in the folder of the page's file.
     */
    public void openVideoFile(String videoName, PageInfo pageInfo) {
        if (pageInfo == null) {
            return;
        }
        trackerListener.onPageSwiped(pageInfo, 0, AnalyticsTracker.ContentElement.PopupVideoButton);

        File folder = (new File(pageInfo.getFilePath())).getParentFile();

        File file = ShareAndFileUtils.getMediaFile(folder, videoName);
        if (file.exists()) {
            // Exposes the file through the app's FileProvider authority so the external player can
            // read it, with read and write grants on the intent.
            Uri videoUri = FileProvider.getUriForFile(
                    activity,
                    "com.melnevex.appstart.provider",
                    file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);
        }
    }

    /**
     * Keeps at most one pending render. Posting at the front of the queue makes it run ahead of
     * other work already waiting on the PDF handler.
     */
    public void scheduleRender() {
        cancelRenderTasks();
        RenderTask renderTask = new RenderTask();
        renderTasks.add(renderTask);
        ViewerController.getInstance().getPdfHandler().postAtFrontOfQueue(renderTask);
    }

    public void drawDebugRect(Canvas canvas, RectF rectF) {
        Paint paint2 = new Paint();
        paint2.setColor(Color.CYAN);
        paint2.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF, paint2);
    }

    public void stopRendering() {
        cancelRenderTasks();
        recycleBitmap();
    }

    /**
     * Only index 0 draws anything: a 1-pixel line in the button's frame color along its bottom
     * edge, shifted by the given offsets.
     */
    public void drawButtonBorder(Canvas canvas, Button btn, int index, float offsetX, float offsetY) {
        if (index == 0) {
            Paint paint2 = new Paint();
            paint2.setColor(btn.getFrameColor());
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(1);
            RectF rectA = btn.getFrame();
            canvas.drawLine(rectA.left - offsetX, rectA.bottom - offsetY, rectA.right - offsetX, rectA.bottom - offsetY, paint2);
        }
    }

    public void cancelRenderMessage() {
        renderHandler.removeMessages(MSG_RENDER_DONE);
    }

    public void drawButtonIcon(Canvas canvas, Button button, int drawableId) {

        drawIcon(canvas, button, drawableId);
    }

    /**
     * Returns null in this class, and a RenderTask that receives null leaves the current bitmap in
     * place. It is synchronized on the view, so only one render runs at a time per view.
     */
    public synchronized Bitmap renderPage(RenderTask renderTask) {

        return null;
    }

    /**
     * Snapshots both matrices as the base for this gesture, resets the touch anchors, and drops
     * the scroller so computeScroll stops any running fling.
     */
    public void onTouchDown(MotionEvent event) {
        cancelRenderTasks();
        savedMatrix = new Matrix(pageMatrix);
        savedCanvasMatrix = new Matrix(canvasMatrix);
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        activePointerId = event.getPointerId(0);
        firstTouchPoint = new PointF(lastTouchX, lastTouchY);
        touchDownPoint = new PointF(lastTouchX, lastTouchY);
        scroller = null;
    }

    public void drawRefreshButton(Canvas canvas, Button btn) {

        drawIcon(canvas, btn, R.drawable.refresh);
    }

    /**
     * With one pointer down, the first pointer is recorded as the second point, which gives
     * onPinchZoom a starting distance of zero.
     */
    public void recordSecondPointer(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            secondPoint = new PointF(ev.getX(1), ev.getY(1));
            secondPointerId = ev.getPointerId(1);
        } else {
            secondPoint = new PointF(ev.getX(), ev.getY());
            secondPointerId = ev.getPointerId(0);
        }
    }

    public void drawPlayButton(Canvas canvas, Button btn) {

        drawIcon(canvas, btn, R.drawable.play);
    }

    protected boolean canScrollNext() {
        return false;
    }

    public abstract boolean isPageValid(PageInfo pageInfo);

    public void updateCurrentScale() {
        currentScale = getScaleX(pageMatrix);
    }

    protected boolean isZoomedOrFlinging() {
        return isZoomed();
    }

    public void updateView() {
    }

    /**
     * Take-and-clear: a second call returns null until a new page is queued.
     */
    public PageInfo takePendingPage() {
        PageInfo temp = pendingPage;
        pendingPage = null;
        return temp;
    }

    public WidgetInfo takePendingWidget() {
        WidgetInfo temp = queuedWidget;
        queuedWidget = null;
        return temp;
    }

    /**
     * Scales by the ratio of the new finger distance to the previous one. For example, 200 to 220
     * gives 1.1, applied around the midpoint. Anchors are updated each step so the ratios multiply
     * together. An infinite ratio, from a zero previous distance, becomes minScale.
     */
    public void onPinchZoom(MotionEvent event) {
        final float currentX1 = event.getX(0); // finger 1
        final float currentY1 = event.getY(0);
        float scaleX = getScaleX(pageMatrix);
        double new_distance = 0;
        if (event.getPointerCount() > 1 && firstTouchPoint != null && secondPoint != null) {
            float currentX2 = event.getX(1);
            float currentY2 = event.getY(1);
            double old_distance = Math.sqrt(
                    Math.pow(secondPoint.x - firstTouchPoint.x, 2.0) + Math.pow(secondPoint.y - firstTouchPoint.y, 2.0));
            new_distance = Math.sqrt(
                    Math.pow(currentX2 - currentX1, 2.0) + Math.pow(currentY2 - currentY1, 2.0));
            if (Math.abs(new_distance - old_distance) > 0) {
                firstTouchPoint = new PointF(currentX1, currentY1);
                secondPoint = new PointF(currentX2, currentY2);
                final float s = (float) (new_distance / old_distance);
                float scale= s;
                if (Float.isInfinite(scale)) {
                    scale =minScale;
                }
                if (scale<MAX_ZOOM) {
                    recycleBitmap();
                }
                focusX = (currentX2 + currentX1) / 2;
                focusY = (currentY2 + currentY1) / 2;
                pageMatrix.postScale(scale, scale, focusX, focusY);

                invalidate();
                clampMatrix();
                // Only savedMatrix is re-snapshotted here, not savedCanvasMatrix.
                savedMatrix = new Matrix(pageMatrix);

            }
        }
        blockViewListener.dismissOverlay();
    }

    public void setScrollPageLisener(ScrollPageListener listener) {
    }


    private Scroller scroller;

    /**
     * Called on every frame. A null scroller means no fling is running.
     */
    @Override public void computeScroll() {
        if (scroller == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {

            float dx = scroller.getCurrX();
            float dy = 0;
            float tempY = scroller.getCurrY();
            if (!fixedVertical) {
                dy = tempY;
            }
            // The scroller position is an absolute distance from the snapshot, so each frame
            // starts again from savedMatrix. The page is not clamped while the fling runs.
            Matrix matrix = new Matrix(savedMatrix);
            float transX = -dx;
            float transY = -dy;
            matrix.postTranslate(transX, transY);
            pageMatrix = matrix;
            Matrix matrix1 = new Matrix(savedCanvasMatrix);
            matrix1.postTranslate(transX, transY);
            canvasMatrix = matrix1;
            blockViewListener.applyMatrix(pageMatrix);
            postInvalidate();
        } else {
            System.out.println("finish fling");
            scroller.forceFinished(true);
            scroller = null;

            // When the fling finishes, a zoomed page is rendered again at its new position and the
            // touch state goes idle.
            if (isZoomedOrFlinging() || canScrollNext()) {
                scheduleRender();
                TouchStateManager.getInstance().setIdle();
            }
        }
    }

    public View getCurrentView() {
        return currentView;
    }

    /**
     * Applies the span ratio around the detector's focus. A zero previous span gives an infinite
     * ratio, which is replaced by minScale.
     */
    public void onScaleZoom(ScaleGestureDetector detector) {
        TouchStateManager.getInstance().requestState(TouchState.Zooming);
        float scaleX = getScaleX(pageMatrix);
        float scale = detector.getCurrentSpan() / detector.getPreviousSpan();
        if (Float.isInfinite(scale)) {
            scale = minScale;
        }
        if (scale<MAX_ZOOM) {
            recycleBitmap();
        }
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        pageMatrix.postScale(scale, scale, focusX, focusY);

        invalidate();
        clampMatrix();
        savedMatrix = new Matrix(pageMatrix);
        blockViewListener.dismissOverlay();
        // The lock stays set, so the following scale events continue to zoom.
        TouchStateManager.getInstance().setLocked(true);

    }

    /**
     * The detectors see every event before the children do. The same event can reach them again
     * from onInterceptTouchEvent and from touchListener.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        scaleDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);

    }

    /**
     * Offset that centers content of the given width. For example, viewWidth 1080 and width 2160
     * give -540.
     */
    public float centerX(float width) {
        return ((float) viewWidth - width) / 2f;
    }

    public float centerY(float height) {
        return (viewHeight - height) / 2f;
    }

    protected Paint getPaint() {
        return paint;
    }

    protected ColorMatrixColorFilter getColorFilter() {
        return colorFilter;
    }

    public Matrix getPageMatrix() {
        return pageMatrix;
    }

    public PageEventListener getTrackerListener() {
        return trackerListener;
    }

    /**
     * Right fling limit: the mapped left edge, minus twice the left margin, plus how much the
     * scaled width exceeds the page width. For example, rect.left 0, margin 0, page width 1000 and
     * scaled width 2000 give 1000.
     */
    public int computeMaxX(float width2, int cX, RectF rect) {
        int max = 0;
        float scaleX = getScaleX(pageMatrix);
        float x = rect.left - (pageBounds.left * 2f) + (width2 - pageBounds.width());
        max = (int) x;
        return max;
    }

    /**
     * Bottom fling limit, built like computeMaxX from the mapped top edge, the scaled and doubled
     * offsetY, and the extra scaled height.
     */
    public int computeMaxY(float height2, int cX, RectF rect) {
        int max = 0;
        float k = getScaleX(pageMatrix);
        float y = rect.top + (offsetY) * k + (height2 - pageBounds.height()) - ((offsetY) * 2f);
        max = (int) y;
        return max;
    }

    protected Handler getRenderHandler() {
        return renderHandler;
    }

    protected GestureListener getPageListener() {
        return pageListener;
    }

    /**
     * Takes over multi-finger gestures from children. In zoom mode it also takes over moves that
     * arrive within 150 ms of the down, so a quick drag moves the page instead of a child view.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        TaggedLog.debug("LYu.TestTouch", "on Inter");
        if (TouchStateManager.getInstance().isAnimating()) {
            return false;
        }
        final int action = event.getAction();
        // While panning, the detectors are not fed from here.
        if (!TouchStateManager.getInstance().isPlanScrollView()) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = System.currentTimeMillis();
        }
        if (event.getPointerCount() > 1) {
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            onTouchEnd();
        }

        if (ZoomStateManager.getInstance().isZoom()) {
            if (action == MotionEvent.ACTION_MOVE) {
                long elapse = System.currentTimeMillis() - downTime;
                TaggedLog.debug("downTime", " " + elapse + " | " + System.currentTimeMillis());
                if (elapse < 150) {
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout sizes are taken only when the constructor did not supply positive ones, so
        // explicit sizes win.
        if (w > 0 && viewWidth <= 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    /**
     * Always consumes the event, so this view keeps receiving the rest of the gesture.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {
        TaggedLog.debug("LYu.TestTouch", "on Touch");
        touchListener.onTouch(this, ev);
        return true;

    }

    public OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * PDF size minus the insets on each side. For example, a 600x800 page with insets
     * {10,20,10,20} gives (10,20,590,780).
     */
    protected RectF computeInsetRect(PDFViewInfo info) {
        final int[] inset = info.getInset();
        final PDF pdf = info.getPDF();
        final RectF rectF = new RectF(inset[0], inset[1],
                                                 pdf.getPDFWidth() - inset[2],
                                                 pdf.getPDFHeight() - inset[3]);
        return rectF;
    }

    protected abstract void onInitView();

    public void drawVideoOverlay(Canvas canvas, ObEmbeddedVideo item) {
    }

    public void setBlockViewListener(ReaderListener blockViewListener) {
        this.blockViewListener = blockViewListener;

    }

    /**
     * Stores the filter, applies it to the page paint, and lets the subclass apply it to its own
     * views.
     */
    public void setColorFilter(ColorMatrixColorFilter filter) {
        this.colorFilter = filter;
        paint.setColorFilter(filter);
        applyColorFilter(filter);
    }

    protected abstract void applyColorFilter(ColorMatrixColorFilter filter);

    public void setInteractiveTrackerListener(PageEventListener trackerListener) {
        this.trackerListener = trackerListener;
    }

    public void setWidgetListener(WidgetActionListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    /**
     * Switching to a new page id clears the previously active view's widgets before this view
     * initializes. Repeating the current id does nothing.
     */
    public void setCurrentPage(int pageId) {
        if (currentPageId != pageId) {
            if (activeView != null) {
                activeView.clearWidgets();
            }
            currentPageId = pageId;
            onInitView();
            activeView = this;
        }
    }

    public WidgetActionListener getWidgetListener() {
        return widgetListener;
    }

    /**
     * Limits x to between twice the left margin and the right edge minus the right gap. For
     * example, viewWidth 1080 with bounds 20..1060 gives x in [40, 1040]. y is limited the same
     * way.
     */
    public float[] clampTouchPoint(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        float x_ = touchX;
        if (touchX < pageBounds.left * 2f) {
            x_ = pageBounds.left * 2f;
        } else if (touchX > pageBounds.right - ((float) viewWidth - pageBounds.right)) {
            x_ = pageBounds.right - ((float) viewWidth - pageBounds.right);
        }
        float y_ = touchY;
        if (touchY < pageBounds.top * 2f) {
            y_ = pageBounds.top * 2f;
        } else if (touchY > pageBounds.bottom - ((float) viewHeight - pageBounds.bottom)) {
            y_ = pageBounds.bottom - ((float) viewHeight - pageBounds.bottom);
        }
        return new float[] { x_, y_ };
    }

    /**
     * Keeps the page within bounds. The scale is checked first; a page wider or taller than the
     * view may not leave a gap at either edge, and a smaller one is centered. The same correction
     * is applied to canvasMatrix so the two stay aligned.
     */
    public void clampMatrix() {
        float tX = 0;
        float tY = 0;
        boolean isFix = false;

        RectF realPageBound = new RectF(0, 0, pageBounds.width(), pageBounds.height());
        float k = 0;
        k = getScaleX(pageMatrix);

        float realWdith = pageBounds.width() * k;

        float realHeight = pageBounds.height() * k;

        pageMatrix.mapRect(realPageBound);

        float right = 0, top = 0;
        float bottom = 0, left = 0;
        left = realPageBound.left;
        top = realPageBound.top;
        right = realPageBound.right;
        bottom = realPageBound.bottom;
        // Out-of-range scales return early with no translation correction. Above MAX_ZOOM the page
        // scales back around the last focus; below minScale the matrix is reset, which also loses
        // its translation.
        if (k > MAX_ZOOM) {
            pageMatrix.postScale(MAX_ZOOM / k, MAX_ZOOM / k, focusX, focusY);
            return;
        } else if (k < minScale) {
            resetScale(pageMatrix, minScale);
            return;
        }

        float rightGap = computeRightGap(k);
        float overall = pageBounds.left * k + rightGap;
        // The margins count as part of the page: the left edge may not pass the scaled left
        // margin, and the right edge plus the right gap may not be inside the view.
        if (realWdith >= viewWidth) {
            if (left + pageBounds.left * k > 0) {
                tX = -left  - (pageBounds.left * k);
                isFix = true;
            } else if (right + rightGap < viewWidth) {
                tX = viewWidth - right - rightGap;
                isFix = true;
            }
        } else {
            // A page narrower than the view is always recentered with its margins. For example,
            // viewWidth 1080, realWidth 800, overall 80 and left 300 give temp 100 and tX -200.
            float temp = centerX(realWdith + overall);
            float diff = right - left;
            tX = temp + (-left );
            isFix = true;
        }

        if (realHeight >= viewHeight) {
            if (top > 0 - (offsetY) * k) {
                tY = 0 - top - (offsetY) * k;
                isFix = true;
            } else if (bottom < viewHeight - (offsetY) * k) {
                tY = viewHeight - bottom - (offsetY) * k;
                isFix = true;
            }
        } else {
            float temp = centerY(realHeight);
            // A short page is moved whenever its top differs from the centered position less the
            // scaled offsetY.
            if (top > temp - (offsetY) * k || top < temp - (offsetY) * k) {
                float diff = top - temp;
                tY = temp - (offsetY) * k - top;
                isFix = true;
            }
        }

        if (isFix) {
            Matrix matrix = new Matrix(pageMatrix);
            matrix.postTranslate(tX, tY);
            pageMatrix = matrix;
            Matrix matrix1 = new Matrix(canvasMatrix);
            matrix1.postTranslate(tX, tY);
            canvasMatrix = matrix1;

            blockViewListener.applyMatrix(pageMatrix);
        }

    }

    /**
     * Picks a hit area for each widget: the video frame for isunUse videos, the whole page for an
     * inline video that is playing, and the button frame otherwise. The first hit becomes
     * pressedWidget.
     */
    protected boolean checkInteractiveTap(PDFViewInfo pdfViewInfo, Matrix matrix, float x2, float y2) {
        List<WidgetInfo> listWidget = pdfViewInfo.getListWidget();
        boolean isTapPressed = false;
        for (WidgetInfo widget : listWidget) {

            WidgetType type = widget.getWidgetType();
            RectF rectf;
            if (type == WidgetType.EmbeddedVideo) {
                ObEmbeddedVideo animator = videoViews.get(widget);
                EmbeddedVideo videoWidget = (EmbeddedVideo) widget;
                if (videoWidget.isunUse()) {
                    rectf = videoWidget.getVideoFrame();
                } else {
                    if (animator == null || !animator.isPlaying()) {
                        rectf = widget.getButtonProterty().getFrame();
                    } else {
                        rectf = pageBounds;
                    }
                }
            } else {
                rectf = widget.getButtonProterty().getFrame();
            }
            if (!isPointInWidget(x2, y2, matrix, rectf, pdfViewInfo.getRootScale(), pdfViewInfo.getCropboxX() + pdfViewInfo.getInset()[0], pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight()))
                continue;
            // Embedded videos return false even when hit. A 360° image returns true only when its
            // view exists, and then becomes interactiveView.
            pressedWidget = widget;
            // ignore pressing video view object
            if (type == WidgetType.EmbeddedVideo) {
                return false;
            } else if (type == WidgetType.ImageView360) {
                ObImage360View image360View = image360Views.get(widget);
                if (image360View == null) {
                    return false;
                }
                pressedWidget = widget;
                interactiveView = image360View;
                return true;
            } else {
                return true;
            }
        }
        return isTapPressed;
    }

    public void autoPlayImage360(PageInfo pageInfo, ImageView360 widget, ObImage360View imageView) {
        if (widget.isAutoPlay()) {
            imageView.startAutoRotate();
            trackerListener.onPageSwiped(pageInfo, 0, AnalyticsTracker.ContentElement.ImageView360);
        }
    }

    public void updateVideoMatrix(Matrix matrix) {

        if (pageVideos != null)
            for (ObEmbeddedVideo_V3 video : pageVideos) {
                video.setCurrentMatrix(matrix);
            }
    }

    /**
     * Only a pressed 360° image that still contains the point and has a view gets the move, and it
     * receives the down coordinates. Every other case returns false, including a 360° image
     * without a view.
     */
    protected boolean handleImage360Move(PDFViewInfo pdfViewInfo, Matrix matrix, float x2, float y2, float downX2, float downY2) {
        if (pressedWidget == null) {
            return false;
        } else {
            try {
                WidgetType type = pressedWidget.getWidgetType();
                RectF rectf;
                if (type == WidgetType.EmbeddedVideo) {
                    rectf = pageBounds;
                } else {
                    rectf = pressedWidget.getButtonProterty().getFrame();
                }

                if (isPointInWidget(x2, y2, matrix, rectf, pdfViewInfo.getRootScale(), pdfViewInfo.getCropboxX() + pdfViewInfo.getInset()[0], pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight())) {
                    switch (type) {
                        case EmbeddedVideo:
                            break;
                        case PageLink:
                            break;
                        case PopupVideoButton:
                            break;
                        case SlideshowButton:
                            break;
                        case ImageView360:
                            ObImage360View imageView = image360Views.get(pressedWidget);
                            if (imageView != null) {
                                imageView.onTapMove((int) downX2, (int) downY2);
                                return true;
                            }

                        default:
                            return false;
                    }
                }
            } catch (NullPointerException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Maps the touch point back through the inverse of pageMatrix into page space. The widget
     * frame is shifted by the crop box offsets, scaled by the current zoom, then mapped through
     * the given matrix before the containment test on the absolute coordinates.
     */
    protected boolean isPointInWidget(float x2, float y2, Matrix matrix, RectF rectf, float rootScale, float cropBoxX, float cropBoxY, float mediabBoxHeight) {
        float[] pointfs = new float[] { x2, y2 };

        float scaleX = getScaleX(pageMatrix);
        Matrix inverted2 = new Matrix();
        pageMatrix.invert(inverted2);

        inverted2.mapPoints(pointfs);

        RectF mutableRect = new RectF(rectf);

        mutableRect.left = mutableRect.left - cropBoxX * scaleX;
        mutableRect.top = mutableRect.top - (mediabBoxHeight - cropBoxY) * scaleX;
        mutableRect.right = mutableRect.right - cropBoxX * scaleX;
        mutableRect.bottom = mutableRect.bottom - (mediabBoxHeight - cropBoxY) * scaleX;


        matrix.mapRect(mutableRect);

        if (mutableRect.contains(Math.abs(pointfs[0]), Math.abs(pointfs[1]))) {
            return true;
        }
        return false;
    }

    /**
     * Scroll start and end callbacks. setScrollPageLisener accepts a listener but does not keep
     * it.
     */
    public interface ScrollPageListener {
        void onScrollStart();

        void onScrollEnd();
    }

}
