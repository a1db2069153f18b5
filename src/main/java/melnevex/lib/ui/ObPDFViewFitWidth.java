/*
 * Renders one PDF page in a stack of full-size child views that scale the page to fit the view and
 * layer interactive widgets over it. In Standby a page loads only its background image file. In
 * Active it also starts PDF decoding on the shared PDF handler. When the background bitmap
 * arrives, onBackgroundLoaded computes the fit scale, offsets and page bounds, and createLoader
 * sizes the PDF and queues onInitView, which builds native widget views into videoContainer. All
 * drawing children go through pageMatrix, so zoom and pan from the base class move the background,
 * rendered bitmap, hint icons and borders together, and invalidate moves videoContainer to match.
 * Touch handling maps widget frames through pdfInfo's matrix pre-scaled by the root scale, holding
 * a pressed widget from down to up and queuing it on release.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.PdfPageStore;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.analytic.AnalyticsTracker;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.Button;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.data.ui.PageCollector;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.interactive.ObBaseWidget;
import melnevex.lib.ui.interactive.ObEmbeddedVideo;
import melnevex.lib.ui.interactive.ObEmbeddedVideo_V3;
import melnevex.lib.ui.interactive.ObImage360View;
import melnevex.lib.ui.interactive.ObImageScrollView_V3;
import melnevex.lib.ui.interactive.ObSlideShowView_V3;
import melnevex.lib.ui.interactive.SlideshowPopupView;
import melnevex.lib.ui.interactive.listener.WidgetListener;
import melnevex.lib.ui.progress.GestureListener;

/**
 * Uses state inherited from ObBaseRenderView, such as pdfInfo, pageMatrix, offsetX/offsetY,
 * viewWidth/viewHeight, renderHandler and the widget maps; the fields below are set up by the
 * constructor, the loaders and the view-state methods.
 */
public class ObPDFViewFitWidth extends ObBaseRenderView {
    boolean fitToWidth = true;
    /**
     * Scale that fits the background bitmap into the view; it holds 0.5 until onBackgroundLoaded
     * replaces it, and that method also copies it into pdfInfo's root scale.
     */
    private float fitScale = 0.5f;
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * Multiplier that setTopMargin applies to each pixel of top-margin change when it adjusts
     * scrollY.
     */
    private int scrollStep = 0;
    /**
     * Child that draws renderedBitmap through canvasMatrix; it sits above the background image in
     * the stack.
     */
    private View renderView;
    /**
     * Shows the page's background image file loaded through loadImageInto, drawn through
     * pageMatrix.
     */
    private ImageView pageImageView;
    private RelativeLayout rootLayout;
    private int colorMode;
    /**
     * Optional; when set, it receives the page each time setViewState switches to Active.
     */
    private PageCollector pageCollector;
    private boolean eink = false;
    private boolean initialized = false;
    private boolean ready;
    private PageInfo pageInfo;
    private Matrix tempMatrix;
    private Paint bitmapPaint;
    private Paint debugPaint = new Paint();
    int lastX = -1;
    int lastY = -1;
    /**
     * Tracks a single inline slideshow in slideShowView. It is registered only on the
     * ObSlideShowView_V3 instances built in onInitView, so the cast in onWidgetDetached receives
     * those views. A detach report clears the clicked state of the slideshow tracked so far before
     * recording the new one, and an attach report from the tracked one drops the tracking.
     */
    public WidgetListener widgetControlListener = new WidgetListener() {
        @Override
        public void onWidgetAttached(ObBaseWidget widget) {
            if (slideShowView == widget)
                slideShowView = null;
        }

        @Override
        public void onWidgetDetached(ObBaseWidget widget) {
            if (slideShowView != null)
                slideShowView.setClicked(false);
            slideShowView = (ObSlideShowView_V3) widget;
        }
    };


