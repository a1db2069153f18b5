/*
 * ImageView that skips drawing entirely unless the last bitmap set is non-null and not recycled,
 * and stores an alignment value.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ObPageImageViewThumbnail extends ImageView {
	
	public enum Align { LEFT, RIGHT }

	private Bitmap bitmap;
	private Align align = Align.RIGHT;
	
	public ObPageImageViewThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing a recycled bitmap throws, so a recycled thumbnail leaves the view blank instead.
		if(bitmap != null && !bitmap.isRecycled()) {
			super.onDraw(canvas);
		}
	}
	
	public void setAlign(Align align) {
		this.align = align;
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
	}
	
}
