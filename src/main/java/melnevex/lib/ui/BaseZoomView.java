/*
 * Keeps a zoom-and-pan Matrix driven by touch. A one-finger drag pans when zoomed in, a two-finger
 * pinch scales around the fingers' midpoint, and a double tap toggles between the base scale and
 * 2x. When a gesture ends, adjustPosition animates the content back within limits: it caps scale
 * at 4, resets below 1 and pulls edges back into view. While the animating flag is set,
 * onTouchEvent ignores input. Subclasses can read the protected matrix and must supply
 * setBlockViewListener.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;

import melnevex.lib.ui.custom.ReaderListener;

public abstract class BaseZoomView extends View implements GestureDetector.OnGestureListener {

	private static final float ZOOM_DURATION_FACTOR = 80;
	/**
	 * Midpoint of the last pinch step, reused by adjustPosition as the pivot when pulling scale
	 * back to 4x.
	 */
	private float pivotY;
	private float pivotX;

	protected Matrix matrix;
	private boolean moved;

	/**
	 * Finger positions at the last pinch step. downX of zero also means no first finger is
	 * recorded, and resetGesture restores that state.
	 */
	private float secondY;
	private float secondX;
	private float downY;
	private float downX;

	/**
	 * Position of the latest down event; single-finger panning measures its offset from here.
	 */
	private float lastTouchY = 0;
	private float lastTouchX = 0;

	/**
	 * pinching stays true from the first scale step until the last finger lifts, so lifting one
	 * finger of a pinch does not turn into a pan.
	 */
	private boolean pinching;
	private boolean multiTouch;

	AnimationSet animationSet;
	ScaleAnimation scaleAnimation;
	TranslateAnimation translateAnimation;

	Transformation transformation;

	private GestureDetector gestureDetector;

	private int pointerState = 0;
	/**
	 * Copy of matrix taken at each down event; panning offsets are applied to this copy.
	 */
	private Matrix savedMatrix;
	private boolean animating;

	public BaseZoomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		matrix = new Matrix();
		moved = false;
		multiTouch = false;
		pinching = false;

		setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

		setFocusable(true);

		gestureDetector = new GestureDetector(this);
		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return false;
			}

			@Override
			public boolean onDoubleTap(final MotionEvent event) {

				// Above 1x this animates back to identity. Otherwise it animates from the current
				// scale to 2x around the tap point.
				float scale = getScale(matrix);

				if (scale > 1.0f) {
					animateReset();
				} else {

					Handler handle = new Handler();
					scaleAnimation = new ScaleAnimation(scale, 2.0f, scale, 2.0f, event.getX(), event.getY());
					scaleAnimation.setDuration(500);
					scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							animating = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							animation.reset();
							clearAnimation();
                            // The ScaleAnimation only changed the drawn transform; this makes
                            // matrix match it and replaces any earlier translation.
                            matrix.setScale(2.0f, 2.0f, event.getX(), event.getY());
                            onDraw(new Canvas());
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					startAnimation(scaleAnimation);
				}

				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent event) {
				return false;
			}
		});
	}

	public void reset() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Events are refused while an animation runs, so matrix is not changed under an animation
		// built from its earlier value.
		if (animating) return false;

		// the second-pointer actions are matched by their full action code
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN: {

				System.out.println("down : " + event.getAction());

				// The detector is fed only the down and up events of gestures that did not move.
				if (!moved) gestureDetector.onTouchEvent(event);

                savedMatrix = new Matrix(matrix);
                lastTouchX = event.getX();
                lastTouchY = event.getY();

				// A non-zero downX means a first finger is already down. This event is then
				// recorded as the second pointer and enables pinch scaling in handleMove.
				if (downX != 0) {
					if (event.getPointerCount() > 1) {
						secondX = event.getX(1);
						secondY = event.getY(1);
					} else {
						secondX = event.getX();
						secondY = event.getY();
					}
					multiTouch = true;
				} else {
					downX = event.getX();
					downY = event.getY();
				}
			}
			return false;
			case MotionEvent.ACTION_MOVE: {
				System.out.println("move");
				moved = true;
				handleMove(event);
			}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_CANCEL: {

				System.out.println("up");

				// The pointer fields are cleared only when the last finger lifts, but
				// adjustPosition runs on every up or cancel.
				if (event.getPointerCount() == 1) {
					if (!moved) gestureDetector.onTouchEvent(event);
					resetGesture();
				}
				moved = false;

				adjustPosition();
			}
			return false;

			default: {
				System.out.println("orther");
			}
			break;
		}


		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * matrix is reset at once, and the animation only smooths the visible jump. It does nothing
	 * while another animation runs.
	 */
	private void animateReset() {
		if (animating) {
			return;
		}

		float scale = getScale(matrix);
		scaleAnimation = new ScaleAnimation(scale, 1, scale, 1f);
		translateAnimation = new TranslateAnimation(getTranslateX(matrix), 0, getTranslateY(matrix), 0);
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillEnabled(true);
		animationSet.setDuration(500);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		startAnimation(animationSet);
		resetMatrix(matrix);
	}


	private double distance(float x, float y, float x1, float y1) {
		return Math.sqrt(Math.pow(x1 - x, 2) + Math.pow(y1 - y, 2));
	}

	public abstract void setBlockViewListener(ReaderListener blockViewListener);

	/**
	 * Maps the view bounds through matrix and picks one case by scale. Above 4x it scales back
	 * around the last pinch midpoint. Below 1x it resets fully. Otherwise it shifts the content so
	 * no gap is left at an edge.
	 */
	private void adjustPosition() {
		System.out.println("caluratePosition");

		RectF contentRect = new RectF(0, 0, getWidth(), getHeight());

		matrix.mapRect(contentRect);

		float left = contentRect.left;
		float top = contentRect.top;
		float right = contentRect.right;
		float bottom = contentRect.bottom;

		float scale = getScale(matrix);

		if (scale > 4.0f) {

			// Example: scale 5 gives fixScale 0.8, and postScale by 0.8 brings matrix to exactly
			// 4x.
			float fixScale = 4.0f / scale;

			scale = (scale - 4.0f) * fixScale;
			animateScale(scale, scale, 1, 1, pivotX, pivotY);
			matrix.postScale(fixScale, fixScale, pivotX, pivotY);

			return;
		} else if (scale < 1) {

			System.out.println("animated zoom out of leng");
			animateReset();
			return;

		} else {
			float horizontalTranslate = 0;
			float verticalTranslate = 0;
			boolean needAnimate = false;
			// Left is checked before right. With left at 30, the content moves 30 pixels left;
			// with right at width minus 20, it moves 20 pixels right. Top and bottom follow the
			// same rule.
			if (left > 0) {
				horizontalTranslate = -left;
				needAnimate = true;
			} else if (right < getWidth()) {
				horizontalTranslate = getWidth() - right;
				needAnimate = true;
			}

			if (top > 0) {
				verticalTranslate = -top;
				needAnimate = true;
			} else if (bottom < getHeight()) {
				verticalTranslate = getHeight() - bottom;
				needAnimate = true;
			}

			if (needAnimate) {
				animateTranslate(0, 0, horizontalTranslate, verticalTranslate);
				Matrix temp = new Matrix(matrix);
				temp.postTranslate(horizontalTranslate, verticalTranslate);
				matrix = temp;
			}
		}
	}

	private void resetGesture() {
		downX = 0;
		downY = 0;
		secondX = 0;
		secondY = 0;
		multiTouch = false;
		pinching = false;
	}

	private void animateScale(final float prevScaleX, final float prevScaleY, float scaleX, float scaleY, float pivotX, float pivotY) {

		if (!animating) {
			scaleAnimation = new ScaleAnimation(prevScaleX, scaleX, prevScaleY, scaleY, pivotX, pivotY);
			scaleAnimation.setDuration(500);
			scaleAnimation.setFillEnabled(true);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animation.reset();
					clearAnimation();
					onDraw(new Canvas());
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			startAnimation(scaleAnimation);
		}
	}

	private void animateTranslate(float startX, float startY, float endX, float endY) {

		if (!animating) {
			// The animation starts offset by the negated correction and ends at zero, because
			// adjustPosition applies the correction to matrix right after.
			translateAnimation = new TranslateAnimation(-endX, startX, -endY, startY);
			// A 250 pixel correction lasts 250 / 100 * 80 = 200 ms; adjustPosition passes 0 for
			// startX and startY.
			long duration = (long) (distance(startX, startY, endX, endY) / 100 * ZOOM_DURATION_FACTOR);
			translateAnimation.setDuration(duration);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			startAnimation(translateAnimation);
		}
	}

	/**
	 * Compares aspect ratios by cross-multiplying. Example: 400x200 into 300x300 gives 120000 >
	 * 60000, so width is 300 and height is 300*200/400 = 150. A zero content size divides by zero
	 * in the branch that uses it.
	 */
	public int[] fitSize(int contentWidth, int contentHeight, int containerWidth, int containerHeight) {
		int[] result = new int[2];

		if (contentWidth * containerHeight > contentHeight * containerWidth) {
			result[0] = containerWidth;
			result[1] = result[0] * contentHeight / contentWidth;
		} else {
			result[1] = containerHeight;
			result[0] = result[1] * contentWidth / contentHeight;
		}

		return result;
	}

	/**
	 * Calculate the x translation of the matrix
	 */
	public float getTranslateX(Matrix matrix) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		return matrixValues[Matrix.MTRANS_X];
	}

	public float getTranslateY(Matrix matrix) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		return matrixValues[Matrix.MTRANS_Y];
	}

	/**
	 * a helper method to get the scale property
	 */
	protected float getScale(Matrix matrix) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		// Index 0 is the x scale; every transform built here scales both axes equally and never
		// rotates.
		return matrixValues[0];
	}

	/**
	 * Decodes bounds first, then doubles sampleSize while both halved sides stay at or above the
	 * request. Example: 1000x800 with a 200x200 request passes at 500x400 and 250x200, then 125
	 * fails, giving 4. Height is halved only in rounds where width passed.
	 */
	private Bitmap decodeSampledBitmap(int resourceID, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resourceID, options);

		int sampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;

		while ((width /= 2) >= reqWidth && (height /= 2) >= reqHeight) {
			sampleSize *= 2;
		}

		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(getResources(), resourceID, options);
	}

	public boolean isZoomed() {
		return getScale(matrix) > 1;
	}

	private static final void resetMatrix(Matrix matrix) {
		matrix.setTranslate(0, 0);
		matrix.setScale(1.0f, 1.0f);
	}

	/**
	 * Pinch scaling is incremental: each step scales by new finger distance over previous
	 * distance, then stores the current points. Example: 100 growing to 150 multiplies the scale
	 * by 1.5 around the midpoint. Panning reapplies the total offset since the down event to
	 * savedMatrix.
	 */
	private void handleMove(MotionEvent event) {
		float x = event.getX(0);
		float y = event.getY(0);
		float scale = getScale(matrix);
		if (event.getPointerCount() > 1) {
			if (multiTouch) {
				float newX = event.getX(1);
				float newY = event.getY(1);
				pinching = true;
				double oldDelta = Math.sqrt(Math.pow(secondX - downX, 2) + Math.pow(secondY - downY, 2));
				double newDelta = Math.sqrt(Math.pow(newX - x, 2) + Math.pow(newY - y, 2));
				double delta = 0;
				if (Math.abs((delta = (newDelta - oldDelta))) > 0) {
					downX = x;
					downY = y;
					secondX = newX;
					secondY = newY;
					float scaleFactor = (float) (newDelta / oldDelta);
					pivotX = (newX + x) / 2;
					pivotY = (newY + y) / 2;
					matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
					invalidate();
				}
			}
		} else {
			// Panning runs only when zoomed in and no pinch happened in this gesture.
			if (scale > 1 && !pinching) {
				multiTouch = false;
				float translateX = x - lastTouchX;
				float translateY = y - lastTouchY;

				Matrix newMatrix = new Matrix(savedMatrix);
				newMatrix.postTranslate(translateX, translateY);
				matrix = newMatrix;
				invalidate();
			}
		}
	}

	/**
	 * The remaining OnGestureListener callbacks do nothing; the detector here serves only double
	 * taps.
	 */
	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		return false;
	}
}
