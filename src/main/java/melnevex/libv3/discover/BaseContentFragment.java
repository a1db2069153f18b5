package melnevex.libv3.discover;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.libv3.servicemanager.ServiceObserveManager;

/**
 * Base of the catalog and explore pages: owns the request manager its pages send through, started
 * with the fragment and stopped with it, and the visibility hooks the tab host calls.
 */
public abstract class BaseContentFragment extends ManagedDialogFragment {
    private final ServiceObserveManager requestManager = new ServiceObserveManager();

    public BaseContentFragment() {
        super();
    }

    /**
     * Called by the tab host when this page becomes the visible one.
     */
    public void onVisible() {
        loadInitialData();
    }

    protected void loadInitialData() {
    }

    /**
     * Called when an explore dialog opened from this page is closed.
     */
    protected void onExploreDismissed() {
    }

    protected ServiceObserveManager getHostActivity() {
        return requestManager;
    }

    protected ServiceObserveManager getBaseActivity() {
        return requestManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        requestManager.start(getActivity());
    }

    @Override
    public void onStop() {
        requestManager.stop();
        super.onStop();
    }
}
