package melnevex.libv3.ui;

import android.app.Application;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.ui.base.FragmentTabs;

import org.robolectric.RuntimeEnvironment;

/**
 * What this part's tests share: the app started from the launcher to FragmentTabs, a tab opened
 * by its TabManager tag the way FragmentTabs' own code selects it.
 */
public final class UiSupport {

    private UiSupport() {
    }

    /** Starts the app from the launcher and lets the first tab load. */
    public static FragmentTabs start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        FragmentTabs tabs = (FragmentTabs) StartSupport.startFromLauncher(app);
        StartSupport.settle(tabs, 3000);
        return tabs;
    }

    /** Selects the tab of a TabManager tag (a string resource) as FragmentTabs does by name. */
    public static Fragment openTab(FragmentTabs tabs, int tagResource) {
        String tag = tabs.getString(tagResource);
        tabs.onNameChanged(tag);
        return tabs.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static List<String> settle(android.app.Activity activity) throws InterruptedException {
        return StartSupport.settle(activity, 8000);
    }
}
