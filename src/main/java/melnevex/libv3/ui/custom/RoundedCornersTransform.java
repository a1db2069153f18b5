/*
 * A Glide transformation that clips each loaded bitmap to a rounded rectangle with 6 dp corners;
 * getId gives the key Glide caches the result under.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {
    private final Context context;
    private String label;
    private int labelWidth, labelHeight;

    public RoundedCornersTransform(Context context, String label, int labelWidth, int labelHeight) {
        super(context);
        this.context = context;
        this.labelWidth = labelWidth;
        this.labelHeight = labelHeight;
        this.label = label;
    }

    /**
     * Paints an opaque rounded rectangle, then draws the source with SRC_IN so only pixels inside
     * it survive. The source's top-left w by h region is copied unscaled.
     */
    private Bitmap roundBitmap(Bitmap source, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);

        // Converted with the display density; for example, 6 dp at density 2.0 gives 12 px.
        float roundPx = dpToPx(6);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return result;
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, Bitmap bitmap, int w, int h) {
        return roundBitmap(bitmap, w, h);
    }

    /**
     * Concatenates label, width and height; for example, "sale", 120 and 40 give "sale12040".
     * Transforms with equal ids share cached results.
     */
    @Override
    public String getId() {
        return label + labelWidth + labelHeight;
    }
}
