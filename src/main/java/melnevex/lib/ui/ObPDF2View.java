/*
 * Shows a landscape two-page spread: pdfInfo is the left page and secondPdfInfo the right, each
 * fitted into half the view so the two meet at the center line. createLoader and onViewReady set
 * each page's root scale, its page matrix and the shared pageBounds. Once both pages report ready,
 * updateRunnable runs onInitView, which builds interactive widget views and bling markers for both
 * pages. renderPage paints both pages into one bitmap that bitmapView draws, with background
 * thumbnails beneath it and a video container and widget overlay above. The touch, tap and scroll
 * handlers test the left page before the right, and setViewState drives loading and clearing
 * through the Active, Standby and other stages.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.Gravity;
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

import melnevex.lib.AppResources;
import melnevex.lib.PdfPageStore;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.analytic.AnalyticsTracker;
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
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.custom.ReaderListener;
import melnevex.lib.ui.interactive.ObBaseWidget;
import melnevex.lib.ui.interactive.ObEmbeddedVideo;
import melnevex.lib.ui.interactive.ObEmbeddedVideo_V3;
import melnevex.lib.ui.interactive.ObImage360View;
import melnevex.lib.ui.interactive.ObImageScrollView_V3;
import melnevex.lib.ui.interactive.ObSlideShowView_V3;
import melnevex.lib.ui.interactive.SlideshowPopupView;
import melnevex.lib.ui.interactive.listener.WidgetListener;
import melnevex.lib.ui.progress.GestureListener;
import app.support.TaggedLog;

public class ObPDF2View extends ObBaseRenderView {
    private boolean pendingRender = false;
    /**
     * Glide listener for the background thumbnails loaded in setViewState. Both callbacks return
     * false, so the event is not consumed here and Glide goes on to set the loaded bitmap on the
     * thumbnail view or to run its own failure handling.
     */
    private com.bumptech.glide.request.RequestListener<File, Bitmap> thumbnailListener = new com.bumptech.glide.request.RequestListener<File, Bitmap>() {

        @Override
        public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    };


    /**
     * Tests a tap against the left page's interactive widgets, then the right page's, and returns
     * true at the first page that claims it. Each matrix maps page units to view pixels: preScale
     * after preTranslate means a point is scaled first, then shifted to the page origin. For
     * example, with root scale 0.5 and pageBounds.left 100, a frame edge at 300 page units lands
     * at 100 + 150 = 250 px.
     */
    @Override
    public boolean handleTapAt(float x, float y) {
        {

            Matrix matrix = new Matrix();
            matrix.preTranslate(pageBounds.left, pageBounds.top);
            float scale = pdfInfo.getRootScale();
            matrix.preScale(scale, scale);
            if (super.checkInteractiveTap(pdfInfo, matrix, x, y)) {
                return true;
            }
        }

        {
            Matrix matrix = new Matrix();
            // The right page origin is read from the x translation of its own matrix. createLoader
            // and onViewReady set that translation to half the view width, so in a 2000 px view
            // the right page starts at 1000.
            matrix.preTranslate(getTranslateX(secondPdfInfo.getMatrix()), pageBounds.top);
            float scale = secondPdfInfo.getRootScale();
            matrix.preScale(scale, scale);
            if (super.checkInteractiveTap(secondPdfInfo, matrix, x, y)) {
                return true;
            }
        }


        return false;
    }


    /**
     * This method tracks one pressed widget per gesture. ACTION_DOWN records pressedWidget and
     * pendingWidget. ACTION_UP moves the press into queuedWidget and pendingPage only when the
     * finger is still inside the same widget. Any other action, such as MOVE, is forwarded only to
     * a pressed 360 view.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Hit rectangle of the widget under test, reused by the DOWN, UP and move branches.
        RectF rectF;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean touched = false;
            {
                // Widgets are scanned in list order and the first one whose area contains the
                // touch is taken, so overlapping widgets resolve to the earlier entry.
                for (WidgetInfo widgetInfo : pdfInfo.getListWidget()) {
                    Matrix matrix = new Matrix();
                    matrix.preTranslate(pageBounds.left, pageBounds.top);
                    float scale = pdfInfo.getRootScale();
                    matrix.preScale(scale, scale);
                    WidgetType widgetType = widgetInfo.getWidgetType();

                    if( widgetType == WidgetType.EmbeddedVideo) {
                        ObEmbeddedVideo videoView = videoViews.get(widgetInfo);
                        // On the left page, an EmbeddedVideo marked isunUse is hit-tested against
                        // its video frame. Otherwise a playing video claims the whole of
                        // pageBounds, so any touch on the page reaches it, while an idle video
                        // claims only its button frame.
                        rectF = ((EmbeddedVideo) widgetInfo).isunUse() ? ((EmbeddedVideo) widgetInfo).getVideoFrame() : videoView!=null&&videoView.isPlaying() ? pageBounds : widgetInfo.getButtonProterty().getFrame();
                    } else {
                        rectF = widgetInfo.getButtonProterty().getFrame();
                    }
                    // The page's cropbox offsets and media-box height are passed along with the
                    // frame. These are the same values that addBlingView and the overlay drawing
                    // use to place frames on the page.
                    if (isEventInWidget(event, matrix, rectF, pdfInfo.getRootScale(), pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight())) {
                        pressedWidget = widgetInfo;
                        pendingWidget = pressedWidget;
                        // Only 360 views receive the raw DOWN event so they can start tracking a
                        // drag. Other widget types are acted on later, from queuedWidget.
                        if (widgetType == WidgetType.EmbeddedVideo) {
                            //do nothing

                        } else if(widgetType == WidgetType.ImageView360) {
                            ObImage360View view360 = image360Views.get(widgetInfo);
                            if(view360!=null) {
                                view360.onTouchEvent(event);
                            }
                        }

                        touched = true;
                        break;
                    }
                }
                // A hit on the left page consumes the DOWN. Without one, the right page is scanned
                // next, and if neither page hits, the method ends with false.
                if(touched)
                    return touched;
            }
            {
                // The right page origin does not change within one event, so it is read once
                // before the loop.
                float translateX = getTranslateX(secondPdfInfo.getMatrix());
                for (WidgetInfo widgetInfo : secondPdfInfo.getListWidget()) {
                    Matrix matrix = new Matrix();
                    matrix.preTranslate(translateX, pageBounds.top);
                    float scale = secondPdfInfo.getRootScale();
                    matrix.preScale(scale, scale);
                    WidgetType widgetType = widgetInfo.getWidgetType();
                    if( widgetType == WidgetType.EmbeddedVideo) {
                        ObEmbeddedVideo videoView = videoViews.get(widgetInfo);
                        // On the right page the video hit area depends only on whether its view is
                        // playing: pageBounds while playing, the button frame otherwise.
                        rectF = videoView!=null&&videoView.isPlaying() ? pageBounds : widgetInfo.getButtonProterty().getFrame();
                    } else {
                        rectF = widgetInfo.getButtonProterty().getFrame();
                    }
                    if (isEventInWidget(event, matrix, rectF, secondPdfInfo.getRootScale(), secondPdfInfo.getCropboxX(), secondPdfInfo.getCropboxY(), secondPdfInfo.getMediaBoxHeight())) {
                        pressedWidget = widgetInfo;
                        pendingWidget = pressedWidget;
                        if (widgetType == WidgetType.EmbeddedVideo) {
                            //do nothing

                        } else if(widgetType == WidgetType.ImageView360) {
                            ObImage360View view360 = image360Views.get(widgetInfo);
                            if(view360!= null) {
                                view360.onTouchEvent(event);
                            }
                        }

                        touched = true;
                        break;
                    }
                }
                if(touched)
                    return touched;
            }


        } else {
            // UP completes a press. The press is tested against the left page's transform first
            // and then the right page's, because pressedWidget does not record which page it came
            // from.
            if (event.getAction() == MotionEvent.ACTION_UP) {
               // Without a pressed widget there is nothing to release; control reaches the check
               // below with pressedWidget null, and the method returns false.
               if(pressedWidget!=null) {
                   WidgetType widgetType;
                   rectF = pressedWidget.getButtonProterty().getFrame();
                   {
                       Matrix matrix = new Matrix();
                       matrix.preTranslate(pageBounds.left, pageBounds.top);
                       float scale = pdfInfo.getRootScale();
                       matrix.preScale(scale, scale);
                       widgetType = pressedWidget.getWidgetType();

                       // An EmbeddedVideo press counts as released inside whenever the finger is
                       // within pageBounds, not only within its button frame.
                       if (isEventInWidget(event, matrix, (widgetType == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), pdfInfo.getRootScale(), pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight())) {

                           // The widget and the page it was matched on are handed over through
                           // queuedWidget and pendingPage for later action; nothing is opened
                           // here.
                           queuedWidget = pressedWidget;
                           pendingPage = pdfInfo.getPageInfo();
                           if (widgetType == WidgetType.EmbeddedVideo) {
                               //do nothing

                           } else if(widgetType == WidgetType.ImageView360) {
                               ObImage360View view360 = image360Views.get(pressedWidget);
                               if(view360!=null) {
                                   view360.onTouchEvent(event);
                               }
                           }
                           // Clearing the press ends the gesture, so later events are no longer
                           // routed to this widget.
                           pressedWidget = null;
                           return true;
                       }
                       rectF = pressedWidget.getButtonProterty().getFrame();
                   }
                   {
                       Matrix matrix = new Matrix();
                       float translateX = getTranslateX(secondPdfInfo.getMatrix());
                       matrix.preTranslate(translateX, pageBounds.top);
                       float scale = secondPdfInfo.getRootScale();
                       matrix.preScale(scale, scale);

                       if (isEventInWidget(event, matrix, (widgetType == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), secondPdfInfo.getRootScale(), secondPdfInfo.getCropboxX(), secondPdfInfo.getCropboxY(), secondPdfInfo.getMediaBoxHeight())) {
                           queuedWidget = pressedWidget;
                           pendingPage = secondPdfInfo.getPageInfo();
                           if (widgetType == WidgetType.EmbeddedVideo) {
                               //do nothing

                           } else if(widgetType == WidgetType.ImageView360) {
                               ObImage360View view360 = image360Views.get(pressedWidget);
                               if(view360!=null) {
                                   view360.onTouchEvent(event);
                               }
                           }
                           pressedWidget = null;
                           return true;
                       }
                   }
                   // The finger was released outside the widget on both pages, so the press is
                   // dropped and the UP is left unconsumed. No action is queued.
                   pressedWidget = null;
                   return false;
               }
            }

            // Any other action during a press, such as MOVE or CANCEL, is passed to a pressed 360
            // view while the finger is inside the widget on either page. The method returns true
            // even after the finger has left the widget, so the rest of the gesture stays with the
            // press instead of panning the page.
            if(pressedWidget!=null){
                Matrix matrix = new Matrix();
                float zoom = pdfInfo.getRootScale();
                matrix.preTranslate(pageBounds.left, pageBounds.top);
                matrix.preScale(zoom, zoom);
                WidgetType widgetType = pressedWidget.getWidgetType();
                if (isEventInWidget(event, matrix, (widgetType == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), zoom, pdfInfo.getCropboxX(), pdfInfo.getCropboxY(), pdfInfo.getMediaBoxHeight())) {
                    if(widgetType == WidgetType.ImageView360) {
                        ObImage360View view360 = image360Views.get(pressedWidget);
                        if(view360!=null) {
                            view360.onTouchEvent(event);
                        }
                    }
                    return true;
                }
                matrix = new Matrix();
                widgetType = pressedWidget.getWidgetType();
                float scale = secondPdfInfo.getRootScale();
                matrix.preTranslate(getTranslateX(secondPdfInfo.getMatrix()), pageBounds.top);
                matrix.preScale(scale, scale);
                if (isEventInWidget(event, matrix, (widgetType == WidgetType.EmbeddedVideo) ? pageBounds : pressedWidget.getButtonProterty().getFrame(), scale, secondPdfInfo.getCropboxX(), secondPdfInfo.getCropboxY(), secondPdfInfo.getMediaBoxHeight())) {
                    if(widgetType == WidgetType.ImageView360) {
                        ObImage360View view360 = image360Views.get(pressedWidget);
                        if(view360!=null) {
                            view360.onTouchEvent(event);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an ImageView marker sized and placed over a widget's button frame. It uses the
     * clickable image when shouldClick is true and the inactive image otherwise. Custom-size
     * slideshow buttons get no marker, because createWidgets gives them an inline slideshow view.
     * The marker is kept in blingViews only while the page's decode runner still has isCallBack
     * set; otherwise it is dropped and never shown.
     */
    private void addBlingView(PDFViewInfo pdfInfo, WidgetInfo widgetInfo, boolean shouldClick) {
        if(!(widgetInfo.getWidgetType()== WidgetType.SlideshowButton && ((SlideshowButton)widgetInfo).getPopupStyle()==SlideshowButton.POPUP_CUSTOMSIZE)) {
            RectF rectF;
            ImageView blingViewImage =  new ImageView(getContext());
            blingViewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (shouldClick)
                blingViewImage.setImageResource(AppResources.DrawableIds.blingClickable);
            else
                blingViewImage.setImageResource(AppResources.DrawableIds.blingInactive);

            WidgetInfo widget = widgetInfo;
            rectF = widget.getButtonProterty().getFrame();

            // The parameter shadows the field. When it is not the left page, the marker is placed
            // relative to the center line at half the view width instead of relative to
            // pageBounds.left.
            if (!pdfInfo.equals(this.pdfInfo)) {
                float scale = pdfInfo.getRootScale();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (rectF.width() * scale), (int) (rectF.height() * scale));
                // Frame coordinates are shifted by the cropbox x and the left inset, scaled by the
                // root scale, then moved to the page origin. Example: frame.left 110, cropbox x 0,
                // inset 10, scale 0.5 and a 2000 px view give (100 * 0.5) + 1000 = 1050 px.
                layoutParams.leftMargin = (int) (((rectF.left - pdfInfo.getCropboxX() - pdfInfo.getInset()[0]) * scale) + viewWidth / 2);
                // The top subtracts the media-box height minus the cropbox y before scaling, then
                // adds the inherited offsetY field rather than pageBounds.top.
                layoutParams.topMargin = (int) (((rectF.top - (pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY())) * scale) + offsetY);

                blingViewImage.setLayoutParams(layoutParams);
                if (pdfInfo != null && pdfInfo.getDecodePDFRunner().isCallBack) {
                    BlingView blingView = new BlingView(blingViewImage, shouldClick);
                    blingViews.add(blingView);
                }
            } else {



                float scale = pdfInfo.getRootScale();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (rectF.width() * scale), (int) (rectF.height() * scale));
                // For the left page the arithmetic is the same, but the origin is pageBounds.left,
                // which createLoader sets to the gap between the half view and the fitted page
                // width.
                layoutParams.leftMargin = (int) (((rectF.left - pdfInfo.getCropboxX() - pdfInfo.getInset()[0]) * scale) + pageBounds.left);
                layoutParams.topMargin = (int) (((rectF.top - (pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY())) * scale) + offsetY);

                blingViewImage.setLayoutParams(layoutParams);
                if (pdfInfo != null && pdfInfo.getDecodePDFRunner().isCallBack) {
                    BlingView blingView = new BlingView(blingViewImage, shouldClick);
                    blingViews.add(blingView);
                }
            }
        } else {
            //do nothing;
        }
    }

    /**
     * Walks one page's widget list and builds the runtime object for each ready widget. Scroll
     * views, inline slideshow views and embedded videos go into videoContainer and
     * interactiveItems; 360 views go into image360Views; popup slideshows go into dialogs.
     * Autoplay popup video or audio starts immediately. Widgets left without a view of their own,
     * including any widget that failed its isReady check, get a clickable bling marker at the end
     * of the loop. offsetX and offsetY are the page's on-screen origin, supplied by onInitView.
     */
    private void createWidgets(final PDFViewInfo pdfInfo, float offsetX, float offsetY) {
        // Nothing is built before the page has been decoded. onInitView is only posted once
        // createLoader sees both pages ready.
        if (!pdfInfo.isReadyPDF()) {
            return;
        }


        for (WidgetInfo widgetInfo : pdfInfo.getListWidget()) {
            // When the decode runner has lost its callback flag, the rest of the list is
            // abandoned, including any markers not yet created.
            if (!pdfInfo.getDecodePDFRunner().isCallBack) {
                return;
            }
            // verifyWidget runs against this page before the widget's type and readiness are read.
            widgetInfo.verifyWidget(pdfInfo.getPageInfo());
            WidgetType widgetType = widgetInfo.getWidgetType();
            if (widgetType == WidgetType.ImageScrollWidget && widgetInfo.isReady()) {
                ImageScrollWidget widget = (ImageScrollWidget) widgetInfo;
                ObImageScrollView_V3 scrollView = new ObImageScrollView_V3(getContext(), pdfInfo.getPageInfo(), widget, renderHandler, widgetListener,pdfInfo.getRootScale(),offsetX,offsetY, getColorFilter());
                videoContainer.addView(scrollView);
                interactiveItems.add(scrollView);
                // Scroll views draw their own content, so no marker is added.
                continue;
            } else if (widgetType == WidgetType.SlideshowButton && widgetInfo.isReady()) {
                SlideshowButton widget = (SlideshowButton) widgetInfo;
                if (widget.getPopupStyle() == SlideshowButton.POPUP_CUSTOMSIZE) {
                    ObSlideShowView_V3 slideShowView = new ObSlideShowView_V3(getContext(), widget, pdfInfo.getPageInfo(), renderHandler,pageMatrix,pdfInfo.getRootScale(),offsetX,offsetY, getColorFilter());
                    slideShowView.setOnWidgetInteractControl(widgetControlListener);
                    videoContainer.addView(slideShowView);
                    interactiveItems.add(slideShowView);
                } else {
                    // Other slideshow styles are shown as popups. They are kept in dialogs, keyed
                    // by the widget, and then given a marker by the fall-through below.
                    SlideshowPopupView popupView = new SlideshowPopupView(getContext(), widget, pdfInfo.getPageInfo());
                    dialogs.put(widget, popupView);
                }
            } else {
                if (widgetType == WidgetType.PopupVideoButton) {
                    PopupVideoButton widget = ((PopupVideoButton) widgetInfo);
                    if (widget.isAutoPlay()) {
                        // An autoplay popup video opens as soon as the widget is built, and the
                        // widget still gets a marker afterwards.
                        this.openVideoFile(widget.getVideoFileName(), pdfInfo.getPageInfo());
                    }
                } else if (widgetType == WidgetType.EmbeddedVideo && widgetInfo.isReady()) {
                    EmbeddedVideo widget = (EmbeddedVideo) widgetInfo;
                    if (widget.isunUse()) {
                        // A video marked isunUse gets only an inactive marker and no player.
                        addBlingView(pdfInfo, widgetInfo,false);
                        continue;
                    }
                    // Media files are looked up in the directory that holds the page file, by
                    // widget ID and source page index.
                    File bundle = new File(pdfInfo.getPageInfo().getFilePath()).getParentFile();
                    File file = ShareAndFileUtils.getMediaFileAt(bundle, widget.getID(), pdfInfo.getPageInfo().getSourcePageIndex());
                    // The error callback does nothing here.
                    ObEmbeddedVideo_V3 videoView = new ObEmbeddedVideo_V3(getContext(), widget, pdfInfo.getRootScale(), offsetX,offsetY, new ObEmbeddedVideo_V3.ErrorListener() {
                        @Override
                        public void onVideoError() {

                        }
                    }, file, videoContainer, getColorFilter());
                    // The player starts from the current pageMatrix.
                    videoView.setCurrentMatrix(pageMatrix);
                    videoView.setOnVideoViewReallyPlayedListener(new ObEmbeddedVideo_V3.PlaybackListener() {
                        @Override
                        public void onVideoStarted() {
                            // When playback really starts, pageMatrix is clamped again and pushed
                            // to blockViewListener so the outer view agrees with it.
                            // postInvalidate can be called from any thread.
                            ObPDF2View.this.clampMatrix();
                            ObPDF2View.this.blockViewListener.applyMatrix(ObPDF2View.this.pageMatrix);
                            ObPDF2View.this.postInvalidate();
                        }


                        @Override
                        public void onVideoCompleted(EmbeddedVideo video) {
                            // The list is created on demand, because a completion can arrive
                            // before any autoplay video has been added. Every tracked player whose
                            // widget ID matches the finished video is emptied and hidden.
                            if (embeddedVideos == null)
                                embeddedVideos = new ArrayList<>();
                            for (ObEmbeddedVideo_V3 viewGroup : embeddedVideos) {
                                if (video.getID().equals(viewGroup.getVideo().getID())) {
                                    viewGroup.removeAllViews();
                                    viewGroup.setVisibility(View.INVISIBLE);
                                }
                            }
                            embeddedVideos.remove(video);
                            ObPDF2View.this.postInvalidate();
                        }
                    });
                    videoContainer.addView(videoView);
                    interactiveItems.add(videoView);
                    pageVideos.add(videoView);

                    // Autoplay players are made visible at once and tracked in embeddedVideos,
                    // where completion hides them again.
                    if (widget.isAutoPlay()) {
                        if (embeddedVideos == null)
                            embeddedVideos = new ArrayList<>();
                        videoView.setVisibility(View.VISIBLE);
                        embeddedVideos.add(videoView);
                    }
                    // Embedded videos get no marker.
                    continue;
                } else if (widgetType == WidgetType.AudioPlayer && widgetInfo.isReady()) {
                    AudioPlayer widget = (AudioPlayer) widgetInfo;
                    if (widget.isAutoPlay()) {
                        // Autoplay audio starts when the widget is built; the widget still gets a
                        // clickable marker.
                        this.playAudio(widget, pdfInfo.getPageInfo());
                    }
                } else if (widgetType == WidgetType.ImageView360 && widgetInfo.isReady()) {
                    ImageView360 imageView360 = (ImageView360) widgetInfo;
                    List<Bitmap> bitmaps = new ArrayList<>();
                    PageInfo pageInfo = pdfInfo.getPageInfo();
                    File bundle = new File(pageInfo.getFilePath()).getParentFile();
                    int page = pageInfo.getSourcePageIndex();
                    boolean isLoadSuccess = true;
                    RectF widgetFrame = imageView360.getFrameRect();
                    // Frames are decoded in list order, each scaled to the widget frame size. The
                    // float width and height are truncated to whole pixels.
                    for (String name : imageView360.getListName()) {
                        if (!pdfInfo.getDecodePDFRunner().isCallBack) {
                            isLoadSuccess = false;
                            break;
                        }
                        File child = ShareAndFileUtils.getMediaFileAt(bundle, name, page);

                        Bitmap bitmap = decodeScaledFile(child.getPath(), (int) widgetFrame.width(), (int) widgetFrame.height());

                        bitmaps.add(bitmap);
                    }
                    // If loading stopped midway, the frames already decoded are recycled and the
                    // whole method returns, so later widgets on this page are not built.
                    if (!isLoadSuccess) {
                        for(Bitmap bitmap : bitmaps) {
                            bitmap.recycle();
                        }
                        bitmaps.clear();
                        return;
                    }
                    ObImage360View obImage360View = new ObImage360View(getContext(), bitmaps, imageView360, getRenderHandler());
                    // The 360 view is not added to the layout. placeholderView draws it from
                    // image360Views, and the touch handlers look it up there by widget.
                    image360Views.put(widgetInfo, obImage360View);
                    // Autorotation starts only for autoplay widgets.
                    if (imageView360.isAutoPlay())
                        obImage360View.startAutoRotate();
                    continue;
                }
            }
            // Reached by link widgets, popup videos, audio players, popup slideshows, and any
            // widget that failed its readiness check.
            addBlingView(pdfInfo, widgetInfo,true);
        }
    }



    /**
     * Returns a new bitmap with each colour channel inverted and alpha kept. Example: ARGB (200,
     * 10, 128, 255) becomes (200, 245, 127, 0). Pixels are read and written one at a time, so the
     * cost grows with width times height, and the source bitmap is only read.
     */
    public static Bitmap invertBitmap(Bitmap src) {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        int A, R, G, B;
        int pixelColor;
        int height = src.getHeight();
        int width = src.getWidth();

        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                pixelColor = src.getPixel(x, y);
                A = Color.alpha(pixelColor);
                R = 255 - Color.red(pixelColor);
                G = 255 - Color.green(pixelColor);
                B = 255 - Color.blue(pixelColor);
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        return bmOut;
    }

    /**
     * Draws the left page into output through getPageMatrix, inside a rectangle that fits the
     * inset page into the left half of the view. The rectangle is pushed right against the center
     * line and centered vertically: with a 2000 x 1200 view and a fitted size of 900 x 1200, it
     * becomes (100, 0, 1000, 1200). If the page info or its decoded PDF is missing, output is left
     * untouched.
     */
    private void drawLeftPage(Bitmap output, PDFViewInfo pdfInfo) {
        if(pdfInfo == null) {
            return;
        }
        int[] inset = pdfInfo.getInset();
        PDF pdf = pdfInfo.getPDF();
        if(pdf == null)
        {
            return;
        }

        RectF pageRect = computeInsetRect(pdfInfo);
        RectF destinationRect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Only the half's width and height feed the fit, so the rectangle starts at zero.
        RectF leftHalf = new RectF(0, 0, destinationRect.width() / 2F, destinationRect.height());
        boolean isWidthFirst = ShareAndFileUtils.isWiderAspect((int) pageRect.width(), (int) pageRect.height(), (int) leftHalf.width(), (int) leftHalf.height());
        int[] size = ShareAndFileUtils.calculateScaledSize((int) pageRect.width(), (int) pageRect.height(), (int) leftHalf.width(), (int) leftHalf.height(), isWidthFirst);
        // Horizontal gap left over in the half. Using it as the left edge pins the page to the
        // center line.
        float fixedLeft = (leftHalf.width() - (float) size[0]);
        RectF pdfDrawBounds = new RectF(fixedLeft, (leftHalf.height() - size[1])/2F, leftHalf.right, leftHalf.bottom -  (leftHalf.height() - (float) size[1])/2F);
        RectF bitmapReadBounds = new RectF(destinationRect);


        RectF mappedRect = new RectF();
        pageMatrix.mapRect(mappedRect, pdfDrawBounds);




        bitmapReadBounds.intersect(mappedRect);
        pdf.drawPdfToPage(output, pdfInfo.getInset(),0,0,0,0,0,0,getPageMatrix(),pdfDrawBounds);
    }

    /**
     * Mirror of drawLeftPage for the right page. The draw rectangle starts at the view's center
     * and is as wide as the fitted page, so the two pages meet in the middle. With a 2000 x 1200
     * view and a fitted width of 900, it becomes (1000, 0, 1900, 1200).
     */
    private void drawRightPage(Bitmap output, PDFViewInfo pdfInfo) {
        if(pdfInfo == null){
            return;
        }
        int[] inset = pdfInfo.getInset();
        PDF pdf = pdfInfo.getPDF();
        if(pdf == null)
        {
            return;
        }

        RectF pageRect = computeInsetRect(pdfInfo);
        RectF destinationRect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // rightHalf starts at zero like leftHalf. Only its width and height feed the fit; the
        // center offset is added in pdfDrawBounds.
        RectF rightHalf = new RectF(0, 0, destinationRect.width() / 2F, destinationRect.height());
        boolean isWidthFirst = ShareAndFileUtils.isWiderAspect((int) pageRect.width(), (int) pageRect.height(), (int) rightHalf.width(), (int) rightHalf.height());
        int[] size = ShareAndFileUtils.calculateScaledSize((int) pageRect.width(), (int) pageRect.height(), (int) rightHalf.width(), (int) rightHalf.height(), isWidthFirst);
        float fixedLeft = (rightHalf.width() - (float) size[0]);
        // The right edge works out to centerX plus the fitted width, because the half width minus
        // fixedLeft equals the fitted width.
        RectF pdfDrawBounds = new RectF(destinationRect.centerX(), (rightHalf.height() - (float) size[1])/2F, rightHalf.width() + destinationRect.centerX() - fixedLeft, rightHalf.bottom -  (rightHalf.height() - (float) size[1])/2F);
        RectF bitmapReadBounds = new RectF(destinationRect);

        RectF mappedRect = new RectF();
        pageMatrix.mapRect(mappedRect, pdfDrawBounds);

        bitmapReadBounds.intersect(mappedRect);
        pdf.drawPdfToPage(output,pdfInfo.getInset(),0,0,0,0,0,0,getPageMatrix(),pdfDrawBounds);
    }

    /**
     * Mirrors a bitmap left to right with a -1 x scale and filtering enabled. A bitmap with no
     * width is returned as is.
     */
    public static Bitmap flipBitmapHorizontal(Bitmap bitmap){
        if (bitmap.getWidth() <= 0) return bitmap;

        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return image;
    }

    /**
     * Same left-then-right test as handleTapAt, but asks checkWidgetClick whether the point falls
     * on any clickable widget.
     */
    @Override
    public boolean isInWidgetArea(float x, float y) {
        {
            Matrix matrix = new Matrix();
            matrix.preTranslate(pageBounds.left, pageBounds.top);
            float scale = pdfInfo.getRootScale();
            matrix.preScale(scale, scale);
            if (super.checkWidgetClick(pdfInfo, matrix, x, y)) {
                return true;
            }
        }

        {
            Matrix matrix = new Matrix();
            matrix.preTranslate(getTranslateX(secondPdfInfo.getMatrix()), pageBounds.top);
            float scale = secondPdfInfo.getRootScale();
            matrix.preScale(scale, scale);
            if (super.checkWidgetClick(secondPdfInfo, matrix, x, y)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Gives a scroll to a 360 view under the finger, left page first. When neither page takes it,
     * pressedWidget is cleared. A drag that is not a rotation therefore cancels the press, and its
     * later UP queues nothing.
     */
    @Override
    public boolean onScrollMove(float eventX, float eventY, float distanceX, float distanceY) {
        {
            Matrix matrix = new Matrix();
            matrix.preTranslate(pageBounds.left, pageBounds.top);
            float zoom = pdfInfo.getRootScale();
            matrix.preScale(zoom, zoom);
            if (super.handleImage360Move(pdfInfo, matrix, eventX, eventY, distanceX, distanceY)) {
                return true;
            }
        }
        {
            Matrix matrix = new Matrix();
            float zoom = secondPdfInfo.getRootScale();
            matrix.preTranslate(getTranslateX(secondPdfInfo.getMatrix()), pageBounds.top);
            matrix.preScale(zoom, zoom);
            if (super.handleImage360Move(secondPdfInfo, matrix, eventX, eventY, distanceX, distanceY)) {
                return true;
            }
        }
        pressedWidget = null;

        return false;
    }

    /**
     * Sets the filter on both thumbnails, or removes it when the filter is null. The rendered
     * bitmap picks up the filter through getPaint in bitmapView instead.
     */
    @Override
    protected void applyColorFilter(ColorMatrixColorFilter colorFilter) {

        if (colorFilter == null) {
            leftThumb.clearColorFilter();
            rightThumb.clearColorFilter();
        } else {
            leftThumb.setColorFilter(colorFilter);
            rightThumb.setColorFilter(colorFilter);
        }
    }

    /**
     * Renders the visible part of the spread into a view-sized ARGB_8888 bitmap filled with the
     * viewer background colour. When the zoomed page exceeds the view in both directions, only the
     * page or pages that the visible area overlaps are drawn. Otherwise both pages with a decoded
     * PDF are drawn.
     */
    @Override
    public Bitmap renderPage(RenderTask renderTask) {
        float scale = getScaleX(pageMatrix);
        // These two lines read the viewWidth and viewHeight fields. From the declarations below
        // onward, the unqualified names mean the zoomed page size, and the fields need this.
        RectF bitmapBounds = new RectF(0, 0, viewWidth, viewHeight);
        RectF pageRect = new RectF(0, 0, viewWidth, viewHeight);

        // Page size at the current zoom. Example: pageBounds of 1800 x 1100 at scale 1.2 gives
        // 2160 x 1320, which is larger than a 2000 x 1200 view, so the first branch below is
        // taken.
        float viewWidth = pageBounds.width() * scale;
        float viewHeight = pageBounds.height() * scale;

        Matrix unmap = new Matrix();

        // The inverse of pageMatrix maps the view rectangle back to unzoomed page coordinates,
        // giving the area currently on screen.
        pageMatrix.invert(unmap);
        // Map the page rect to logical rect
        unmap.mapRect(pageRect);
        pageMatrix.mapRect(bitmapBounds);

        Bitmap output = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        output.eraseColor(ObViewerMainView.backgroundColor);

        // draw on left
        PDF.Size size = null;
        if(viewWidth > this.viewWidth && viewHeight > this.viewHeight) {
            // The visible area crosses the center line, so both halves are drawn.
            if(pageRect.left < pageBounds.centerX() && pageRect.right + pageBounds.left > pageBounds.centerX()) {

                RectF leftHalf = new RectF(pageRect.left + pageBounds.left, pageRect.top, pageBounds.centerX() + pageBounds.left, pageRect.bottom);
                RectF rightHalf = new RectF(0, pageRect.top, pageRect.right - pageBounds.centerX(), pageRect.bottom);

                size = new PDF.Size((int) (leftHalf.width() * scale), (int) (leftHalf.height() * scale));


                if(pdfInfo.getPDF() != null) {
                    drawLeftPage(output, pdfInfo);

                    Message message = new Message();
                }

                size = new PDF.Size((int) ((rightHalf.width() + pageBounds.left) * scale), (int) ((rightHalf.height()) * scale));
                if(secondPdfInfo.getPDF() == null) {
                    Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ALPHA_8);
                }
                else {
                    drawRightPage(output, secondPdfInfo);
                }



            } else if(pageRect.left < pageBounds.centerX()) {
                // The visible area lies entirely left of the center, so only the left page is
                // drawn. drawLeftPage itself returns when the PDF is missing.
                size = new PDF.Size(this.viewWidth, this.viewHeight);
                drawLeftPage(output, pdfInfo);



            } else {
                // Otherwise only the right page is visible.
                size = new PDF.Size(this.viewWidth, this.viewHeight);
                drawRightPage(output, secondPdfInfo);



            }
        } else {
            // Reached when the zoomed page fits the view in at least one direction; both pages are
            // drawn.
            System.out.println("do render outofcase");
            float pageLeft = pageBounds.left;
            float pageRight = pageBounds.right;
            RectF leftHalf = new RectF(pageRect.left + pageBounds.left, pageRect.top, pageBounds.centerX(), pageRect.bottom);
            RectF rightHalf = new RectF(0, pageRect.top, pageRect.right - pageBounds.centerX(), pageRect.bottom);

            size = new PDF.Size((int) (leftHalf.width() * scale), (int) (leftHalf.height() * scale));


            if(pdfInfo.getPDF() != null) {
                drawLeftPage(output, pdfInfo);



            }

            size = new PDF.Size((int) (rightHalf.width() - (int) (this.viewWidth - pageBounds.right) * scale), (int) ((rightHalf.height()) * scale));



            if(secondPdfInfo.getPDF() != null) {
                drawRightPage(output, secondPdfInfo);


            }
        }


        return output;
    }

    /**
     * Builds widgets for both pages through onInitView. createLoader removes it before posting it
     * again, so a repeat call replaces a run that is still queued instead of adding a second one.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            onInitView();
        }
    };

    /**
     * Called for one page after its PDF is opened. Computes that page's root scale and its
     * placement in its half of the view, updates pageBounds, and returns the fitted size without
     * insets. When both pages are ready, it notifies widgetListener and posts updateRunnable. Any
     * other PDFViewInfo gets null.
     */
    @Override
    public PDF.Size createLoader(PDFViewInfo pdfInfo) {
        boolean isPDFReady, isReady;
        if (updateRunnable != null) {
            renderHandler.removeCallbacks(updateRunnable);
        }

        // Left page. Insets are subtracted first: indexes 0 and 2 from the width, 1 and 3 from the
        // height.
        if(pdfInfo == this.pdfInfo) {
            PDF pdf = pdfInfo.getPDF();
            PDF.Size pdfSize = new PDF.Size(pdf.getPDFWidth(), pdf.getPDFHeight());
            int[] inset = pdfInfo.getInset();
            pdfSize.width -= inset[0] + inset[2];
            pdfSize.height -= inset[1] + inset[3];

            // Render left hand page
            boolean isWidthFirst = ShareAndFileUtils.isWiderAspect(pdfSize.width, pdfSize.height, viewWidth / 2, viewHeight);
            // The scale fits the inset page to the half view along the side that isWiderAspect
            // picks. Example: a 600 x 800 page in a 2000 x 1200 view, fitted by height, gets 1200
            // / 800 = 1.5. viewWidth / 2 is integer division, so a 2001 px view gives halves of
            // 1000.
            float scaleX = isWidthFirst ? (float) (viewWidth / 2) / pdfSize.width : (float) (viewHeight) / pdfSize.height;
            pdfInfo.setRootScale(scaleX);
            int[] screenFitSize = ShareAndFileUtils.calculateScaledSize(pdfSize.width, pdfSize.height, viewWidth / 2, viewHeight, isWidthFirst);
            pdfSize.width = screenFitSize[0];
            pdfSize.height = screenFitSize[1];
            // The fit size stored on the PDF uses the full page size times the root scale, not the
            // inset size.
            pdfInfo.getPDF().setPdfFitSize1X(new PDF.Size((int) (pdfInfo.getPDF().getPDFWidth() * pdfInfo.getRootScale()), (int) (pdfInfo.getPDF().getPDFHeight() * pdfInfo.getRootScale())));

            // zoomLeft is the gap between the half width and the fitted width, and zoomTop centers
            // the page vertically. A fitted 900 x 1200 page in a 1000 x 1200 half gives 100 and 0.
            float zoomLeft = (viewWidth / 2) - screenFitSize[0];
            float zoomTop = (viewHeight - screenFitSize[1]) / 2F;
            // Only the left branch resets pageMatrix to the fit matrix, so loading the left page
            // also discards the current zoom.
            pageMatrix = createFitMatrix();
            Matrix matrix = pdfInfo.getMatrix();
            float scale = getScaleX(matrix);
            // The page matrix keeps its current x scale as a uniform scale, but its translation is
            // replaced by the page origin.
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(zoomLeft, 0);
            // The left branch sets the left, top and bottom of pageBounds, and the right branch
            // sets the right, so pageBounds spans the whole spread. Top and bottom follow
            // whichever page was loaded last.
            pageBounds.left = zoomLeft;
            pageBounds.top = zoomTop;
            pageBounds.bottom = zoomTop + screenFitSize[1];

            isPDFReady = pdfInfo.isReadyPDF();
            isReady = secondPdfInfo.isReadyPDF();
            // Both pages must report ready before widgets are built, which is why onRecycle marks
            // an empty side as ready.
            if( isPDFReady && isReady) {
                widgetListener.onPagesReady();
                renderHandler.post(updateRunnable);
            }
            return pdfSize;
        }

        if(pdfInfo == secondPdfInfo) {
            PDF pdf = pdfInfo.getPDF();
            PDF.Size pdfSize = new PDF.Size(pdf.getPDFWidth(), pdf.getPDFHeight());
            int[] inset = pdfInfo.getInset();
            pdfSize.width -= inset[0] + inset[2];
            pdfSize.height -= inset[1] + inset[3];
            boolean isWidthFirst = ShareAndFileUtils.isWiderAspect(pdfSize.width, pdfSize.height, viewWidth / 2, viewHeight);
            if(isWidthFirst) {
                pdfInfo.setRootScale((float)(viewWidth / 2) / pdfSize.width);
            } else {
                pdfInfo.setRootScale((float)(viewHeight) / pdfSize.height);
            }
            int[] screenFitSize = ShareAndFileUtils.calculateScaledSize(pdfSize.width, pdfSize.height, viewWidth / 2, viewHeight, isWidthFirst);
            pdfSize.width = screenFitSize[0];
            pdfSize.height = screenFitSize[1];

            pdfInfo.getPDF().setPdfFitSize1X(new PDF.Size((int) (pdfInfo.getPDF().getPDFWidth() * pdfInfo.getRootScale()), (int) (pdfInfo.getPDF().getPDFHeight() * pdfInfo.getRootScale())));
            float zoomLeft = (viewWidth / 2) - screenFitSize[0];
            float zoomTop = (viewHeight - screenFitSize[1]) / 2F;

            Matrix matrix = pdfInfo.getMatrix();
            float scale = getScaleX(matrix);
            matrix.reset();
            matrix.setScale(scale, scale);
            // The right page origin is fixed at the center line, half the view width, whatever its
            // fitted width.
            matrix.postTranslate(viewWidth / 2F, 0);
            // With a 2000 px view and a fitted width of 900, right becomes 2000 - 100 = 1900,
            // which is the center line plus the fitted width.
            pageBounds.right = viewWidth - zoomLeft;
            pageBounds.top = zoomTop;
            pageBounds.bottom = zoomTop + screenFitSize[1];

            isPDFReady = this.pdfInfo.isReadyPDF();
            isReady = secondPdfInfo.isReadyPDF();
            if( isPDFReady && isReady) {
                widgetListener.onPagesReady();
                renderHandler.post(updateRunnable);
            }
            return pdfSize;
        }

        return null;
    }

    /**
     * True when the page's source index matches either side. A missing page info on either side,
     * or a null argument, raises a NullPointerException that is caught and ends in false. A
     * missing left page also stops the right page from being checked.
     */
    @Override
    public boolean isPageValid(PageInfo page) {
        try {
            if(pdfInfo.getPageInfo().getSourcePageIndex() == page.getSourcePageIndex())
                return true;
            else if(secondPdfInfo.getPageInfo().getSourcePageIndex() == page.getSourcePageIndex()) {
                return true;
            }
        } catch (NullPointerException exception) {
            // Ignore this number pointer Exception
        }
        return false;
    }

    /**
     * A pan or zoom covers the whole spread, so it is reported once for each page.
     */
    @Override
    protected void recordZoomEvent(AnalyticsTracker.PanZoomState state) {
        getPageListener().onPageTapped(state, pdfInfo.getPageInfo());
        getPageListener().onPageTapped(state, secondPdfInfo.getPageInfo());
    }

    @Override
    public void onReset() {
        // Asks the render handler to redraw by sending MSG_INVALIDATE.
        renderHandler.sendEmptyMessage(MSG_INVALIDATE);
    }

    /**
     * Only reports whether the given page is already one of the two shown; it changes nothing. The
     * comparison is by reference, so an equal but different PageInfo object gives false.
     */
    @Override
    public boolean setPage(PageInfo page) {

        {
            if(pdfInfo != null && pdfInfo.getPageInfo() == page) {
                return true;
            }
        }
        {
            if (secondPdfInfo != null && secondPdfInfo.getPageInfo() == page) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPageReady() {

    }

    /**
     * Places a page whose view rectangle is known, using the same half-view fit as createLoader
     * but based on getRect. Unlike createLoader, the page matrix scale is replaced by the fit
     * scale rather than kept, and pageMatrix is not touched.
     */
    @Override
    public void onViewReady(PDFViewInfo pdfViewInfo) {
        if(pdfViewInfo == pdfInfo) {
            Rect rect = pdfViewInfo.getRect();
            boolean isWidthFirst = ShareAndFileUtils.isWiderAspect(rect.width(), rect.height(), viewWidth / 2, viewHeight);
            int[] screenFitSize = ShareAndFileUtils.calculateScaledSize(rect.width(), rect.height(), viewWidth / 2, viewHeight, isWidthFirst);

            float zoomLeft = (viewWidth / 2) - screenFitSize[0];
            float zoomTop = (viewHeight - screenFitSize[1]) / 2F;

            float scale = isWidthFirst ? (float) (viewWidth / 2) / rect.width() : (float) viewHeight / rect.height();
            Matrix matrix = pdfViewInfo.getMatrix();
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(zoomLeft, 0);
            pageBounds.left = zoomLeft;
            pageBounds.top = zoomTop;
            pageBounds.bottom = zoomTop + screenFitSize[1];
        } else if(pdfViewInfo == secondPdfInfo) {
            Rect rect = pdfViewInfo.getRect();
            boolean isWidthFirst = ShareAndFileUtils.isWiderAspect(rect.width(), rect.height(), viewWidth / 2, viewHeight);
            int[] screenFitSize = ShareAndFileUtils.calculateScaledSize(rect.width(), rect.height(), viewWidth / 2, viewHeight, isWidthFirst);

            float zoomLeft = (viewWidth / 2) - screenFitSize[0];
            float zoomTop = (viewHeight - screenFitSize[1]) / 2F;

            float scale = isWidthFirst ? (float) (viewWidth / 2) / rect.width() : (float) viewHeight / rect.height();
            Matrix matrix = pdfViewInfo.getMatrix();
            matrix.reset();
            matrix.setScale(scale, scale);
            // viewWidth / 2 is integer division here, so for an odd width the origin sits half a
            // pixel left of createLoader's viewWidth / 2F.
            matrix.postTranslate(viewWidth / 2, 0);
            // The left page's value wins: pageBounds.left is filled from the right page only while
            // it is still zero.
            if(pageBounds.left == 0) {
                pageBounds.left = zoomLeft;
            }
            pageBounds.right = viewWidth - zoomLeft;
            pageBounds.top = zoomTop;
            pageBounds.bottom = zoomTop + screenFitSize[1];
        }
    }

    @Override
    protected boolean hasSecondaryPdf() {
        return true;
    }

    /**
     * Moves both pages to a new stage. Leaving Active removes widgets and videos on the UI thread,
     * and entering Active reports both pages to the page collector. Active then starts decoding
     * through onRecycle. Standby cancels decoding, shows background thumbnails and frees the PDFs.
     * Any other stage drops pending redraws, the PDFs and the thumbnails.
     */
    public void setViewState(Context context, PageViewListener.ViewStage active) {
        // Tests the current stage before it is overwritten, so the cleanup also runs when Active
        // is set again.
        if(interactiveState == PageViewListener.ViewStage.Active) {
            widgetListener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearWidgets();
                    videoContainer.removeAllViews();
                }
            });
        }
        if(active == PageViewListener.ViewStage.Active && pageCollector!=null){
            pageCollector.collectLand(pdfInfo.getPageInfo(), secondPdfInfo.getPageInfo());
        }
        // Must be stored before onRecycle runs, because onRecycle returns early unless the stage
        // is Active.
        interactiveState = active;
        PageInfo pageInfo = pdfInfo.getPageInfo();
        PageInfo pageInfo2 = secondPdfInfo.getPageInfo();
        switch (interactiveState) {
            case Active:
                onRecycle();
                break;
            case Standby:
                // The rendered bitmap is released first, and the thumbnails stand in for it.
                recycleBitmap();

                if (pageInfo != null) {
                    // A decode still queued for this page is cancelled before the PDF is cleared.
                    CallbackRunnable callbackDecode = pdfInfo.getDecodePDFRunner();
                    if(callbackDecode!=null)
                        ViewerController.getInstance().getPdfHandler().removeCallbacks(callbackDecode);
                    if(pageInfo.getFilePath()!=null) {
                        File file = new File(pageInfo.getFilePath());
                        // The thumbnail is the page's background file from PdfPageStore, loaded
                        // only if that file exists.
                        file = PdfPageStore.getBackgroundFile(file);
                        if (file.exists()) {
                            this.loadImageInto(file, leftThumb, thumbnailListener);
                        }
                    }
                }
                pdfInfo.clearPDF();

                if (pageInfo2 != null) {
                    CallbackRunnable callbackDecode = secondPdfInfo.getDecodePDFRunner();
                    if(callbackDecode!=null)
                        ViewerController.getInstance().getPdfHandler().removeCallbacks(callbackDecode);
                    if(pageInfo2.getFilePath()!=null) {
                        File file = new File(pageInfo2.getFilePath());
                        file = PdfPageStore.getBackgroundFile(file);
                        if (file.exists()) {
                            this.loadImageInto(file, rightThumb, thumbnailListener);
                        }
                    }
                }
                secondPdfInfo.clearPDF();


                break;
            default:
                // Pending MSG_INVALIDATE messages are removed, so no redraw runs on a cleared PDF.
                if (pageInfo != null) {
                    if(renderHandler.hasMessages(MSG_INVALIDATE))
                        renderHandler.removeMessages(MSG_INVALIDATE);
                    pdfInfo.clearPDF();
                }
                if (pageInfo2 != null) {
                    if(renderHandler.hasMessages(MSG_INVALIDATE))
                        renderHandler.removeMessages(MSG_INVALIDATE);
                    secondPdfInfo.clearPDF();
                }
                // Both thumbnails are emptied as well.
                leftThumb.setImageBitmap(null);
                rightThumb.setImageBitmap(null);
                break;
        }
    }
    /**
     * Set by setPageCollector; setViewState uses it when entering Active.
     */
    private PageCollector pageCollector;



    /**
     * Draws renderedBitmap through canvasMatrix.
     */
    private View bitmapView;
    private LinearLayout pageContainer;
    private RelativeLayout leftContainer, rightContainer;
    private ImageView leftPlaceholder, rightPlaceholder;
    /**
     * Background thumbnails shown beneath the rendered bitmap. When drawn, each one shifts its
     * image toward the center line.
     */
    private ImageView leftThumb, rightThumb;
    /**
     * Widget currently selected, maintained by widgetControlListener.
     */
    private ObBaseWidget selectedWidget;
    private boolean ready;

    private Matrix matrix = new Matrix();

    private boolean hidden;

    private PageInfo leftPageInfo = null, rightPageInfo = null;




    private boolean eink = false;





    /**
     * Builds the layer stack. Children are added in this order, and each later one draws over the
     * earlier: thumbnails in pageContainer, then the rendered bitmap, then videoContainer with the
     * interactive widget views, then the widget overlay in placeholderView. The size comes from
     * the landscape dimensions in StorageHelper.
     */
    public ObPDF2View(Activity activity,GestureListener gestureListener) {
        super(activity, StorageHelper.landscapeWidth, StorageHelper.landscapeHeight, gestureListener, true);
        this.activity = activity;
        // Unhandled key presses start the activity's local search.
        activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

        // Horizontal row of two equal halves. It draws its children through pageMatrix.
        pageContainer = new LinearLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                canvas.save();
                // Thumbnails pan and zoom with pageMatrix, so they stay aligned with the rendered
                // spread.
                canvas.concat(pageMatrix);
                super.dispatchDraw(canvas);
                canvas.restore();
            }
        };
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        pageContainer.setWillNotDraw(false);
        pageContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Border and background clicks in the inflated page controls are forwarded to
        // widgetListener.
        View childView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.pageControls, null);
        View border = childView.findViewById(AppResources.ViewIds.pageBorder);
        if (border != null) {
            border.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    widgetListener.onBorderClick();
                }
            });
        }
        View background = childView.findViewById(AppResources.ViewIds.pageBackground);
        if (background != null) {
            background.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    widgetListener.onBackgroundClick();
                }
            });
        }
        // Full width, with the height taken from the page controls dimension resource, centered in
        // its parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(AppResources.DimenIds.pageControlsHeight));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        childView.setLayoutParams(lp);

        bitmapView = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.save();
                // The rendered bitmap is drawn through canvasMatrix, not pageMatrix.
                canvas.concat(canvasMatrix);
                // A null or recycled bitmap is skipped, leaving this layer empty.
                if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                    if (!renderedBitmap.isRecycled() && !renderedBitmap.isRecycled()) {
                        // The paint from getPaint is used only while a color filter is set.
                        if (getColorFilter() == null) {
                            canvas.drawBitmap(renderedBitmap,0,0,null);
                        } else {
                            canvas.drawBitmap(renderedBitmap,0,0,getPaint());
                        }

                    }
                }
                canvas.restore();
            }
        };
        // Widget overlay drawn above everything else: borders for links, icons for media and
        // slideshow buttons, and the 360 views themselves.
        placeholderView = new View(activity) {

            protected void onDraw(Canvas canvas) {
                canvas.save();
                super.onDraw(canvas);
                canvas.restore();

                {
                    canvas.save();


                    // A page without a decoded PDF draws no overlay.
                    if (pdfInfo.getPDF() != null) {
                        // The canvas applies pageMatrix, then the page origin, then the root
                        // scale, so frames given in page units land on the zoomed page.
                        canvas.concat(ObPDF2View.this.pageMatrix);
                        canvas.translate(pageBounds.left, pageBounds.top);
                        float scale = pdfInfo.getRootScale();

                        canvas.scale(scale, scale);
                        for (WidgetInfo widget : pdfInfo.getListWidget()) {

                            // Each widget is drawn inside its own save and restore, so a helper's
                            // canvas changes do not leak into the next widget.
                            canvas.save();
                            // Types without a case, such as ImageScrollWidget, draw nothing here;
                            // their views live in videoContainer.
                            switch (widget.getWidgetType()) {
                                case EmailLink:
                                case UrlLink:
                                case PageLink:
                                    // A link is drawn with its own frame style when no virtual
                                    // style is set, and with the virtual style otherwise.
                                    if (widget.getVirtualStyle() == WidgetInfo.VIRTUAL_STYLE_NONE) {
                                        Button button = widget.getButtonProterty();
                                        // The offsets are the cropbox x plus the left inset, and
                                        // the media-box height minus the cropbox y. addBlingView
                                        // subtracts the same values when placing markers.
                                        drawButtonBorder(canvas, button, button.getFrameStyle(), pdfInfo.getCropboxX() + pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY());
                                    } else
                                        drawButtonBorder(canvas, widget.getButtonProterty(), widget.getVirtualStyle(), pdfInfo.getCropboxX() + pdfInfo.getInset()[0], pdfInfo.getMediaBoxHeight() - pdfInfo.getCropboxY());
                                    break;
                                case AudioPlayer:
                                    if (widget.getButtonProterty().isIconVisible())
                                        drawRefreshButton(canvas, widget.getButtonProterty());
                                    break;
                                case EmbeddedVideo:
                                    // A video's icon is hidden while the video is showing.
                                    // setPDFViewInfoL and setPDFViewInfoR reset showing to false
                                    // for a new page.
                                    if (widget.getButtonProterty().isIconVisible() && !widget.isShowing()) {
                                        drawRefreshButton(canvas, widget.getButtonProterty());
                                    }
                                    break;
                                case PopupVideoButton:
                                    if (widget.getButtonProterty().isIconVisible()) {
                                        drawRefreshButton(canvas, widget.getButtonProterty());
                                    }
                                    break;
                                case ImageView360:
                                    ObImage360View image360View = image360Views.get(widget);
                                    if(image360View != null) {
                                        // 360 views are drawn here, on the overlay, rather than as
                                        // layout children.
                                        image360View.draw(canvas);
                                    }
                                    break;
                                case SlideshowButton:
                                    Button slideshowButton = widget.getButtonProterty();
                                    if (slideshowButton.isIconVisible()) {
                                        drawButtonIcon(canvas, slideshowButton, AppResources.DrawableIds.slideshowIcon);
                                    }
                                    break;
                            }
                            canvas.restore();
                        }
                    }
                    canvas.restore();
                }

                {
                    canvas.save();


                    if (secondPdfInfo.getPDF() != null) {
                        canvas.concat(ObPDF2View.this.pageMatrix);
                        // The right page origin is half the view width, computed with integer
                        // division.
                        canvas.translate(viewWidth  / 2, pageBounds.top);
                        float scale = secondPdfInfo.getRootScale();

                        canvas.scale(scale, scale);
                        for (WidgetInfo widget : secondPdfInfo.getListWidget()) {

                            canvas.save();
                            switch (widget.getWidgetType()) {
                                case EmailLink:
                                case UrlLink:
                                case PageLink:
                                    if (widget.getVirtualStyle() == WidgetInfo.VIRTUAL_STYLE_NONE) {
                                        Button button = widget.getButtonProterty();
                                        drawButtonBorder(canvas, button, button.getFrameStyle(), secondPdfInfo.getCropboxX() + secondPdfInfo.getInset()[0], secondPdfInfo.getMediaBoxHeight() - secondPdfInfo.getCropboxY());
                                    } else
                                        drawButtonBorder(canvas, widget.getButtonProterty(), widget.getVirtualStyle(), secondPdfInfo.getCropboxX() + secondPdfInfo.getInset()[0], secondPdfInfo.getMediaBoxHeight() - secondPdfInfo.getCropboxY());
                                    break;
                                case AudioPlayer:
                                    if (widget.getButtonProterty().isIconVisible())
                                        drawRefreshButton(canvas, widget.getButtonProterty());
                                    break;
                                case EmbeddedVideo:
                                    if (widget.getButtonProterty().isIconVisible() && !widget.isShowing()) {
                                        drawRefreshButton(canvas, widget.getButtonProterty());
                                    }
                                    break;
                                case PopupVideoButton:
                                    if (widget.getButtonProterty().isIconVisible()) {
                                        drawRefreshButton(canvas, widget.getButtonProterty());
                                    }
                                    break;
                                case ImageView360:
                                    ObImage360View image360View = image360Views.get(widget);
                                    if(image360View != null) {
                                        image360View.draw(canvas);
                                    }
                                    break;
                                case SlideshowButton:
                                    Button slideshowButton = widget.getButtonProterty();
                                    if (slideshowButton.isIconVisible()) {
                                        drawButtonIcon(canvas, slideshowButton, AppResources.DrawableIds.slideshowIcon);
                                    }
                                    break;
                            }
                            canvas.restore();
                        }
                    }
                    canvas.restore();

                }
            }
        };


        // Holds widget views laid out in unzoomed coordinates; invalidate scales and moves the
        // container to follow pageMatrix.
        videoContainer = new RelativeLayout(activity);
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        bitmapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placeholderView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        leftThumb = new AppCompatImageView(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                TaggedLog.debug("checkDrawing", "draw Thumb");
                canvas.save();
                // With FIT_CENTER, the x translation of the image matrix is the side gap, and
                // shifting by it pushes the left thumbnail against the center line. Example: a 900
                // px image in a 1000 px half has a 50 px gap, so it is drawn from 100 to 1000.
                canvas.translate(getTranslateX(leftThumb.getImageMatrix()), 0);
                super.onDraw(canvas);
                canvas.restore();
            }
        };
        if (getColorFilter() != null) {
            leftThumb.setColorFilter(getColorFilter());
        }
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each half takes a weight of 0.5 in the row.
        lp1.gravity = Gravity.RIGHT;
        lp1.weight = 0.5F;
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        leftContainer = new RelativeLayout(activity);
        leftContainer.setLayoutParams(lp1);

        leftPlaceholder = new ImageView(activity);
        // Placeholder icon a quarter of the view size, centered in its half. setPDFViewInfoL hides
        // it when there is no page.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth / 4, viewHeight / 4);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftPlaceholder.setLayoutParams(layoutParams);
        leftPlaceholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        leftPlaceholder.setImageResource(AppResources.DrawableIds.pagePlaceholder);

        leftContainer.addView(leftPlaceholder);
        this.leftThumb.setLayoutParams(lp2);
        this.leftThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);

        rightThumb = new AppCompatImageView(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                TaggedLog.debug("checkDrawing", "draw Thumb");
                canvas.save();
                // The negative shift pulls the right thumbnail toward the center line.
                canvas.translate(-getTranslateX(rightThumb.getImageMatrix()), 0);
                super.onDraw(canvas);
                canvas.restore();
            }
        };
        if (getColorFilter() != null) {
            rightThumb.setColorFilter(getColorFilter());
        }
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp3.gravity = Gravity.LEFT;
        lp3.weight = 0.5F;

        rightContainer = new RelativeLayout(activity);
        rightContainer.setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rightPlaceholder = new ImageView(activity);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(viewWidth / 4, viewHeight / 4);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightPlaceholder.setLayoutParams(layoutParams2);
        rightPlaceholder.setScaleType(ImageView.ScaleType.FIT_CENTER);;
        rightPlaceholder.setImageResource(AppResources.DrawableIds.pagePlaceholder);
        rightContainer.addView(rightPlaceholder);


        this.rightThumb.setLayoutParams(lp4);
        this.rightThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Only the right thumbnail adjusts its bounds to the image's aspect ratio.
        rightThumb.setAdjustViewBounds(true);

        leftContainer.addView(leftThumb);
        rightContainer.addView(rightThumb);

        pageContainer.addView(leftContainer);
        pageContainer.addView(rightContainer);

        addView(pageContainer);
        addView(bitmapView);
        addView(videoContainer);
        addView(placeholderView);

    }

    /**
     * Returns the pageMatrix object itself, not a copy, so a caller that changes it changes this
     * view's pan and zoom.
     */
    @Override
    public Matrix getPageMatrix() {
        return pageMatrix;
    }

    public PDFViewInfo getLeftInfo() {
        return pdfInfo;
    }

    public PDFViewInfo getRightInfo() {
        return secondPdfInfo;
    }

    /**
     * Runs from updateRunnable on the render handler once both pages are ready. The left page
     * origin is pageBounds.left and the right page's is half the laid-out width. Markers from both
     * pages are shown together at the end.
     */
    @Override
    protected void onInitView() {
        createWidgets(pdfInfo, pageBounds.left, pageBounds.top);
        createWidgets(secondPdfInfo, this.getWidth() / 2, pageBounds.top);
        blockViewListener.showBlings(blingViews);
    }



    /**
     * Invalidating this view also redraws the children that track pageMatrix. The video container
     * is scaled and offset to follow the same zoom and pan, because its children are laid out in
     * unzoomed page coordinates.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        pageContainer.invalidate();
        bitmapView.invalidate();
        placeholderView.invalidate();

        float scale;
            scale = getScaleX(pageMatrix);
        // A View scaled with setScaleX and setScaleY is scaled around its pivot, by default its
        // center, rather than its top-left corner. The offsets below combine pageMatrix's
        // translation with the scaled view size.
        videoContainer.setScaleX(scale);
        videoContainer.setScaleY(scale);
        float offsetLeft = getTranslateX(pageMatrix) - centerX((float) (viewWidth) * scale);
        float offsetTop = getTranslateY(pageMatrix) - centerY((float) (viewHeight) * scale);
        videoContainer.setX(offsetLeft);
        videoContainer.setY(offsetTop);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setEink(boolean eink) {
        this.eink = eink;
    }

    /**
     * Posted to the render handler. The left indicator is used only for pdfInfo; any other info
     * shows the right one.
     */
    @Override
    public void setLoading(final boolean visible, final PDFViewInfo pdfViewInfo) {
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if(pdfViewInfo == pdfInfo) {
                    blockViewListener.setLoading(visible, ReaderListener.Alignment.Left);
                } else {
                    blockViewListener.setLoading(visible, ReaderListener.Alignment.Right);
                }
            }
        });

    }

    /**
     * Starts decoding both pages, but only while the stage is Active. For a page whose background
     * file exists, any queued decode is cancelled and a new runner from setupPDF is posted at the
     * front of the PDF handler's queue, ahead of pending work. A side with no page is cleared and
     * marked ready, so createLoader's both-ready check can still pass. A page whose background
     * file is missing gets no decode.
     */
    @Override
    public void onRecycle() {
        PageInfo pageInfo = pdfInfo.getPageInfo();
        PageInfo pageInfo2 = secondPdfInfo.getPageInfo();
        if(interactiveState !=PageViewListener.ViewStage.Active) {
            return;
        }
        if (pageInfo != null) {
            if (pageInfo.getFilePath() != null) {
                File file = new File(pageInfo.getFilePath());
                if (PdfPageStore.getBackgroundFile(file).exists()) {
                    CallbackRunnable runnable = pdfInfo.getDecodePDFRunner();
                    if (runnable != null) {
                        ViewerController.getInstance().getPdfHandler().removeCallbacks(runnable);
                    }
                    runnable = pdfInfo.setupPDF(getContext(), file, 2);
                    ViewerController.getInstance().getPdfHandler().postAtFrontOfQueue(runnable);
                }
            }
        } else {
            pdfInfo.clearPDF();
            pdfInfo.setReadyPDF();
        }

        if (pageInfo2 != null) {
            if (pageInfo2.getFilePath() != null) {
                File file = new File(pageInfo2.getFilePath());
                if (PdfPageStore.getBackgroundFile(file).exists()) {
                    CallbackRunnable runnable2 = secondPdfInfo.getDecodePDFRunner();
                    if (runnable2 != null) {
                        ViewerController.getInstance().getPdfHandler().removeCallbacks(runnable2);
                    }
                    runnable2 = secondPdfInfo.setupPDF(getContext(), file, 2);
                    ViewerController.getInstance().getPdfHandler().postAtFrontOfQueue(runnable2);
                }
            }
        } else {
            secondPdfInfo.clearPDF();
            secondPdfInfo.setReadyPDF();
        }
    }

    /**
     * Marks a side ready without decoding it, which counts toward createLoader's both-ready check.
     */
    public void setPDFReadyLeft() {
        pdfInfo.setReadyPDF();
    }

    public void setPDFReadyRight() {
        secondPdfInfo.setReadyPDF();
    }

    /**
     * Assigns the left page and resets every widget's showing flag, so video icons return on the
     * overlay. The placeholder icon is hidden when there is no page and shown otherwise.
     */
    public void setPDFViewInfoL(PageInfo pageInfo,PageFullInfo pageFullInfo) {
        pdfInfo.setPageInfo(pageInfo,pageFullInfo);
        if (pdfInfo.getListWidget() != null) {
            for (WidgetInfo info : pdfInfo.getListWidget()) {
                info.setShowing(false);
            }
        }
        if(pageInfo==null){
            leftPlaceholder.setVisibility(View.INVISIBLE);
            return;
        }
        leftPlaceholder.setVisibility(View.VISIBLE);
    }


    /**
     * Right-page counterpart of setPDFViewInfoL, driving the right placeholder.
     */
    public void setPDFViewInfoR(PageInfo pageInfo,PageFullInfo pageFullInfo) {
        secondPdfInfo.setPageInfo(pageInfo,pageFullInfo);
        if (secondPdfInfo.getListWidget() != null) {
            for (WidgetInfo info : secondPdfInfo.getListWidget()) {
                info.setShowing(false);
            }
        }
        if(pageInfo==null){
            rightPlaceholder.setVisibility(View.INVISIBLE);
            return;
        }
        rightPlaceholder.setVisibility(View.VISIBLE);

    }

    public void setPageCollector(PageCollector pageCollector) {
        this.pageCollector = pageCollector;
    }

    @Override
    public void onViewClosed(PDFViewInfo pdfViewInfo) {

    }

    /**
     * Keeps at most one selected widget and is passed to the inline slideshow views in
     * createWidgets. A detached widget becomes the selection after the previous one is unclicked.
     * An attached widget that was selected is deselected.
     */
    public WidgetListener widgetControlListener = new WidgetListener() {
        @Override
        public void onWidgetAttached(ObBaseWidget widget) {
            if (selectedWidget == widget) {
                selectedWidget = null;
            }
        }

        @Override
        public void onWidgetDetached(ObBaseWidget widget) {
            if (selectedWidget != null) {
                selectedWidget.setClicked(false);
            }
            selectedWidget = widget;
        }
    };

    private boolean resourceFlag;

    {
        // Instance initializers run after the base constructor and before the constructor body, so
        // getResources is available here.
        resourceFlag = getResources().getBoolean(AppResources.BooleanIds.viewerFlag);
    }


}
