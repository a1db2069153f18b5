/*
 * Shows a vertical stack of page images inside a ScrollView, with the images' interactive
 * sub-widgets (links, audio, video, slideshow buttons) placed over them and acted on when tapped.
 * The constructor stores the page data and builds the gesture handlers, then calls setup().
 * setup() adds one ObImageWidgetView_V3 per image, each below the previous one, and then adds a
 * clickable layout for each sub-widget. Touches are ignored until an image finishes loading.
 * onDraw saves the canvas matrix in drawMatrix, and single-tap hit-testing uses it to map
 * sub-widget frames to screen space. renderTiles and onDraw return early until the active flag is
 * set.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;
import melnevex.lib.AppResources;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.data.ui.PageLink;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.ui.ObBaseRenderView;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.ui.custom.ReaderListener;
import melnevex.lib.ui.interactive.listener.InteractiveController;

/**
 * An interactive widget that scrolls a column of images and routes taps on their sub-widgets to a
 * WidgetActionListener.
 */
public class ObImageScrollView_V3 extends ObBaseWidget implements InteractiveController
{

	/**
	 * This view owns the bitmaps: replaceBitmaps recycles the previous list's contents when a new
	 * list is swapped in.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private List<ImageWidget> imageWidgets = new ArrayList<ImageWidget>();
	private Handler handler;
	private RelativeLayout contentLayout;
	private ScrollView scrollView;
	private ReaderListener zoomController;
	/**
	 * Stays false until the first image load completes; while false, both the touch listener and
	 * dispatchTouchEvent reject every event.
	 */
	private boolean touchEnabled;
	private ImageScrollWidget widget;
	private int slotIndex;
	private ObBlingView blingView;
	private PageInfo pageInfo;
	private WidgetActionListener listener;
	private Matrix drawMatrix = new Matrix();
	/**
	 * scaleX and scaleY start at 1 and are applied to tap hit-testing, to the bling view and to
	 * drawing the slideshow popups.
	 */
	private float scaleX = 1;
	private float scaleY = 1;
	/**
	 * Set in setup() to the widget frame width divided by the pixel width of the last image file,
	 * and used to size sub-widget layouts and slideshow popups.
	 */
	private float widgetScale = 1;
	/**
	 * Flipped on every double-tap event and selects which zoomController method is called next.
	 */
	private boolean zoomedIn = false;
	/**
	 * Cancelled in recycleTileBitmap by clearing its flag and removing it from the shared PDF
	 * handler.
	 */
	private CallbackRunnable pendingCallback;
	/**
	 * Custom-size slideshow popups, created on the first tap of their button and kept for the life
	 * of this view; onDraw draws every entry.
	 */
	private Map<WidgetInfo, ObSlideShowView_V3> slideShowViews = new HashMap<WidgetInfo, ObSlideShowView_V3>();
	private Paint fillPaint = new Paint();
	private Paint borderPaint = new Paint();
	private RectF defaultRect = new RectF(10, 10, 110, 80);
	/**
	 * The widget frame in page units, captured at construction; renderTiles and onDraw re-read it
	 * into a local of the same name.
	 */
	private RectF frame2;
	/**
	 * After setup() this holds the summed heights of all image widgets, which layoutWidget uses to
	 * drop sub-widgets that start below the content.
	 */
	private int layoutOffsetY = 0;
	private DisplayImageOptions imageOptions;
	private float marginLeft, marginTop;
	private GestureDetector gestureDetector = null;
	/**
	 * The window of content currently shown, in content coordinates offset by
	 * tileOffsetX/tileOffsetY; onDraw rebuilds it on each call.
	 */
	private RectF visibleRect = new RectF();
	/**
	 * A frame-sized ARGB bitmap filled by renderTiles and drawn by onDraw when it exists and has
	 * not been recycled.
	 */
	private Bitmap tileBitmap;
	private Canvas tileCanvas;
	private boolean active;
	/**
	 * Read from an app resource in the constructor and can be overridden with setHardwareCanvas.
	 */
	private boolean hardwareCanvas;
	private int tileOffsetX;
	private int tileOffsetY;
	private int scrollOffset;
	private int contentWidth;

