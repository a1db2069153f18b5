/*
 * A Glide bitmap transformation that copies the source onto a pooled bitmap two pixels larger on
 * each side and filled black, which leaves a black frame, then lays optional badge drawables over
 * the top-right and bottom-right corners. transform() stores the pool that the badge methods
 * reuse, so composite and both badge methods run only inside it. getId folds both badge flags into
 * the cache key, so results with different badges don't share cached bitmaps.
 */
package melnevex.lib.ui.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import melnevex.lib.AppResources;

public class ItemViewBitmapTransform extends BitmapTransformation {
    /**
     * Base of the id returned by getId, which adds the enabled badges to the cache identity.
     */
    private static final String transformationId = "LIBRARY_ITEMVIEW_BITMAP_TRANSFORMATION_ID";

    private Context context;
    private BitmapPool bitmapPool;
    private boolean showTopBadge;
    private boolean showBottomBadge;

    public ItemViewBitmapTransform(Context c, boolean showTopBadge, boolean showBottomBadge) {
        super(c);
        context = c;
        this.showTopBadge = showTopBadge;
        this.showBottomBadge = showBottomBadge;
    }

    /**
     * Fills the whole destination with the color first, then draws the source offset by xOffset on
     * both axes, so the fill shows only as the frame around it.
     */
    private Bitmap composite (Bitmap dest, Bitmap src, int xOffset, int color) {
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(color);
        canvas.drawBitmap(src, xOffset, xOffset, null);
        if (showTopBadge)
            drawTopBadge(canvas, dest);
        if (showBottomBadge)
            drawBottomBadge(canvas, dest);
        return dest;
    }

    private void drawBottomBadge(Canvas canvas, Bitmap bitmap) {
        Drawable d = context.getResources().getDrawable(AppResources.DrawableIds.badge_bottom);
        int margin = (int) context.getResources().getDimension(AppResources.DimenIds.badge_bottom_size);
        // The badge's square spans from (width - margin, height - margin) to the corner; with the
        // +2/-2 shift below, a 104x104 bitmap and margin 20 place it at (86, 82).
        int w = bitmap.getWidth() - margin;
        int h = bitmap.getHeight() - margin;
        RectF badgeBound = new RectF(w, h, bitmap.getWidth(), bitmap.getHeight());
        if (d != null) {
            // The drawable is rendered into its own margin-by-margin bitmap, reused from the pool
            // when one is available, before being drawn onto the canvas.
            d.setBounds(0, 0, margin, margin);
            // bitmapPool is set only in transform(), so the badge methods depend on transform() having run first.
            Bitmap b = bitmapPool.get(margin, margin, Bitmap.Config.ARGB_8888);
            if (b == null)
                b = Bitmap.createBitmap(margin, margin, Bitmap.Config.ARGB_8888);

            d.draw(new Canvas(b));
            canvas.drawBitmap(b, badgeBound.left + 2, badgeBound.top - 2, null);
        }
    }

    private void drawTopBadge(Canvas canvas, Bitmap bitmap) {
        Drawable d = context.getResources().getDrawable(AppResources.DrawableIds.badge_top);
        int margin = (int) context.getResources().getDimension(AppResources.DimenIds.badge_top_size);
        int w = bitmap.getWidth() - margin;
        int h = 0;
        // The top badge's square starts at y = 0, so the same +2/-2 shift places it at (width -
        // margin + 2, -2).
        RectF badgeBound = new RectF(w, h, bitmap.getWidth(), margin);
        if (d != null) {
            d.setBounds(0, 0, margin, margin);
            Bitmap b = bitmapPool.get(margin, margin, Bitmap.Config.ARGB_8888);
            if (b == null)
                b = Bitmap.createBitmap(margin, margin, Bitmap.Config.ARGB_8888);

            d.draw(new Canvas(b));
            canvas.drawBitmap(b, badgeBound.left + 2, badgeBound.top - 2, null);
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        bitmapPool = pool;
        // The output size comes from the source alone: a 100x80 source yields a 104x84 result,
        // whatever outWidth and outHeight ask for.
        int borderWidth = 2;
        Bitmap borderBitmap = pool.get(toTransform.getWidth() + borderWidth * 2, toTransform.getHeight() + borderWidth * 2, Bitmap.Config.ARGB_8888);
        if (borderBitmap == null)
            borderBitmap = Bitmap.createBitmap(toTransform.getWidth() + borderWidth * 2, toTransform.getHeight() + borderWidth * 2, Bitmap.Config.ARGB_8888);

        borderBitmap = composite(borderBitmap, toTransform, borderWidth, Color.BLACK);
        return borderBitmap;
    }

    @Override
    public String getId() {
        // With only the top badge enabled, this gives the base id followed by "_true_false".
        return transformationId + "_" + showTopBadge + "_" + showBottomBadge;
    }
}