    /**
     * Builds the layered children. Every drawing child is full size and reads pageMatrix, offsets
     * and pdfInfo at draw time, so none of them needs rebuilding when the page or matrix changes.
     * The landscape dimensions from StorageHelper go to the base class as the starting size.
     */
    public ObPDFViewFitWidth(final Activity context, GestureListener listener) {
        super(context, StorageHelper.landscapeWidth, StorageHelper.landscapeHeight, listener, false);
        tempMatrix = new Matrix();
        bitmapPaint = new Paint();
        debugPaint.setColor(0xFF00FF00);
        debugPaint.setStrokeWidth(2);
        debugPaint.setTextSize(24);

        activity = context;
        videoContainer = new RelativeLayout(context);

        pageImageView = new AppCompatImageView(context) {
            protected void onDraw(Canvas canvas) {
                canvas.save();
                canvas.concat(pageMatrix);
                super.onDraw(canvas);
                canvas.restore();
            }
        };

        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.view_page_reload, null);
        View refreshButton = view.findViewById(AppResources.ViewIds.btn_reload);
        // The refresh and close buttons may be absent from the inflated layout, hence the null
        // checks; clicks go straight to widgetListener.
        if (refreshButton != null) refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                widgetListener.onReloadClicked();
            }
        });
        View exitButton = view.findViewById(AppResources.ViewIds.btn_close);
        if (exitButton != null) exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                widgetListener.onCloseClicked();
            }
        });
        RelativeLayout.LayoutParams wrapLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrapLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(wrapLayout);
        // A centred placeholder a quarter of the view's size on each axis sits at the bottom of
        // the stack, so the layers above it cover it once they draw.
        ImageView placeholder = new ImageView(context);
        wrapLayout = new RelativeLayout.LayoutParams(viewWidth / 4, viewHeight / 4);
        wrapLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        placeholder.setLayoutParams(wrapLayout);
        placeholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        placeholder.setImageResource(AppResources.DrawableIds.page_placeholder);
        pageImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pageImageView.setAdjustViewBounds(true);
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        renderView = new View(context) {
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                DebugLog.d("checkDrawing", "draw RenderView");
                canvas.save();
                canvas.concat(canvasMatrix);
                // A missing or recycled bitmap is skipped, since drawing a recycled bitmap throws.
                // The paint from getPaint is used only when a color filter is set; otherwise the
                // bitmap is drawn with no paint.
                if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                    if (getColorFilter() == null)
                        canvas.drawBitmap(renderedBitmap, 0, 0, null);
                    else
                        canvas.drawBitmap(renderedBitmap, 0, 0, getPaint());
                }
                canvas.restore();
            }
        };
        // Topmost layer: link borders and widget icons. The canvas applies pageMatrix, then the
        // page offset, then the root scale, so frames stored in page units land on screen. With
        // identity pageMatrix, offset (0, 100) and root scale 2, a frame corner at (10, 20) is
        // drawn at (20, 140).
        placeholderView = new View(context) {
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.save();
                // Nothing is drawn until a PDF is set on pdfInfo; the outer save and restore stay
                // balanced either way.
                if (pdfInfo.getPDF() != null) {

                    canvas.concat(pageMatrix);
                    canvas.translate(offsetX, offsetY);
                    float scale = pdfInfo.getRootScale();
                    canvas.scale(scale, scale);
                    // Each widget is drawn between its own save and restore, so canvas changes
                    // made by one draw helper do not carry into the next widget.
                    for (WidgetInfo widget : pdfInfo.getListWidget()) {
                        canvas.save();
                        switch (widget.getWidgetType()) {
                            case UrlLink:
                            case PageLink:
                            case EmailLink:
                                // Links without a virtual style use the button's own frame style,
                                // otherwise the virtual style picks the border. The last two
                                // arguments give the origin used to place the frame: crop box X
                                // plus the left inset, and media box height minus crop box Y.
                                if (widget.getVirtualStyle() == WidgetInfo.VIRTUAL_STYLE_NONE) {
                                    Button btn = widget.getButtonProterty();
                                    drawButtonBorder(canvas, btn, btn.getFrameStyle(), 0 + pdfInfo.getCropboxX() + pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY());
                                } else
                                    drawButtonBorder(canvas, widget.getButtonProterty(), widget.getVirtualStyle(), 0 + pdfInfo.getCropboxX() + pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY());
                                break;
                            case ImageView360:
                                // A 360 widget is drawn only after onInitView has built its view
                                // and stored it in image360Views; before that the lookup returns
                                // null.
                                ObImage360View image360View = image360Views.get(widget);
                                if (image360View != null)
                                    image360View.draw(canvas);
                                break;
                            case EmbeddedVideo:
                                if (!widget.getButtonProterty().isIconVisible())// ถ้าไอคอนถูกปิด
                                    break;
                                // The refresh icon shows only while the video is not showing.
                                if (!widget.isShowing())
                                    drawRefreshButton(canvas, widget.getButtonProterty());
                                break;
                            case AudioPlayer:
                                if (widget.getButtonProterty().isIconVisible())
                                    drawRefreshButton(canvas, widget.getButtonProterty());
                                break;

                            case PopupVideoButton:
                                if (widget.getButtonProterty().isIconVisible())
                                    drawRefreshButton(canvas, widget.getButtonProterty());
                                break;
                            case SlideshowButton:
                                Button proterty = widget.getButtonProterty();
                                if (proterty.isIconVisible())
                                    drawButtonIcon(canvas, proterty, AppResources.DrawableIds.ic_slideshow);
                                break;
                            default:
                                break;

                        }
                        canvas.restore();
                    }
                }
                canvas.restore();
            }
        };
        // Draws the hint icon over every widget frame except embedded videos that auto-play;
        // startFadeAnimation then flashes this layer.
        currentView = new View(context) {
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.save();
                if (pdfInfo.getPDF() != null) {
                    canvas.concat(pageMatrix);
                    canvas.translate(offsetX, offsetY);
                    float scale = pdfInfo.getRootScale();
                    canvas.scale(scale, scale);
                    for (WidgetInfo widget : pdfInfo.getListWidget()) {
                        canvas.save();
                        if (widget.getWidgetType() == WidgetType.EmbeddedVideo) {
                            EmbeddedVideo embedded = (EmbeddedVideo) widget;
                            if (!embedded.isAutoPlay()) {
                                RectF rectF = widget.getButtonProterty().getFrame();
                                Drawable drawable = drawFrameIcon(rectF, canvas);
                                drawable.draw(canvas);
                            }
                        } else {
                            RectF rectF = widget.getButtonProterty().getFrame();
                            Drawable drawable = drawFrameIcon(rectF, canvas);
                            drawable.draw(canvas);
                        }
                        canvas.restore();
                    }
                }

                canvas.restore();
            }
        };
        renderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        placeholderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        currentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Concatenating pageMatrix before the normal ImageView draw makes the background follow
        // the same zoom and pan as the other layers; FIT_CENTER and adjustViewBounds place the
        // bitmap inside that transformed space.
        pageImageView = new AppCompatImageView(getContext()) {
            protected void onDraw(Canvas canvas) {
                canvas.save();
                canvas.concat(pageMatrix);
                super.onDraw(canvas);
                canvas.restore();
            }
        };
        pageImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageImageView.setAdjustViewBounds(true);
        // This view takes the current color filter here at construction; later changes arrive
        // through applyColorFilter.
        if (getColorFilter() != null)
            pageImageView.setColorFilter(getColorFilter());
        rootLayout = new RelativeLayout(context) {
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
            }
        };
        rootLayout.setWillNotDraw(false);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Child order sets the stacking, bottom first: placeholder, background image, rendered
        // bitmap, hint icons, native widget container, then borders and icons, so link borders
        // draw above playing videos.
        addView(placeholder);
        addView(pageImageView);
        addView(renderView);
        addView(currentView);
        addView(videoContainer);
        addView(placeholderView);
        activity = context;
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // Key presses the activity does not handle start a local search.
        context.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOverlay(canvas);
    }

    private void drawOverlay(Canvas canvas) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        invalidate();
    }

    public void setEink(boolean eink) {
        this.eink = eink;
    }

    /**
     * Replaces the page data held in pdfInfo. The widget list can be null, so it is checked before
     * the per-widget reset.
     */
    public void setPDFViewInfo(PageInfo pageInfo, PageFullInfo pageFullInfo) {
        pdfInfo.setPageInfo(pageInfo, pageFullInfo);
        if (pdfInfo.getListWidget() != null) {
            for (WidgetInfo item : pdfInfo.getListWidget())
                item.setShowing(false); //รีเซ็ต status การเปิด popup ของแต่ละเพจ
        }
    }


    public void setPageCollector(PageCollector pageCollector) {
        this.pageCollector = pageCollector;
    }


    /**
     * Sets only the horizontal offset and requests no redraw; onBackgroundLoaded overwrites
     * offsetX when it runs.
     */
    public void setSideMargins(int margin) {
        offsetX = margin;
    }

    public void setTopMargin(int margin) {
        // scrollY moves by scrollStep for each pixel of margin change, measured against the old
        // offsetY before it is replaced; e.g. going from offsetY 10 to margin 30 with scrollStep 2
        // adds 40.
        scrollY += scrollStep * (int) (margin - offsetY);
        offsetY = margin;
    }

    @Override
    public void onReset() {
        // The redraw is requested through renderHandler's MSG_INVALIDATE message rather than by
        // calling invalidate directly.
        renderHandler.sendEmptyMessage(MSG_INVALIDATE);
    }

    @Override
    public void onInitView() {
        // Builds native views and starts auto-play media for the page's widgets. It runs through
        // updateWidgetsTask after createLoader and directly from onRecycle, and does nothing until
        // the PDF is set. The decoder's isCallBack flag is checked before each widget and cleared
        // by setViewState on Standby, so a page that leaves Active stops part way and skips the
        // fade.
        final PDFViewInfo pdf = pdfInfo;
        if (pdf.getPDF() == null)
            return;
        DebugLog.d("checkInteractive", "init widget " + pdf.getPageInfo().getSourcePageIndex());
        for (WidgetInfo widget : pdf.getListWidget()) {
            if (!pdf.getDecodePDFRunner().isCallBack)
                return;
            // verifyWidget gets the current page before the type and readiness checks below read
            // the widget.
            widget.verifyWidget(pdf.getPageInfo());
            WidgetType widgetType = widget.getWidgetType();
            // Image scrollers, like inline slideshows and embedded videos, go into videoContainer
            // and interactiveItems, so invalidate moves them with the page.
            if (widgetType == WidgetType.ImageScrollWidget && widget.isReady()) {
                ImageScrollWidget imageScroll = (ImageScrollWidget) widget;
                final ObImageScrollView_V3 imageScrollView = new ObImageScrollView_V3(getContext(), pdf.getPageInfo(),
                        imageScroll, renderHandler, widgetListener, pdfInfo.getRootScale(), offsetX, offsetY, getColorFilter());
                videoContainer.addView(imageScrollView);
                interactiveItems.add(imageScrollView);
            } else if (widgetType == WidgetType.SlideshowButton && widget.isReady()) {
                SlideshowButton slideshow = (SlideshowButton) widget;
                // Custom-size slideshows become inline views wired to widgetControlListener; any
                // other popup style is kept as a SlideshowPopupView in dialogs, keyed by the
                // widget, and nothing is added to the layout.
                if (slideshow.getPopupStyle() == SlideshowButton.POPUP_CUSTOMSIZE) {
                    ObBaseWidget slideShowView = new ObSlideShowView_V3(getContext(), slideshow, pdf.getPageInfo(), renderHandler, pageMatrix, pdfInfo.getRootScale(), offsetX, offsetY, getColorFilter());
                    slideShowView.setOnWidgetInteractControl(widgetControlListener);
                    videoContainer.addView(slideShowView);
                    ((List) interactiveItems).add(slideShowView);
                } else {
                    final PageInfo pageInfo = pdf.getPageInfo();
                    final SlideshowPopupView popup = new SlideshowPopupView(getContext(), slideshow, pageInfo);
                    dialogs.put(slideshow, popup);
                }

            } else if (widgetType == WidgetType.PopupVideoButton) {
                PopupVideoButton popup = (PopupVideoButton) widget;
                if (popup.isAutoPlay())
                    openVideoFile(popup.getVideoFileName(), pdf.getPageInfo());
            } else if (widgetType == WidgetType.EmbeddedVideo && widget.isReady()) {// set embedded view
                final EmbeddedVideo embedded = (EmbeddedVideo) widget;
                // A disabled embedded video gets no native view; redrawing currentView refreshes
                // the hint icons, which still include it unless it auto-plays.
                if (embedded.isunUse()) {
                    currentView.invalidate();
                    continue;
                }
                // The video file is looked up in the page file's folder by the widget ID and the
                // source page index.
                File mediaFile = new File(pdfInfo.getPageInfo().getFilePath());
                File videoFile = ShareAndFileUtils.getMediaFileAt(mediaFile.getParentFile(), embedded.getID(), pdf.getPageInfo().getSourcePageIndex());
                final ObEmbeddedVideo_V3 embeddedVideo = new ObEmbeddedVideo_V3(getContext(), embedded, pdf.getRootScale(), offsetX, offsetY, new ObEmbeddedVideo_V3.ErrorListener() {
                    @Override
                    public void onVideoError() {
                    }
                }, videoFile, videoContainer, getColorFilter());
                embeddedVideo.setCurrentMatrix(pageMatrix);
                // When playback really starts, the matrix is applied again through
                // blockViewListener so the video lines up with the current zoom. On completion,
                // every auto-play video with the same ID is emptied and hidden; if no auto-play
                // list exists yet, only a redraw is posted.
                embeddedVideo.setOnVideoViewReallyPlayedListener(new ObEmbeddedVideo_V3.PlaybackListener() {
                    @Override
                    public void onVideoStarted() {
                        clampMatrix();
                        blockViewListener.applyMatrix(pageMatrix);
                        postInvalidate();
                    }

                    @Override
                    public void onVideoCompleted(EmbeddedVideo video) {
                        if (embeddedVideos == null) {
                            postInvalidate();
                            return;
                        }
                        for (ObEmbeddedVideo_V3 pageVideo : embeddedVideos) {
                            if (video.getID().equals(pageVideo.getVideo().getID())) {
                                pageVideo.removeAllViews();
                                pageVideo.setVisibility(INVISIBLE);
                            }
                        }
                        embeddedVideos.remove(video);
                        postInvalidate();
                    }
                });
                // Each embedded video is kept in interactiveItems and pageVideos; auto-play ones
                // are also made visible and added to embeddedVideos, which is created on first
                // use.
                videoContainer.addView(embeddedVideo);
                interactiveItems.add(embeddedVideo);
                pageVideos.add(embeddedVideo);
                if (embedded.isAutoPlay()) {
                    if (embeddedVideos == null)
                        embeddedVideos = new ArrayList<>();
                    embeddedVideo.setVisibility(VISIBLE);
                    embeddedVideos.add(embeddedVideo);
                }
            } else if (widgetType == WidgetType.AudioPlayer && widget.isReady()) {
                AudioPlayer audioPlayer = (AudioPlayer) widget;
                if (audioPlayer.isAutoPlay()) {
                    playAudio(audioPlayer, pdf.getPageInfo());
                }
            } else if (widgetType == WidgetType.ImageView360 && widget.isReady()) {
                ImageView360 widget360 = (ImageView360) widget;
                // decode every frame of the 360 image
                List<Bitmap> imageList = new ArrayList<>();
                PageInfo page = pdf.getPageInfo();
                File pdfFile = new File(page.getFilePath());
                boolean hasAllBitmaps = true;
                int pageIndex = page.getSourcePageIndex();
                RectF frame = widget360.getFrameRect();
                for (String name : widget360.getListName()) {
                    // A cancelled decode ends the loop; the frames decoded so far are recycled and
                    // onInitView returns, so the remaining widgets and the fade are skipped for
                    // this run.
                    if (!pdf.getDecodePDFRunner().isCallBack) {
                        hasAllBitmaps = false;
                        break;
                    }
                    imageList.add(decodeScaledFile(ShareAndFileUtils.getMediaFileAt(pdfFile.getParentFile(), name, pageIndex).getPath(), (int) frame.width(), (int) frame.height()));
                }
                if (!hasAllBitmaps) {
                    for (Bitmap bitmapItem : imageList)
                        bitmapItem.recycle();
                    imageList.clear();
                    return;
                }
                // The view is stored under its widget so placeholderView can draw it and touch
                // handling can forward events to it; auto-play then starts through
                // autoPlayImage360.
                ObImage360View image360View = new ObImage360View(getContext(), imageList, widget360, getRenderHandler());
                image360Views.put(widget, image360View);
                autoPlayImage360(page, widget360, image360View);
            }
        }

        startFadeAnimation();

    }

    /**
     * Posted through renderHandler, so it runs after the current call returns. A running animation
     * on currentView is reset first so repeated calls restart from the beginning. Both alpha
     * animations take the set's 400 ms duration and the fade-out starts at 400 ms, so the hint
     * icons fade in, fade out over the next 400 ms, and fillAfter leaves the layer at zero alpha.
     */
    private void startFadeAnimation() {
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentView.getAnimation() != null) {
                    currentView.getAnimation().reset();
                    currentView.clearAnimation();
                }
                AlphaAnimation animationIn = new AlphaAnimation(0.0f, 1.0f);
                AlphaAnimation animationOut = new AlphaAnimation(1.0f, 0.0f);

                AnimationSet animationSet = new AnimationSet(true);
                animationOut.setStartOffset(400);
                animationSet.addAnimation(animationIn);
                animationSet.addAnimation(animationOut);
                animationSet.setDuration(400);
                animationSet.setFillEnabled(true);
                animationSet.setFillAfter(true);
                currentView.startAnimation(animationSet);
            }
        });
    }

    /**
     * Centres the hint icon on the frame horizontally. Its height is 85% of the frame height plus
     * a shadow allowance, and its width is twice halfSize, so the width follows the height, not
     * the frame width. It starts half the shadow above the frame top. With a 6 px shadow, frame
     * (100, 50, 300, 150) gives obSize 91 and halfSize 45, so the bounds are (155, 47, 245, 141).
     * The icon is drawn here and also returned with those bounds.
     */
    private Drawable drawFrameIcon(RectF frame, Canvas canvas) {
        Drawable currentDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.ic_widget_hint);
        int shadowOffset = DisplayUtils.dpToPx(3, getContext());
        float frameWidth = frame.right - frame.left;
        float defaultSize = (int) (frameWidth / 2);
        float frameHeight = frame.bottom - frame.top;
        int obSize = (int) (frameHeight * 0.85) + shadowOffset;
        int halfSize = obSize / 2;
        currentDrawable.setBounds((int) (frame.left + defaultSize) - halfSize, (int) frame.top - (shadowOffset / 2),
                (int) (frame.right - defaultSize) + halfSize, (int) frame.top + obSize);
        currentDrawable.setAlpha(255);
        currentDrawable.draw(canvas);
        return currentDrawable;
    }

    @Override
    public Bitmap renderPage(RenderTask task) {
        Bitmap bitmap = null;
        float scale = getScaleX(pageMatrix);
        float centerX = 0;
        float centerY = 0;
        float estimateLeft = (centerX + -offsetX * scale);
        float estimateTop = (centerY + -offsetY * scale);
        // frame is the view rectangle after pageMatrix. The first branch is taken when it contains
        // the rectangle from (-offsetX*scale, -offsetY*scale) to (viewWidth - 2*offsetX*scale,
        // viewHeight - 2*offsetY*scale); e.g. offsets (20, 0) at zoom 2 on an 800x600 view give
        // (-40, 0, 720, 600).
        RectF frame = new RectF(0, 0, viewWidth, viewHeight);
        pageMatrix.mapRect(frame);
        try {
            if (frame.contains(estimateLeft, estimateTop, centerX + viewWidth - offsetX * scale * 2, centerY + viewHeight - offsetY * scale * 2)) {
                // centerX and centerY become the mapped frame's top-left moved by the scaled
                // offsets, and subtracting them from the scaled insets gives the draw origin.
                // margin turns inset units into pixels at this zoom: root scale 2 and zoom 1.5
                // give 3, so a left inset of 10 becomes 30 px.
                float overlap = offsetX * scale;
                centerX = frame.left + overlap;
                overlap = offsetY * scale;
                centerY = frame.top + overlap;
                PDF.Size newSize = new PDF.Size(viewWidth, viewHeight);
                float margin = pdfInfo.getRootScale() * scale;
                int[] insets = pdfInfo.getInset();
                if (pdfInfo.getPDF() == null)
                    return null;
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                // Filling with the viewer background colour keeps areas outside the page from
                // staying transparent.
                bitmap.eraseColor(ObViewerMainView.backgroundColor);
                PDF.Size out = pdfInfo.getPDF().getPdfFitSize1X();
                // The target page size is the 1x fit size from createLoader times the zoom; e.g.
                // 1200x1600 at zoom 1.5 becomes 1800x2400.
                int sizeValue_0 = (int) (out.width * scale);
                int sizeValue_1 = (int) (out.height * scale);
                int left_0 = (int) ((insets[0] * margin) - centerX);
                int top_0 = (int) ((insets[1] * margin) - centerY);
                int right_0 = newSize.width - (int) (insets[2] * margin);
                int bottom_0 = newSize.height - (int) (insets[3] * margin);
                pdfInfo.getPDF().drawPdfToPage(bitmap, pdfInfo.getInset(), sizeValue_0, sizeValue_1, left_0, top_0, right_0, bottom_0, getPageMatrix(), pageBounds);
            } else {
                // Here pageBounds is mapped through pageMatrix instead. On each axis where the
                // mapped page is smaller than the view it is moved to start at 0 and keeps its
                // size; where it is larger, both edges are shifted by centerY or centerX of the
                // mapped size. The resulting tile origin and size feed the same inset arithmetic
                // as the first branch.
                float margin = pdfInfo.getRootScale() * scale;
                RectF remoteFrame = new RectF(pageBounds);
                pageMatrix.mapRect(remoteFrame);
                if (remoteFrame.height() < viewHeight) {
                    remoteFrame.bottom -= remoteFrame.top;
                    remoteFrame.top = 0;
                } else {
                    float aspectRatio = remoteFrame.height();
                    float frameHeight = centerY(aspectRatio);
                    remoteFrame.bottom -= frameHeight;
                    remoteFrame.top -= frameHeight;
                }
                if (remoteFrame.width() < viewWidth) {
                    remoteFrame.right -= remoteFrame.left;
                    remoteFrame.left = 0;
                } else {
                    float aspectRatio = remoteFrame.width();
                    float frameHeight = centerX(aspectRatio);
                    remoteFrame.right -= frameHeight;
                    remoteFrame.left -= frameHeight;
                }
                float left_0 = (remoteFrame.left);
                float top_0 = (remoteFrame.top);
                PDF.Size newSize = new PDF.Size((int) remoteFrame.width(), (int) remoteFrame.height());  //size of tile
                int[] insets = pdfInfo.getInset();
                if (pdfInfo.getPDF() == null)
                    return null;
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(ObViewerMainView.backgroundColor);
                PDF.Size out = pdfInfo.getPDF().getPdfFitSize1X();
                int sizeValue_0 = (int) (out.width * scale);
                int sizeValue_1 = (int) (out.height * scale);
                int left_1 = (int) ((insets[0] * margin) - left_0);
                int top_1 = (int) ((insets[1] * margin) - top_0);
                // In this branch the right and bottom insets are multiplied by margin, as the
                // left and top insets are.
                int right_0 = newSize.width - (int) (insets[2] * margin);
                int bottom_0 = newSize.height - (int) (insets[3] * margin);
                pdfInfo.getPDF().drawPdfToPage(bitmap, pdfInfo.getInset(), sizeValue_0, sizeValue_1, left_1, top_1, right_0, bottom_0, getPageMatrix(), pageBounds);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }


    @Override
    protected boolean canScrollNext() {
        return true;
    }

    /**
     * Runs from bitmapLoadListener when the background bitmap arrives. fitScale comes from the
     * axis chosen by isWiderAspect, the offsets centre the scaled bitmap, and pageBounds uses
     * calculateScaledSize. E.g. if a 1000x500 bitmap on an 800x600 view counts as wider, fitScale
     * is 0.8, offsetX is 0 and offsetY is (600 - 400) / 2 = 100.
     */
    private void onBackgroundLoaded(Bitmap bitmap) {
        boolean wider = ShareAndFileUtils.isWiderAspect(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight);
        if (wider)
            fitScale = (float) viewWidth / bitmap.getWidth();
        else
            fitScale = (float) viewHeight / bitmap.getHeight();
        pdfInfo.setRootScale(fitScale);
        int[] scaledSize = ShareAndFileUtils.calculateScaledSize(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight, wider);
        offsetX = (viewWidth - bitmap.getWidth() * fitScale) / 2;
        offsetY = (viewHeight - bitmap.getHeight() * fitScale) / 2;
        pageBounds = new RectF(0 + offsetX, 0 + offsetY, scaledSize[0] + offsetX, scaledSize[1] + offsetY);
        clampMatrix();
        // When the PDF is already set, createLoader recomputes the scale and bounds from the PDF's
        // own size but reuses the offsets set above, so it must run after them.
        if (pdfInfo != null && pdfInfo.getPDF() != null)
            createLoader(pdfInfo);
    }

    @Override
    public PDF.Size createLoader(PDFViewInfo info) {
        PDF pdf = info.getPDF();
        PDF.Size size = new PDF.Size(pdf.getPDFWidth(), pdf.getPDFHeight());
        int[] mInset = info.getInset();
        size.width = size.width - mInset[0] - mInset[2];
        size.height = size.height - mInset[1] - mInset[3];

        boolean wider = ShareAndFileUtils.isWiderAspect(size.width, size.height, viewWidth, viewHeight);
        if (wider)
            pdfInfo.setRootScale((float) viewWidth / size.width);
        else
            pdfInfo.setRootScale((float) viewHeight / size.height);
        int[] scaledSize = ShareAndFileUtils.calculateScaledSize(size.width, size.height, viewWidth, viewHeight, wider);
        size.width = scaledSize[0];
        size.height = scaledSize[1];

        pdf.setPdfFitSize1X(new PDF.Size((int) (pdf.getPDFWidth() * pdfInfo.getRootScale()), (int) (pdf.getPDFHeight() * pdfInfo.getRootScale())));
        Matrix matrix = pdfInfo.getMatrix();
        matrix.setTranslate(offsetX, offsetY);
        pageBounds = new RectF(0 + offsetX, 0 + offsetY, scaledSize[0] + offsetX, scaledSize[1] + offsetY);
        widgetListener.onPageLayoutChanged();
        // Removing before posting merges repeated calls into a single pending onInitView.
        if (updateWidgetsTask != null)
            renderHandler.removeCallbacks(updateWidgetsTask);
        renderHandler.post(updateWidgetsTask);
        return size;
    }

    private Runnable updateWidgetsTask = new Runnable() {
        @Override
        public void run() {
            onInitView();
        }
    };

    /**
     * Returning false from both callbacks leaves Glide to its normal handling, so the bitmap is
     * still set on the target; only a successful load reaches onBackgroundLoaded.
     */
    com.bumptech.glide.request.RequestListener<File, Bitmap> bitmapLoadListener = new com.bumptech.glide.request.RequestListener<File, Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap bitmap, File file, com.bumptech.glide.request.target.Target<Bitmap> target, boolean fromCache, boolean firstResource) {
            onBackgroundLoaded(bitmap);
            return false;
        }

        @Override
        public boolean onException(Exception e, File file, com.bumptech.glide.request.target.Target<Bitmap> target, boolean firstResource) {
            return false;
        }
    };

    @Override
    public boolean isPageValid(PageInfo pageInfo) {
        try {
            // A page with no info throws a NullPointerException in this comparison, which is
            // reported as not valid. Pages are matched by source index, whereas setPage
            // compares the PageInfo instance itself.
            return pdfInfo != null && pdfInfo.getPageInfo().getSourcePageIndex() == pageInfo.getSourcePageIndex();
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean setPage(PageInfo pageInfo) {
        // Only reports whether pdfInfo already holds this exact PageInfo instance; it changes no
        // state.
        return pdfInfo != null && pdfInfo.getPageInfo() == pageInfo;
    }

    @Override
    public void setLoading(boolean loading, PDFViewInfo pdfInfo) {

    }

    @Override
    @Deprecated
    public void onPageReady() {

    }

    @Override
    public void onViewReady(PDFViewInfo pdfInfo) {

    }

    @Override
    public void onViewClosed(PDFViewInfo pdfInfo) {
        clampMatrix();
    }

    @Override
    protected void recordZoomEvent(AnalyticsTracker.PanZoomState state) {
        // Passes the pan/zoom state and the current page on to the page listener.
        getPageListener().onPageTapped(state, pdfInfo.getPageInfo());
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Widgets are tested in list order and the first hit wins; a widget for which
                // clearPendingWidget returns true is skipped. An embedded video's hit area depends
                // on its state: the video frame when disabled, the whole page while playing,
                // otherwise its button frame.
                for (WidgetInfo info : pdfInfo.getListWidget()) {
                    if (clearPendingWidget(info))
                        continue;
                    Matrix dstMatx = new Matrix(pdfInfo.getMatrix());
                    float ratio = pdfInfo.getRootScale();
                    dstMatx.preScale(ratio, ratio);
                    WidgetType widgetType = info.getWidgetType();
                    RectF frame;
                    if (widgetType == WidgetType.EmbeddedVideo) {
                        ObEmbeddedVideo videoView = videoViews.get(info);
                        EmbeddedVideo embedded = (EmbeddedVideo) info;
                        if (embedded.isunUse()) // ปิดการใช้ embedded video บางชื่อไฟล์
                            frame = embedded.getVideoFrame();
                        else if (videoView != null && videoView.isPlaying())
                            frame = (pageBounds);
                        else
                            frame = (info.getButtonProterty().getFrame());
                    } else
                        frame = (info.getButtonProterty().getFrame());
                    boolean withinBound = isEventInWidget(event, dstMatx, frame,
                            pdfInfo.getRootScale(), pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight());
                    if (withinBound) {
                        pressedWidget = info;
                        if (widgetType == WidgetType.ImageView360) {
                            ObImage360View image360View = image360Views.get(info);
                            if (image360View != null)
                                image360View.onTouchEvent(event);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release inside the pressed widget's area queues it, with the current page, and
                // consumes the event; a release outside returns false. The press ends either way.
                // Embedded videos are tested against the whole page here, whatever area matched at
                // the down event.
                if (pressedWidget != null) {
                    Matrix dstMatx = new Matrix(pdfInfo.getMatrix());
                    float ratio = pdfInfo.getRootScale();
                    dstMatx.preScale(ratio, ratio);
                    WidgetType widgetType = pressedWidget.getWidgetType();
                    RectF frame;
                    if (widgetType == WidgetType.EmbeddedVideo) {
                        frame = (pageBounds);
                    } else
                        frame = pressedWidget.getButtonProterty().getFrame();
                    boolean withinBound = isEventInWidget(event, dstMatx, frame, ratio, pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight());
                    if (withinBound) {
                        queuedWidget = pressedWidget;
                        pendingPage = pdfInfo.getPageInfo();
                        if (widgetType == WidgetType.ImageView360) {
                            ObImage360View image360View = image360Views.get(pressedWidget);
                            if (image360View != null)
                                image360View.onTouchEvent(event);
                        }
                        pressedWidget = null;
                        return true;
                    }
                    pressedWidget = null;
                    return false;
                }
                break;
            default:
                // every other action keeps the pressed widget as long as one is held
                if (pressedWidget != null) {
                    Matrix dstMatx = new Matrix(pdfInfo.getMatrix());
                    float ratio = pdfInfo.getRootScale();
                    dstMatx.preScale(ratio, ratio);
                    WidgetType widgetType = pressedWidget.getWidgetType();
                    RectF frame;
                    if (widgetType == WidgetType.EmbeddedVideo) {
                        frame = (pageBounds);
                    } else
                        frame = pressedWidget.getButtonProterty().getFrame();
                    boolean withinBound = isEventInWidget(event, dstMatx, frame, ratio, pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight());
                    if (withinBound) {
                        if (widgetType == WidgetType.ImageView360) {
                            ObImage360View image360View = image360Views.get(pressedWidget);
                            if (image360View != null)
                                image360View.onTouchEvent(event);
                        }
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean handleTapAt(float currentX, float currentY) {
        // Builds the same page-to-view matrix as the touch handling and leaves the decision to
        // checkInteractiveTap.
        Matrix dstMatx = new Matrix(pdfInfo.getMatrix());
        float ratio = pdfInfo.getRootScale();
        dstMatx.preScale(ratio, ratio);
        return checkInteractiveTap(pdfInfo, dstMatx, currentX, currentY);
    }

    @Override
    public boolean onScrollMove(float startX, float startY, float currentX, float currentY) {
        Matrix dstMatx = new Matrix(pdfInfo.getMatrix());
        float ratio = pdfInfo.getRootScale();
        dstMatx.preScale(ratio, ratio);
        // A drag that no 360 view takes clears pressedWidget, so the later up event queues
        // nothing.
        if (handleImage360Move(pdfInfo, dstMatx, startX, startY, currentX, currentY))
            return true;
        pressedWidget = null;
        return false;
    }

    @Override
    public boolean isInWidgetArea(float currentX, float currentY) {
        Matrix dstMatx = new Matrix(pdfInfo.getMatrix());
        float ratio = pdfInfo.getRootScale();
        dstMatx.preScale(ratio, ratio);
        return checkWidgetClick(pdfInfo, dstMatx, currentX, currentY);
    }

    public PDFViewInfo getPDFViewInfo() {
        return pdfInfo;
    }

    public boolean isActive() {
        return interactiveState == PageViewListener.ViewStage.Active;
    }

    /**
     * Leaving Active posts widget and container cleanup to the UI thread, including a switch from
     * Active to Active. Entering Active hands the page to pageCollector. Once the new state is
     * stored, a page with no info stops here. Otherwise Active reloads through onRecycle, Standby
     * cancels decoding and shows only the background image, and any other state drops pending
     * redraws, the PDF and the background bitmap.
     */
    public void setViewState(Context context, PageViewListener.ViewStage stage) {

        if (pdfInfo.getPageInfo() != null)
            DebugLog.d("changeState", "onpage" + pdfInfo.getPageInfo().getSourcePageIndex() + " from " + interactiveState.name() + " to " + stage.name());
        else
            DebugLog.d("changeState", "onpage null" + " from " + interactiveState.name() + " to " + stage.name());

        if (interactiveState == PageViewListener.ViewStage.Active) {
            widgetListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearWidgets();
                    videoContainer.removeAllViews();
                }
            });
        }
        if (stage == PageViewListener.ViewStage.Active) {
            if (pageCollector != null)
                pageCollector.collect(pdfInfo.getPageInfo());
        }
        interactiveState = stage;

        PageInfo pageInfo = pdfInfo.getPageInfo();
        if (pageInfo == null)
            return;
        switch (interactiveState) {
            case Active:
                onRecycle();
                break;
            case Standby:
                final CallbackRunnable callback = pdfInfo.getDecodePDFRunner();
                if (callback != null) {
                    // Clearing isCallBack lets an onInitView already in progress stop at its next
                    // check; removeCallbacks drops the runner only if it is still queued.
                    callback.isCallBack = false;
                    ViewerController.getInstance().getPdfHandler().removeCallbacks(callback);
                }
                pdfInfo.clearPDF();
                blockViewListener.onReset();
                recycleBitmap();
                if (pageInfo.getFilePath() != null) {
                    File pdfBackground = new File(pageInfo.getFilePath());
                    pdfBackground = PdfPageStore.getBackgroundFile(pdfBackground);
                    if (pdfBackground.exists())
                        loadImageInto(pdfBackground, pageImageView, bitmapLoadListener);
                }
                clearWidgets();
                videoContainer.removeAllViews();
                break;
            default:
                if (renderHandler.hasMessages(MSG_INVALIDATE))
                    renderHandler.removeMessages(MSG_INVALIDATE);
                pdfInfo.clearPDF();
                pageImageView.setImageBitmap(null);
                break;
        }

    }

    @Override
    public void onRecycle() {
        PageInfo pageInfo = pdfInfo.getPageInfo();
        if (interactiveState == PageViewListener.ViewStage.Active && pageInfo.getFilePath() != null) {
            File pdfFile = new File(pageInfo.getFilePath());
            final File backgroundFile = PdfPageStore.getBackgroundFile(pdfFile);
            if (backgroundFile.exists()) {
                renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadImageInto(backgroundFile, pageImageView, bitmapLoadListener);
                    }
                });
                CallbackRunnable callback = pdfInfo.getDecodePDFRunner();
                if (callback != null) {
                    ViewerController.getInstance().getPdfHandler().removeCallbacks(callback);
                }
                callback = pdfInfo.setupPDF(getContext(), pdfFile, 1);
                ViewerController.getInstance().getPdfHandler().postAtFrontOfQueue(callback);
            }
            onInitView();
            startFadeAnimation();
        }
    }


    @Override
    protected void applyColorFilter(ColorMatrixColorFilter filter) {
        // Only the background image view takes the filter here; renderView reads getColorFilter at
        // draw time and widget views receive it when onInitView builds them.
        if (filter == null)
            pageImageView.clearColorFilter();
        else
            pageImageView.setColorFilter(filter);
    }

    /**
     * Along with redrawing the child views, the native video container is moved to follow
     * pageMatrix, because it is a real view and cannot be drawn through the canvas matrix. Its X
     * and Y scales both use the matrix's X scale.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        pageImageView.invalidate();
        renderView.invalidate();
        placeholderView.invalidate();
        currentView.invalidate();
        float scaleX = getScaleX(pageMatrix);
        videoContainer.setScaleX(scaleX);
        videoContainer.setScaleY(scaleX);
        float translateX = getTranslateX(pageMatrix);
        float translateY = getTranslateY(pageMatrix);
        // setScaleX and setScaleY scale around the view's pivot, which defaults to its centre, so
        // the position is the matrix translation minus centerX and centerY of the scaled size
        // rather than the translation alone.
        videoContainer.setX(translateX - centerX(viewWidth * scaleX));
        videoContainer.setY(translateY - centerY(viewHeight * scaleX));
        videoContainer.invalidate();
    }

}
