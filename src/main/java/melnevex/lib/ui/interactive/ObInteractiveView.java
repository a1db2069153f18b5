/*
 * Abstract View base whose subclasses handle tap down, move, up, cancel and fling start at given
 * coordinates, each returning whether it handled it.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.view.View;

public abstract class ObInteractiveView extends View
{
	public ObInteractiveView(Context context)
	{
		super(context);
	}
	
	
	public abstract boolean onTapDown(float x, float y);
	public abstract boolean onFlingStart(float vx, float vy);
	public abstract boolean onTapUp(float x, float y);
	public abstract boolean onTapCancel(float x, float y);
	public abstract boolean onTapMove(float x, float y);
}
