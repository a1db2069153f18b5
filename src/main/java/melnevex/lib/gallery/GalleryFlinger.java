/*
 * Animates a Gallery by driving a Scroller. startScroll or fling primes the scroller and posts
 * this runnable; each run passes the offset change since the previous frame to gallery.onScroll
 * and reposts itself until the scroller stops. Pending posts are removed before each new start, so
 * only one animation chain is queued.
 */
package melnevex.lib.gallery;

import android.content.Context;
import android.widget.Gallery;
import android.widget.Scroller;

/*
 * to change a Gallery animation or 'tension'
 */
public class GalleryFlinger implements Runnable
{
    private int currentX;
    private Context _context;
    private Scroller scroller; 
    private Gallery gallery;
    private int duration = 250;
    private boolean cancelled;
    
    public GalleryFlinger(Context context, Gallery g)
    {
        _context = context;
    	gallery = g;
    	scroller = new Scroller(_context);
    }
    
    private void forceStop(boolean b)
    {
        scroller.forceFinished(true);
    }
    
    private void cancelCallbacks()
    {
    	gallery.removeCallbacks(this);
    }
    
    public void startScroll(int distance)
    {
    	if (distance == 0)
    		return;
    	cancelCallbacks();
    	currentX = 0;
    	// Moves from 0 to minus distance over 250 ms; for example, distance 300 feeds deltas that
    	// sum to -300.
    	scroller.startScroll(0, 0, -distance, 0, duration);
        gallery.post(this);
    }
    
    public void fling(int distance)
    {
    	if (distance == 0)
    		return;
    	
    	cancelCallbacks();
    	// A negative fling starts at Integer.MAX_VALUE, so its decreasing positions stay within
    	// the 0 to MAX_VALUE bounds.
    	currentX = distance < 0 ? Integer.MAX_VALUE : 0;
        scroller.fling(currentX, 0, distance, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        gallery.post(this);
    }
    
    public void stop(boolean scrollIntoSlots)
    {
		gallery.removeCallbacks(this);
        forceStop(scrollIntoSlots);
    }

	@Override
	public void run()
	{
        // An empty gallery ends the animation at once.
        if (gallery.getCount() == 0)
        {
            forceStop(true);
            return;
        }
        
        cancelled = false;
        
        Scroller localScroller = scroller;
        
        boolean isStillMoving = localScroller.computeScrollOffset(); 
        int x = localScroller.getCurrX();
        
        if(!isStillMoving || cancelled) {
            forceStop(true);
            return;
        }
        
        // Keep going...
        gallery.onScroll(null, null, x - currentX, 0);
        currentX = x;
        gallery.post(this);
	}
}
