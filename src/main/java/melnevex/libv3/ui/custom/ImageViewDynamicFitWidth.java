package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that sizes itself to the drawable's aspect ratio within the measure specs.
 */
public class ImageViewDynamicFitWidth extends ImageView {
    public ImageViewDynamicFitWidth(Context context) {
        this(context, null);
    }

    public ImageViewDynamicFitWidth(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewDynamicFitWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Fits the drawable into the available space, keeping its aspect ratio.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            Drawable d = getDrawable();
            if (d == null)
            {
                // With no drawable the view takes no space at all.
                this.setMeasuredDimension(0, 0);
            }
            else
            {
                float tempimgProp = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
                // A zero-height spec gives a float division result of Infinity, not an exception,
                // so the catch below does not handle it.
                float tempwindowProp = (float)MeasureSpec.getSize(widthMeasureSpec) / (float)MeasureSpec.getSize(heightMeasureSpec);
                // A drawable wider than the space, or a space with no height, fills the width;
                // otherwise it fills the height.
                // For example, a 200x100 image in a 300x300 space measures 300x150.
                if (MeasureSpec.getSize(heightMeasureSpec) == 0 || tempimgProp >= tempwindowProp)
                {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = (int) (width / tempimgProp);
                    this.setMeasuredDimension(width, height);
                }
                else
                {
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    int width = (int) (height * tempimgProp);
                    this.setMeasuredDimension(width, height);
                }
            }
        }
        catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
