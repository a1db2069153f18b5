/*
 * Draws one drawable inside a zoomable view, scaled to fit the view with its aspect ratio kept,
 * placed against the right edge and centred vertically, after the inherited matrix is applied. A
 * null drawable marks the Center position as loading through the ReaderListener, and a non-null
 * one clears that mark before a redraw. The view also holds a ViewerInfo for callers, maps raw
 * touch actions to readable labels, and can build a button that shows a toast when pressed.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import melnevex.lib.data.ui.ViewerInfo;
import melnevex.lib.ui.custom.ReaderListener;

public class ZoomView extends BaseZoomView {
    private Drawable drawable;
    private ViewerInfo viewerInfo;

    private ReaderListener blockViewListener;

    private Button testButton;

    public ZoomView(Context context, int type, double ratio){
        this(context);
    }


    /**
     * Compares the raw action value, so pointer events match only for first-pointer up and
     * second-pointer down or up; anything else, including third-pointer events, gets the default
     * label.
     */
    private String describeAction(int action) {
        String description;
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                description = "Cancel";
                break;
            case MotionEvent.ACTION_UP:
                description = "Up";
                break;
            case MotionEvent.ACTION_DOWN:
                description = "Down";
                break;
            case MotionEvent.ACTION_MOVE:
                description = "Move";
                break;
            case MotionEvent.ACTION_POINTER_1_UP:
                description = "Point 1 Up";
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                description = "Point 2 Down";
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                description = "Point 2 Up";
                break;
            default:
                description = "Orther Case";
                break;

        }
        return description;
    }

    public ZoomView(Context context) {
        this(context, (AttributeSet)null);
    }

    public ZoomView(Context context, AttributeSet attributeSetIn) {
        this(context, attributeSetIn, 0);
    }

    public ZoomView(Context context, AttributeSet attributeSetIn, int defStyleParamIn) {
        super(context, attributeSetIn, defStyleParamIn);
    }

    /**
     * Uses the same cross-multiplied aspect fit as Zoom2View; e.g. 800x1600 into 1080x1920
     * compares 1,536,000 with 1,728,000, takes the height branch and gives 960x1920.
     */
    @Override
    public int[] fitSize(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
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

        int[] fitSize = null;
        if (drawable != null)
            fitSize = fitSize(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), viewWidth, viewHeight);

        if (null == fitSize){
            fitSize = new int[]{viewWidth, viewHeight};
        }

        canvas.concat(matrix);

        try {
            if (drawable != null) {
                // Right-aligned and vertically centred. With a 1080x1920 view, a 960x1920 fit
                // gives 120,0,1080,1920, and a 1080x1440 fit gives 0,240,1080,1680.
                drawable.setBounds(viewWidth - fitSize[0], (viewHeight - fitSize[1]) / 2, viewWidth,(viewHeight - fitSize[1]) / 2 + fitSize[1]);
                drawable.draw(canvas);
            }
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    /**
     * Builds a button whose click shows a toast; it is kept in testButton, and this method does
     * not attach it to any layout.
     */
    public void addTestButton(){
        testButton = new Button(getContext());
        testButton.setText("TestActive");
        testButton.setClickable(true);
        testButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Clicked InterActive", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setBlockViewListener(ReaderListener blockViewListenerIn) {
        // Center starts as loading until setImage supplies a drawable; setImage relies on this
        // listener being set first.
        blockViewListener = blockViewListenerIn;
        blockViewListener.setLoading(true, ReaderListener.Alignment.Center);
    }

    /**
     * Swaps the drawable, updates the Center loading state to match it and redraws.
     */
    public void setImage(Drawable drawable, final Handler handler) {
        this.drawable = drawable;
        if (this.drawable == null) {
            blockViewListener.setLoading(true, ReaderListener.Alignment.Center);
        }else {
            blockViewListener.setLoading(false, ReaderListener.Alignment.Center);
        }
        invalidate();
    }

    public void setViewerInfoID(ViewerInfo viewerInfo){
        this.viewerInfo = viewerInfo;
    }

    public ViewerInfo getViewerInfo() {
        return viewerInfo;
    }

}
