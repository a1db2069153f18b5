/*
 * Shows one magazine page as a stack of child views: a centred icon, a background ImageView filled
 * from a pre-rendered background file through ImageLoader, an overlay that draws the inherited
 * renderedBitmap and the widget decorations, and a container for live widgets. pageMatrix is the
 * shared pan/zoom transform that every layer follows. createLoader fixes the PDF-to-screen mapping
 * (rootScale, offsetX/offsetY, pageBounds) and then posts onInitView to build the interactive
 * widgets. setViewState drives the lifecycle: Active starts a background load and a PDF decode
 * through onRecycle, Standby cancels decoding and keeps only the background, and any other state
 * clears the page. handleTouchEvent, handleTapAt and onScrollMove map touches back into PDF units
 * through the same offset-plus-rootScale matrix.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.AppResources;
import melnevex.lib.ImageCacheManager;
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
import melnevex.lib.ui.progress.PdfViewListener;

/**
 * Page view that shows a background image first and then draws the decoded PDF page, its link
 * borders and its interactive widgets on top, all following pageMatrix.
 */
public class ObPDFView_backup extends ObBaseRenderView implements PdfViewListener
{
	boolean  enabled=true;
	private int  scrollX=0;
	/**
	 * Increased in setTopMargin by offsetStep times each change of the top margin.
	 */
	private int	 accumulatedOffset=0;
	private int offsetStep=0;
	private int colorMode;
	private boolean eink=false;
	private ImageView pageImageView;
	private View pageOverlayView;
	private RelativeLayout containerLayout;
	private PageCollector pageCollector;
	private boolean pageChanged = false;
	private PageInfo pageInfo;
	PDFViewInfo pdfViewInfo = new PDFViewInfo(this);
	private boolean rendering;
	/**
	 * Pan/zoom transform shared by the background ImageView, the overlay's widget pass, renderPage
	 * and the video container positioning in invalidate.
	 */
	private Matrix pageMatrix = new Matrix();
	private Paint bitmapPaint = new Paint();
	/**
	 * Recomputed in onLoadingComplete as screen size over background pixel size, for example
	 * portraitWidth 800 over an image width of 1600 gives 0.5.
	 */
	private float fitScale = 0.5F;
	
