/*
 * One-shot pre-draw hook created by ImageAutoSizeListener. After layout it passes the bitmap and
 * the view's measured height and width, in that order, to the dialog's overlay builder.
 */
package melnevex.libv3.ui.message;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

class ImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	final Bitmap              bitmap;
	final ImageAutoSizeListener listener;
	final View                view;

	ImagePreDrawListener(ImageAutoSizeListener listener, View view, Bitmap bitmap)
	{
		this.listener = listener;
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public boolean onPreDraw()
	{
		// Removed first so it runs for one frame only; returning true lets that frame draw.
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0)
			listener.dialog.addImageLinkOverlays(bitmap, view.getMeasuredHeight(), view.getMeasuredWidth(), listener.layout, listener.imageView, listener.info);
		return true;
	}
}
