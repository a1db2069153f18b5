/*
 * Holds a bitmap together with an id, a name and an optional callback that is told when the bitmap
 * is recycled. postRecycle queues the work on the given Handler's thread: the callback runs first,
 * then the bitmap is recycled and its reference dropped. recycleAll recycles every bitmap still in
 * the static list and then empties the list.
 */
package melnevex.lib.interactive.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BitmapHolder
{
	private Bitmap bitmap;
	private Bitmap scaledBitmap;

	private int[] pixels;
	private boolean dirty;
	private Rect rect;
	private int id;
	private String name;
	private Runnable pendingTask;

	private RecycleCallback callback;
	
	private static List<Bitmap> recycledBitmaps = new ArrayList<Bitmap>();

	public static void recycleAll() {
		for (final Bitmap b : recycledBitmaps) {
			// Skips null entries and bitmaps that are already recycled.
			if (b != null && !b.isRecycled())
				b.recycle();
		}
		
		recycledBitmaps.clear();
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public Rect getRect() {
		return rect;
	}

	public int getId() {
		return id;
	}
	
	public int[] getPixels() {
		return pixels;
	}

	public void postRecycle(final Handler h) {
		h.post(new Runnable() {
			
			@Override
			public void run() {
				// The callback receives null rather than the bitmap, and it runs before the bitmap
				// is recycled.
				if (callback != null)
					callback.onRecycled(null);
					
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		});
	}
	
	public BitmapHolder(int i, String n) {
		name = n;
		id = i;
	}
	
	public void bindHandler(final Handler h) {
	}
	
	public static interface RecycleCallback
	{
		public void onRecycled(Bitmap b);
	};
	
	public void clearCallback() {
		callback = null;
	}
	
	public void setCallback(final RecycleCallback c) {
		callback = c;
	}
	
}