	/**
	 * Children are added in a fixed order (indicator, background, overlay, video container), so
	 * each later child draws over the earlier ones and live widgets end up on top.
	 */
	public ObPDFView_backup(Activity context, GestureListener touchListener)
	{
		super(context, StorageHelper.portraitWidth, StorageHelper.portraitHeight, touchListener, false);
		debugPaint.setColor(Color.GREEN);
		debugPaint.setStrokeWidth(2);
		debugPaint.setTextSize(24);
		this.activity = context;
		videoContainer = new RelativeLayout(context);
		
		pageImageView = new ImageView(context)
		{			
			@Override
			protected void onDraw(Canvas canvas) 
			{
				// The save/restore pair keeps pageMatrix from leaking into the drawing of sibling
				// views that share the canvas.
				canvas.save();
				canvas.concat(pageMatrix);
				super.onDraw(canvas);
				canvas.restore();
			}
		};
		
		// Quarter-size icon centred in the view, for example 200x300 in an 800x1200 view; it is
		// added first, so the page image covers it once drawn.
		ImageView indicator = new ImageView(context);
		RelativeLayout.LayoutParams indicatorLP = new RelativeLayout.LayoutParams(viewWidth/4, viewHeight/4);
		indicatorLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		indicator.setLayoutParams(indicatorLP);
		indicator.setScaleType(ScaleType.FIT_CENTER);
		indicator.setImageResource(AppResources.DrawableIds.Ic);

		pageImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		pageOverlayView = new View(context)
		{
			@Override
			protected void onDraw(Canvas canvas)
			{
				// Two passes: the rendered bitmap goes through canvasMatrix, then widgets go
				// through pageMatrix plus the page offset and root scale, so widget frames in PDF
				// units land on the scaled page.
				super.onDraw(canvas);
				canvas.save();
				
				canvas.concat(canvasMatrix);

				if (renderedBitmap != null && renderedBitmap.isRecycled() == false)
				{
					if (getColorFilter() == null)
						canvas.drawBitmap(renderedBitmap, 0, 0, null);
					else
						canvas.drawBitmap(renderedBitmap, 0, 0, getPaint());
				}
				canvas.restore();
				canvas.save();

				// Widget decorations are drawn only after a PDF has been set on pdfViewInfo;
				// before that, only the bitmap pass runs.
				PDF pdf = pdfViewInfo.getPDF();
				if (pdf != null)
				{
					canvas.concat(pageMatrix);
					// Translate then scale means a widget point (px, py) in PDF units lands at
					// (px*rootScale+offsetX, py*rootScale+offsetY) before pageMatrix applies, e.g.
					// px 100, rootScale 2, offsetX 40 gives 240.
					canvas.translate(offsetX, offsetY);
					float rootScale = pdfViewInfo.getRootScale();					
					canvas.scale(rootScale, rootScale);
					
					List<WidgetInfo> list = pdfViewInfo.getListWidget();
					for (WidgetInfo widget : list)
					{
						// Each widget draws inside its own save/restore, so a transform set by one
						// draw helper cannot shift the next widget.
						canvas.save();
						switch (widget.getWidgetType())
						{
							case EmbeddedVideo:
								widget.getButtonProterty().isIconVisible();
								break;
							case SlideshowButton:
								if (widget.getButtonProterty().isIconVisible())
									drawButtonIcon(canvas, widget.getButtonProterty(), AppResources.DrawableIds.Jc);
								break;
							case PageLink:
							case UrlLink:
							case EmailLink:
								// Link borders use the button's own frame style unless the widget
								// carries a virtual style; the origin passed is the crop box
								// corner, with its y measured as mediaBoxHeight minus cropboxY.
								if(widget.getVirtualStyle()==WidgetInfo.VIRTUAL_STYLE_NONE)
								{
									Button b=widget.getButtonProterty();
									drawButtonBorder(canvas, b,b.getFrameStyle(), pdfViewInfo.getCropboxX(), pdfViewInfo.getMediaBoxHeight() - pdfViewInfo.getCropboxY());
								}
								else
								drawButtonBorder(canvas, widget.getButtonProterty(),widget.getVirtualStyle(), pdfViewInfo.getCropboxX(), pdfViewInfo.getMediaBoxHeight() - pdfViewInfo.getCropboxY());
								break;
							case PopupVideoButton:
								drawRefreshButton(canvas, widget.getButtonProterty());
								break;
							case AudioPlayer:
								if (widget.getButtonProterty().isIconVisible())
								{
									drawRefreshButton(canvas, widget.getButtonProterty());
								}
								break;
							case ImageView360:
								// These 360 views come from image360Views, which onInitView fills;
								// a widget without an entry draws nothing.
								ObImage360View imageView = image360Views.get(widget);
								if(imageView != null)
								{
									imageView.draw(canvas);
								}
								break;
						}
						canvas.restore();
					}
				}
				canvas.restore();
			}
		};
		pageOverlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// This is the background ImageView that is actually added to the view: FIT_CENTER fits the
		// image to the view, and pageMatrix is applied on top so the background pans and zooms
		// with the page.
		pageImageView = new ImageView(getContext())
		{
			@Override
			protected void onDraw(Canvas canvas)
			{
				canvas.save();
				canvas.concat(pageMatrix);
				super.onDraw(canvas);
				canvas.restore();
			}
		};

		pageImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		pageImageView.setScaleType(ScaleType.FIT_CENTER);		
		// A filter already active at construction is applied here; later changes arrive through
		// applyColorFilter.
		if(getColorFilter() != null)
			pageImageView.setColorFilter(getColorFilter());

		containerLayout = new RelativeLayout(context)
		{			
			@Override
			protected void onDraw(Canvas canvas)
			{
				super.onDraw(canvas);
			}
		};
		containerLayout.setWillNotDraw(false);
		containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		this.addView(indicator);
		this.addView(pageImageView);
		this.addView(pageOverlayView);
		this.addView(videoContainer);
		
		this.activity = context;
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		// Typing on a hardware keyboard in this activity starts a local search, which is standard
		// Activity behaviour for this key mode.
		context.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
	}
	
	/**
	 * Builds a highlight icon sized and placed over the widget's frame in screen pixels and queues
	 * it in blingViews; onInitView hands the queue to blockViewListener.showBlings. Custom-size
	 * popup slideshows are excluded because they get their own live view.
	 */
	private void addBlingView(PDFViewInfo pdfViewInfo, WidgetInfo widgetInfo, boolean isPrimary)
	{
		WidgetType type = widgetInfo.getWidgetType();
		if ((type == WidgetType.SlideshowButton) && (((SlideshowButton) widgetInfo).getPopupStyle() == SlideshowButton.POPUP_CUSTOMSIZE))
		{
			//Slideshows with popup style 2 get no bling
			return;
		}
		
		ImageView indicator = new ImageView(getContext());
		indicator.setScaleType(ScaleType.FIT_CENTER);
		if (isPrimary)
			indicator.setImageResource(AppResources.DrawableIds.g5);
		else
			indicator.setImageResource(AppResources.DrawableIds.Kc);

		Button buttonProterty = widgetInfo.getButtonProterty();
		RectF r = buttonProterty.getFrame();
		float rootScale = this.pdfViewInfo.getRootScale();
		RelativeLayout.LayoutParams indicatorLP = new RelativeLayout.LayoutParams((int)(r.width() * rootScale), (int)(r.height() * rootScale));
		// Same PDF-to-screen mapping as the overlay: for example r.left 60, cropboxX 10, rootScale
		// 2 and offsetX 40 give a left margin of 140.
		indicatorLP.leftMargin = (int)((r.left - this.pdfViewInfo.getCropboxX()) * rootScale + offsetX);
		indicatorLP.topMargin = (int) ((r.top - (this.pdfViewInfo.getMediaBoxHeight() - this.pdfViewInfo.getCropboxY()))
				* rootScale + offsetY);
		indicator.setLayoutParams(indicatorLP);
		// The icon is queued only while the decode runner is still live, so a page that has gone
		// to Standby collects no new blings.
		if (pdfViewInfo.getDecodePDFRunner().isCallBack)
		{
			BlingView bv = new BlingView(indicator, isPrimary);
			blingViews.add(bv);
		}
	}
	
