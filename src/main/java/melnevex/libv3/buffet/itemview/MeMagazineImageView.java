/*
 * Draws a cover image with a mask frame and at most one access badge on top. The show and hide
 * methods only set flags: each show method sets one flag and clears the other four. onDraw acts on
 * the flags once setImageBitmap has recorded a bitmap. Frame and badge bitmaps are static, so all
 * instances share one copy of each, made lazily on first draw. Drawing happens in the drawable's
 * own coordinates through the image matrix, and any exception while drawing is logged to
 * Crashlytics instead of propagating.
 */
package melnevex.libv3.buffet.itemview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import melnevex.libv3.R;

public class MeMagazineImageView extends ImageView {

    /**
     * Shared across all instances and kept once created.
     */
    private static Bitmap frameBitmap;
    private static Bitmap level2Badge;
    private static Bitmap disneyBadge;
    private static Bitmap level0Badge;
    private static Bitmap level3Badge;
    private static Bitmap level1Badge;
    /**
     * Last bitmap passed to setImageBitmap; its size drives badge placement, and while it is null
     * only the plain image is drawn.
     */
    private Bitmap currentBitmap;
    private boolean showLevel2;
    private boolean showDisney;
    private boolean showLevel0;
    private boolean showLevel3;
    private boolean showLevel1;
    private Paint strokePaint;
    private Paint bitmapPaint;

    public MeMagazineImageView(Context context) {
        this(context, null);
    }

    public MeMagazineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeMagazineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint = new Paint();
        // Anti-aliasing and filtering smooth the frame and badges, which are scaled into their
        // target rectangles.
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setTextSize(22);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /*Fits width x height into the target size, keeping the aspect ratio*/
    private int[] computeFitSize(final int width,
            final int height, final int targetWidth, final int targetHeight) {
        int[] finalSize = new int[2];

        // Cross-multiplying compares aspect ratios without division: when the image is relatively
        // wider, width is pinned to the target, otherwise height. E.g. 300x400 into 600x600
        // compares 180000 with 240000, so height becomes 600 and width 300*600/400 = 450.
        if (width * targetHeight > height * targetWidth) {
            finalSize[0] = targetWidth;
            finalSize[1] = height * finalSize[0] / width;
        }
        else {
            finalSize[1] = targetHeight;
            finalSize[0] = width * finalSize[1] / height;
        }

        return finalSize;
    }   /*Converting drawable to bitmap*/

    private Bitmap drawableToBitmap(final int id) {
        Drawable drawable = getResources().getDrawable(id);
        // Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap so it can be
        // drawn with drawBitmap. A drawable with no positive intrinsic size makes createBitmap
        // throw, which onDraw catches.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mutableBitmap);
        drawable.draw(c);
        return mutableBitmap;
    }  /*Draws the cover mask over the drawable bounds*/

