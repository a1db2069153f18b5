/*
 * Image view that clips its content to a rounded rectangle inset by its padding. On each draw,
 * onDraw rebuilds the path with a radius of cornerRadius, or 6 dp when cornerRadius is 0, and
 * clips the canvas before the image is drawn. The layer type is chosen once at construction from
 * the API level.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedCornerImageView extends AppCompatImageView {
    /**
     * In pixels; 0 selects the 6 dp default.
     */
    private int cornerRadius  = 0;
    private Path path;

    public RoundedCornerImageView(Context context) {
        super(context);
        initLayer();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer();
    }

    private Path getPath(){
        return path;
    }

    /**
     * The padded area, so the rounded clip follows the padding rather than the view edges.
     */
    private RectF getInnerRect(){
        return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    private void initLayer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        path = new Path();
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the path on every invalidate; onDraw then resets and refills it anyway.
     */
    @Override
    public void invalidate() {
        path = new Path();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears whatever was already drawn on the canvas, so that the corners outside the clip
        // stay transparent.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Path path = getPath();
        path.reset();
        RectF rect = getInnerRect();
        path.addRoundRect(rect
                , cornerRadius == 0 ? dpToPx(6) : cornerRadius
                , cornerRadius == 0 ? dpToPx(6) : cornerRadius
                , Path.Direction.CW);
        canvas.clipPath(getPath());
        super.onDraw(canvas);
    }

    /**
     * The radius is used as pixels, not converted from dp; 0 restores the 6 dp default.
     */
    public void setCornerRound(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }
}
