package melnevex.lib.analytic;

import android.app.Activity;

import melnevex.lib.ui.dialog.DialogUtils;

public abstract class ManagedDialogFragment extends BaseAnalyticsFragment {

    /**
     * This must be set before dismissDialogFragment is called.
     */
    private androidx.fragment.app.b_2 fragmentManager;

    public void dismissDialogFragment(Activity activity) {
        DialogUtils.dismiss(fragmentManager, false);
    }

    public void setFragmentManager(androidx.fragment.app.b_2 fm) {
        fragmentManager = fm;
    }
}
