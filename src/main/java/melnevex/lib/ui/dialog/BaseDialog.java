package melnevex.lib.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window shown next to an anchor view; it closes on a touch outside it. Subclasses set
 * the content, call prepare, then place the window with showAtLocation.
 */
public class BaseDialog {

    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;
    protected View anchorView;
    protected Context context;
    private View contentView;

    public BaseDialog(View anchor) {
        this.anchorView = anchor;
        this.context = anchor.getContext();
        popupWindow = new PopupWindow(context);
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
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View content) {
        contentView = content;
        popupWindow.setContentView(content);
    }

    protected void initContentView(View content) {
        setContentView(content);
    }

    /**
     * Readies the window before it is shown: an empty background so outside touches reach it,
     * wrap-content size, focusable and outside-touchable.
     */
    protected void prepare() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
