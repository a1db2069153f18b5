/*
 * Holds the zoom mode in one shared instance: idle, zoom, fling or unlocked. Setting UnLockZoom
 * switches the mode to Zoom after a delay.
 */
package melnevex.lib.ui;

import android.os.Handler;

public class ZoomStateManager {

    /**
     * Created during class initialization, so it binds to the looper of the thread that first uses
     * this class; that thread must have a looper.
     */
    private Handler handler = new Handler();
    private static final ZoomStateManager instance = new ZoomStateManager();
    private ZoomMode mode = ZoomMode.Idle;

    public static enum ZoomMode{
        Idle, Zoom, Fling, UnLockZoom
    }

    private ZoomStateManager() {
    }

    private Runnable zoomRunnable = new Runnable(){
        @Override
        public void run(){
            mode = ZoomMode.Zoom;
        }
    };

    public static ZoomStateManager getInstance() {
        return instance;
    }

    /**
     * UnLockZoom removes any pending timer and starts a new 400 ms one that then sets Zoom. Idle
     * cancels the timer, while Zoom and Fling leave it running. For example, a Fling set 100 ms
     * after UnLockZoom becomes Zoom 300 ms later.
     */
    public void setMode(ZoomMode mode){
        if(mode == ZoomMode.Idle) {
            handler.removeCallbacks(zoomRunnable);
        }else if(mode == ZoomMode.UnLockZoom) {
            handler.removeCallbacks(zoomRunnable);
            handler.postDelayed(zoomRunnable, 400);
        }

        this.mode = mode;
    }

    public boolean isFling() {
        return mode == ZoomMode.Fling;
    }

    public boolean isIdle() {
        return mode == ZoomMode.Idle;
    }

    public boolean isUnlockZoom() {
        return mode == ZoomMode.UnLockZoom;
    }

    public boolean isZoom() {
        return mode == ZoomMode.Zoom;
    }
}
