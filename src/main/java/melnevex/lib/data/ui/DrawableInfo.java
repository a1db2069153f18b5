/*
 * Bundles a width, a height, a Drawable and a Bitmap supplied together. The constructor stores
 * them as given, without checking that the sizes match the images, and the getters return them.
 */
package melnevex.lib.data.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DrawableInfo {
	private int _width;
	private int _height;
	private Drawable _drawable;
	private Bitmap _bm;
	
	public DrawableInfo(int width, int height, Drawable d, Bitmap b) {
		_width = width;
		_height = height;
		_drawable = d;
		_bm = b;
	}
	
	public Bitmap getBitmap() {
		return _bm;
	}
	
	public Drawable getDrawable() {
		return _drawable;
	}
	
	public int getHeight() {
		return _height;
	}
	
	public int getWidth() {
		return _width;
	}
	
		
}
