/*
 * Draws a two-page spread inside a zoomable view. Each drawable is scaled to fit half the width
 * and the full height; the left one ends at the centre line and the right one starts there, both
 * top-aligned, and the inherited matrix is applied first. Setting a side's drawable to null marks
 * that side as loading through the ReaderListener, and setting a drawable clears that mark, after
 * which the view redraws. Each side also carries a ViewerInfo that is only stored and returned.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import melnevex.lib.data.ui.ViewerInfo;
import melnevex.lib.ui.custom.ReaderListener;

public class Zoom2View extends BaseZoomView {

    private static final int NO_INDEX = -1;

    private float offsetX = 0, offsetY = 0;

    private Drawable leftDrawable, rightDrawable;
    private ViewerInfo viewerInfoLeft, viewerInfoRight;

    private int leftSlot = NO_INDEX, rightSlot = NO_INDEX;

    private int mode = 0;
    private ReaderListener blockViewListener;

    public Zoom2View(Context context, double k){
        this(context, null, 0);
    }

    public Zoom2View(Context context, Drawable leftDrawable, Drawable rightDrawable){
        this(context, null, 0);
        this.leftDrawable = leftDrawable;
        this.rightDrawable = rightDrawable;
    }

    public Zoom2View(Context context, AttributeSet attributeSetIn) {
        this(context, attributeSetIn, 0);
    }

    public Zoom2View(Context context, AttributeSet attributeSetIn, int defStyleParamIn) {
        super(context, attributeSetIn, defStyleParamIn);
    }

    /**
     * Fits the source inside the target while keeping its aspect ratio, comparing cross products
     * so no floating point is needed. For example, fitting 600x800 into 540x1920: 600*1920 is
     * greater than 800*540, so the width is 540 and the height is 540*800/600 = 720. Integer
     * division rounds down, and a 0x0 source throws ArithmeticException.
     */
    @Override
    public int[] fitSize(int sourceWidth, int sourceHeight, int targetWidth,
                         int targetHeight) {
        int[] size = {0, 0};
        if (sourceWidth * targetHeight > sourceHeight * targetWidth) {
            size[0] = targetWidth;
            size[1] = size[0] * sourceHeight / sourceWidth;
        }else{
            size[1] = targetHeight;
            size[0] = size[1] * sourceWidth / sourceHeight;
        }
        return size;
    }

    public void setRatio(double ratio) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int halfViewWidth = viewWidth / 2;

        int[] leftSize = null;
        if (leftDrawable != null)
            leftSize = fitSize(leftDrawable.getIntrinsicWidth(),
                leftDrawable.getIntrinsicHeight(), halfViewWidth, viewHeight);
        int[] rightSize = null;
        if (rightDrawable != null)
            rightSize = fitSize(rightDrawable.getIntrinsicWidth(),
                rightDrawable.getIntrinsicHeight(), halfViewWidth, viewHeight);

        if(null ==  leftSize) {
            leftSize = rightSize;
        }
        if (null == rightSize){
            rightSize = leftSize;
        }

        // The inherited matrix is applied to the canvas first, so the bounds below are given
        // before that transform.
        canvas.concat(matrix);
        try {
            if (leftDrawable != null) {
                // e.g. a 1080x600 view has a half-width of 540. A 400x600 left drawable fits as
                // 400x600 and gets bounds 140,0,540,600, placing it against the centre line.
                int[] currentRect = {halfViewWidth - leftSize[0], 0, halfViewWidth, leftSize[1]};
                leftDrawable.setBounds(currentRect[0], currentRect[1], currentRect[2], currentRect[3]);
                leftDrawable.draw(canvas);
            }
            if (rightDrawable != null) {
                // The right page starts at the centre; the same 400x600 size gives 540,0,940,600.
                int[] currentRect = {halfViewWidth, 0, halfViewWidth + rightSize[0], rightSize[1]};
                rightDrawable.setBounds(currentRect[0], currentRect[1], currentRect[2], currentRect[3]);
                rightDrawable.draw(canvas);
            }
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    public ViewerInfo getViewerInfoLeft() {
        return viewerInfoLeft;
    }

    @Override
    public void setBlockViewListener(ReaderListener blockViewListenerIn) {
        blockViewListener = blockViewListenerIn;
        blockViewListener.setLoading(true, ReaderListener.Alignment.Left);
        blockViewListener.setLoading(true, ReaderListener.Alignment.Right);
    }

    /**
     * A null drawable marks its side as loading and a non-null one clears that mark; each side is
     * handled on its own.
     */
    public void setImage(Drawable leftDrawable, Drawable rightDrawable) {
        this.leftDrawable = leftDrawable;
        this.rightDrawable = rightDrawable;
        if (this.leftDrawable == null) {
            blockViewListener.setLoading(true, ReaderListener.Alignment.Left);
        }else {
            blockViewListener.setLoading(false, ReaderListener.Alignment.Left);
        }
        if (this.rightDrawable == null) {
            blockViewListener.setLoading(true, ReaderListener.Alignment.Right);
        }else {
            blockViewListener.setLoading(false, ReaderListener.Alignment.Right);
        }
        invalidate();
    }

    /**
     * Replaces only the left page and redraws; the right side and its loading state are left as
     * they were.
     */
    public void setImageL(Drawable drawable, final Handler handler) {
        leftDrawable = drawable;
        if (leftDrawable == null) {
            blockViewListener.setLoading(true, ReaderListener.Alignment.Left);
        }else {
            blockViewListener.setLoading(false, ReaderListener.Alignment.Left);
        }
        invalidate();
    }

    /**
     * Right-side counterpart of setImageL: only the right page and its loading state change.
     */
    public void setImageR(Drawable drawable, final Handler handler) {
        rightDrawable = drawable;
        if (rightDrawable == null) {
            blockViewListener.setLoading(true, ReaderListener.Alignment.Right);
        }else {
            blockViewListener.setLoading(false, ReaderListener.Alignment.Right);
        }
        invalidate();
    }



    public void setViewerInfoIDL(ViewerInfo viewerInfo){
        this.viewerInfoLeft = viewerInfo;
    }
    public void setViewerInfoIDR(ViewerInfo viewerInfo){
        this.viewerInfoRight = viewerInfo;
    }

    public ViewerInfo getViewerInfoRight() {
        return viewerInfoRight;
    }
}
