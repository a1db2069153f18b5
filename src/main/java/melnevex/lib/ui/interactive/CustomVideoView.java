/*
 * A VideoView whose measured size is always the last width and height given to
 * setMeasureDimension, whatever specs the parent passes; before that call it measures 0 by 0.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    private int fixedWidth;
    private int fixedHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        setMeasuredDimension(fixedWidth, fixedHeight);
    }

    /**
     * Also fixes the surface buffer size and relays out immediately. Width and height are used as
     * the right and bottom edges, so with left 20 the view spans 20 to width.
     */
    public void setMeasureDimension(int width, int height){
        fixedWidth = width;
        fixedHeight = height;
        getHolder().setFixedSize(fixedWidth, fixedHeight);
        layout(getLeft(), getTop(), fixedWidth, fixedHeight);
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