	@Override
	public boolean handleTapAt(float pdfX, float pdfY)
	{
		// The view-info matrix holds the offsetX/offsetY translation set in createLoader; preScale
		// applies rootScale first, so a PDF-unit point is scaled and then shifted into page screen
		// coordinates. The same construction is repeated in the touch, scroll and widget-area
		// methods.
		Matrix pdfMatrix = new Matrix(pdfViewInfo.getMatrix());
		float rootScale = pdfViewInfo.getRootScale();
		pdfMatrix.preScale(rootScale, rootScale);
		
		return super.checkInteractiveTap(pdfViewInfo, pdfMatrix, pdfX, pdfY);
	}
	
	@Override
	public boolean handleTouchEvent(MotionEvent event)
	{
		// DOWN picks the first widget hit and holds it in pressedWidget. UP inside that widget
		// turns it into queuedWidget and pendingPage. Other actions return true while a widget
		// is held, so the parent does not also scroll.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			for (WidgetInfo currentWidget : pdfViewInfo.getListWidget())
			{
				// Widgets for which clearPendingWidget returns true take no part in this hit test.
				if(clearPendingWidget(currentWidget))
					continue;
					
				Matrix pdfMatrix = new Matrix(pdfViewInfo.getMatrix());
				float rootScale = pdfViewInfo.getRootScale();
				pdfMatrix.preScale(rootScale, rootScale);

				RectF pdfRectF;					
				WidgetType widgetType = currentWidget.getWidgetType();
				// An embedded video's hit area depends on its state: the video frame when isunUse
				// is true, the whole page bounds while it is playing, and otherwise the button
				// frame.
				if (widgetType == WidgetType.EmbeddedVideo)
				{
					ObEmbeddedVideo videoView = videoViews.get(currentWidget);
					EmbeddedVideo video = (EmbeddedVideo) currentWidget;
					if (video.isunUse())
						pdfRectF = video.getVideoFrame();
					else if (videoView != null && videoView.isPlaying())
						pdfRectF = pageBounds;
					else
						pdfRectF = currentWidget.getButtonProterty().getFrame();
				}
				else
					pdfRectF = currentWidget.getButtonProterty().getFrame();
				
				if (isEventInWidget(event, pdfMatrix, pdfRectF, pdfViewInfo.getRootScale(), pdfViewInfo.getCropboxX(), pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight()))
				{
					pressedWidget = currentWidget;
					// The 360 view also receives the DOWN event so that it can follow the drag
					// that may come next.
					if(widgetType == WidgetType.ImageView360)
					{
						ObImage360View imageView = image360Views.get(pressedWidget);
						if(imageView != null)
							imageView.onTouchEvent(event);
					}
					return true;
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP && pressedWidget != null)
		{
			Matrix pdfMatrix = new Matrix(pdfViewInfo.getMatrix());
			float rootScale = pdfViewInfo.getRootScale();
			pdfMatrix.preScale(rootScale, rootScale);

			WidgetType widgetType = pressedWidget.getWidgetType();
			RectF pdfRectF = pressedWidget.getButtonProterty().getFrame();					
			// On release, an embedded video is tested against the whole page bounds, which is
			// wider than its DOWN hit area, so a finger that slid off the button still counts.
			if (widgetType == WidgetType.EmbeddedVideo)
			{
				pdfRectF = pageBounds;
			}

			if (isEventInWidget(event, pdfMatrix, pdfRectF, rootScale, pdfViewInfo.getCropboxX(), pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight()))
			{
				queuedWidget = pressedWidget;
				pendingPage = pdfViewInfo.getPageInfo();
				if(widgetType == WidgetType.ImageView360)
				{
					ObImage360View imageView = image360Views.get(pressedWidget);
					if(imageView != null)
						imageView.onTouchEvent(event);
				}
				pressedWidget = null;
				return true;
			}
			else
				pressedWidget = null;
		}
		else if(pressedWidget != null)
		{
			Matrix pdfMatrix = new Matrix(pdfViewInfo.getMatrix());
			float rootScale = pdfViewInfo.getRootScale();
			pdfMatrix.preScale(rootScale, rootScale);
			
			WidgetType widgetType = pressedWidget.getWidgetType();
			RectF pdfRectF = pressedWidget.getButtonProterty().getFrame();					
			if (widgetType == WidgetType.EmbeddedVideo)
			{
				pdfRectF = pageBounds;
			}
			
			boolean inside = isEventInWidget(event, pdfMatrix, pdfRectF, pdfViewInfo.getRootScale(), pdfViewInfo.getCropboxX(), pdfViewInfo.getCropboxY(), pdfViewInfo.getMediaBoxHeight());
			if (inside == true && widgetType == WidgetType.ImageView360)
			{
				ObImage360View imageView = image360Views.get(pressedWidget);
				if(imageView != null)
					imageView.onTouchEvent(event);
			}
			// While a widget is held, every move is consumed, even outside the widget, so the page
			// does not scroll under the finger.
			return true;
		}
		// Reached when DOWN hit no widget or UP came with nothing held, which lets the parent
		// handle the gesture.
		return false;
	}

	@Override
	public boolean setPage(PageInfo pageInfo)
	{
		// Compares PageInfo by reference, so an equal but separate instance is rejected; nothing
		// is loaded here.
		if (pdfViewInfo == null || pdfViewInfo.getPageInfo() != pageInfo)
			return false;
		
		return true;
	}

	@Override
	public boolean onScrollMove(float x, float y, float distanceX, float distanceY)
	{
		Matrix pdfMatrix = new Matrix(pdfViewInfo.getMatrix());
		float rootScale = pdfViewInfo.getRootScale();
		pdfMatrix.preScale(rootScale, rootScale);
		// When the drag is not taken by a 360 view, the held widget is dropped, so a later UP
		// cannot fire a tap that became a scroll.
		if(super.handleImage360Move(pdfViewInfo, pdfMatrix, x, y, distanceX, distanceY))
			return true;
		else
			pressedWidget = null;
		
		return false;
	}

	@Override
	public boolean isInWidgetArea(float x, float y)
	{
		Matrix pdfMatrix = new Matrix(pdfViewInfo.getMatrix());
		float rootScale = pdfViewInfo.getRootScale();
		pdfMatrix.preScale(rootScale, rootScale);
		return super.checkWidgetClick(pdfViewInfo, pdfMatrix, x, y);
	}

	@Override
	protected void applyColorFilter(ColorMatrixColorFilter colorFilter)
	{
		// Only the background ImageView keeps the filter; the overlay applies getPaint() to the
		// rendered bitmap at draw time instead.
		if(colorFilter == null)
			pageImageView.clearColorFilter();
		else
			pageImageView.setColorFilter(colorFilter);
	}

	
	@Override
	public void onRecycle()
	{
		PageInfo page = pdfViewInfo.getPageInfo();
		// Works only for an Active page with a file path, and only when that PDF's background file
		// exists; otherwise neither the background load nor the decode starts.
		if (interactiveState == ViewStage.Active && page.getFilePath() != null)
		{
			File pdfFile = new File(page.getFilePath());
			File bgFile = PdfPageStore.getBackgroundFile(pdfFile);
			if (bgFile.exists())
			{
				final File backgroundFile = bgFile;
				// The background load is posted to renderHandler, which defers it until the
				// current message has been handled.
				renderHandler.post(new Runnable()
				{					
					@Override
					public void run()
					{
						ImageLoader.getInstance().displayImage("enfile://" + backgroundFile.getPath(), pageImageView, ImageCacheManager.getInstance().getNoDiskCacheOptions(), imageLoadingListener);
					}
				});
				// Any pending decode for this page is removed before a fresh runner is created, so
				// only the newest one runs; postAtFrontOfQueue lets it run ahead of other queued
				// PDF work.
				CallbackRunnable runnable = pdfViewInfo.getDecodePDFRunner();
				if (runnable != null)
					ViewerController.getInstance().getPdfHandler().removeCallbacks(runnable);

				runnable = pdfViewInfo.setupPDF(getContext(), pdfFile, 1);
				
				ViewerController.getInstance().getPdfHandler().postAtFrontOfQueue(runnable);

			}
		}
	}

	/**
	 * Draws the visible part of the PDF into a new ARGB_8888 bitmap, using the page scale taken
	 * from pageMatrix. It returns null when no PDF is set, and also returns null or a partly drawn
	 * bitmap if drawing throws.
	 */
	@Override
	public Bitmap renderPage(RenderTask task)	
	{
		float pageScale = getScaleX(pageMatrix);
		RectF viewRect = new RectF(0, 0, StorageHelper.portraitWidth, StorageHelper.portraitHeight);		
		// Maps the unzoomed screen rectangle through pageMatrix to find where the zoomed page sits
		// on screen.
		pageMatrix.mapRect(viewRect);

		Bitmap bitmap = null;
		try
		{
			float x,y;
			PDF.Size size;
			boolean clipped;
			// When the mapped rectangle covers the offset-adjusted screen area, the whole page is
			// drawn at screen size; otherwise only a region the size of the transformed page
			// bounds is drawn.
			if (viewRect.contains(0 - offsetX * pageScale, 0 - offsetY * pageScale, StorageHelper.portraitWidth - offsetX * pageScale * 2, StorageHelper.portraitHeight- offsetY * pageScale * 2))
			{
				//Draw full page
				clipped = false;
				x = viewRect.left + offsetX * pageScale;
				y = viewRect.top + offsetY * pageScale;
				size = new PDF.Size(StorageHelper.portraitWidth, StorageHelper.portraitHeight); 
			}
			else
			{
				//Clip page
				clipped = true;
				RectF boundsF = new RectF(pageBounds);
				pageMatrix.mapRect(boundsF);
				// A page shorter than the screen is shifted so its top is 0; a taller one is
				// shifted by centerY of its height. The width is handled the same way below.
				if (boundsF.height() < StorageHelper.portraitHeight)
				{
					boundsF.bottom -= boundsF.top;
					boundsF.top = 0;
				}
				else
				{
					float cenY = centerY(boundsF.height());
					boundsF.bottom -= cenY;
					boundsF.top -= cenY;
				}
				
				if (boundsF.width() < StorageHelper.portraitWidth)
				{
					boundsF.right -= boundsF.left;
					boundsF.left = 0;
				}
				else
				{
					float cenX = centerX(boundsF.width());
					boundsF.right -= cenX;
					boundsF.left -= cenX;
				}
				x = boundsF.left * pageScale;
				y = boundsF.top * pageScale;
				size = new PDF.Size((int)boundsF.width(), (int)boundsF.height());
			}				
			
			// Insets are in PDF units, so they are multiplied by both scales: pageScale 2 and
			// rootScale 1.5 give 3, turning a right inset of 10 into 30 pixels.
			float scale = pageScale * pdfViewInfo.getRootScale();
			int[] inset = pdfViewInfo.getInset();
			int left = inset[0];
			int top = inset[1];
			int right = inset[2];
			int bottom = inset[3];
			
			if (pdfViewInfo.getPDF() == null)
				return null;
			
			bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			PDF.Size newSize = pdfViewInfo.getPDF().getPdfFitSize1X();
			int rightInset = (int) (right * scale);
			int bottomInset = (int) (bottom * scale);
			pdfViewInfo.getPDF().drawPdfToPage(bitmap, pdfViewInfo.getInset(), (int)(newSize.width * pageScale), (int)(newSize.height * pageScale), (int)(-x + left * scale), (int)(-y + top * scale), size.width - rightInset, size.height - bottomInset, getPageMatrix(), pageBounds);	
		}
		catch (Exception e)
		{
			// Rendering errors do not propagate; the user sees a toast and the caller gets
			// whatever bitmap exists.
			Toast.makeText(getContext(), "render error ", Toast.LENGTH_LONG).show();
		}
		
		return bitmap;
	}

	/**
	 * Sets up the PDF-to-screen mapping once the PDF is known and returns the scaled page size in
	 * pixels. It reads the PDF and insets from the argument but stores the root scale on this
	 * view's own pdfViewInfo.
	 */
	@Override
	public PDF.Size createLoader(PDFViewInfo pdfViewInfo)
	{		
		PDF pdf = pdfViewInfo.getPDF();
		PDF.Size newSize = new PDF.Size(pdf.getPDFWidth(),pdf.getPDFHeight());
		
		int[] inset = pdfViewInfo.getInset();
		int left = inset[0];
		int top = inset[1];
		int right = inset[2];
		int bottom = inset[3];
		
		// Insets are trimmed before fitting, so for example a 612-wide page with 6 on each side is
		// fitted as 600 wide.
		newSize.width -= left + right;
		newSize.height -= top + bottom;
		boolean widerAspect = ShareAndFileUtils.isWiderAspect(newSize.width, newSize.height, StorageHelper.portraitWidth, StorageHelper.portraitHeight);
		// The root scale fits one dimension to the screen: the width ratio when isWiderAspect is
		// true, otherwise the height ratio, for example 800/400 gives 2.
		if (widerAspect)
		{
			this.pdfViewInfo.setRootScale((float) StorageHelper.portraitWidth / newSize.width);
		}
		else
		{
			this.pdfViewInfo.setRootScale((float) StorageHelper.portraitHeight / newSize.height);
		}
		
		int[] densizes = ShareAndFileUtils.calculateScaledSize(newSize.width, newSize.height, StorageHelper.portraitWidth, StorageHelper.portraitHeight, widerAspect);
		newSize.width = densizes[0];
		newSize.height = densizes[1];
		
		// The 1x fit size uses the untrimmed PDF size times rootScale, because renderPage places
		// the insets itself through drawPdfToPage.
		pdf.setPdfFitSize1X(new PDF.Size((int) (pdf.getPDFWidth() * this.pdfViewInfo.getRootScale()), (int)( pdf.getPDFHeight() * this.pdfViewInfo.getRootScale())));

		// Centres the scaled page: a screen width of 800 and a scaled width of 700 give offsetX
		// 50, and pageBounds starts there.
		offsetX = (StorageHelper.portraitWidth - densizes[0]) / 2.0F;
		offsetY = (StorageHelper.portraitHeight - densizes[1]) / 2.0F;
		this.pdfViewInfo.getMatrix().setTranslate(offsetX, offsetY);
		pageBounds = new RectF(0 + offsetX, 0 + offsetY, densizes[0] + offsetX, densizes[1] + offsetY);

		widgetListener.onLayoutReady();
		// Removing before posting leaves at most one pending widget setup when createLoader runs
		// again before the first one has started.
		if(interactiveInitRunnable != null)
			renderHandler.removeCallbacks(interactiveInitRunnable);
		renderHandler.post(interactiveInitRunnable);
		
		return newSize;
	}
	
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener()
	{
		
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{		
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{		
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// Once the background arrives, the offsets and bounds are recomputed from its pixel
			// size scaled to fit the screen so clamping uses the image that is on screen.
			boolean widerAspect = ShareAndFileUtils.isWiderAspect(loadedImage.getWidth(), loadedImage.getHeight(), StorageHelper.portraitWidth, StorageHelper.portraitHeight);
			if(widerAspect)
				fitScale = (float)StorageHelper.portraitWidth / loadedImage.getWidth();
			else
				fitScale = (float)StorageHelper.portraitHeight / loadedImage.getHeight();

			int[] densizes = ShareAndFileUtils.calculateScaledSize(loadedImage.getWidth(), loadedImage.getHeight(), StorageHelper.portraitWidth, StorageHelper.portraitHeight, widerAspect);
			offsetX = (StorageHelper.portraitWidth - densizes[0]) / 2.0F;
			offsetY = (StorageHelper.portraitHeight - densizes[1]) / 2.0F;
			pageBounds = new RectF(0 + offsetX, 0 + offsetY, densizes[0] + offsetX, densizes[1] + offsetY);
			// Runs after pageBounds has been replaced, so clampMatrix limits pageMatrix against
			// the bounds of the image now on screen.
			clampMatrix();
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
			
		}
	};

	@Override
	public boolean isPageValid(PageInfo currentPage)
	{
		try
		{
			// Pages are matched by source page index; a missing PageInfo on either side raises a
			// NullPointerException, which is caught and reported as invalid.
			if (pdfViewInfo == null || pdfViewInfo.getPageInfo().getSourcePageIndex() != currentPage.getSourcePageIndex())
				return false;
			else
				return true;
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	@Override
	public void onViewReady(PDFViewInfo pdfViewInfo)
	{
	}

	@Override
	public void onViewClosed(PDFViewInfo pdfViewInfo)
	{
		// When the view info closes, pageMatrix is pulled back inside the current page bounds.
		clampMatrix();
	}

	@Override
	@Deprecated
	public void onPageReady()
	{
		
	}

	@Override
	protected void recordZoomEvent(PanZoomState state)
	{
	}

	@Override
	public void setLoading(boolean loading, PDFViewInfo pdfViewInfo)
	{
	}
	
	private Paint debugPaint = new Paint();
	private void drawOverlay(Canvas canvas)
	{
	}

	public void clearOverlay()
	{

	}

	@Override
	public void onReset()
	{
		// The redraw is queued on renderHandler rather than done directly.
		renderHandler.sendEmptyMessage(MSG_INVALIDATE);
	}

	/**
	 * Moves the page between lifecycle stages. Widget teardown, collection and loading all hang
	 * off the previous and the new stage.
	 */
	public void setViewState(Context context, ViewStage toState)
	{
		if (pdfViewInfo.getPageInfo() != null)
			TaggedLog.debug("changeState", "onpage" + pdfViewInfo.getPageInfo().getSourcePageIndex() + " from " + interactiveState.name() + " to " + toState.name());
		else
			TaggedLog.debug("changeState", "onpage null from " + interactiveState.name() + " to " + toState.name());
		
		// Leaving Active tears down live widgets and the video container on the UI thread,
		// whatever the target stage.
		if(interactiveState == ViewStage.Active)
		{
			widgetListener.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					clearWidgets();
					videoContainer.removeAllViews();
				}
			});
		}
		
		if (toState == ViewStage.Active)
		{
			if (pageCollector != null)
				pageCollector.collect(pdfViewInfo.getPageInfo());
		}

		// The new stage is stored before the switch because onRecycle checks that interactiveState
		// is Active; storing it afterwards would make the Active branch do nothing.
		interactiveState = toState;
		PageInfo page = pdfViewInfo.getPageInfo();
		if (page != null)
		{
			switch (interactiveState)
			{	
				case Active:
					onRecycle();
					break;
				case Standby:
					CallbackRunnable runnable = pdfViewInfo.getDecodePDFRunner();
					if (runnable != null)
					{
						// Clearing isCallBack stops onInitView and addBlingView from creating
						// further widgets in a run already in progress; removing the callbacks
						// drops a decode that has not started yet.
						runnable.isCallBack = false;
						ViewerController.getInstance().getPdfHandler().removeCallbacks(runnable);
					}
					
					pdfViewInfo.clearPDF();
					blockViewListener.onReset();
					recycleBitmap();
					if (page.getFilePath() != null)
					{
						File pdfFile = new File(page.getFilePath());
						File bgFile = PdfPageStore.getBackgroundFile(pdfFile);
						if (bgFile.exists())
						{
							// In Standby the background is shown directly rather than posted, so
							// the page keeps a static image after its PDF bitmap is recycled.
							ImageLoader.getInstance().displayImage("enfile://" + bgFile.getPath(), pageImageView, ImageCacheManager.getInstance().getNoDiskCacheOptions(), imageLoadingListener);
						}
					}
					break;
				default:
					// Any other stage drops the queued redraw, the PDF and the background image,
					// leaving the page blank.
					if (renderHandler.hasMessages(MSG_INVALIDATE))
						renderHandler.removeMessages(MSG_INVALIDATE);
					pdfViewInfo.clearPDF();
					pageImageView.setImageBitmap(null);
					break;
					
			}
		}
	}

	@Override
	public void invalidate()
	{
		super.invalidate();
		pageImageView.invalidate();
		pageOverlayView.invalidate();
		// The video container follows pageMatrix by scale and translation; centerX/centerY of the
		// scaled view size correct its position for the scaling, and each embedded video also
		// receives the matrix.
		float scale = getScaleX(pageMatrix);
		videoContainer.setScaleX(scale);
		videoContainer.setScaleY(scale);
		float x = getTranslateX(pageMatrix);
		float y = getTranslateY(pageMatrix);
		videoContainer.setX(x - centerX(viewWidth * scale));
		videoContainer.setY(y - centerY(viewHeight * scale));
		TaggedLog.debug("mInteract", " x = "+x+"x from view "+videoContainer.getX());
		for(ObEmbeddedVideo_V3 videoView : pageVideos)
		{
			videoView.setCurrentMatrix(pageMatrix);
		}
	}
	
	int lastPageIndex = -1, lastSourceIndex = -1;

	public PDFViewInfo getPdfViewInfo()
	{
		return pdfViewInfo;
	}
	
	public boolean isActive()
	{
		return interactiveState == ViewStage.Active;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawOverlay(canvas);
	}

	public void setColorMode(int colorMode)
	{
		this.colorMode = colorMode;
		invalidate();
	}
	
	public void setEink(boolean isEinkDevice)
	{
		eink = isEinkDevice;
	}
	
	public void setPDFViewInfo(PageInfo pageInfo, PageFullInfo pageFullInfo)
	{
		pdfViewInfo.setPageInfo(pageInfo, pageFullInfo);
	}
	
	public void setPageCollector(PageCollector collector)
	{
		pageCollector = collector;
	}
	
	public void setSideMargins(int margin)
	{
		// offsetX is overwritten again by createLoader and by the background load listener.
		offsetX = margin;
	}
	
	public void setTopMargin(int margin)
	{
		// The accumulated offset grows by offsetStep times the change in margin, for example
		// offsetY 40 to margin 60 adds 20 times offsetStep.
		int marginDiff=(int) (margin-offsetY);
		accumulatedOffset=accumulatedOffset+(offsetStep*marginDiff);
		offsetY = margin;
	}
	
	/**
	 * A single shared instance, so createLoader can remove a pending run before posting a new one.
	 */
	private Runnable interactiveInitRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			onInitView();
		}
	};
	
	/**
	 * Builds the page's interactive widgets once the PDF is set. Scroll widgets, custom-size
	 * slideshows and ready embedded videos become child views of videoContainer and are tracked in
	 * interactiveItems. Other slideshows get popup dialogs, 360 widgets get decoded image sets,
	 * and any widget not handled otherwise gets a primary bling.
	 */
	@Override
	public void onInitView()
	{
		PDFViewInfo viewInfo = pdfViewInfo;

		if (viewInfo.getPDF() == null)
			return;
		
		TaggedLog.debug("checkInteractive", "init widget " + viewInfo.getPageInfo().getSourcePageIndex());
		List<WidgetInfo> listWidget = viewInfo.getListWidget();
		for (WidgetInfo widget : listWidget)
		{
			// Checked before every widget; a page sent to Standby mid-loop returns here, which
			// also skips showBlings.
			if (viewInfo.getDecodePDFRunner().isCallBack == false)
				return;

			widget.verifyWidget(viewInfo.getPageInfo());
			WidgetType widgetType = widget.getWidgetType();
			
			if (widgetType == WidgetType.ImageScrollWidget && widget.isReady())
			{
				ImageScrollWidget scrollWidget = (ImageScrollWidget) widget;
				ObImageScrollView_V3 scrollView = new ObImageScrollView_V3(getContext(), viewInfo.getPageInfo(), scrollWidget, renderHandler, widgetListener, pdfViewInfo.getRootScale(), offsetX, offsetY, getColorFilter());
				videoContainer.addView(scrollView);
				// continue skips the bling; ready slideshows, popup videos and audio players fall
				// through to addBlingView, which itself ignores custom-size slideshows.
				interactiveItems.add(scrollView);
				continue;
			}
			else if (widgetType == WidgetType.SlideshowButton && widget.isReady())
			{
				SlideshowButton slideshowButton = (SlideshowButton) widget;
				if (slideshowButton.getPopupStyle() == SlideshowButton.POPUP_CUSTOMSIZE)
				{
					ObSlideShowView_V3 slideShowView = new ObSlideShowView_V3(getContext(), slideshowButton, viewInfo.getPageInfo(), renderHandler, pageMatrix, pdfViewInfo.getRootScale(), offsetX, offsetY, getColorFilter());
					slideShowView.setOnWidgetInteractControl(widgetInteractListener);
					videoContainer.addView(slideShowView);
					interactiveItems.add(slideShowView);
				}
				else
				{
					PageInfo pageInfo = viewInfo.getPageInfo();
					SlideshowPopupView view = new SlideshowPopupView(getContext(), slideshowButton, pageInfo);
					dialogs.put(slideshowButton, view);
				}					
			}	
			else if (widgetType == WidgetType.PopupVideoButton)
			{
				PopupVideoButton popupVideo = (PopupVideoButton) widget;
				if (popupVideo.isAutoPlay())
					openVideoFile(popupVideo.getVideoFileName(), viewInfo.getPageInfo());
			}
			else if (widgetType == WidgetType.EmbeddedVideo && widget.isReady())
			{
				EmbeddedVideo widgetVideo = (EmbeddedVideo) widget;
				// An embedded video marked isunUse gets a secondary bling and no player view.
				if (widgetVideo.isunUse())
				{
					addBlingView(viewInfo, widget, false);
					continue;
				}
				
				File pdfFile = new File(pdfViewInfo.getPageInfo().getFilePath());
				File folder = pdfFile.getParentFile();
				// The media file is looked up in the PDF's own folder by widget ID and source page
				// index.
				File mediaFile = ShareAndFileUtils.getMediaFileAt(folder, widgetVideo.getID(), viewInfo.getPageInfo().getSourcePageIndex());
				ObEmbeddedVideo_V3 videoView = new ObEmbeddedVideo_V3(getContext(), widgetVideo, pdfViewInfo.getRootScale(), offsetX, offsetY, new ObEmbeddedVideo_V3.ErrorListener()
				{					
					@Override
					public void onVideoError()
					{
						
					}
				}, mediaFile,videoContainer, getColorFilter());
				videoContainer.addView(videoView);
				interactiveItems.add(videoView);
				pageVideos.add(videoView);
				continue;
			}
			else if (widgetType == WidgetType.AudioPlayer && widget.isReady())
			{
				AudioPlayer audioPlayer = (AudioPlayer) widget;
				if (audioPlayer.isAutoPlay())
					playAudio(audioPlayer, viewInfo.getPageInfo());
			}
			else if(widgetType == WidgetType.ImageView360 && widget.isReady())
			{
				ImageView360 imgView360 = (ImageView360) widget;
				List<Bitmap> listImage = new ArrayList<Bitmap>();
				List<String> listName = imgView360.getListName();
				PageInfo pageInfo = viewInfo.getPageInfo();
				File file = new File(pageInfo.getFilePath());
				File folder = file.getParentFile();
				int index = pageInfo.getSourcePageIndex();
				RectF maxFrame = imgView360.getFrameRect();
				boolean isDecodeSuccess = true;
				
				for(String name : listName)
				{
					if (viewInfo.getDecodePDFRunner().isCallBack == false)
					{
						isDecodeSuccess = false;
						break;
					}
					
					file = ShareAndFileUtils.getMediaFileAt(folder, name, index);
					// Each frame is decoded down toward the widget's frame size, which limits
					// memory for large image sets.
					Bitmap bitmap = decodeScaledFile(file.getPath(), (int)maxFrame.width(), (int)maxFrame.height());
					listImage.add(bitmap);
				}
				// If the page was cancelled during decoding, the frames decoded so far are
				// recycled and setup stops without showing blings.
				if (isDecodeSuccess == false)
				{
					for (Bitmap bitmap : listImage)
					{
						bitmap.recycle();
					}
					listImage.clear();
					return;
				}
				
				ObImage360View imageView = new ObImage360View(getContext(), listImage, imgView360, getRenderHandler());
				image360Views.put(widget, imageView);
				if(imgView360.isAutoPlay())
				{
					imageView.startAutoRotate();
				}
				continue;
			}

			addBlingView(viewInfo, widget, true);
		}

		blockViewListener.showBlings(blingViews);
	}
	
	/**
	 * Keeps at most one held slideshow in slideShowView. On detach, the previously held view is
	 * set unclicked and the detaching view becomes the held one; on attach, the reference is
	 * cleared only if it is that same view. The cast holds because this listener is set only on
	 * ObSlideShowView_V3 instances in onInitView.
	 */
	public WidgetListener widgetInteractListener = new WidgetListener()
	{
		
		@Override
		public void onWidgetDetached(ObBaseWidget interactView)
		{
			ObSlideShowView_V3 currentView = slideShowView;
			if (currentView != null)
			{
				currentView.setClicked(false);
			}
			slideShowView = (ObSlideShowView_V3) interactView;
		}
		
		@Override
		public void onWidgetAttached(ObBaseWidget interactView)
		{
			if (slideShowView == interactView)
			{
				slideShowView = null;
			}
		}
	};
}
