package melnevex.lib.ui.custom;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it has been loaded.
 */
public interface BitmapCallback {

	/**
	 * @param bitmap the bitmap
	 */
	void onBitmapLoaded(Bitmap bitmap);
}
