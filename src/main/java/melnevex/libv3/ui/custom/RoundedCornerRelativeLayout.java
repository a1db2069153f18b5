/*
 * RelativeLayout that clips its drawing to a rounded rectangle with 6 dp corners covering the
 * whole view. onDraw resets a reused path, adds the round rect and clips the canvas, and the layer
 * type is chosen once at construction from the API level.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class RoundedCornerRelativeLayout extends RelativeLayout {
    private Path path;

    public RoundedCornerRelativeLayout(Context context) {
        super(context);
        initLayer();
    }

    public RoundedCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public RoundedCornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer();
    }

    /**
     * The path is created once and reused; onDraw resets it before adding the round rect.
     */
    private Path getPath(){
        if(this.path == null){
            this.path = new Path();
        }
        return this.path;
    }

    /**
     * The full view bounds, ignoring padding.
     */
    private RectF getViewRect(){
        return new RectF(0,0,getWidth(), getHeight());
    }

    private void initLayer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * A ViewGroup calls onDraw only when it has a background or willNotDraw is cleared. The clip
     * is not restored here, so it still applies when the children draw afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        getPath().reset();
        getPath().addRoundRect(getViewRect(), dpToPx(6), dpToPx(6), Path.Direction.CW);
        canvas.clipPath(getPath());
        super.onDraw(canvas);
    }
}
