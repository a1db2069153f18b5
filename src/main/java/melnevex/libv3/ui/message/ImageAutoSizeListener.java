/*
 * Image-loading callback that acts once a bitmap arrives. It resizes the image view to the
 * bitmap's aspect ratio at the view's current width. Then, when the message has an image-link
 * list, it waits for the next pre-draw pass so ImagePreDrawListener can hand the measured size to
 * MessageListDialog.addImageLinkOverlays. Cancel, fail and start events do nothing.
 */
package melnevex.libv3.ui.message;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import melnevex.lib.ookbeeme.services.message.MessageInfo;

class ImageAutoSizeListener implements ImageLoadingListener
{
	final MessageInfo    info;
	final MessageListDialog dialog;
	final FrameLayout layout;
	final ImageView   imageView;

	ImageAutoSizeListener(MessageListDialog dialog, MessageInfo info, FrameLayout view, ImageView imageView)
	{
		this.dialog = dialog;
		this.info = info;
		layout = view;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{
	}

	@Override
	public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage)
	{
		if ((loadedImage != null) && (loadedImage.getWidth() != 0))
		{
			// Example: view width 300 and bitmap 600x400 give 300 / 600 * 400 = 200 pixels tall;
			// the zero-width check above keeps this from dividing by zero. imageView here is the
			// callback's parameter, which shadows the field.
			float scaledHeight = (float) imageView.getWidth() / loadedImage.getWidth() * loadedImage.getHeight();
			imageView.getLayoutParams().height = ((int) scaledHeight);
			imageView.invalidate();
			if ((info != null) && (info.getImageLinks() != null) && (info.getImageLinks().size() >= 0))
			{
				ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
				if (viewTreeObserver != null)
					viewTreeObserver.addOnPreDrawListener(new ImagePreDrawListener(this, imageView, loadedImage));
			}
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
	}

	@Override
	public void onLoadingStarted(String imageUri, View view)
	{
	}
}
