/*
 * Shows a bitmap scaled to fit inside an inset area of the view, with a bar texture down its left
 * edge and optional bookmark, sample and remove/restore icons over it. setImageBitmap computes the
 * inset and calls layoutImage, which scales the source, places it and derives imageBounds;
 * createBar then renders the bar texture for those bounds. onDraw paints the background hook, the
 * scaled image, the bar and bookmark, the sample icon and the edit icon, in that order. With no
 * source bitmap it paints a placeholder centred instead. The placeholder and icon drawables are
 * static, loaded on first use and shared by every instance.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.support.TaggedLog;
import melnevex.lib.AppResources;

public class ObBaseImageView_V3 extends ImageView {

    /**
     * Decoded once by the first instance and then shared; it is drawn whenever sourceBitmap is
     * null.
     */
    static private Bitmap placeholderBitmap = null;
    static private Drawable removeIcon = null;
    static private Drawable restoreIcon = null;
    static private Drawable bookmarkIcon = null;
    static private Drawable barDrawable = null; ///< draw to texture

    private TextView priceView = null;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap = null;
    /**
     * True when scaledBitmap is a separate bitmap from sourceBitmap, so layoutImage can recycle it
     * without recycling the caller's bitmap.
     */
    private boolean scaledIsCopy;
    private Bitmap barBitmap = null;
    private Drawable ribbonDrawable = null;

    /**
     * Set by layoutImage for views narrower than 200 px; it halves the bar and bookmark sizes and
     * uses the smaller base inset.
     */
    protected boolean compact = false;

    private int shadowRadius;

    private float offsetX;
    private float offsetY;
    private float barLeft;
    private float barTop;
    private float barRight;
    private float barBottom;

    private boolean showBookmark = false;
    private boolean center = false;
    private boolean showRemoveIcon = false;
    private boolean showRestoreIcon = false;
    private boolean initialBitmapApplied = false;
    private boolean showSampleBar = false;

    protected int inset;
    protected RectF imageBounds; ///< image boundary
    protected RectF barBounds = null; ///< boundary of edge part
    protected Canvas barCanvas; ///< canvas for draw to texture

    public ObBaseImageView_V3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPlaceholder();
    }

    public ObBaseImageView_V3(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPlaceholder();
    }

    public ObBaseImageView_V3(Context context) {
        super(context);
        loadPlaceholder();
    }

    /**
     * Returns the largest width and height with the source's aspect ratio that fit in tw by th,
     * comparing sw/sh with tw/th by cross-multiplying. For example, 400x600 into 200x200 gives
     * 80000 > 120000 as false, so the height is 200 and the width is 400*200/600 = 133. The
     * integer division truncates.
     */
    private int[] computeFitSize(int sw, int sh, int tw, int th) {
        int[] size = new int[2];
        if (sw * th > sh * tw) {
            size[0] = tw;
            size[1] = sh * size[0] / sw;
        } else {
            size[1] = th;
            size[0] = sw * size[1] / sh;
        }
        return size;
    }

    /**
     * Must run after the view has a width, since every position here comes from getWidth() and
     * getHeight().
     */
    private void layoutImage() {
        // Bitmap.createBitmap may return the source itself, so only a separate copy is recycled.
        if (scaledBitmap != null && scaledIsCopy && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }

        if (getWidth() < 200) {
            this.compact = true;
        } else {
            this.compact = false;
        }

        int sw = sourceBitmap.getWidth();
        int sh = sourceBitmap.getHeight();
        // The inner area left after taking inset pixels from each side, into which the image is
        // fitted.
        Rect insetRect = new Rect(
                inset,
                inset,
                getWidth() - inset,
                getHeight() - inset);

        int rw = insetRect.width();
        int rh = insetRect.height();

        int[] size = computeFitSize(sw, sh, rw, rh);
        int scaledWidth = size[0];
        int scaledHeight = size[1];
        float scaleX = (float) scaledWidth / sw;
        float scaleY = (float) scaledHeight / sh;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        this.scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sw, sh, matrix, true);
        this.scaledIsCopy = this.scaledBitmap != sourceBitmap;

        // Centres the image horizontally. For example, width 300 and inset 12 give rw 276, and a
        // 184 px wide image gets offsetX (276 - 184) / 2 + 12 = 58.
        this.offsetX = (rw - this.scaledBitmap.getWidth()) / 2f + inset;
        if (center) {
            this.offsetY = (rh - this.scaledBitmap.getHeight()) / 2f + inset;
        } else {
            // Without setCenter the image sits on the bottom edge of the inset area.
            this.offsetY = rh - this.scaledBitmap.getHeight() + inset;
        }

        // Mirrors offsetX from the right, so imageBounds matches the drawn image's rectangle. In
        // the bottom-aligned case offsetY + scaled height equals getHeight() - inset, which is why
        // barBottom uses that value.
        barRight = getWidth() - this.offsetX;
        barTop = 0 + this.offsetY;
        barLeft = 0 + this.offsetX;

        if (center) {
            barBottom = getHeight() - this.offsetY;
        } else {
            barBottom = getHeight() - inset;
        }

        imageBounds = new RectF(barLeft, barTop, barRight, barBottom);
        createBar();
    }


    /**
     * Draws the bar every time, whether or not a bookmark is shown. The bookmark's bottom-right
     * corner is pinned to that of imageBounds, at half its intrinsic size when compact. The
     * drawable is rendered into a new bitmap on each draw.
     */
    private void drawBookmarkIcon(Canvas canvas, RectF imageBounds) {
        drawBar(canvas, imageBounds);
        RectF newBounds = new RectF(imageBounds);
        if (showBookmark) {
            if (bookmarkIcon == null) {
                bookmarkIcon = getResources().getDrawable(AppResources.DrawableIds.BOOKMARK_ICON);
            }

            int width = 0;
            int height = 0;

            if (compact) {
                width = bookmarkIcon.getIntrinsicWidth() / 2;
                height = bookmarkIcon.getIntrinsicHeight() / 2;
            } else {
                width = bookmarkIcon.getIntrinsicWidth();
                height = bookmarkIcon.getIntrinsicHeight();
            }

            newBounds.left = (imageBounds.right - width);
            newBounds.top = (imageBounds.bottom - height);
            newBounds.right = (imageBounds.right);
            newBounds.bottom = (newBounds.bottom);

            bookmarkIcon.setBounds(0, 0, (int) newBounds.width(), (int) newBounds.height());

            Bitmap bitmap = Bitmap.createBitmap((int) (newBounds.width()), (int) (newBounds.height()), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            bookmarkIcon.draw(c);
            canvas.drawBitmap(bitmap, (newBounds.left), (newBounds.top), null);
        }
    }


    private void drawEditIcon(Canvas canvas, RectF imageBounds) {
        // Remove takes precedence over restore when both are set, although the public setters keep
        // them exclusive. Each icon sits in the top-right corner of imageBounds at its intrinsic
        // size.
        if (showRemoveIcon) {
            if (removeIcon == null) {
                removeIcon = getResources().getDrawable(AppResources.DrawableIds.REMOVE_ICON);
                // Bounds are set only when the shared drawable is first loaded, since they never
                // change afterwards.
                removeIcon.setBounds(0, 0, removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            removeIcon.draw(c);
            canvas.drawBitmap(bitmap, (imageBounds.right - removeIcon.getIntrinsicWidth()), (imageBounds.top), null);
        } else if (showRestoreIcon) {


            if (restoreIcon == null) {
                restoreIcon = getResources().getDrawable(AppResources.DrawableIds.RESTORE_ICON);
                restoreIcon.setBounds(0, 0, restoreIcon.getIntrinsicWidth(), restoreIcon.getIntrinsicHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(restoreIcon.getIntrinsicWidth(), restoreIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            restoreIcon.draw(c);
            canvas.drawBitmap(bitmap, (imageBounds.right - restoreIcon.getIntrinsicWidth()), (imageBounds.top), null);
        }
    }

    private void drawRibbon(Canvas canvas, float left, float top) {
        int width = ribbonDrawable.getIntrinsicWidth();
        int height = ribbonDrawable.getIntrinsicHeight();
        ribbonDrawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        ribbonDrawable.draw(c);
        // The ribbon's right edge is placed at left and its top at top.
        canvas.drawBitmap(bitmap, (left - width), top, null);

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(14);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
        Rect rectText = new Rect();

        int posX = (int) (left - width) + 10;
        int posY = (int) top + (height / 2) + ((height / 2) / 2) - 5;

        canvas.rotate(-45, posX + rectText.exactCenterX(), posY + rectText.exactCenterY());
    }

    private void drawSampleIcon(Canvas canvas, RectF imageBounds) {
        // This drawable is loaded on every call rather than cached statically like the other
        // icons.
        Drawable bm = getResources().getDrawable(AppResources.DrawableIds.SAMPLE_ICON);
        bm.setBounds(0, 0, bm.getIntrinsicWidth(), bm.getIntrinsicHeight());
        final Bitmap bmp = Bitmap.createBitmap(bm.getIntrinsicWidth(), bm.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bmp);
        bm.draw(c);
        // Sits at the top-right corner of imageBounds, nudged 2 px right and up.
        canvas.drawBitmap(bmp, imageBounds.right - bm.getIntrinsicWidth() + 2, imageBounds.top - 2, null);
    }

    private void drawShadow(Canvas canvas, Bitmap source, float x, float y) {

        // An OUTER blur draws only the halo outside the source's alpha shape. The halo is drawn at
        // alpha 150 and shifted up and left by the radius so it surrounds an image drawn at x,y.
        BlurMaskFilter shadowFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(shadowFilter);
        Bitmap shadowBitmap = source.extractAlpha(shadowPaint, new int[2]);
        Paint paint = new Paint();
        paint.setAlpha(150);
        canvas.drawBitmap(shadowBitmap, (x - shadowRadius), (y - shadowRadius), paint);
    }

    private void loadPlaceholder() {
        if (placeholderBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.PLACEHOLDER, options);
        }
    }

    /**
     * The base inset is 5 px when compact and 10 px otherwise, plus both horizontal paddings plus
     * shadowRadius. For example, non-compact with 4 px padding on each side gives 10 + 8 + 0 = 18.
     * setImageBitmap calls this before layoutImage updates compact, so the value comes from the
     * previous layout.
     */
    protected int computeInset() {
        int inset = 0;
        if (compact) {
            inset = 5 + getPaddingLeft() + getPaddingRight();
        } else {
            inset = 10 + getPaddingRight() + getPaddingLeft();
        }

        return inset + shadowRadius;
    }

    /**
     * The bar spans the full height of imageBounds from its left edge, and its width is the
     * drawable's intrinsic width, halved when compact. The previous bar bitmap is recycled before
     * a new one is rendered into barCanvas.
     */
    protected void createBar() {
        barBounds = new RectF(imageBounds);

        if (barDrawable == null) {
            barDrawable = getResources().getDrawable(AppResources.DrawableIds.BAR);
        }

        if (compact) {
            barBounds.right = barBounds.left + barDrawable.getIntrinsicWidth() / 2;
        } else {
            barBounds.right = barBounds.left + barDrawable.getIntrinsicWidth();
        }

        barDrawable.setBounds(0, 0, (int) (barBounds.width()), (int) (barBounds.height()));

        if (barBitmap != null && !barBitmap.isRecycled()) {
            barBitmap.recycle();
        }

        barBitmap = Bitmap.createBitmap((int) (barBounds.width()), (int) (barBounds.height()), Bitmap.Config.ARGB_8888);
        barCanvas = new Canvas(barBitmap);
        barDrawable.draw(barCanvas);

    }

    /**
     * An empty hook that onDraw calls before the image, so subclasses can paint behind it.
     */
    protected void drawBackground(Canvas c, RectF imageBounds) {


    }

    protected void drawBar(Canvas c, RectF imageBounds) {
        // Needs createBar to have run first. Otherwise barBitmap is null, and the exception from
        // that is swallowed by onDraw.
        c.drawBitmap(barBitmap, barBounds.left, barBounds.top, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (sourceBitmap != null) {
                if (!sourceBitmap.isRecycled()) {
                    drawBackground(canvas, imageBounds);
                    // The image is drawn before the icons so that they overlay it. The edit icon
                    // is drawn last and stays on top.
                    canvas.drawBitmap(scaledBitmap, offsetX, offsetY, null);
                    canvas.save();
                    drawBookmarkIcon(canvas, imageBounds);

                    if (showSampleBar) {
                        canvas.restore();
                        canvas.save();
                        drawSampleIcon(canvas, imageBounds);
                    }
                    canvas.restore();
                    drawEditIcon(canvas, imageBounds);
                }
            } else {
                super.onDraw(canvas);
                // Reached when no bitmap is set, or when setImageDrawable received a drawable that
                // is not a BitmapDrawable. The placeholder is centred over whatever ImageView
                // drew.
                canvas.drawBitmap(placeholderBitmap, (getWidth() - placeholderBitmap.getWidth()) / 2, (getHeight() - placeholderBitmap.getHeight()) / 2, null);
            }
        } catch (OutOfMemoryError e) {
            System.out.println("Out of Memory");
        } catch (Exception e) {

        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A bitmap set before layout could not be sized. On the first nonzero width it is applied
        // again, and only that once.
        if (!initialBitmapApplied && w > 0) {
            setImageBitmap(sourceBitmap);
            initialBitmapApplied = true;
        }
    }

    public void setCenter() {
        this.center = true;
    }

    public void setDisableEditIcon() {
        showRemoveIcon = false;
        showRestoreIcon = false;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null or recycled bitmap skips layout, which leaves the placeholder path to onDraw.
        // postInvalidate may be called from any thread.
        sourceBitmap = bitmap;
        if (sourceBitmap != null) {
            try {
                if (!sourceBitmap.isRecycled()) {
                    inset = computeInset();
                    layoutImage();
                }
            } catch (Exception e) {
                TaggedLog.error("Bitmap", "error setImage");
            }
        }
        postInvalidate();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Bitmap drawables go through the fit-and-decorate path here. Any other drawable clears
        // sourceBitmap and is drawn by ImageView itself.
        if (drawable instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        } else {
            sourceBitmap = null;
            super.setImageDrawable(drawable);
        }
    }

    public void setPrice(TextView view) {
        priceView = view;
    }

    /**
     * Like the other flag setters, this does not invalidate, so the change appears on the next
     * draw.
     */
    public void setShowBookmark(boolean showBookmark) {
        this.showBookmark = showBookmark;
    }

    public void setShowRemoveIcon() {
        this.showRemoveIcon = true;
        this.showRestoreIcon = false;
    }

    public void setShowRestoreIcon() {
        this.showRestoreIcon = true;
        this.showRemoveIcon = false;
    }

    public void setShowSampleBar(boolean showSampleBar) {
        this.showSampleBar = showSampleBar;
    }
}
