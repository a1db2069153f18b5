/*
 * Draws a cover bitmap scaled to fit inside padded bounds, with optional overlays: a sample bar, a
 * remove or restore icon, and a snapshot of a price TextView. setImageBitmap stores the source and
 * runs layoutImage, which computes the scaled bitmap, its position and contentRect, then builds
 * the badge bitmap. onDraw only paints from those cached values, so any change that affects layout
 * must go through setImageBitmap. Layout depends on getWidth, so onSizeChanged re-applies the
 * source bitmap once, the first time the width becomes positive. Icon drawables are static fields,
 * loaded lazily and shared by every instance.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import melnevex.libv3.ResourceIds;

public class ObMagazineImageView extends ImageView {

    /**
     * Shared by all instances and loaded on first use; removeIcon and restoreIcon get their bounds
     * only at that first load.
     */
    private static Drawable restoreIcon, removeIcon, badgeIcon, bookmarkIcon;
    private boolean sizeApplied;
    /**
     * sourceBitmap belongs to the caller; badgeBitmap is rebuilt and recycled by buildBadge.
     */
    private Bitmap sourceBitmap, badgeBitmap;
    /**
     * May be the same object as sourceBitmap; scaledIsSource records that, so layoutImage never
     * recycles the caller's bitmap.
     */
    protected Bitmap scaledBitmap;
    private boolean scaledIsSource;
    /**
     * Added to the padding on every side and used as the blur radius in drawShadow.
     */
    private int shadowRadius;
    /**
     * Cached by layoutImage for onDraw: where the scaled image is drawn, and the edges of the
     * content area used to place the overlays.
     */
    private float imageLeft, imageTop, contentLeft, contentTop, contentRight, contentBottom;
    /**
     * Inset on each side, computed in layoutImage: left plus right padding, plus 5 when narrow or
     * 10 otherwise, plus shadowRadius.
     */
    protected int padding;
    private boolean narrow;
    private boolean showBookmark = false;
    private boolean centered = false;
    private boolean showRemoveIcon = false;
    private boolean showRestoreIcon = false;
    private boolean showSampleBar = false;
    private boolean group = false;
    private Canvas badgeCanvas;
    private TextView priceView;
    private Drawable priceTagIcon;
    private RectF badgeRect;

    protected RectF contentRect = new RectF();

    public ObMagazineImageView(Context context) {
        super(context);
    }

    public ObMagazineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObMagazineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Aspect-fit size: the cross products pick the side that limits the fit. Example: src 600x800
     * into 280x380 gives 228000 > 224000, so the width is bound at 280 and the height is
     * 800*280/600 = 373, truncated by integer division.
     */
    private int[] computeFitSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int[] result = new int[2];
        if (((srcWidth * dstHeight) > (srcHeight * dstWidth))) {
            result[0] = dstWidth;
            result[1] = (srcHeight * result[0]) / (srcWidth);
        } else {
            result[1] = dstHeight;
            result[0] = (srcWidth * result[1]) / (srcHeight);
        }
        return result;
    }

    /**
     * Must run after contentRect is set. The badge spans the full content height at the icon's
     * intrinsic width, or half that when narrow. It is drawn once into an offscreen bitmap, and
     * the previous bitmap is recycled first.
     */
    private void buildBadge() {
        badgeRect = new RectF(contentRect);
        if (badgeIcon == null) {
            badgeIcon = getResources().getDrawable(ResourceIds.DrawableIds.magazineBadge);
        }

        if (narrow) {
            badgeRect.right = badgeRect.left + badgeIcon.getIntrinsicWidth() / 2;
        } else {
            badgeRect.right = badgeRect.left + badgeIcon.getIntrinsicWidth();
        }
        badgeIcon.setBounds(0, 0, (int) badgeRect.width(), (int) badgeRect.height());

        if (badgeBitmap != null && !badgeBitmap.isRecycled()) {
            badgeBitmap.recycle();
        }
        badgeBitmap = Bitmap.createBitmap((int) badgeRect.width(), (int) badgeRect.height(), Bitmap.Config.ARGB_8888);
        badgeCanvas = new Canvas(badgeBitmap);
        badgeIcon.draw(badgeCanvas);
    }

    /**
     * Requires a non-null, unrecycled sourceBitmap and a measured width. Example: a 300x400 view
     * with no padding, shadowRadius 0 and a 600x800 source: not narrow, so padding is 10 and
     * destRect is 280x380. The fit is 280x373, so imageLeft = 10 and imageTop = 380-373+10 = 17
     * (bottom-aligned), contentRight = 290 and contentBottom = 390.
     */
    private void layoutImage() {

        // The previous scaled bitmap is freed only when it is a separate copy.
        if (scaledBitmap != null && !scaledIsSource && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }

        // Views under 200 px wide use the narrow layout, which means a smaller inset and half-size
        // badge and bookmark.
        if (getWidth() < 200) {
            narrow = true;
        } else {
            narrow = false;
        }

        int originalWidth = sourceBitmap.getWidth();
        int originalHeight = sourceBitmap.getHeight();

        if (narrow) {
            padding = getPaddingLeft() + 5 + getPaddingRight();
        } else {
            padding = getPaddingRight() + 10 + getPaddingLeft();
        }

        padding += shadowRadius;

        Rect destRect = new Rect(padding, padding, getWidth() - padding, getHeight() - padding);
        int[] dim = computeFitSize(originalWidth, originalHeight, destRect.width(), destRect.height());

        float scaleWidth = ((float) dim[0]) / originalWidth;
        float scaleHeight = ((float) dim[1]) / originalHeight;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        // Bitmap.createBitmap may return the source itself when no scaling is needed, for example
        // a scale of exactly 1.
        scaledIsSource = scaledBitmap == sourceBitmap;

        // Centred horizontally within destRect.
        imageLeft = (destRect.width() - scaledBitmap.getWidth()) / 2f + padding;
        if (centered) {
            imageTop = (destRect.height() - scaledBitmap.getHeight()) / 2f + padding;
        } else {
            // Without centring, the image sits on the bottom edge of destRect and any spare height
            // is left above it.
            imageTop = destRect.height() - scaledBitmap.getHeight() + padding;
        }
        // The right edge mirrors the left margin, so the content area is symmetric about the
        // view's centre.
        contentRight = getWidth() - imageLeft;
        contentTop = imageTop + 0;
        contentLeft = imageLeft + 0;

        if (centered) {
            contentBottom = getHeight() - imageTop;
        } else {
            // When bottom-aligned, the content bottom is the padded bottom edge, which matches the
            // image's bottom.
            contentBottom = getHeight() - padding;
        }

        // A new RectF replaces the old one, so a reference that a subclass kept to the previous
        // contentRect will not see later layouts.
        contentRect = new RectF(contentLeft, contentTop, contentRight, contentBottom);

        buildBadge();
    }

    /**
     * Paints the prebuilt badge, then, when showBookmark is set, the bookmark icon at the
     * bottom-right corner of contentRect, at half size when narrow.
     */
    private void drawBookmark(Canvas canvas, RectF contentRect) {
        canvas.drawBitmap(badgeBitmap, badgeRect.left, badgeRect.top, null);
        RectF bookmarkRect = new RectF(contentRect);
        if (showBookmark) {
            if (bookmarkIcon == null) {
                bookmarkIcon = getResources().getDrawable(ResourceIds.DrawableIds.bookmark);
            }
            int bookmarkWidth;
            int bookmarkHeight;
            if (narrow) {
                bookmarkWidth = bookmarkIcon.getIntrinsicWidth() / 2;
                bookmarkHeight = bookmarkIcon.getIntrinsicHeight() / 2;
            } else {
                bookmarkWidth = bookmarkIcon.getIntrinsicWidth();
                bookmarkHeight = bookmarkIcon.getIntrinsicHeight();
            }
            bookmarkRect.left = contentRect.right - bookmarkWidth;
            bookmarkRect.top = contentRect.bottom - bookmarkHeight;
            bookmarkRect.right = contentRect.right;
            // bottom keeps the value copied from contentRect, so the icon ends exactly at the
            // content bottom.
            bookmarkRect.bottom = bookmarkRect.bottom;
            bookmarkIcon.setBounds(0, 0, (int) bookmarkRect.width(), (int) bookmarkRect.height());

            Bitmap bookmark = Bitmap.createBitmap((int) bookmarkRect.width(), (int) bookmarkRect.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas bookmarkCanvas = new Canvas(bookmark);
            bookmarkIcon.draw(bookmarkCanvas);

            canvas.drawBitmap(bookmark, bookmarkRect.left, bookmarkRect.top, null);
        }
    }

    /**
     * Remove takes precedence over restore, although setShowRemoveIcon and setShowRestoreIcon
     * already keep the two flags exclusive. The icon is drawn at its intrinsic size at the
     * top-right corner of contentRect, through a new bitmap on every draw.
     */
    private void drawEditIcon(Canvas canvas, RectF contentRect) {
        if (showRemoveIcon) {
            if (removeIcon == null) {
                removeIcon = getResources().getDrawable(ResourceIds.DrawableIds.removeIcon);
                removeIcon.setBounds(0, 0, removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight());
            }

            Bitmap edit = Bitmap.createBitmap(removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas editCanvas = new Canvas(edit);
            removeIcon.draw(editCanvas);

            canvas.drawBitmap(edit, contentRect.right - removeIcon.getIntrinsicWidth(), contentRect.top, null);
        } else if (showRestoreIcon) {
            if (restoreIcon == null) {
                restoreIcon = getResources().getDrawable(ResourceIds.DrawableIds.restoreIcon);
                restoreIcon.setBounds(0, 0, restoreIcon.getIntrinsicWidth(), restoreIcon.getIntrinsicHeight());
            }

            Bitmap restore = Bitmap.createBitmap(restoreIcon.getIntrinsicWidth(), restoreIcon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas restoreCanvas = new Canvas(restore);
            restoreIcon.draw(restoreCanvas);

            canvas.drawBitmap(restore, contentRect.right - restoreIcon.getIntrinsicWidth(), contentRect.top, null);
        }
    }

    /**
     * priceTagIcon must be set before this is called. The tag is drawn at the top-right corner
     * given by contentRight and contentTop, and the canvas is then rotated by -45 degrees about a
     * point near the tag. bounds is empty, so its exactCenterX and exactCenterY add 0. The
     * rotation stays applied to the canvas after return.
     */
    private void drawPriceTag(Canvas canvas, float contentRight, float contentTop) {
        int width = priceTagIcon.getIntrinsicWidth(), height = priceTagIcon.getIntrinsicHeight();
        priceTagIcon.setBounds(0, 0, width, height);
        Bitmap priceTag = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas restoreCanvas = new Canvas(priceTag);
        priceTagIcon.draw(restoreCanvas);
        canvas.drawBitmap(priceTag, contentRight - width, contentTop, null);

        // need a paint to paint the text
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // need a text size
        textPaint.setTextSize((float) 14);
        // need a font
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // need a color
        textPaint.setColor(Color.BLACK);
        Rect bounds = new Rect();

        canvas.rotate(-45, (int) (contentRight - width) + 10 + bounds.exactCenterX(), (int) contentTop + height / 2 + height / 4 - 5 + bounds.exactCenterY());

    }

    /**
     * Loads the drawable on every call and places it 2 px beyond the top-right corner of
     * contentRect, to the right and upward.
     */
    private void drawSampleBar(Canvas canvas, RectF contentRect) {
        Drawable drawable = getResources().getDrawable(ResourceIds.DrawableIds.sampleBar);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap sample = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas restoreCanvas = new Canvas(sample);
        drawable.draw(restoreCanvas);
        canvas.drawBitmap(sample, contentRect.right - drawable.getIntrinsicWidth() + 2, contentRect.top - 2, null);
    }

    /**
     * extractAlpha with an OUTER blur produces a halo that lies outside the bitmap's opaque area.
     * It is drawn shifted up and left by shadowRadius at alpha 150 of 255; offsetXY is not used.
     */
    private void drawShadow(Canvas canvas, Bitmap bitmap, float l, float t) {
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurMaskFilter);

        int[] offsetXY = new int[2];
        Bitmap shadowImage = bitmap.extractAlpha(shadowPaint, offsetXY);
        Paint shadowPaint2 = new Paint();
        shadowPaint2.setAlpha(150);

        canvas.drawBitmap(shadowImage, l - shadowRadius, t - shadowRadius, shadowPaint2);
    }

    /**
     * With no source it falls back to ImageView drawing, and with a recycled source it draws
     * nothing. An OutOfMemoryError is swallowed, so that frame simply draws less.
     */
    @Override
    protected void onDraw(Canvas canvas) {

		try {
			if (sourceBitmap != null) {

				if (!sourceBitmap.isRecycled()) {

					canvas.drawBitmap(scaledBitmap, imageLeft, imageTop, null);
					canvas.save();

					if (priceView != null) {

						// Snapshots the price view at its current size; before that view is laid
						// out its size is 0, and createBitmap throws IllegalArgumentException,
						// which the catch below absorbs.
						Bitmap priceViewBitmap = Bitmap.createBitmap(priceView.getWidth(), priceView.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas priceCanvas = new Canvas(priceViewBitmap);
						priceView.draw(priceCanvas);
						// The snapshot's right edge is aligned with contentRight and its top with
						// contentTop.
						canvas.drawBitmap(priceViewBitmap, contentRight - priceView.getWidth(), contentTop, null);
					}

					canvas.restore();

					if (showSampleBar) {
						drawSampleBar(canvas, contentRect);
					}
					drawEditIcon(canvas, contentRect);

				}
			} else {
				super.onDraw(canvas);
			}
		} catch (OutOfMemoryError exception) {
		} catch (Exception exception) {
			Crashlytics.log("");
		}
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs once: the first positive width lays out the bitmap given earlier, which
        // setImageBitmap could not place at width 0. sizeApplied stops later size changes from
        // re-running layout here.
        if (!sizeApplied && w > 0) {
            setImageBitmap(sourceBitmap);
            sizeApplied = true;
        }
    }

    /**
     * Read only by layoutImage, so it must be called before setImageBitmap to have any effect.
     */
    public void setCenter() {
        centered = true;
    }

    /**
     * Like the other flag setters, this does not invalidate; the change appears on the next draw.
     */
    public void setDisableEditIcon() {
        showRemoveIcon = false;
        showRestoreIcon = false;
    }

    public void setGroup(boolean isGroup) {
        group = isGroup;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceBitmap = bm;
        // Any exception from layoutImage is swallowed and leaves the previous layout values in
        // place; postInvalidate can be called from any thread.
        if (bm != null) {
            try {
                if (!bm.isRecycled()) {
                    layoutImage();
                }
            } catch (Exception e) {
            }
        }

        postInvalidate();
    }

    /**
     * The view is drawn as a snapshot on every onDraw, so later changes to its text appear on the
     * next redraw.
     */
    public void setPrice(TextView priceView) {
        this.priceView = priceView;
    }

    public void setShowBookmark(boolean isShowBookmark) {
        showBookmark = isShowBookmark;
    }

    /**
     * Remove and restore are mutually exclusive; each setter clears the other flag.
     */
    public void setShowRemoveIcon() {
        showRemoveIcon = true;
        showRestoreIcon = false;
    }

    public void setShowRestoreIcon() {
        showRestoreIcon = true;
        showRemoveIcon = false;
    }

    public void setShowSampleBar(boolean show) {
        showSampleBar = show;
    }
}
