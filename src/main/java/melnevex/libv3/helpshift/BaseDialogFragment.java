/*
 * Base dialog fragment that records whether it is on screen and declares the view hooks its
 * subclasses fill in; the subclasses here call bindViews, populateViews and onViewsReady in that
 * order.
 */
package melnevex.libv3.helpshift;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * True from show(FragmentManager, String) until the next onDismiss; the FragmentTransaction
     * overload of show leaves it unchanged.
     */
    private boolean shown;

    public boolean isShown() {
        return shown;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        shown = true;
    }

    /**
     * Returns false, so no key counts as handled unless a subclass overrides this.
     */
    public boolean handleKeyCode(int keyCode) {
        return false;
    }

    protected abstract void onViewsReady();

    protected abstract void populateViews();

    protected abstract void bindViews();

    public void onDismissRequested() { }
}