	public ObImageScrollView_V3(Context context, PageInfo pageInfo2, ImageScrollWidget widget,
			Handler handler2, final WidgetActionListener listener2, float imageScale, float marginLeft2,
			float marginTop2, ColorMatrixColorFilter colorFilter)
	{
		// Passes the image scale and a fixed layer id to the base widget, which getScale() and
		// getColorFilter() read back later.
		super(context, widget, imageScale, -949, colorFilter);
		requestDisallowInterceptTouchEvent(false);

		// Returning true consumes the event; while touch is disabled, returning false lets it fall
		// through to other handlers.
		this.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (!touchEnabled)
				{
					return false;
				}
				return true;
			}
		});
		this.marginLeft = marginLeft2;
		this.marginTop = marginTop2;

		// Images decoded with these options use RGB_565 and no memory or disk caching, and are not
		// scaled by the loader.
		imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE).cacheOnDisc(false)
				.handler(new Handler()).build();

		hardwareCanvas = getResources().getBoolean(AppResources.BooleanIds.useHardwareCanvas);
		this.pageInfo = pageInfo2;
		this.listener = listener2;
		this.handler = handler2;
		this.widget = widget;
		frame2 = widget.getFrame();
		// Aliases the widget's own list, so createBlingView, addWidgetView and tap handling all
		// see the same image widgets.
		imageWidgets = widget.getListImageWidget();
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener()
		{

			@Override
			public boolean onSingleTapUp(MotionEvent arg0)
			{
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// Velocities are in pixels per second, so a fling of -2500 in x returns false, and
				// a fling of 1500 returns true.
				if (Math.abs(velocityX) > 2000)
				{
					return false;
				}
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e)
			{
			}

			@Override
			public boolean onDown(MotionEvent arg0)
			{

				return true;
			}
		});
		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// The listener is told about every confirmed tap, even one that hits no
				// sub-widget.
				listener.onTap(e.getX(), e.getY());
				// Sub-widget hit-testing runs only once a bling view exists, because its matrix
				// maps the widget's top-level sub-widgets.
				if (blingView == null)
				{
					return true;
				}
				float[] src = new float[] { e.getX(), e.getY() };
				Matrix matrix = blingView.getMatrix();
				float currentHeight = 0;

				// Only the first hit among the top-level sub-widgets fires, but each image's
				// sub-widgets are tested again below, so one tap can fire one action from each
				// list.
				for (WidgetInfo subWidget : widget.getSubWidget())
				{
					if (hitTestWidget(subWidget, src[0], src[1], matrix))
					{
						break;
					}
				}
				for (ImageWidget imageWidget : imageWidgets)
				{
					Matrix sumMatrix = new Matrix(drawMatrix);
					// Pre-concatenation means a point is scaled first, then shifted by the tile
					// offset, then moved to the frame origin plus the heights of earlier images,
					// and only then mapped by drawMatrix; for images 500 and 700 tall, the second
					// image's sub-widgets sit 500 units below frame2.top.
					sumMatrix.preTranslate(frame2.left, frame2.top + currentHeight);
					sumMatrix.preTranslate(-tileOffsetX, -tileOffsetY);
					sumMatrix.preScale(scaleX, scaleY);

					for (WidgetInfo subWidget : imageWidget.getSubWidget())
					{
						if (hitTestWidget(subWidget, src[0], src[1], sumMatrix))
						{
							break;
						}
					}
					currentHeight += imageWidget.getFrame().height();

				}
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				// GestureDetector delivers the down, move and up events of the second tap here,
				// and each one calls the matching zoomController method and flips zoomedIn.
				if (zoomedIn == true)
				{
					zoomController.onTouchEnd(e);
					zoomedIn = false;
				}

				else
				{
					zoomController.onTouchStart(e);
					zoomedIn = true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent arg0)
			{
				return false;
			}
		});
		// Must run last, because setup() reads pageInfo, widget, frame2, imageWidgets and the
		// margins assigned above.
		setup();

	}

	/**
	 * Frees the current tile and cancels any pending callback before renderTiles allocates a
	 * replacement.
	 */
	private void recycleTileBitmap()
	{
		if (tileBitmap != null && tileBitmap.isRecycled() == false)
		{

			tileBitmap.recycle();
		}
		if (pendingCallback != null)
		{
			pendingCallback.isCallBack = false;
			ViewerController.getInstance().getPdfHandler().removeCallbacks(pendingCallback);
		}
	}

	// Runs the widget's action when the point lies inside its mapped frame; returns whether it was hit.
	private boolean hitTestWidget(WidgetInfo subWidget, float x, float y, Matrix mat)
	{
		// A slideshow button is tested against its popup frame while the popup is visible and
		// against its button frame otherwise; other types always use their button frame.
		RectF frame;
		if (subWidget.getWidgetType() == WidgetType.SlideshowButton)
		{
			ObSlideShowView_V3 popUp = null;
			SlideshowButton sb = (SlideshowButton) subWidget;
			popUp = slideShowViews.get(sb);
			if (popUp == null || popUp.isPopupVisible() == false)
			{
				// The frame is copied because mapRect overwrites its argument, which would
				// otherwise change the model's frame.
				frame = new RectF(sb.getButtonProterty().getFrame());
			}

			else
			{
				frame = new RectF(sb.getPopupFrame());
			}
		}

		else
		{
			frame = new RectF(subWidget.getButtonProterty().getFrame());

		}

		// Converts the frame from page units into the same space as the tap coordinates before
		// testing containment.
		mat.mapRect(frame);
		if (frame.contains(x, y))
		{
			WidgetType type = subWidget.getWidgetType();
			switch (type)
			{
			case AudioPlayer:
				AudioPlayer player = (AudioPlayer) subWidget;
				listener.playAudio(player, pageInfo);
				return true;
			case EmbeddedVideo:
				EmbeddedVideo embedVideo = (EmbeddedVideo) subWidget;
				// The video file is found in the page file's folder by the widget's id and the
				// page's source index.
				File videoFile = ShareAndFileUtils.getMediaFileAt(
						new File(pageInfo.getFilePath()).getParentFile(), embedVideo.getID(),
						pageInfo.getSourcePageIndex());
				listener.playVideo(videoFile);
				return true;
			case PopupVideoButton:
				PopupVideoButton vb = (PopupVideoButton) subWidget;

				File videoFile2 = ShareAndFileUtils.getMediaFileAt(
						new File(pageInfo.getFilePath()).getParentFile(), vb.getVideoFileName(),
						pageInfo.getSourcePageIndex());
				listener.playVideo(videoFile2);
				return true;
			case UrlLink:
				UrlLink link = (UrlLink) subWidget;
				listener.openUrl(link);

				return true;
			case PageLink:
				PageLink pageLink = (PageLink) subWidget;
				listener.openPage(pageLink.getPageName());
				return true;
			case SlideshowButton:
				SlideshowButton sb = (SlideshowButton) subWidget;
				// A custom-size popup is created and cached on the first tap, and later taps only
				// report a hit; any other popup style is handed to the listener every time.
				if (sb.getPopupStyle() == SlideshowButton.POPUP_CUSTOMSIZE)
				{
					ObSlideShowView_V3 popUp = slideShowViews.get(sb);

					if (popUp == null)
					{
						popUp = createSlideShowView(sb);
						slideShowViews.put(sb, popUp);
						return true;
					}

					else
					{
						return true;
					}
				}

				else
				{
					listener.showSlideshow(sb, pageInfo);
					return true;
				}

			// Any other widget type still counts as a hit, which stops the caller's loop.
			default:
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects the frames of the top-level sub-widgets and of the first image's sub-widgets, and
	 * creates and starts the bling view only if there is at least one frame.
	 */
	private void createBlingView()
	{

		List<RectF> layers2 = new ArrayList<RectF>();
		List<RectF> layers = new ArrayList<RectF>();

		for (WidgetInfo w : widget.getSubWidget())
		{
			WidgetType type = w.getWidgetType();
			switch (type)
			{
			case ImageScrollWidget:
				// Inside the switch, continue skips to the next sub-widget, so nested scroll
				// widgets add no frame.
				continue;
			default:
				layers2.add(w.getButtonProterty().getFrame());
				break;
			}
		}
		// Only the first image widget's sub-widgets are collected.
		for (ImageWidget imageWidget : imageWidgets)
		{
			for (WidgetInfo w : imageWidget.getSubWidget())
			{
				WidgetType type = w.getWidgetType();
				switch (type)
				{
				case ImageScrollWidget:
					continue;
				default:
					layers.add(w.getButtonProterty().getFrame());
					break;
				}
			}
			break;
		}

		if (layers2.size() > 0 || layers.size() > 0)
		{
			blingView = new ObBlingView(getContext(), handler, layers2, layers, scaleX, scaleY);
			blingView.startAnimation();
		}
	}

	private ObSlideShowView_V3 createSlideShowView(SlideshowButton sb)
	{

		List<String> names = sb.getImageFileNames();
		List<File> imageFiles = new ArrayList<File>();
		File folder = (new File(pageInfo.getFilePath())).getParentFile();
		int pageIndex = pageInfo.getSourcePageIndex();
		RectF popRect = sb.getPopupFrame();
		int w = (int) popRect.width();
		int h = (int) popRect.height();

		for (String name : names)
		{
			File imageFile = ShareAndFileUtils.getMediaFileAt(folder, name, pageIndex);
		}

		// The popup shares the current drawMatrix, widgetScale and color filter, at zero offset.
		ObSlideShowView_V3 popView = new ObSlideShowView_V3(getContext(), sb, pageInfo, handler, drawMatrix,
				widgetScale, 0, 0, this.getColorFilter());
		return popView;
	}

	/**
	 * Records the content width and redraws, then sets active, which onDraw and renderTiles check
	 * before doing any work.
	 */
	private void activate()
	{
		File folder = new File(pageInfo.getFilePath()).getParentFile();
		int pageIndex = pageInfo.getSourcePageIndex();
		contentWidth = (int) frame2.width();
		invalidate();
		active = true;
	}

	/**
	 * Takes ownership of the new list, then recycles and clears every bitmap in the old one, so
	 * callers must not use those bitmaps afterwards.
	 */
	public void replaceBitmaps(List<Bitmap> bitmaps2)
	{
		List<Bitmap> oldBitmaps = bitmaps;
		bitmaps = bitmaps2;
		for (Bitmap bitmap : oldBitmaps)
		{
			bitmap.recycle();
		}
		oldBitmaps.clear();
	}

	/**
	 * Takes the height before the width; a 200x100 bitmap with newHeight 50 and newWidth 100 is
	 * scaled by 0.5 on both axes into a new bitmap, leaving the source untouched.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, float newHeight, float newWidth)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(newWidth / width, newHeight / height);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}

	/**
	 * Reads only the image file's dimensions and returns the larger of the two frame-to-image
	 * ratios, so the scaled image covers the frame; a 300x200 frame with a 600x800 image gives
	 * max(0.5, 0.25) = 0.5.
	 */
	private float computeFitScale(ImageWidget w)
	{
		float fitScale = 1;
		File folder = new File(pageInfo.getFilePath()).getParentFile();
		int pageIndex = pageInfo.getSourcePageIndex();
		File imageFile = ShareAndFileUtils.getMediaFileAt(folder, w.getImageFileName(), pageIndex);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = true;
		int boundWidth = (int) w.getFrame().width();
		int boundHeight = (int) w.getFrame().height();
		Bitmap bmp = BitmapFactory.decodeFile(imageFile.getPath(), options);

		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;

		float scaleX = (float) boundWidth / bitmapWidth;
		float scaleY = (float) boundHeight / bitmapHeight;

		if (scaleX > scaleY)
		{
			fitScale = scaleX;
		}

		else
		{
			fitScale = scaleY;
		}

		return fitScale;

	}

	/**
	 * Converts a region in frame units into pixel coordinates in the image file, using the ratio
	 * of pixel width to frame width on both axes; for a 2000-px file in a 500-unit frame the ratio
	 * is 4, so region top 100 and bottom 300 become 400 and 1200.
	 */
	private Rect computeRegionRect(File imageFile, RectF region, RectF frame)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(imageFile.getPath(), options);
		float fittedScale = options.outWidth / frame.width();

		float left = fittedScale * region.left;
		float top = fittedScale * region.top;
		float right = fittedScale * region.right;
		float bottom = fittedScale * region.bottom;

		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}

	public float getMatrixScaleX(Matrix mat)
	{
		float[] array = new float[9];
		mat.getValues(array);
		return array[Matrix.MSCALE_X];
	}

	/**
	 * For each image overlapping the current window, decodes only that part of the file, stretches
	 * it to the full frame size and draws it into a fresh tile, posting an invalidate message to
	 * the handler after each image.
	 */
	public void renderTiles()
	{

		scrollOffset = 0;

		if (!isActive())
		{
			return;
		}
		recycleTileBitmap();

		RectF frame2 = widget.getFrame();
		File folder = new File(pageInfo.getFilePath()).getParentFile();
		int pageIndex = pageInfo.getSourcePageIndex();
		RectF intersectedRect = new RectF();
		RectF intersectedRect2 = new RectF(visibleRect);
		// The window spans from y = tileOffsetY down one frame height, and from x = 0 to the frame
		// width plus tileOffsetX.
		intersectedRect2.set(0, tileOffsetY, frame2.width() + tileOffsetX, frame2.height() + tileOffsetY);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		tileBitmap = Bitmap.createBitmap((int) frame2.width(), (int) frame2.height(),
				Bitmap.Config.ARGB_8888);
		tileCanvas = new Canvas(tileBitmap);
		int currentHeight = 0;
		for (ImageWidget imageWidget : widget.getListImageWidget())
		{
			RectF imagerect = imageWidget.getFrame();
			// When it returns true, RectF.intersect narrows intersectedRect2 to the overlap, so
			// each later image is tested against that narrowed window.
			if(intersectedRect2.intersect(imagerect))
			{
				intersectedRect.setIntersect(intersectedRect2, imagerect);

				File imageFile = ShareAndFileUtils.getMediaFileAt(folder, imageWidget.getImageFileName(),
						pageIndex);
				try
				{
					Rect rectRegion = computeRegionRect(imageFile, intersectedRect, imagerect);
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imageFile.getPath(), false);
					Bitmap BitmapRegion = decoder.decodeRegion(rectRegion, null);
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapRegion, (int) frame2.width(),
							(int) frame2.height(), false);

					BitmapRegion.recycle();
					tileCanvas.drawBitmap(scaledBitmap, 0.0f, (float) currentHeight, null);

					// Advances by the decoded region's pixel height.
					currentHeight += rectRegion.height();
					handler.sendEmptyMessage(ObBaseRenderView.MSG_INVALIDATE);
				}

				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Requires the view to be attached, because it casts the parent to ViewGroup and removes
	 * itself from it.
	 */
	public void stop()
	{
		ViewGroup parent = (ViewGroup) this.getParent();
		parent.removeView(this);

	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Returning false keeps every event away from this view and its scroll view until an image
		// has loaded.
		if (!touchEnabled)
		{
			return false;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void start()
	{
	}

	/**
	 * Builds ScrollView -> RelativeLayout -> image views plus sub-widget layouts, then sizes and
	 * places this view from the frame, the canvas scale and the page margins.
	 */
	@Override
	protected void setup()
	{
		scrollView = new ScrollView(getContext());
		contentLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollParams);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentParams);
		List<ImageWidget> listImageWidget = widget.getListImageWidget();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// Only the bounds are decoded, so each image's dimensions are read without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		File folder = new File(pageInfo.getFilePath()).getParentFile();
		for (ImageWidget imageWidget : listImageWidget)
		{
			BitmapFactory.decodeFile(ShareAndFileUtils.getMediaFileAt(folder, imageWidget.getImageFileName(),
					pageInfo.getSourcePageIndex()).getPath(), options);
			int maxImageWidth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 ? 4096 : 2048;
			if (options.outWidth <= maxImageWidth)
			{
				int outHeight = options.outHeight;
			}
			// Overwritten for each image, so the last image's width decides; a 768-unit frame over
			// a 1536-px image gives 0.5.
			widgetScale = frame2.width() / options.outWidth;
		}
		// Forces software rendering for this view.
		setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		float scale = getScale();
		// Image widgets are stacked vertically; layoutOffsetY ends as the total content height.
		for (ImageWidget imageWidget : listImageWidget)
		{
			// Each image view is placed at x = 0 and y = layoutOffsetY, directly below the images
			// before it.
			ObImageWidgetView_V3 imageView = new ObImageWidgetView_V3(getContext(), pageInfo, imageWidget, scale, 0,
					layoutOffsetY, -949, new ImageLoadingListener()
					{

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
						{
							// The first completed load enables touch and sets the page background
							// color on the scroll view.
							touchEnabled = true;
							scrollView.setBackgroundColor(ObViewerMainView.pageBackgroundColor);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view)
						{
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason)
						{
						}

						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
						}
					}, getColorFilter());
			contentLayout.addView(imageView);
			layoutOffsetY += (int) imageWidget.getFrame().height();
		}
		// Runs after the image loop, so layoutOffsetY already holds the full content height used
		// to filter sub-widgets.
		addWidgetView();
		scrollView.addView(contentLayout);
		addView(scrollView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (frame2.width() * scale),
				(int) (frame2.height() * scale));
		// For example, a frame left of 100 at scale 0.5 with marginLeft 20 gives a leftMargin of
		// 70.
		params.leftMargin = (int) (frame2.left * scale + marginLeft);
		params.topMargin = (int) (frame2.top * scale + marginTop);
		setLayoutParams(params);
	}

	/**
	 * Lays out the top-level sub-widgets and then every image's sub-widgets, all at widgetScale.
	 */
	@Override
	protected void addWidgetView()
	{

		for (WidgetInfo subWidget : widget.getSubWidget())
		{
			layoutWidget(subWidget, widgetScale);

		}
		for (ImageWidget imageWidget : imageWidgets)
		{
			for (WidgetInfo w : imageWidget.getSubWidget())
			{
				layoutWidget(w, widgetScale);

			}
		}

	}

	private void layoutWidgetDefault(WidgetInfo w)
	{
		layoutWidget(w, 1);
	}

	private void layoutWidget(final WidgetInfo info, float scale)
	{
		float scaleToCanvas = getScale();
		RelativeLayout layout = null;
		switch (info.getWidgetType())
		{

		// Slideshow buttons and image widgets get no layout here; slideshow buttons act through
		// tap hit-testing, and images have their own views.
		case SlideshowButton:

		case ImageWidget:

			break;

		case ImageScrollWidget:
			layoutWidgetDefault(info);
			break;
		default:

			RectF widgetRect = info.getButtonProterty().getFrame();
			// Positions are page units times the canvas scale times the widget scale; a top of 400
			// at canvas scale 0.5 and widget scale 2 gives 400.
			int widgetTop = (int) (widgetRect.top * scaleToCanvas * scale);
			// Skip widgets that start below the laid-out content.
			if ((int) (layoutOffsetY * scaleToCanvas) < widgetTop)
				return;
			layout = createWidgetLayout(info, (int) (widgetRect.width() * scaleToCanvas * scale),
					(int) (widgetRect.height() * scaleToCanvas * scale),
					(int) (widgetRect.left * scaleToCanvas * scale),
					(int) (widgetRect.top * scaleToCanvas * scale), -949);
			contentLayout.addView(layout);

			layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Page, URL and email links are forwarded to the listener; any other type is
					// only logged and shown in a toast.
					if (info.getWidgetType() == WidgetType.PageLink)
					{
						listener.openPage(((PageLink) info).getPageName());
					}
					else if (info.getWidgetType() == WidgetType.UrlLink)
					{
						listener.openUrl(((UrlLink) info));
					}
					else if (info.getWidgetType() == WidgetType.EmailLink)
					{
						listener.sendEmail(((EmailLink) info));
					}

					else
					{
						TaggedLog.debug("checkInter", " type =  " + info.getWidgetType().name());
						Toast.makeText(getContext(), "click on widget", Toast.LENGTH_SHORT).show();

					}
				}
			});

			break;
		}

	}

	public void setHardwareCanvas(boolean bHardware)
	{
		this.hardwareCanvas = bHardware;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		if (!isActive())
		{
			return;
		}

		RectF frame2 = widget.getFrame();
		RectF dirtyRect = new RectF();
		RectF intersectedRect = new RectF();
		// Stores the canvas matrix for single-tap hit-testing, which runs between draws.
		drawMatrix = canvas.getMatrix();
		// The inner save covers the frame translation and scaling below; the outer save lets the
		// bling view draw in the canvas's original coordinates.
		canvas.save();
		canvas.save();
		canvas.translate(frame2.left, frame2.top);

		visibleRect.set(tileOffsetX, tileOffsetY, frame2.width() + tileOffsetX, frame2.height()
				+ tileOffsetY);
		int currentHeight = 0;
		float heightOffset = 0;
		float maxHeight = 0;

		for (ImageWidget imageWidget : widget.getListImageWidget())
		{

			RectF imageWidgetRect = new RectF(0, 0, (int) imageWidget.getFrame().width(), currentHeight
					+ (int) imageWidget.getFrame().height());

			if (!RectF.intersects(visibleRect, imageWidgetRect))
			{
				continue;
			}
			intersectedRect.setIntersect(visibleRect, imageWidgetRect);

			dirtyRect.set(0, heightOffset, intersectedRect.width(), heightOffset + intersectedRect.height());
			int renderTop = (int) (visibleRect.top + heightOffset - imageWidgetRect.top);
			Rect srcRect = new Rect(0, renderTop, (int) intersectedRect.width(), (int) (renderTop
					+ dirtyRect.height()));
			heightOffset += dirtyRect.height();
			if (maxHeight < dirtyRect.height())
				maxHeight = dirtyRect.height();

		}

		if (tileBitmap != null && tileBitmap.isRecycled() == false)
		{
			RectF dirtyRectF = new RectF();
			if (hardwareCanvas == true)
			{
				if (scrollOffset < 0)
					dirtyRectF.set(0, (float) -scrollOffset, (int) frame2.width(),
							(int) frame2.height());
				else
					dirtyRectF.set(0, 0, (int) frame2.width(), (int) (frame2.height() - scrollOffset));
			}

			else
			{
				dirtyRectF.set(0, 0, frame2.width(), frame2.height());
			}

			Rect srcRect = new Rect(0, scrollOffset, (int) frame2.width(), (int) frame2.height()
					+ scrollOffset);
			// The tile is drawn at the frame origin at its own pixel size.
			canvas.drawBitmap(tileBitmap, 0, 0, null);
		}

		// Slideshow popups are drawn in the same transform that tap hit-testing rebuilds: frame
		// origin, minus the tile offset, then scaleX/scaleY.
		canvas.translate(-tileOffsetX, -tileOffsetY);
		canvas.scale(scaleX, scaleY);
		for (ObSlideShowView_V3 view : slideShowViews.values())
		{
			System.out.println("draw slideView " + view);
			view.draw(canvas);
		}
		// Drops the frame transform, so the bling view draws with the matrix the canvas had on
		// entry.
		canvas.restore();
		if (blingView != null)
		{
			blingView.draw(canvas);
		}
		canvas.restore();
	}
}