    private void drawFrame(final Canvas canvas) {

        if (frameBitmap == null) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPurgeable = true;

            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.magazine_cover_mask, op);
        }

        // A null source rectangle stretches the whole mask over the drawable bounds.
        canvas.drawBitmap(frameBitmap, null, getDrawable().getBounds(), bitmapPaint);
        this.invalidate();
    }  /*Method for drawing the badge*/

    private void drawBadge(Canvas canvas, final Bitmap badge) {
        int currentWidth = currentBitmap.getWidth();
        int currentHeight = currentBitmap.getHeight();

        //Need to know the correct scaling to fit the image inside the drawable bounds.
        //Scales using the current width and height of the image and the size of the bounds.
        int[] fittedImageSize = computeFitSize(currentWidth, currentHeight,
                getDrawable().getBounds().width(), getDrawable().getBounds().height());

        /*Finding the size of the image inside the bounds so that the badge can be placed on it.
         * scaled width and height is the new width and height of the image
         * fittedImageSize[0]/currentWidth is the scale,
         * multiplied by the original width and height to get the new width and height
         * */

        float scaledImageWidth = ((fittedImageSize[0] / (float) currentWidth) * currentWidth) + 0;
        float scaledImageHeight = ((fittedImageSize[1] / (float) currentHeight) * currentHeight) + 0;

        //The scaled Rect is the location of the image inside the bounds, starting at the origin
        RectF scaledRect = new RectF(0, 0, scaledImageWidth + 0, scaledImageHeight + 0);
        // The source is the whole badge bitmap. The target's side is 2/5 of the image width plus
        // 9, so for a width of 450 it spans 270,-9 to 459,180; only the width sets its size, never
        // the height.
        Rect rect = new Rect(0, 0, badge.getWidth(), badge.getHeight());
        //Square badge from 3/5 of the width up to 9px past the top right corner
        RectF positionRect = new RectF(scaledRect.left + (scaledRect.width() * 3) / 5,
                scaledRect.top - 9,
                scaledRect.right + 9,
                scaledRect.top - 9 + (scaledRect.right + 9 - (scaledRect.left + (
                        scaledRect.width() * 3) / 5)));

        canvas.drawBitmap(badge,
                rect,
                positionRect, bitmapPaint);
    }

    private void drawLevel2Badge(final Canvas canvas) {
        // Each badge bitmap is made from its drawable on first use and then reused by every
        // instance.
        if (level2Badge == null) {
            level2Badge = drawableToBitmap(R.drawable.badge_2);
        }

        drawBadge(canvas, level2Badge);
        this.invalidate();
    }

    private void drawDisneyBadge(final Canvas canvas) {
        if (disneyBadge == null) {
            disneyBadge = drawableToBitmap(R.drawable.badge_disney);
        }

        drawBadge(canvas, disneyBadge);
        this.invalidate();
    }

    private void drawLevel0Badge(final Canvas canvas) {
        if (level0Badge == null) {
            level0Badge = drawableToBitmap(R.drawable.badge_0);
        }

        drawBadge(canvas, level0Badge);
        this.invalidate();
    }

    private void drawLevel3Badge(final Canvas canvas) {
        if (level3Badge == null) {
            level3Badge = drawableToBitmap(R.drawable.badge_3);
        }

        drawBadge(canvas, level3Badge);
        this.invalidate();
    }

    private void drawLevel1Badge(final Canvas canvas) {
        if (level1Badge == null) {
            level1Badge = drawableToBitmap(R.drawable.badge_1);
        }

        drawBadge(canvas, level1Badge);
        this.invalidate();
    }

    public void hideAllBadges() {
        // Clearing every flag leaves only the frame on the next draw.
        showLevel2 = false;
        showLevel3 = false;
        showLevel1 = false;
        showLevel0 = false;
        showDisney = false;
    }

    public void showLevel2Badge() {
        showLevel3 = false;
        showLevel2 = true;
        showLevel1 = false;
        showLevel0 = false;
        showDisney = false;
    }

    public void showDisneyBadge() {

        showLevel2 = false;
        showLevel3 = false;
        showLevel1 = false;
        showLevel0 = false;
        showDisney = true;
    }

    public void showLevel0Badge() {
        showLevel2 = false;
        showLevel3 = false;
        showLevel1 = false;
        showLevel0 = true;
        showDisney = false;
    }

    public void showLevel3Badge() {
        showLevel3 = true;
        showLevel2 = false;
        showLevel1 = false;
        showLevel0 = false;
        showDisney = false;
    }

    public void showLevel1Badge() {
        showLevel3 = false;
        showLevel2 = false;
        showLevel1 = true;
        showLevel0 = false;
        showDisney = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            super.onDraw(canvas);
            // Without a recorded bitmap neither frame nor badges are drawn, since drawBadge needs
            // its size.
            if (currentBitmap != null) {
                canvas.save();
                // Concatenating the image matrix puts the frame and badges in the same scaled
                // space as the image, so the drawable bounds line up with what is on screen;
                // restore undoes it afterwards.
                canvas.concat(getImageMatrix());
                this.drawFrame(canvas);
                // The frame is drawn first so the badge sits above it; the show methods leave at
                // most one flag set, so at most one badge follows.
                if (showLevel3) {
                    this.drawLevel3Badge(canvas);
                }

                if (showLevel2) {
                    this.drawLevel2Badge(canvas);
                }

                if (showLevel1) {
                    drawLevel1Badge(canvas);
                }

                if (showLevel0) {
                    this.drawLevel0Badge(canvas);
                }

                if (showDisney) {
                    this.drawDisneyBadge(canvas);
                }
                canvas.restore();
            }
        }
        catch (Exception e) {
            Crashlytics.log("draw view error");
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        // Recording the bitmap here is what enables the overlay; images set through other setters
        // leave currentBitmap unchanged.
        currentBitmap = bm;
    }

}
