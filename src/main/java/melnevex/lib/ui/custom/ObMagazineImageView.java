/*
 * Shows a cover bitmap scaled to fit a padded box, framed by shadowed rectangles and overlaid with
 * a bookmark strip, an optional bookmark icon, an optional price TextView, a sample badge and a
 * remove or restore icon. setImageBitmap stores the bitmap and calls layoutImage, which derives
 * the scaled copy, its top-left corner and the bounds rectangle from the view's current width and
 * height, then rebuilds the strip bitmap in buildBookmark. onDraw only reads those fields, so
 * display flags apply on the next redraw while setCenter waits for the next layout. onSizeChanged
 * repeats the layout once, the first time the view gets a positive width.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import melnevex.lib.AppResources;

public class ObMagazineImageView extends ImageView {

	private TextView price;

	private boolean showBookmark = false;
	private boolean centered = false;

	private Bitmap sourceBitmap;
	private Bitmap scaledBitmap;
	/**
	 * True when createBitmap handed back sourceBitmap itself, so layoutImage must not recycle it
	 * as the old scaled copy.
	 */
	private boolean scaledIsSource;
	/**
	 * Decoded once per instance in the constructors and drawn centered whenever no source bitmap
	 * is set.
	 */
	private Bitmap placeholderBitmap;

	private Canvas bookmarkCanvas;

	private Bitmap bookmarkBitmap;

	private Drawable ribbon;

	/**
	 * Set after onSizeChanged has re-run the layout with a real width; later size changes do not
	 * lay out again on their own.
	 */
	private boolean sizeApplied;

	private int padding;
	private int shadowRadius;

	private float imageTop;
	private float imageLeft;

	private float rectRight;
	private float rectLeft;
	private float rectTop;
	private float rectBottom;

	/**
	 * Rectangle covered by the scaled image, in view coordinates; onDraw anchors the shadow,
	 * price, strip and icons to it.
	 */
	private RectF bounds;
	private RectF bookmarkRect;

	private boolean showRemoveIcon = false;
	private boolean showRestoreIcon = false;
	private boolean compact;

	/**
	 * Shared by all instances and loaded lazily on first use.
	 */
	private static Drawable removeIcon;
	private static Drawable restoreIcon;
	private static Drawable bookmarkBackground;
	private static Drawable bookmarkIcon;

	private boolean showSampleBar = false;

	public ObMagazineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPlaceholder();
	}

	public ObMagazineImageView(Context context) {
		super(context);
		loadPlaceholder();
	}

	Paint shadowPaint = new Paint();

	public ObMagazineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadPlaceholder();
	}

	/**
	 * Returns the largest size with the bitmap's aspect ratio that fits the target, comparing
	 * cross products instead of dividing: 300x400 into 200x200 gives 60000 < 80000, so height is
	 * pinned to 200 and width becomes 300*200/400 = 150. Integer division truncates the free side.
	 */
	private int[] computeFitSize(int bmpWidth, int bmpHeight, int targetWidth,
			int targetHeight) {
		int[] desiredResult = new int[2];
		if (bmpWidth * targetHeight > bmpHeight * targetWidth) {
			desiredResult[0] = targetWidth;
			desiredResult[1] = bmpHeight * desiredResult[0] / bmpWidth;
		} else {
			desiredResult[1] = targetHeight;
			desiredResult[0] = bmpWidth * desiredResult[1] / bmpHeight;
		}
		return desiredResult;
	}

	/**
	 * Pre-renders the strip as a bitmap spanning the full height of bounds at its left edge, using
	 * the background's intrinsic width, halved in compact mode, and recycles the previous strip
	 * first; it reads bounds, so layoutImage must set that beforehand.
	 */
	private void buildBookmark() {
		bookmarkRect = new RectF(bounds);

		if(bookmarkBackground == null) {
			bookmarkBackground = getResources().getDrawable(AppResources.DrawableIds.bookmark_background);
		}

		if(compact) {
			bookmarkRect.right = bookmarkRect.left + bookmarkBackground.getIntrinsicWidth() / 2;
		}else{
			bookmarkRect.right = bookmarkRect.left + bookmarkBackground.getIntrinsicWidth();
		}

		bookmarkBackground.setBounds(0, 0, (int) bookmarkRect.width(), (int) bookmarkRect.height());
		if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled()) {
			bookmarkBitmap.recycle();
		}

		bookmarkBitmap = Bitmap.createBitmap((int) bookmarkRect.width(), (int) bookmarkRect.height(), Config.ARGB_8888);
		bookmarkCanvas = new Canvas(bookmarkBitmap);
		bookmarkBackground.draw(bookmarkCanvas);
	}

	/**
	 * Requires a non-null, unrecycled sourceBitmap and reads getWidth and getHeight, so it yields
	 * a usable layout only once the view has been sized.
	 */
	private void layoutImage() {
		// The old scaled copy is freed unless it is the caller's own bitmap.
		if (scaledBitmap != null && !scaledIsSource && !scaledBitmap.isRecycled()) {
			scaledBitmap.recycle();
		}

		// Views narrower than 200 pixels use compact mode: a 5-pixel margin instead of 10, and a
		// half-size strip and bookmark icon.
		if (getWidth() < 200) {
			compact = true;
		} else {
			compact = false;
		}

		final int sourceWidth = sourceBitmap.getWidth();
		final int sourceHeight = sourceBitmap.getHeight();

		if (compact) {
			padding = getPaddingLeft() + 5 + getPaddingRight();
		} else {
			padding = getPaddingRight() + 10 + getPaddingLeft();
		}

		// The shadow radius widens the margin on every side. Example: width 300, height 400, no
		// view padding and radius 0 give padding 10 and a 280x380 box.
		padding += shadowRadius;

		Rect drawableRect = new Rect(padding, padding, getWidth() - padding, getHeight() - padding);

		final int[] fitSize = computeFitSize(sourceWidth, sourceHeight, drawableRect.width(), drawableRect.height());

		float scaleWidth = fitSize[0] / (float) sourceWidth;
		float scaleHeight = fitSize[1] / (float) sourceHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// createBitmap with a matrix can return the source itself when no scaling is needed, which
		// scaledIsSource records.
		scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
		scaledIsSource = scaledBitmap == sourceBitmap;

		// Centers horizontally inside the padded box; with the 280-wide box above, a 200-wide
		// image gets imageLeft (280 - 200) / 2 + 10 = 50.
		imageLeft = (drawableRect.width() - scaledBitmap.getWidth()) / 2.0f;

		imageLeft += padding;

		// Centered images sit mid-height; otherwise the image is pinned to the bottom of the
		// padded box.
		if (centered) {
			imageTop = (drawableRect.height() - scaledBitmap.getHeight()) / 2.0f;
			imageTop += padding;
		} else {
			imageTop = (drawableRect.height() - scaledBitmap.getHeight());
			imageTop += padding;
		}

		// Because the image is centered horizontally, mirroring imageLeft from the right edge
		// gives its right side: 300 - 50 = 250.
		rectRight = getWidth() - imageLeft;
		rectLeft = 0;
		rectTop = 0;

		rectRight += 0;
		rectLeft += 0;
		rectTop += 0;
		rectLeft += imageLeft;

		rectTop += imageTop;

		// Both branches land on the image's bottom edge: height - imageTop equals imageTop + image
		// height when centered, and height - padding is the bottom of the box when bottom-aligned.
		if (centered) {
			rectBottom = getHeight() - imageTop;
		} else {
			rectBottom = getHeight() - padding;
		}

		bounds = new RectF(rectLeft, rectTop, rectRight, rectBottom);

		buildBookmark();
	}

	/**
	 * Always blits the pre-rendered strip; the bookmark icon is drawn only when showBookmark is
	 * set, anchored to the bottom-right corner of bounds at its intrinsic size, halved in compact
	 * mode.
	 */
	private void drawBookmark(Canvas canvas, RectF bounds) {

		canvas.drawBitmap(bookmarkBitmap, bookmarkRect.left, bookmarkRect.top, null);
		RectF boundsBookmark = new RectF(bounds);

		if (showBookmark) {
			if(bookmarkIcon == null) {
				bookmarkIcon = getResources().getDrawable(AppResources.DrawableIds.bookmark_icon);
			}
			
			int w, h;
			if(compact) {
				w = bookmarkIcon.getIntrinsicWidth() / 2;
				h = bookmarkIcon.getIntrinsicHeight() / 2;
			} else {
				w = bookmarkIcon.getIntrinsicWidth();
				h = bookmarkIcon.getIntrinsicHeight();
			}

			boundsBookmark.left = bounds.right - w;
			boundsBookmark.top = bounds.bottom - h;
			boundsBookmark.right = bounds.right;
			boundsBookmark.bottom = boundsBookmark.bottom;

			bookmarkIcon.setBounds(0, 0, (int) boundsBookmark.width(), (int) boundsBookmark.height());

			// The icon is rendered into a fresh bitmap of exactly w by h on each draw, then copied
			// onto the view canvas.
			Bitmap bmp = Bitmap.createBitmap((int) boundsBookmark.width(), (int) boundsBookmark.height(), Config.ARGB_8888);
			Canvas iconCanvas = new Canvas(bmp);
			bookmarkIcon.draw(iconCanvas);
			canvas.drawBitmap(bmp, boundsBookmark.left, boundsBookmark.top, null);

		}

	}

	/**
	 * Remove wins over restore if both flags are set; either icon is drawn at its intrinsic size
	 * flush with the top-right corner of bounds.
	 */
	private void drawEditIcon(Canvas canvas, RectF bounds) {
		if (showRemoveIcon) {
			if (removeIcon == null) {
				removeIcon = getResources().getDrawable(AppResources.DrawableIds.remove_icon);
				removeIcon.setBounds(0, 0, removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight());
			}

			Bitmap bmp = Bitmap.createBitmap(removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight(), Config.ARGB_8888);
			Canvas iconCanvas = new Canvas(bmp);
			removeIcon.draw(iconCanvas);
			canvas.drawBitmap(bmp, bounds.right - removeIcon.getIntrinsicWidth(), bounds.top, null);
		} else if (showRestoreIcon) {
			if (restoreIcon == null) {
				restoreIcon = getResources().getDrawable(AppResources.DrawableIds.restore_icon);
				restoreIcon.setBounds(0, 0, restoreIcon.getIntrinsicWidth(), restoreIcon.getIntrinsicHeight());
			}

			Bitmap bmp = Bitmap.createBitmap(restoreIcon.getIntrinsicWidth(), restoreIcon.getIntrinsicHeight(), Config.ARGB_8888);
			Canvas iconCanvas = new Canvas(bmp);
			restoreIcon.draw(iconCanvas);
			canvas.drawBitmap(bmp, bounds.right - restoreIcon.getIntrinsicWidth(), bounds.top, null);
		}
	}

	/**
	 * Draws the ribbon drawable with its right edge at x and its top at y, then rotates the canvas
	 * by -45 degrees about a point derived from the ribbon's size; ribbon must be non-null.
	 */
	private void drawRibbon(Canvas canvas, float x, float y) {
		int w = ribbon.getIntrinsicWidth();
		int h = ribbon.getIntrinsicHeight();

		ribbon.setBounds(0, 0, w, h);

		Bitmap bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas iconCanvas = new Canvas(bmp);
		ribbon.draw(iconCanvas);
		float left = x - w;
		canvas.drawBitmap(bmp, left, y, null);

		Paint paint = new Paint();
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextSize(14f);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.BLACK);

		Rect textBounds = new Rect();

		h = h / 2;
		w = w / 2;
		int h2 = h + h / 2;

		int y2 = (int) y + h2;

		y2 -= 5;

		int x2 = (int) left + 10;

		canvas.rotate(-45.0f, x2 + textBounds.exactCenterX(), y2 + textBounds.exactCenterY());

	}

	/**
	 * Loads the badge on every call and places it at the top-right corner of bounds, shifted 2
	 * pixels right and up.
	 */
	private void drawSampleBadge(Canvas canvas, RectF bounds) {
		Drawable sampleBadge = getResources().getDrawable(AppResources.DrawableIds.sample_badge);

		sampleBadge.setBounds(0, 0, sampleBadge.getIntrinsicWidth(), sampleBadge.getIntrinsicHeight());

		Bitmap bmp = Bitmap.createBitmap(sampleBadge.getIntrinsicWidth(), sampleBadge.getIntrinsicHeight(), Config.ARGB_8888);
		Canvas iconCanvas = new Canvas(bmp);

		sampleBadge.draw(iconCanvas);

		canvas.drawBitmap(bmp, bounds.right - sampleBadge.getIntrinsicWidth() + 2, bounds.top - 2, null);
	}

	/**
	 * Builds an alpha mask blurred outward by shadowRadius from the bitmap and draws it at alpha
	 * 150, moved up and left by the radius so the blur surrounds the bitmap placed at left, top.
	 */
	private void drawShadow(Canvas canvas, Bitmap bitmap, float left, float top) {
		BlurMaskFilter filter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER);
		Paint paint = new Paint();
		paint.setMaskFilter(filter);
		int[] offset = new int[2];
		Bitmap shadow = bitmap.extractAlpha(paint, offset);
		paint = new Paint();
		paint.setAlpha(150);

		canvas.drawBitmap(shadow, left - shadowRadius, top - shadowRadius, paint);
	}

	/**
	 * The null check keeps repeat calls from decoding the placeholder again.
	 */
	private void loadPlaceholder() {
		if (placeholderBitmap == null) {
			final Options options = new Options();

			options.inPurgeable = true;

			placeholderBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.placeholder, options);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			float strokeSize = 4;
			float res = 10;
			float max = 10;
			float min = 5;
			int color = -16777216;

			shadowPaint.setShadowLayer(res, 0, max - min, color);
			shadowPaint.setColor(Color.GRAY);

			Paint p = new Paint();
			p.setShadowLayer(res, 0, max - min, 0x88555555);
			p.setStrokeWidth(strokeSize);
			
			// bounds stays null until the first successful layout.
			if(bounds != null) {
				canvas.drawRect(bounds.left - 2, bounds.top - 2, bounds.right + 2, bounds.bottom + 2, p);
			}
			
			// No bitmap set: only the placeholder is shown, centered with integer division.
			if (sourceBitmap == null) {
				super.onDraw(canvas);
				canvas.drawBitmap(placeholderBitmap,
						(getWidth() - placeholderBitmap.getWidth()) / 2,
						(getHeight() - placeholderBitmap.getHeight()) / 2,
						null);
				return;
			}

			if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
				canvas.drawRect(bounds.left - 2, bounds.top - 2, bounds.right + 2, bounds.bottom + 2, shadowPaint);

				canvas.drawBitmap(scaledBitmap, imageLeft + 0, imageTop + 0, null);

				canvas.save();
				if (price != null) {
					// The TextView is rasterized at its current size and drawn at the top-right of
					// bounds; an unmeasured TextView of width 0 makes createBitmap throw, which
					// the catch below absorbs.
					Bitmap bitmap = Bitmap.createBitmap(price.getWidth(), price.getHeight(), Config.ARGB_8888);

					Canvas c = new Canvas(bitmap);
					price.draw(c);
					canvas.drawBitmap(bitmap, rectRight - price.getWidth(), rectTop + 0, shadowPaint);
				}

				canvas.restore();

				drawBookmark(canvas, bounds);

				if (showSampleBar) {

					drawSampleBadge(canvas, bounds);
				}

				drawEditIcon(canvas, bounds);
			}
			

		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
			
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!sizeApplied && w > 0) {
			setImageBitmap(sourceBitmap);
			sizeApplied = true;
		}
	}

	/**
	 * Takes effect at the next layoutImage, so call it before setImageBitmap.
	 */
	public void setCenter() {
		centered = true;
	}

	public void setDisableEditIcon() {
		showRemoveIcon = false;
		showRestoreIcon = false;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		try {
			if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
				layoutImage();
			}
		} catch (Exception ex) {
		}
		postInvalidate();
	}

	public void setPrice(TextView price) {
		this.price = price;
	}

	public void setShowBookmark(boolean showBookmark) {
		this.showBookmark = showBookmark;
	}

	/**
	 * The two edit icons are mutually exclusive; each setter clears the other.
	 */
	public void setShowRemoveIcon() {
		showRemoveIcon = true;
		showRestoreIcon = false;
	}

	public void setShowRestoreIcon() {
		showRestoreIcon = true;
		showRemoveIcon = false;
	}

	public void setShowSampleBar(boolean showSampleBar) {
		this.showSampleBar = showSampleBar;
	}

}
