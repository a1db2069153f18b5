/*
 * Holds an icon's width and height with its Drawable and Bitmap; all are set in the constructor
 * and only read afterwards.
 */
package melnevex.lib.interactive.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class IconInfo
{
	private int width;
	private int height;
	private Drawable drawable;
	private Bitmap bitmap;
	
	public IconInfo(int w, int h, Drawable draw, Bitmap b)
	{
		width = w;
		height = h;
		drawable = draw;
		bitmap = b;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
