/*
 * A book-cover variant that swaps the plain bar for a shelf image drawn behind the cover and a
 * narrow tag strip at its left edge. createBar renders both into static bitmaps, which are made
 * once and shared. Each view scales them into its own bounds when drawing. The base
 * drawBookmarkIcon calls drawBar, so the tag is drawn there instead of the bar.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import melnevex.lib.AppResources;

public class ObBookImageView_V3 extends ObBaseImageView_V3 {

    static private Drawable shelfDrawable = null;
    static private Drawable tagDrawable = null;
    static private Bitmap shelfBitmap = null;
    static private Bitmap tagBitmap = null;

    protected RectF shelfBounds = null;
    protected RectF tagBounds = null;


    public ObBookImageView_V3(Context context) {
        super(context);
    }

    public ObBookImageView_V3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObBookImageView_V3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the base createBar, so the base bar bitmap is never made for this class. This is
     * why drawBar is overridden too.
     */
    @Override
    protected void createBar() {
        shelfBounds = new RectF(imageBounds);

        if (shelfDrawable == null) {
            shelfDrawable = getResources().getDrawable(AppResources.DrawableIds.SHELF);
        }

        shelfDrawable.setBounds(0, 0, (int) (shelfBounds.width()), (int) (shelfBounds.height()));

        // The shared bitmap keeps the size of the first view laid out. Later views stretch it into
        // their own imageBounds in drawBackground.
        if (shelfBitmap == null) {
            shelfBitmap = Bitmap.createBitmap((int) (shelfBounds.width()), (int) (shelfBounds.height()), Bitmap.Config.ARGB_8888);
            barCanvas = new Canvas(shelfBitmap);
            shelfDrawable.draw(barCanvas);
        }


        tagBounds = new RectF(imageBounds);

        if (tagDrawable == null) {
            tagDrawable = getResources().getDrawable(AppResources.DrawableIds.TAG);
        }

        // The tag is a quarter of its intrinsic width, whether or not the view is compact, and
        // spans the full image height.
        tagBounds.right = tagBounds.left + tagDrawable.getIntrinsicWidth() / 4;
        tagDrawable.setBounds(0, 0, (int) (tagBounds.width()), (int) (tagBounds.height()));

        if (tagBitmap == null) {
            tagBitmap = Bitmap.createBitmap((int) (tagBounds.width()), (int) (tagBounds.height()), Bitmap.Config.ARGB_8888);
            barCanvas = new Canvas(tagBitmap);
            tagDrawable.draw(barCanvas);
        }

    }

    @Override
    protected void drawBackground(Canvas c, RectF imageBounds) {
        super.drawBackground(c, imageBounds);
        c.save();
        // Shifts the shelf 8 px down before stretching it into imageBounds, and restores the
        // canvas so the cover is not shifted.
        c.translate(0, 8);
        c.drawBitmap(shelfBitmap, null, imageBounds, null);
        c.restore();
    }

    @Override
    protected void drawBar(Canvas c, RectF imageBounds) {
        c.drawBitmap(tagBitmap, null, tagBounds, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
