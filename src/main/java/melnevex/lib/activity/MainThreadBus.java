package melnevex.lib.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Singleton that hands every posted event to the main looper, so i runs on the main thread
 * whichever thread calls post.
 */
public class MainThreadBus extends f.s.b.b_2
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
						// Runs later on the main thread against the shared instance.
						MainThreadBus.getInstance().i(event);		                
					}
				});
	    }
}
