package melnevex.libv3.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // as on a device, unbinding (a replaced screen's request manager stopping) calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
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

    /**
     * The app's link, tapped while the app runs (FragmentTabs hands it to DeepLinkHandler): the tab of the tag.
     * The main looper is left to the caller's bounded settle (audio item views re-post with no delay).
     */
    public static Fragment openLink(FragmentTabs tabs, String link, int tagResource) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tabs,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        tabs.getSupportFragmentManager().executePendingTransactions();
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(tagResource));
    }

    /**
     * Starts the app as a guest (a new session manager, as in a new process) and signs the user in
     * from the side menu's profile header through SignInDialog.
     */
    public static FragmentTabs startSignedIn(DataSet.User user) throws Exception {
        StartSupport.newSession();
        FragmentTabs tabs = start();
        tabs.findViewById(R.id.navigation_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tabs.findViewById(R.id.left_drawer).findViewById(R.id.user_name_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_input)).setText(user.email);
        ((EditText) dialog.findViewById(R.id.password_input)).setText(user.password);
        dialog.findViewById(R.id.sign_in_button).performClick();
        settle(tabs);
        return tabs;
    }

    public static List<String> settle(android.app.Activity activity) throws InterruptedException {
        return StartSupport.settle(activity, 8000);
    }
}
