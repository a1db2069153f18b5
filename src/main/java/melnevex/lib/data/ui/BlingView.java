/*
 * Pairs an ImageView with a bling flag fixed at construction; both are only read back through
 * getters.
 */
package melnevex.lib.data.ui;

import android.widget.ImageView;

public class BlingView {
	private ImageView _view;
	private boolean _isBling;
	
	public BlingView(ImageView view, boolean isBling) {
		_view = view;
		_isBling = isBling;
	}
	
	public ImageView getImageView() {
		return _view;
	}
	
	public boolean isBling() {
		return _isBling;
	}
}
