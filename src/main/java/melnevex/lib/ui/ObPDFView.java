/*
 * Displays one PDF page as stacked layers: a background image loaded from a stored file, a bitmap
 * of the zoomed visible region, a container of interactive widget views, and a top view that
 * paints widget borders and icons. createLoader works out the root scale and the centring offsets,
 * then posts onInitView to build the widget views. renderPage draws the current zoom window of the
 * PDF into a view-sized bitmap. setViewState drives the lifecycle: entering Active reloads the
 * background and schedules decoding, Standby cancels decoding and frees bitmaps. Rendering and
 * touch hit-testing share pdfInfo, pageMatrix, offsetX/offsetY and pageBounds.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.AppResources;
import melnevex.lib.PdfPageStore;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.analytic.AnalyticsTracker.PanZoomState;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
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
import melnevex.lib.device.StorageHelper;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.ui.PageViewListener.ViewStage;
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

public class  ObPDFView extends ObBaseRenderView {

  private RelativeLayout emptyLayout;
  boolean isEnabled = true;
  int                                lastIndex            = -1;
  int                                lastCount            = -1;
  private int                        pageOffset           = 0;
  private int                        scrollPosition       = 0;
  private int                        scrollFactor         = 0;
  private boolean                    isEinkMode           = false;
  private int                        colorMode;
  private boolean                    isLocked             = false;
  private PageCollector pageCollector;
  /*pdf image view */
  private ImageView pageImageView;

  private Paint debugTestWidget = new Paint();
  /**
   * Posted to renderHandler by createLoader after every layout pass, so widget views are built
   * only once the root scale and offsets are known; it is removed before each post so only one
   * pending copy exists.
   */
  private Runnable initWidgetsTask = new Runnable() {
    @Override
    public void run() {
      onInitView();
    }
  };
  private View renderView;
  private PageInfo pageInfo;
  private boolean isDirty;
  private Matrix drawMatrix               = new Matrix();
  private Paint bitmapPaint = new Paint();
  /**
   * Scale from background-bitmap pixels to view pixels, recomputed by fitBitmapToView each time a
   * background image finishes loading.
   */
  private float fitScale = 0.5f;
  /**
   * Given to custom-size slideshow views in onInitView to track a single current slideshow: a
   * detach deactivates the previous one and makes the detached widget current, and an attach
   * clears it when the attached widget is the current one.
   */
  public WidgetListener widgetInteractListener = new WidgetListener() {
    @Override
    public void onWidgetAttached(ObBaseWidget widget) {
      if (slideShowView == widget) {
        slideShowView = null;
      }
    }

    @Override
    public void onWidgetDetached(ObBaseWidget widget) {
      if (slideShowView != null) {
        slideShowView.setActive(false);
      }
      slideShowView = ((ObSlideShowView_V3) widget);
    }
  };
  /**
   * Builds the layer views; the order of the addView calls below sets the drawing order, from the
   * loading logo at the bottom up to the widget decoration view on top.
   */
  public ObPDFView(Activity activity, GestureListener gestureListener) {
    // The base view starts at the stored portrait size; onSizeChanged later replaces viewWidth and
    // viewHeight with the real size.
    super(activity, StorageHelper.portraitWidth, StorageHelper.portraitHeight, gestureListener,false);
    debugTestWidget.setColor(Color.GREEN);
    debugTestWidget.setStrokeWidth(2f);
    debugTestWidget.setTextSize(24);
    activity = activity;
    videoContainer=new RelativeLayout(activity);
    // Background image drawn through pageMatrix, so it pans and zooms together with the rendered
    // page.
    pageImageView = new AppCompatImageView(activity) {
      @Override protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(pageMatrix);
        super.onDraw(canvas);
        canvas.restore();
      }
    };
    // The HUD is inflated with no parent; each arrow button is optional in the layout, and a
    // missing one is skipped, not dereferenced.
    View hudContainer = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.page_hud, null);
    View prevButton = hudContainer.findViewById(AppResources.ViewIds.btn_prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          widgetListener.onPrevClicked();
        }
      });
    }
    View nextButton = hudContainer.findViewById(AppResources.ViewIds.btn_next);
    if (nextButton != null) {
      nextButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          widgetListener.onNextClicked();
        }
      });
    }
    // Full width, with a fixed height taken from a dimension resource, centred vertically.
    RelativeLayout.LayoutParams hudLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      (int) getResources().getDimension(AppResources.DimenIds.hud_height));
    hudLp.addRule(RelativeLayout.CENTER_IN_PARENT);
    hudContainer.setLayoutParams(hudLp);
    ImageView mLogo = new ImageView(activity);
    // The logo gets a quarter of each view dimension, e.g. a 1080x1920 view gives a 270x480 box
    // centred in the page.
    RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(viewWidth / 4, viewHeight / 4);
    imgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
    mLogo.setLayoutParams(imgLp);
    mLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    mLogo.setImageResource(AppResources.DrawableIds.page_loading_logo);

    pageImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Draws the last rendered bitmap under canvasMatrix; a recycled bitmap is skipped because
    // drawing one throws, and the paint from getPaint is used only when a colour filter is set.
    renderView = new View(activity) {
      @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        TaggedLog.debug("checkDrawing","draw RenderView");
        canvas.concat(canvasMatrix);
        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
          if (getColorFilter() == null) {
            canvas.drawBitmap(renderedBitmap, 0, 0, null);
          } else {
            canvas.drawBitmap(renderedBitmap, 0, 0, getPaint());
          }
        }
        canvas.restore();
      }
    };

    // Paints widget decorations in PDF coordinates: pageMatrix first, then the centring offset,
    // then the root scale, so frames given in page units land on the rendered page.
    placeholderView = new View(activity) {
      @Override protected void onDraw(Canvas canvas) {
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        // After Standby clears the PDF, no decorations are drawn; the extra restore matches the
        // save just above.
        if(pdfInfo.getPDF() == null){
          canvas.restore();
          return;
        }
        canvas.concat(pageMatrix);
        canvas.translate(offsetX,offsetY);
        float scale = pdfInfo.getRootScale();
        canvas.scale(scale,scale);
        // Each widget is drawn inside its own save/restore so that transforms from one widget do
        // not affect the next.
        for (WidgetInfo widgetInfo : pdfInfo.getListWidget()) {
          canvas.save();
          switch (widgetInfo.getWidgetType()) {
            case UrlLink:
            case PageLink:
            case EmailLink:
              if(widgetInfo.getVirtualStyle()!=WidgetInfo.VIRTUAL_STYLE_NONE) {
                // A link's virtual style takes precedence over the button's own frame style; the
                // origin passed is the crop-box left plus the left inset and the media height
                // minus the crop-box Y, the same page origin addBlingWidget uses.
                drawButtonBorder(canvas, widgetInfo.getButtonProterty(), widgetInfo.getVirtualStyle(),pdfInfo.getCropboxX()+pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight()-pdfInfo.getCropboxY());
              } else {
                Button bp = widgetInfo.getButtonProterty();
                drawButtonBorder(canvas, bp,bp.getFrameStyle(), pdfInfo.getCropboxX()+pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight()-pdfInfo.getCropboxY());
              }
              break;
            case AudioPlayer:
              if (widgetInfo.getButtonProterty().isIconVisible()) {
                drawRefreshButton(canvas, widgetInfo.getButtonProterty());
              }
              break;
            case EmbeddedVideo:
              // The embedded-video icon is hidden while the widget is marked as showing, so it
              // does not cover a playing video.
              if (widgetInfo.getButtonProterty().isIconVisible()&&!widgetInfo.isShowing()) {
                drawRefreshButton(canvas, widgetInfo.getButtonProterty());
              }
              break;
            case PopupVideoButton:
              if (widgetInfo.getButtonProterty().isIconVisible()) {
                drawRefreshButton(canvas, widgetInfo.getButtonProterty());
              }
              break;
            case ImageView360:
              // A 360 widget is drawn only once onInitView has created its view; before that the
              // map has no entry and nothing is painted.
              ObImage360View view = image360Views.get(widgetInfo);
              if (view != null) {
                view.draw(canvas);
              }
              break;
            case SlideshowButton:
              if (widgetInfo.getButtonProterty().isIconVisible()) {
                drawButtonIcon(canvas, widgetInfo.getButtonProterty(), AppResources.DrawableIds.ic_slideshow);
              }
              break;
            default:
              break;
          }

          canvas.restore();
        }
        canvas.restore();
      }
    };
    renderView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    placeholderView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // This second image view replaces the one assigned earlier, and it is the instance added to
    // the layout and loaded by loadImageInto.
    pageImageView = new AppCompatImageView(getContext()) {
      @Override protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(pageMatrix);
        super.onDraw(canvas);
        canvas.restore();
      }
    };
    pageImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
    pageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Applies the filter active at creation time; later changes arrive through applyColorFilter.
    if (getColorFilter() != null) {
      pageImageView.setColorFilter(getColorFilter());
    }
    emptyLayout = new RelativeLayout(activity) {
      @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
      }
    };
    emptyLayout.setWillNotDraw(false);
    emptyLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(mLogo);
    addView(pageImageView);
    addView(renderView);
    addView(videoContainer);
    addView(placeholderView);
    activity = activity;
    // Smoothing flags for bitmap scaling.
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setFilterBitmap(true);
    bitmapPaint.setDither(true);
    // With this key mode, key presses the activity does not handle start a local search.
    activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
  }

  /**
   * Called from the Glide listener when a background image loads. It fits the bitmap to the width
   * or height depending on the aspect helper, then centres it. Example: a 1000x1500 bitmap in a
   * 1080x1920 view fitted by width gives fitScale 1.08, a scaled height of 1620, offsetX 0 and
   * offsetY (1920-1620)/2 = 150.
   */
  private void fitBitmapToView(Bitmap bitmap) {

    boolean isPortrait = ShareAndFileUtils.isWiderAspect(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight);
    if (isPortrait) {
      fitScale = ((float) viewWidth) / bitmap.getWidth();
    } else {
      fitScale = ((float) viewHeight) / bitmap.getHeight();
    }
    offsetX = (viewWidth - bitmap.getWidth() * fitScale) / 2f;
    offsetY = (viewHeight - bitmap.getHeight() * fitScale) / 2f;
    int[] displaySize = ShareAndFileUtils.calculateScaledSize(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight, isPortrait);
    // pageBounds is the helper's scaled size moved by the centring offsets; touch handling and
    // renderPage read it, so it must be updated before clampMatrix.
    pageBounds = new RectF(offsetX+0, offsetY+0,offsetX+ displaySize[0], offsetY+displaySize[1]);
    clampMatrix();
  }

  /**
   * Records an indicator ("bling") image over a widget's frame. Custom-size slideshows are skipped
   * because onInitView shows them inline.
   */
  private void addBlingWidget(final PDFViewInfo pdfViewInfo, final WidgetInfo wi, boolean isLandmark){
    if (wi.getWidgetType() == WidgetType.SlideshowButton) {
      SlideshowButton b = ((SlideshowButton) wi);
      if (b.getPopupStyle() == SlideshowButton.POPUP_CUSTOMSIZE) {
        return;
      }
    }
    ImageView iv = new ImageView(getContext());
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    if(isLandmark) {
      iv.setImageResource(AppResources.DrawableIds.bling_widget);
    } else {
      iv.setImageResource(AppResources.DrawableIds.bling_video);
    }
    RectF b = wi.getButtonProterty().getFrame();
    float pdfv_scale = pdfInfo.getRootScale();
    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)(b.width()*pdfv_scale),(int)(b.height()*pdfv_scale));
    // Frame left in page units, made relative to the crop box and left inset, then scaled and
    // offset; e.g. left 150, crop X 50, inset 0, root scale 2 and offsetX 20 give a margin of 220.
    lp.leftMargin=(int)((b.left-pdfInfo.getCropboxX()-pdfInfo.getInset()[0])*pdfv_scale+offsetX);
    lp.topMargin=(int)((b.top-(pdfInfo.getMediaBoxHeight()-pdfInfo.getCropboxY()))*pdfv_scale+offsetY);
    iv.setLayoutParams(lp);

    // If decoding was cancelled (Standby sets isCallBack false), the indicator is discarded
    // instead of being added to blingViews.
    if(!pdfViewInfo.getDecodePDFRunner().isCallBack){
      return;
    }
    BlingView sib = new BlingView(iv,isLandmark);
    blingViews.add(sib);
  }

  /**
   * Builds the page-to-view mapping (pdfInfo's translate with the root scale applied first) and
   * passes it uninverted to the base-class tap check.
   */
  @Override public boolean handleTapAt(float x, float y) {

    Matrix inverse = new Matrix(pdfInfo.getMatrix());
    float out = pdfInfo.getRootScale();
    inverse.preScale(out,out);
    return super.checkInteractiveTap(pdfInfo, inverse,x, y);
  }

  /**
   * Tracks one pressed widget across a gesture. On DOWN, the first widget in list order whose
   * frame contains the point becomes pressedWidget. On UP inside the same frame, it is queued as
   * queuedWidget with its page. Other actions are consumed while a press is held, and 360 widgets
   * also receive the raw events.
   */
  @Override public boolean handleTouchEvent(MotionEvent event) {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      for (WidgetInfo widgetInfo : pdfInfo.getListWidget()) {
        // Widgets for which clearPendingWidget returns true are left out of hit-testing.
        if (clearPendingWidget(widgetInfo)) continue;
        Matrix inverse = new Matrix(pdfInfo.getMatrix());
        float scaleX = pdfInfo.getRootScale();
        inverse.preScale(scaleX, scaleX);
        WidgetType type = widgetInfo.getWidgetType();
        RectF _tf;
        // An unused embedded video is hit-tested against its video frame. A playing video claims
        // the whole pageBounds. Otherwise the video's button frame is used.
        if (type == WidgetType.EmbeddedVideo) {
          ObEmbeddedVideo videoView = videoViews.get(widgetInfo);
          EmbeddedVideo v = ((EmbeddedVideo) widgetInfo);
          if (v.isunUse()) {
            _tf = v.getVideoFrame();
          } else {
            _tf = (videoView != null && videoView.isPlaying()) ? pageBounds
              : widgetInfo.getButtonProterty().getFrame();
          }
        } else {
          _tf = widgetInfo.getButtonProterty().getFrame();
        }

        if (
          isEventInWidget(event, inverse, _tf, pdfInfo.getRootScale(), pdfInfo.getCropboxX(),
            pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight())) {
          // The first hit wins, so when frames overlap, the widget earlier in the list takes the
          // touch.
          pressedWidget = widgetInfo;

          if (type == WidgetType.ImageView360) {
            ObImage360View image360View = image360Views.get(widgetInfo);
            if (image360View != null) {
              image360View.onTouchEvent(event);
            }
          }
          return true;
        }
      }
      return false;
    } else if (action == MotionEvent.ACTION_UP && pressedWidget != null) {
      Matrix inverse = new Matrix(pdfInfo.getMatrix());
      float scale = pdfInfo.getRootScale();
      inverse.preScale(scale, scale);
      WidgetType type = pressedWidget.getWidgetType();
      RectF _tf;
      // After DOWN, an embedded video is always tested against the whole page bounds, whatever its
      // play state, so a press on a video stays valid while the finger moves within the page.
      if (type == WidgetType.EmbeddedVideo) {
        _tf = pageBounds;
      } else {
        _tf = pressedWidget.getButtonProterty().getFrame();
      }
      if (isEventInWidget(event, inverse, _tf, scale,
        pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight())) {
        // queuedWidget and pendingPage together record which page's widget was released on, so it
        // can be acted on after the gesture.
        queuedWidget = pressedWidget;
        pendingPage = pdfInfo.getPageInfo();
        if (type == WidgetType.ImageView360) {
          ObImage360View image360View = image360Views.get(pressedWidget);
          if (image360View != null) {
            image360View.onTouchEvent(event);
          }
        }
        pressedWidget = null;
        return true;
      } else {
        // A release outside the frame cancels the press and falls through to return false.
        pressedWidget = null;
      }
    } else if (pressedWidget != null) {
      Matrix inverse = new Matrix(pdfInfo.getMatrix());
      float scale = pdfInfo.getRootScale();
      inverse.preScale(scale, scale);
      WidgetType type = pressedWidget.getWidgetType();
      RectF _tf;
      if (type == WidgetType.EmbeddedVideo) {
        _tf = pageBounds;
      } else {
        _tf = pressedWidget.getButtonProterty().getFrame();
      }
      if (isEventInWidget(event, inverse, _tf, scale,
        pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight())) {
        if (type == WidgetType.ImageView360) {
          ObImage360View image360View = image360Views.get(pressedWidget);
          if (image360View != null) {
            image360View.onTouchEvent(event);
          }
        }
      }
      // While a press is held, every move or other action is consumed, even outside the frame.
      return true;
    }
    return false;
  }

  /**
   * Switches nothing; it reports whether info is the same object (reference comparison) as the
   * current page.
   */
  @Override public boolean setPage(PageInfo info) {
    if (pdfInfo != null && pdfInfo.getPageInfo() == info){
      return true;
    }
    return false;
  }

  /**
   * A move that the base class assigns to a 360 widget is consumed; any other scroll cancels the
   * press, so the following UP does not trigger the widget.
   */
  @Override public boolean onScrollMove(float x1, float y1,float x2, float y2) {
    Matrix inverse = new Matrix(pdfInfo.getMatrix());
    float scale = pdfInfo.getRootScale();
    inverse.preScale(scale, scale);
    if (super.handleImage360Move(pdfInfo, inverse, x1, y1,x2, y2)) {
      return true;
    }
    pressedWidget = null;
    return false;
  }

  @Override public boolean isInWidgetArea(float x, float y) {
    Matrix inverse = new Matrix(pdfInfo.getMatrix());
    float scale = pdfInfo.getRootScale();
    inverse.preScale(scale, scale);
    return super.checkWidgetClick(pdfInfo,inverse,x, y);
  }

  /**
   * Only the background image takes the filter here; renderView reads getColorFilter at draw time.
   */
  @Override protected void applyColorFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
    if (colorMatrixColorFilter == null) {
      pageImageView.clearColorFilter();
    }else {
      pageImageView.setColorFilter(colorMatrixColorFilter);
    }
  }

  /**
   * Runs only for an Active page with a file path. It needs a non-null page info, since it is
   * dereferenced straight away. When the stored background image exists, it is loaded on the
   * render handler, and decoding restarts: the old runner is removed and a fresh one is posted to
   * the front of the PDF queue. With no background file, no decoding is scheduled here.
   */
  @Override public void onRecycle() {
    final PageInfo pageInfo = pdfInfo.getPageInfo();
    if (interactiveState != ViewStage.Active || pageInfo.getFilePath() == null) {
      return;
    }
    File file = new File(pageInfo.getFilePath());
    final File backgroundFile = PdfPageStore.getBackgroundFile(file);
    if (backgroundFile.exists()) {
      renderHandler.post(new Runnable() {
        @Override
        public void run() {
          loadImageInto(backgroundFile, pageImageView,bitmapLoadListener);
        }
      });
      CallbackRunnable decodePDFRunner = pdfInfo.getDecodePDFRunner();
      if (decodePDFRunner != null) {
        ViewerController.getInstance().getPdfHandler().removeCallbacks(decodePDFRunner);
      }
      decodePDFRunner = pdfInfo.setupPDF(getContext(), file,1);
      ViewerController.getInstance().getPdfHandler().postAtFrontOfQueue(decodePDFRunner);
    }
  }

  /**
   * Renders the visible part of the page into a bitmap of the view's size.
   */
  @Override public Bitmap renderPage(RenderTask task) {
    // The X scale of pageMatrix is treated as the uniform zoom factor; dst is the view rectangle
    // mapped through pageMatrix.
    float currentScale = getScaleX(pageMatrix);
    RectF dst = new RectF(0,0, viewWidth,viewHeight);
    pageMatrix.mapRect(dst);
    Bitmap bitmap = null;
    try {
      // This branch runs when the zoomed view rectangle no longer contains the offset-adjusted
      // page area. The page is then re-based from pageBounds rather than from dst.
      if(!dst.contains(0-offsetX*currentScale, 0-offsetY*currentScale,viewWidth-offsetX*currentScale*2, viewHeight-offsetY*currentScale*2)){
        // Fallback branch: the page origin is rebuilt from pageBounds mapped through pageMatrix,
        // one axis at a time.
        float pageScale = pdfInfo.getRootScale() * currentScale;
        RectF rect = new RectF(pageBounds);
        pageMatrix.mapRect(rect);
        // A page shorter than the view is moved up to top 0 and keeps its height, e.g. top 100,
        // bottom 700 becomes 0 to 600; a taller page is shifted by the value centerY gives for its
        // height.
        if (rect.height() < viewHeight) {
          rect.bottom = rect.bottom - rect.top;
          rect.top = 0;
        } else {
          float tmp = centerY(rect.height());
          rect.bottom = rect.bottom - tmp;
          rect.top = rect.top - tmp;
        }
        if (rect.width() < viewWidth) {
          rect.right = rect.right - rect.left;
          rect.left = 0;
        } else {
          float tmp = centerX(rect.width());
          rect.right = rect.right - tmp;
          rect.left = rect.left - tmp;
        }
        // The mapped top-left becomes the origin; drawPdfToPage receives it negated, plus the left
        // and top insets scaled by root scale times zoom.
        float xRemap = rect.left;
        float yRemap = rect.top;
        PDF.Size size = new PDF.Size(viewWidth, viewHeight);
        int[] inset = pdfInfo.getInset();
        if (pdfInfo.getPDF() == null) {
          return null;
        }
        // A view-sized bitmap is cleared to the page background colour first, so any area outside
        // the page shows that colour and not transparency.
        bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ObViewerMainView.pageBackgroundColor);
        // The full page size at the current zoom, e.g. a 1080x1400 fit size at zoom 2 is drawn as
        // 2160x2800 and clipped to the view.
        PDF.Size pdfFitSize1X = pdfInfo.getPDF().getPdfFitSize1X();
        Log.d("dev.test.crop", "cropx " + pdfInfo.getCropboxX() + " cropY " + pdfInfo.getCropboxY());
        Log.d("dev.test.crop", "mediaX " + pdfInfo.getMediaBoxWidth() + " mediaY " + pdfInfo.getMediaBoxHeight());
        pdfInfo.getPDF()
          .drawPdfToPage(bitmap, pdfInfo.getInset(), (int) (pdfFitSize1X.width * currentScale),
            (int) (pdfFitSize1X.height * currentScale), (int) (-xRemap + inset[0] * pageScale),
            (int) (-yRemap + inset[1] * pageScale), size.width - (int) (inset[2] * pageScale),
            size.height - (int) (inset[3] * pageScale), getPageMatrix(), pageBounds);
        return bitmap;
      }
      // Normal branch: the origin is the mapped view corner plus the centring offset scaled by
      // zoom, e.g. dst.left -300, offsetX 20, zoom 2 gives xRemap -260, so drawing starts 260
      // pixels into the page.
      float xRemap=dst.left+offsetX*currentScale;
      float yRemap=dst.top+offsetY*currentScale;
      PDF.Size size = new PDF.Size(viewWidth, viewHeight);
      float pageScale = pdfInfo.getRootScale() * currentScale;
      int[] inset = pdfInfo.getInset();
      if (pdfInfo.getPDF() == null) {
        return null;
      }
      bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(ObViewerMainView.pageBackgroundColor);
      PDF.Size pdfFitSize1X = pdfInfo.getPDF().getPdfFitSize1X();
      Log.d("dev.test.crop", "cropx " + pdfInfo.getCropboxX() + " cropY " + pdfInfo.getCropboxY());
      Log.d("dev.test.crop", "mediaX " + pdfInfo.getMediaBoxWidth() + " mediaY " + pdfInfo.getMediaBoxHeight());
      pdfInfo.getPDF()
        .drawPdfToPage(bitmap, pdfInfo.getInset(), (int) (pdfFitSize1X.width * currentScale),
          (int) (pdfFitSize1X.height * currentScale), (int) (-xRemap + inset[0] * pageScale),
          (int) (-yRemap + inset[1] * pageScale), size.width - (int) (inset[2] * pageScale),
          size.height - (int) (inset[3] * pageScale), getPageMatrix(), pageBounds);
    } catch (Exception e) {
      // a failed render returns whatever bitmap was created so far
    }
    return bitmap;
  }

  /**
   * Computes the page layout once the PDF is open. The root scale fits the page, minus insets, to
   * the view's width or height, depending on the aspect helper. The result is centred with
   * offsets. Example: a 612x792 page fitted by width in a 1080x1920 view gives a root scale of
   * about 1.765.
   */
  @Override public PDF.Size createLoader(final PDFViewInfo info) {
    PDF mPDF = info.getPDF();
    PDF.Size size = new PDF.Size(mPDF.getPDFWidth(), mPDF.getPDFHeight());
    int [] insets = info.getInset();
    // cut insets
    size.width -= insets[0] + insets[2];
    size.height -= insets[1] + insets[3];
    boolean isPortrait = ShareAndFileUtils.isWiderAspect(size.width,size.height,viewWidth,viewHeight);
    if (isPortrait) {
      pdfInfo.setRootScale(((float) viewWidth) / size.width);
    } else {
      pdfInfo.setRootScale(((float) viewHeight) / size.height);
    }
    int[] displaySize = ShareAndFileUtils.calculateScaledSize(size.width,size.height,viewWidth,viewHeight,isPortrait);
    size.width = displaySize[0];
    size.height = displaySize[1];
    // The fit size covers the whole PDF, insets included, at root scale; renderPage multiplies it
    // by the zoom.
    mPDF.setPdfFitSize1X(new PDF.Size((int) (mPDF.getPDFWidth() * pdfInfo.getRootScale()),
            (int) (mPDF.getPDFHeight() * pdfInfo.getRootScale())));
    offsetX = (viewWidth - displaySize[0]) / 2f;
    offsetY = (viewHeight - displaySize[1]) / 2f;

    // pdfInfo's matrix holds only the centring translation; hit-testing applies the root scale on
    // top of it.
    pdfInfo.getMatrix().setTranslate(offsetX, offsetY);
    pageBounds = new RectF(offsetX+0, offsetY+0, offsetX+displaySize[0], offsetY+displaySize[1]);
    // Listeners are told about the new layout before widgets are rebuilt, which uses the offsets
    // and root scale set just above.
    widgetListener.onPageLayoutChanged();
    if(initWidgetsTask != null) {
      renderHandler.removeCallbacks(initWidgetsTask);
    }
    renderHandler.post(initWidgetsTask);
    return size;
  }

  /**
   * Pages match on source page index; a null page info on either side raises a
   * NullPointerException, which is reported as not valid.
   */
  @Override public boolean isPageValid(PageInfo pagedata) {
    try {
      return pdfInfo != null && pdfInfo.getPageInfo().getSourcePageIndex() == pagedata.getSourcePageIndex();
    } catch (NullPointerException npe) {
      return false;
    }
  }

  @Override public void onViewClosed(PDFViewInfo pdfViewInfo) {
    clampMatrix();
  }

  @Override @Deprecated public void onPageReady() {
  }

  @Override public void onViewReady(PDFViewInfo pdfInfo) {
  }

  public void onPageHidden() {
  }

  @Override public void setLoading(boolean loading, PDFViewInfo info) {
  }

  /**
   * Pan and zoom states are reported through the page listener's tap callback, together with the
   * current page.
   */
  @Override protected void recordZoomEvent(PanZoomState state) {
    getPageListener().onPageTapped(state, pdfInfo.getPageInfo());
  }

  /**
   * The actual redraw happens when the render handler processes MSG_INVALIDATE.
   */
  @Override public void onReset() {
    renderHandler.sendEmptyMessage(MSG_INVALIDATE);
  }

  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawOverlay(canvas);
  }

  private void drawOverlay(Canvas canvas) {
  }

  /**
   * Leaving Active posts widget and container teardown through widgetListener. Entering Active
   * reports the page to the collector when one is set.
   */
  public void setViewState(Context context, ViewStage newState) {
    if (pdfInfo.getPageInfo() != null) {
      TaggedLog.debug("changeState",
        "onpage" + pdfInfo.getPageInfo().getSourcePageIndex() + " from " + interactiveState
          .name() + " to " + newState.name());
    } else {
      TaggedLog.debug("changeState",
        "onpage" + "null" + " from " + interactiveState
          .name() + " to " + newState.name());
    }
    if (interactiveState == ViewStage.Active) {
      widgetListener.postTask(new Runnable() {
        @Override
        public void run() {
          clearWidgets();
          videoContainer.removeAllViews();
        }
      });
    }
    if ((newState == ViewStage.Active) && (pageCollector != null)) {
      pageCollector.collect(pdfInfo.getPageInfo());
    }
    // change state
    interactiveState = newState;
    PageInfo pageInfo = pdfInfo.getPageInfo();
    if (pageInfo != null) {
      switch (interactiveState) {
        // onRecycle checks for Active, so the new state has to be assigned before it is called.
        case Active:
         onRecycle();
          break;
        case Standby:
          // Clearing isCallBack makes any running onInitView or addBlingWidget stop early; the
          // runner is also removed from the PDF queue.
          CallbackRunnable decodePDFRunner = pdfInfo.getDecodePDFRunner();
          if(decodePDFRunner != null) {
            decodePDFRunner.isCallBack=false;
            ViewerController.getInstance().getPdfHandler().removeCallbacks(decodePDFRunner);
          }
          pdfInfo.clearPDF();
          blockViewListener.hideBlings(blingViews);
          // Standby frees the decoded PDF and the rendered bitmap but reloads the stored
          // background image, so the page stays visible at lower quality.
          recycleBitmap();
          if(pageInfo.getFilePath() != null) {
            File file = new File(pageInfo.getFilePath());
            File backgroundFile = PdfPageStore.getBackgroundFile(file);
            if (backgroundFile.exists()) {
              loadImageInto(backgroundFile, pageImageView,bitmapLoadListener);
            }
          }
          break;
        default:
          // In any other state, pending invalidations are dropped, and both the PDF and the
          // background image are cleared.
          if(renderHandler.hasMessages(MSG_INVALIDATE)){
            renderHandler.removeMessages(MSG_INVALIDATE);
          }
          pdfInfo.clearPDF();
          pageImageView.setImageBitmap(null);
          break;
      }
    }
  }

  @Override protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
    super.onSizeChanged(xNew, yNew, xOld, yOld);
    // A zero-width layout pass is ignored, so createLoader and renderPage never work with a zero
    // view size.
    if (xNew>0) {
      viewWidth = xNew;
      viewHeight = yNew;
    }
  }

  /**
   * Redraws every layer and moves the widget container to follow pageMatrix: it is scaled by the
   * matrix X scale on both axes, then placed at the matrix translation minus the centerX and
   * centerY values for the scaled view size.
   */
  @Override public void invalidate() {
    super.invalidate();
    pageImageView.invalidate();
    renderView.invalidate();
    placeholderView.invalidate();
    float scaleX = getScaleX(this.pageMatrix);
    videoContainer.setScaleX(scaleX);
    videoContainer.setScaleY(scaleX);
    float newX = getTranslateX(this.pageMatrix) - centerX(viewWidth * scaleX);
    float newY = getTranslateY(this.pageMatrix) - centerY(viewHeight * scaleX);
    videoContainer.setX(newX);
    videoContainer.setY(newY);
  }

  public PDFViewInfo getPdfViewInfo() {
    return pdfInfo;
  }

  public boolean isActiveState() {
    return this.interactiveState == ViewStage.Active;
  }

  /**
   * Stores the mode and redraws all layers.
   */
  public void setColorMode(int colorMode) {
    this.colorMode = colorMode;
    invalidate();
  }

  public void setEink(boolean isEinkVersion) {
    this.isEinkMode = isEinkVersion;
  }

  /**
   * Resets every widget's showing flag, so embedded-video icons are painted again for the newly
   * assigned page.
   */
  public void setPDFViewInfo(PageInfo pageInfo, PageFullInfo pageInfoExtend) {
    this.pdfInfo.setPageInfo(pageInfo,pageInfoExtend);
    if (pdfInfo.getListWidget() != null) {
      for (WidgetInfo wi : pdfInfo.getListWidget()) {
        wi.setShowing(false);
      }
    }
  }

  public void setPageCollector(PageCollector pageCollector) {
    this.pageCollector = pageCollector;
  }


  /**
   * Sets offsetX directly; the next createLoader or background load recomputes it.
   */
  public void setSideMargins(final int i) {
    offsetX = i;
  }

  /**
   * The change in top margin, multiplied by scrollFactor, is added to scrollPosition; e.g. a new
   * margin of 100 over an offsetY of 60 gives a change of 40.
   */
  public void setTopMargin(int topMargin) {
    int position = (int) (topMargin - offsetY);

    scrollPosition += scrollFactor * position;
    offsetY = topMargin;
  }

  /**
   * Runs on the render handler after createLoader and builds views for each widget. Ready
   * image-scroll widgets, embedded videos and 360 views get their own views and skip the
   * indicator. All other widgets, and any that are not ready, end with a landmark indicator. If
   * decoding is cancelled, the method returns at once, without showing indicators.
   */
  @Override public void onInitView() {
    final PDFViewInfo pdfViewInfo = pdfInfo;
    if (pdfViewInfo.getPDF() == null) {
      return;
    }
    TaggedLog.debug("checkInteractive","init widget "+pdfViewInfo.getPageInfo().getSourcePageIndex());
    for (WidgetInfo wi : pdfViewInfo.getListWidget()) {

      // Cancellation is checked before each widget, so a page sent to Standby stops adding views
      // part-way through.
      if (!pdfViewInfo.getDecodePDFRunner().isCallBack) {
        return;
      }
      wi. verifyWidget(pdfViewInfo.getPageInfo());
      final WidgetType wt = wi.getWidgetType();
      if (wt == WidgetType.ImageScrollWidget) {
        ImageScrollWidget sw = ((ImageScrollWidget) wi);
        if (wi.isReady()) {
          ObImageScrollView_V3
            obv = new ObImageScrollView_V3(getContext(), pdfViewInfo.getPageInfo(), sw, renderHandler, widgetListener,
            pdfInfo.getRootScale(), offsetX, offsetY, getColorFilter());
          // Interactive views go into videoContainer, so invalidate's scaling and positioning of
          // that container keeps them aligned with the zoomed page.
          videoContainer.addView(obv);
          interactiveItems.add(obv);
          continue;
        }
      } else if (wt == WidgetType.SlideshowButton) {
        if (wi.isReady()) {
          SlideshowButton b = ((SlideshowButton) wi);
          // Custom-size slideshows are shown inline and report to widgetInteractListener; other
          // styles are kept as popups keyed by their button.
          if (b.getPopupStyle() == SlideshowButton.POPUP_CUSTOMSIZE) {
            ObSlideShowView_V3
              ssv_3 = new ObSlideShowView_V3(getContext(), b, pdfViewInfo.getPageInfo(), renderHandler, pageMatrix,
              pdfInfo.getRootScale(), offsetX, offsetY, getColorFilter());
            ssv_3.setOnWidgetInteractControl(widgetInteractListener);
            videoContainer.addView(ssv_3);
            interactiveItems.add(ssv_3);
          } else {
            SlideshowPopupView popup = new SlideshowPopupView(getContext(), b, pdfViewInfo.getPageInfo());
            dialogs.put(b, popup);
          }
        }
      } else if (wt == WidgetType.PopupVideoButton) {
        PopupVideoButton p = ((PopupVideoButton) wi);
        if (p.isAutoPlay()) {
          openVideoFile(p.getVideoFileName(), pdfViewInfo.getPageInfo());
        }
      } else if (wt == WidgetType.EmbeddedVideo) {
        if (wi.isReady()) {
          final EmbeddedVideo video = ((EmbeddedVideo) wi);
          // An unused video gets only a video-style indicator; touch handling tests it against its
          // video frame.
          if (video.isunUse()) {
            addBlingWidget(pdfViewInfo,wi,false);
            continue;
          }
          // The video file is looked up in the page file's folder by video ID and source page
          // index.
          File videoLoc = ShareAndFileUtils
            .getMediaFileAt(new File(pdfInfo.getPageInfo().getFilePath()).getParentFile(),
              video.getID(), pdfViewInfo.getPageInfo().getSourcePageIndex());
          ObEmbeddedVideo_V3 ev = new ObEmbeddedVideo_V3(getContext(), video, pdfViewInfo.getRootScale(), offsetX, offsetY, new ObEmbeddedVideo_V3.ErrorListener() {
            @Override public void onVideoError() {
            }
          }, videoLoc,videoContainer,getColorFilter());
          ev.setCurrentMatrix(pageMatrix);
          ev.setOnVideoViewReallyPlayedListener(new ObEmbeddedVideo_V3.PlaybackListener() {
            // When a video finishes, every auto-play view with the same video ID is emptied and
            // hidden, then the page is redrawn.
            @Override public void onVideoCompleted(EmbeddedVideo embeddedVideo) {
              if (embeddedVideos != null) {
              for (ObEmbeddedVideo_V3 _ev:embeddedVideos){
              if (embeddedVideo.getID().equals(_ev.getVideo().getID())){
                _ev.removeAllViews();
                _ev.setVisibility(INVISIBLE);
              }
              }
              embeddedVideos.remove(embeddedVideo);
              }
              postInvalidate();
            }

            // When playback starts, the matrix is clamped and the result is pushed to the block
            // listener before the redraw.
            @Override public void onVideoStarted() {
              clampMatrix();
              blockViewListener.applyMatrix(pageMatrix);
              postInvalidate();
            }
          });
          videoContainer.addView(ev);
          interactiveItems.add(ev);
          pageVideos.add(ev);
          // Auto-play videos are made visible and kept in embeddedVideos, which is created on
          // first use.
          if (video.isAutoPlay()) {
            if(embeddedVideos == null){
              embeddedVideos =new ArrayList<>();
            }
            ev.setVisibility(VISIBLE);
            embeddedVideos.add(ev);
          }
          continue;
        }
      } else if (wt == WidgetType.AudioPlayer) {
        if (wi.isReady()) {
          AudioPlayer ap = (AudioPlayer) wi;
          if (ap.isAutoPlay()) {
            playAudio(ap, pdfViewInfo.getPageInfo());
          }
        }
      } else if (wt == WidgetType.ImageView360) {
        if (wi.isReady()) {
          final ImageView360 _image360View = (ImageView360) wi;
          List<Bitmap> mBitmaps = new ArrayList<>();
          final PageInfo pageInfo = pdfViewInfo.getPageInfo();
          File mediaDir = new File(pageInfo.getFilePath()).getParentFile();
          int pageIndex = pageInfo.getSourcePageIndex();
          RectF rf = _image360View.getFrameRect();
          boolean isStart = true;
          // Each frame image is decoded at the widget's frame size; cancellation is checked before
          // each file.
          for (String image360Name : _image360View.getListName()) {
            if (!pdfViewInfo.getDecodePDFRunner().isCallBack) {
              isStart = false;
              break;
            }
            File imageFile = ShareAndFileUtils
              .getMediaFileAt(mediaDir, image360Name, pageIndex);
            mBitmaps.add(
              decodeScaledFile(imageFile.getPath(), (int) rf.width(), (int) rf.height()));
          }
          // On cancellation, the frames decoded so far are recycled and the whole initialisation
          // ends, without showing indicators.
          if (!isStart) {
            for (Bitmap mBmp : mBitmaps) {
              mBmp.recycle();
            }
            mBitmaps.clear();
            return;
          }
          ObImage360View obImage360View = new ObImage360View(getContext(), mBitmaps, _image360View, getRenderHandler());
          image360Views.put(wi, obImage360View);
          autoPlayImage360(pageInfo, _image360View, obImage360View);
          continue;
        }
      }
      // Reached by widgets that are not ready, and by ready slideshows, popup videos, audio
      // players and other types.
      addBlingWidget(pdfViewInfo,wi,true);
    }
    // Reached only when the loop completes without cancellation.
    blockViewListener.showBlings(blingViews);
  }

  /**
   * Glide listener for background images: a loaded bitmap sets the fit scale, offsets and
   * pageBounds. Returning false lets Glide still deliver the image to its target.
   */
  com.bumptech.glide.request.RequestListener<File, Bitmap> bitmapLoadListener=new com.bumptech.glide.request.RequestListener<File, Bitmap>() {
    @Override public boolean onResourceReady(Bitmap resource, File model, com.bumptech.glide.request.target.Target<Bitmap> target,
      boolean isFirstResource, boolean isMemoryCache) {
      fitBitmapToView(resource);
      return false;
    }

    // Returning false leaves failure handling to Glide's default behaviour.
    @Override public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<Bitmap> target,
      boolean isFirstResource) {
      return false;
    }
  };
}
