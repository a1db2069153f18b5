/*
 * An image view that keeps the base class's zoom handling but changes double tap: each tap adds a
 * fixed 1.5 to the current scale until the sum would pass 3.
 */
package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class GImageViewTouch extends ImageViewTouch {
	
	private static final float DEFAULT_SCALE = 1.5f;
    private static final float DEFAULT_MAX_SCALE = 3f;

	private float scaleFactor;

    
	public GImageViewTouch(Context context) {
		super(context, null);
		setDefaultScale();
	}
	
	public void setMinimumScale(float scale) {
		setMinScale(scale);
	}
	
	private void setDefaultScale() {
		 scaleFactor = DEFAULT_SCALE;
	}

	/**
	 * For example, from scale 1.0 one tap gives 2.5. From 2.5 the sum would be 4.0, which is over
	 * 3, so the tap returns minScale.
	 */
	@Override
	protected float onDoubleTapPost(float scale, float maxZoom, float minScale) {
		scaleFactor = DEFAULT_SCALE;
		// set max zoom to 3x
		float modifiedMaxZomm = DEFAULT_MAX_SCALE;
		return (scale + scaleFactor) <= modifiedMaxZomm ? scale + scaleFactor : minScale;
	}
	public GImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultScale();
	}

	public GImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDefaultScale();
	}

}
