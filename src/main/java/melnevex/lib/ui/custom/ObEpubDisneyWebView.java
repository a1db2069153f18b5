/*
 * A web view variant that always reports page 0, does not lock vertical scrolling and uses the
 * parent's plain computeScroll. It records a left panel width of a quarter of the view width and a
 * right panel width of the remaining three quarters, each time the size changes.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

public class ObEpubDisneyWebView extends ObEpubWebView {

    private float leftPanelWidth;
    private float rightPanelWidth;


    public ObEpubDisneyWebView(Context context) {
        super(context);

        // The view registers itself as its own click listener.
        setOnClickListener(this);
    }

    public ObEpubDisneyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
    }

    public ObEpubDisneyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnClickListener(this);
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }


    @Override
    protected boolean shouldLockVertical() {
        return false;
    }

    @Override
    protected void handleComputeScroll() {
        super.superComputeScroll();
    }


    public float getLeftPanelWidth() {
        return leftPanelWidth;
    }

    public float getRightPanelWidth() {
        return rightPanelWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a width of 1080 gives a left panel of 270 and a right panel of 810. These
        // are widths, not positions.
        leftPanelWidth = (float) (w * 0.25);
        rightPanelWidth = w - leftPanelWidth;
    }
}
