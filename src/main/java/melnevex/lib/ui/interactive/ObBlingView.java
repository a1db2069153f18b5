/*
 * Draws a highlight bitmap with a shared alpha: once stretched into each frame rect in view
 * coordinates, and once at natural size centred on each anchor under a scaleX/scaleY canvas scale.
 * startAnimation starts a thread that steps alpha by 10 every 20 ms and sends
 * ObBaseRenderView.MSG_INVALIDATE to the supplied handler after each step. onDraw paints with
 * whatever alpha the thread last wrote.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.ui.ObBaseRenderView;

public class ObBlingView extends View {

    private int alpha = 0;
    private Paint paint;
    private Paint fillPaint;
    private Bitmap bitmap;
    private List<RectF> frames = new ArrayList<RectF>();
    private List<RectF> anchors = new ArrayList<RectF>();
    private Handler handler;
    private boolean animatingIn;
    private float scaleX = 1.0f, scaleY = 1.0f;

    private Matrix matrix = new Matrix();

    public ObBlingView(Context context, Handler handler, List<RectF> frames, List<RectF> anchors, float scaleX, float scaleY) {
        super(context);
        this.handler = handler;
        this.frames = frames;
        this.anchors = anchors;

        paint = new Paint();
        paint.setAlpha(alpha);

        this.scaleX = scaleX;
        this.scaleY = scaleY;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;

        bitmap = BitmapFactory.decodeResource(getResources(),
                AppResources.DrawableIds.widget_highlight,
                opt);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xff00ffff);
    }

    /**
     * alpha climbs 0, 10, up to 250, then 260 is clamped to 255 and animatingIn flips to true. It
     * then falls 245 down to 5; at -5 it is clamped to 0 and the loop ends. That makes one pulse
     * of 52 steps, about 1 s of sleeps.
     */
    public void startAnimation() {
        new Thread() {

            public void run() {
                while (true) {
                    if (animatingIn) {
                        alpha -= 10;
                        handler.sendEmptyMessage(ObBaseRenderView.MSG_INVALIDATE);

                        if (alpha < 0) {
                            alpha = 0;
                            animatingIn = false;
                            break;
                        }
                    } else {
                        alpha += 10;
                        handler.sendEmptyMessage(ObBaseRenderView.MSG_INVALIDATE);

                        if (alpha > 255) {
                            alpha = 255;
                            animatingIn = true;

                        }

                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * onDraw reads the bitmap, so the view must not be drawn again after this.
     */
    public void release() {
        bitmap.recycle();
        bitmap = null;
    }

    /**
     * Returns the canvas matrix captured during the last onDraw, after the scale, instead of the
     * View's own transform; it is identity before the first draw.
     */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setAlpha(alpha);
        Bitmap bmp = bitmap;
        Rect currentRect = new Rect();
        for (RectF frame : frames) {
            canvas.drawBitmap(bmp, null, frame, paint);
        }
        canvas.save();
        canvas.scale(scaleX, scaleY);
        matrix = canvas.getMatrix();
        for (RectF anchor : anchors) {
            float originX = anchor.centerX();
            float originY = anchor.centerY();
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // With a 40x40 bitmap and anchor centre (100, 60), the rect is (80, 40, 120, 80) in
            // scaled space. At scaleX 2 it covers 160 to 240 on screen.
            int l = (int) originX - w / 2;
            int t = (int) originY - h / 2;
            currentRect.set(l, t, w + l, h + t);
            canvas.drawBitmap(bmp, null, currentRect, paint);
        }
        canvas.restore();
    }
}
