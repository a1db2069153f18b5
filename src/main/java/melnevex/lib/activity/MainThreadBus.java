package melnevex.lib.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Singleton that hands every posted event to the main looper, so Bus.post runs on the main thread
 * whichever thread calls post.
 */
public class MainThreadBus extends com.squareup.otto.Bus
{
	    private static MainThreadBus instance;

	    public static MainThreadBus getInstance()
	    {
	        if( instance == null )
	        {
	            instance = new MainThreadBus();
	        }
	        return instance;
	    }

	    private Handler handler = new Handler(Looper.getMainLooper());

	    public void post(final Object event)
	    {
	        handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs later on the main thread.
						MainThreadBus.super.post(event);		                
					}
				});
	    }
}
