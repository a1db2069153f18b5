/*
 * Pairs a key string with the ImageView meant to show a cover; the view can be swapped later,
 * while the key is fixed and has no getter.
 */
package melnevex.lib.v3.data;

import android.widget.ImageView;

public class CoverImageHolder {

	private String key;
	private ImageView imageView;

	public ImageView getImageView() {
		return imageView;
	}

	public CoverImageHolder(String key, ImageView imageView) {
		this.key = key;
		this.imageView = imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

}
