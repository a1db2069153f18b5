/*
 * Wraps a PopupWindow with a content view, an optional background and a touch interceptor that
 * closes the window when a touch lands outside it. A subclass calls setContentView first, then
 * prepareWindow before showing; prepareWindow runs the onPrepare hook and then applies size,
 * background and touch flags.
 */
package melnevex.lib.ui.custom.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
	protected PopupWindow window;
	protected View contentView;
	protected Drawable background = null;
	protected WindowManager windowManager;
	protected Context context;

	public BasePopup(Context context) {
		this.context = context;
		window = new PopupWindow(context);
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches arrive only while the window is outside-touchable; the
				// interceptor then dismisses the window and consumes the event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void dismiss() {
		window.dismiss();
	}

	protected void onDismiss() {

	}

	protected void onPrepare() {

	}

	protected void prepareWindow() {
		// Showing without a content view is refused here with an exception rather than opening an
		// empty window.
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}

		onPrepare();
		// A background is always set: an empty bitmap drawable when none was given through
		// setBackground.
		if (background == null) {
			window.setBackgroundDrawable(new BitmapDrawable());
        }
		else {
            window.setBackgroundDrawable(background);
        }

		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		// A subclass that wants a different outside-touch setting must change it after this call,
		// as ActionMenu.showAtAnchor does.
		window.setOutsideTouchable(true);
		window.setContentView(contentView);
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}	

	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflator.inflate(layoutResID, null));
	}

	/**
	 * The view is pushed into the window at once, and prepareWindow sets it again on every show.
	 */
	public void setContentView(View root) {
		contentView = root;
		window.setContentView(contentView);
	}

	/**
	 * Replaces any earlier listener on the window; ActionMenu registers itself here.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}
}
