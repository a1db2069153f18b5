/*
 * An ImageView that clips its drawn image to a rounded rectangle the size of the view.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRoundCorners extends ImageView {
    /**
     * Static and shared, so changing it alters the corner radius of every instance on its next
     * draw.
     */
    public static float cornerRadius = 18;

    public ImageViewRoundCorners(Context context) {
        super(context);
    }

    public ImageViewRoundCorners(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRoundCorners(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip covers only what super.onDraw paints; the background is drawn before onDraw and
        // keeps square corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
