/*
 * Holds a DialogFragment set through setFragmentManager and closes it via
 * DialogUtils.dismissSafely with false when dismissDialogFragment runs.
 */
package melnevex.lib.analytic;

import android.app.Activity;

import melnevex.lib.ui.dialog.DialogUtils;

public abstract class ManagedDialogFragment extends BaseAnalyticsFragment {

    private androidx.fragment.app.DialogFragment fragmentManager;

    public void dismissDialogFragment(Activity activity) {
        DialogUtils.dismissSafely(fragmentManager, false);
    }

    public void setFragmentManager(androidx.fragment.app.DialogFragment fm) {
        fragmentManager = fm;
    }
}
