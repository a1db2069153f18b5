/*
 * Runnable whose run does nothing; it carries a public isCallBack flag that starts as true.
 */
package melnevex.lib.gallery;

public class CallbackRunnable implements Runnable
{
	public boolean isCallBack = true;
	
	@Override
	public void run()
	{}
}
