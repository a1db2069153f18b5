package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import melnevex.lib.AppResources;

/**
 * The AnchoredPopup class handles showing and dismissing a popup view
 * anchored to another view.
 *
 */
public class AnchoredPopup {

	/** The popup window. */
	private final PopupWindow popupWindow;

	/** The anchor. */
	protected final View anchor;

	/** The background. */
	private Drawable background = null;

	/** The window manager. */
	private final WindowManager windowManager;

	/** The content view. */
	private View contentView;

	/**
	 * Instantiates a new anchored popup.
	 *
	 * @param anchor
	 *            the anchor
	 */
	public AnchoredPopup(View anchor) {
		this.anchor = anchor;

		// Create the PopupWindow
		popupWindow = new PopupWindow(anchor.getContext());
		// Dismisses on taps outside the window; this relies on setOutsideTouchable(true) in
		// prepare().
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// Used only to read the screen size when positioning the popup.
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

		// Called from the constructor, so subclasses see their own fields still uninitialised in
		// onInit().
		onInit();
	}

	/**
	 * Prepares the PopupWindow.
	 */
	private void prepare() {
		// setContentView or setContentLayout must be called before show().
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onBeforeShow();

		if (background == null) {
			// PopupWindow needs a background drawable to receive outside touches and the back key;
			// an empty BitmapDrawable supplies one without drawing anything.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		else {
			popupWindow.setBackgroundDrawable(background);
		}
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}

	/**
	 * Dismiss the popup window.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Called just before the popup window is show.
	 */
	protected void onBeforeShow() {
	}

	/**
	 * Called when this class is instantiated.
	 */
	protected void onInit() {
	}

	/**
	 * Set the background Drawable to be used for the PopupWindow.
	 * 
	 * @param background
	 *            Background drawable
	 */
	public void setBackground(Drawable background) {
		this.background = background;
	}

	/**
	 * Sets the content layout with a resource ID.
	 * 
	 * @param layoutResId
	 *            Resource ID to be inflated
	 */
	public void setContentLayout(int layoutResId) {
		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(layoutResId, null));
	}

	/**
	 * Set the content view to a view.
	 *
	 * @param view
	 *            View to use as the popup
	 */
	public void setContentView(View view) {
		this.contentView = view;
		popupWindow.setContentView(view);
	}

	/**
	 * Set a callback for when the popup is dismissed.
	 *
	 * @param listener
	 *            the listener
	 */
	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Show the popup window.
	 * 
	 * Shows it below the anchor, or above it when there is no room below,
	 * shifted left when it would go past the right edge of the screen.
	 */
	public void show() {
		prepare();

		popupWindow.setAnimationStyle(AppResources.ColorIds.popup_animation_down);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		// Measures the content before it is shown so its size can be used to decide placement.
		contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Lastly, show popup menu somewhere.
		int xPos = anchorRect.left;
		int yPos = anchorRect.bottom;
		// Opens above the anchor, with the upward animation, when it would pass the bottom of the
		// screen.
		if (yPos + rootHeight > screenHeight) {
			popupWindow.setAnimationStyle(AppResources.ColorIds.popup_animation_up);
			yPos = anchorRect.top - rootHeight;
		}

		if (xPos + rootWidth > screenWidth) {
			// Aligns the right edge with the screen edge, e.g. x 900, width 300, screen 1080 gives
			// x 780; a popup wider than the screen gets a negative x.
			xPos -= (rootWidth + (xPos) - screenWidth);
		}

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
