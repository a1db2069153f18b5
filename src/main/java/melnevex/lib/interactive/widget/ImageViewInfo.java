/*
 * Pairs an ImageView with a visibility flag that is fixed at construction.
 */
package melnevex.lib.interactive.widget;

import android.widget.ImageView;

public class ImageViewInfo
{
	private boolean visible;
	private ImageView imageView;

	public ImageViewInfo(ImageView v, boolean vis)
	{
		imageView = v;
		visible = vis;
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
