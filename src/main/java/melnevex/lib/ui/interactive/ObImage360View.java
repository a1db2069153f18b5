/*
 * Shows a 360° image as a list of bitmap frames, one shown at a time and drawn into the source's
 * frame rectangle. Horizontal drags and flings step one frame backward or forward, wrapping at
 * both ends. startAutoRotate() advances frames on a background thread, and any touch or
 * recycleFrames() cancels it through the shared autoRotating flag. Redraws go through the render
 * view's handler as MSG_INVALIDATE messages, which is why frame changes can come from any thread.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.List;

import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.ui.ObBaseRenderView;

public class ObImage360View extends ObInteractiveView
{
    private List<Bitmap> frames;
    private ImageView360 imageSource;
    private Bitmap currentFrame;
    private int currentIndex = 0;
    private int frameCount;
    private Handler handler;
    private float lastTouchX;
    private boolean autoRotating;

    public ObImage360View(Context context, List<Bitmap> frames, ImageView360 imageSource, Handler handler)
    {
        super(context);
        this.handler = handler;
        this.frames = frames;
        this.imageSource = imageSource;
        // The start ID is 1-based: a start of 1 shows frames.get(0).
        currentIndex = imageSource.getImageIDStart() - 1;
        currentFrame = frames.get(currentIndex);
        frameCount = this.frames.size();
    }

    @Override
    public boolean onFlingStart(float velocityX, float velocityY)
    {
        float absValue = Math.abs(velocityX);
        // Flings with a horizontal speed of 5 or less are not consumed.
        if (absValue > 5)
        {
            // A rightward fling steps back one frame and a leftward one steps forward, as with
            // dragging.
            if (velocityX > 0)
                showPreviousFrame();
            else
                showNextFrame();
            return true;
        }
        return false;
    }

    public boolean onScrollHandled(float dx, float dy)
    {
        return false;
    }

    public synchronized void recycleFrames()
    {
        autoRotating = false;
        if (frames != null)
        {
            for (Bitmap bitmap : frames)
                bitmap.recycle();
            frames.clear();
        }
    }

    public void showNextFrame()
    {
        currentIndex++;
        // Example: with 36 frames, stepping forward from index 35 wraps to index 0.
        if (currentIndex >= frameCount)
            currentIndex = 0;
        currentFrame = frames.get(currentIndex);
        // Redraws through the handler instead of calling invalidate(), so this also works when
        // called from the auto-rotate thread.
        handler.sendEmptyMessage(ObBaseRenderView.MSG_INVALIDATE);
    }

    @Override
    public boolean onTapDown(float x, float y)
    {
        return false;
    }

    @Override
    public boolean onTapMove(float x, float y)
    {
        return false;
    }

    @Override
    public boolean onTapUp(float x, float y)
    {
        return false;
    }

    @Override
    public boolean onTapCancel(float x, float y)
    {
        return false;
    }

    public boolean handleTouch(MotionEvent event)
    {
        // Any touch cancels auto-rotation.
        autoRotating = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
            lastTouchX = event.getX();
        else if (action == MotionEvent.ACTION_UP)
            lastTouchX = 0;
        else if (action == MotionEvent.ACTION_MOVE)
        {
            float thisTouchX = event.getX();
            // A move must travel more than 5 px from the last step point, and each move event
            // steps at most one frame.
            if (Math.abs(lastTouchX - thisTouchX) > 5)
            {
                if (thisTouchX > lastTouchX)
                    showPreviousFrame();
                else
                    showNextFrame();
                // The reference point moves only after a step, so small moves add up until they
                // pass the threshold.
                lastTouchX = thisTouchX;
            }
        }
        return super.onTouchEvent(event);
    }

    public void startAutoRotate()
    {
        autoRotating = true;
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Rotate one full turn, stopping early if auto-rotation is cancelled
                    while (true)
                    {
                        // One frame every 100 ms.
                        Thread.sleep(100);
                        synchronized (ObImage360View.this)
                        {
                            if (!autoRotating)
                                break;
                            showNextFrame();
                        }
                        // Stops when the index wraps to 0. For example, 36 frames started at index
                        // 10 take 26 steps.
                        if (currentIndex == 0)
                            break;

                    }
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void showPreviousFrame()
    {
        currentIndex--;
        // Stepping back from index 0 wraps to the last frame.
        if (currentIndex < 0)
            currentIndex = frameCount - 1;
        currentFrame = frames.get(currentIndex);
        handler.sendEmptyMessage(ObBaseRenderView.MSG_INVALIDATE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A null source rectangle draws the whole bitmap, scaled into the frame rectangle, before
        // the base view draws on top.
        canvas.drawBitmap(currentFrame, null, imageSource.getFrameRect(), null);
        super.onDraw(canvas);
    }
}
