/*
 * Replaces the base image view's bar with a magazine overlay stretched over the whole image.
 * createBar sizes a shared overlay drawable to imageBounds, renders it into a cached bitmap and
 * stores the rectangle in barBounds; drawBar then blits that bitmap at barBounds, so createBar
 * must have run before the first drawBar.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import melnevex.lib.AppResources;

public class ObMagazineImageView_V3 extends ObBaseImageView_V3 {

	private Bitmap overlayBitmap;
	/**
	 * Loaded once and shared by every instance; each createBar resets its bounds before drawing
	 * it.
	 */
	private static Drawable overlayDrawable;

	public ObMagazineImageView_V3(Context context) {
		
		super(context);
	}
	
	public ObMagazineImageView_V3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ObMagazineImageView_V3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void createBar() {
		barBounds = new RectF(imageBounds);

		if (overlayDrawable == null) {
			overlayDrawable = getResources().getDrawable(AppResources.DrawableIds.magazine_overlay);
		}
		overlayDrawable.setBounds(0, 0, (int) barBounds.width(), (int) barBounds.height());
		
		// The previous overlay bitmap is freed before a new one sized to the current image bounds
		// is made.
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
		}
		
		overlayBitmap = Bitmap.createBitmap((int) barBounds.width(), (int) barBounds.height(), Config.ARGB_8888);
		barCanvas = new Canvas(overlayBitmap);
		overlayDrawable.draw(barCanvas);
	}

	@Override
	protected void drawBar(Canvas canvas, RectF bounds) {
		canvas.drawBitmap(overlayBitmap, barBounds.left, barBounds.top, null);
	}

}
