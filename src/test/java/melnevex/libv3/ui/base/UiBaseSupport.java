package melnevex.libv3.ui.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.setting.MenuItem2;
import melnevex.libv3.ui.base.setting.QuickSettingDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of ui-base share: the app started from the launcher to FragmentTabs against
 * stubs/server (as StartSupport does), and the steps a user takes in the side menu.
 */
final class UiBaseSupport {

    private UiBaseSupport() {
    }

    /** Starts the app from the launcher and returns FragmentTabs once the first tab has loaded. */
    static FragmentTabs start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        // as on a device, unbinding (a dialog's request manager stopping) calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // each test starts as a guest: a new session manager, as in a new process
        StartSupport.newSession();
        FragmentTabs tabs = (FragmentTabs) StartSupport.startFromLauncher(app);
        settle(tabs, 8000);
        return tabs;
    }

    /**
     * Runs the main looper while stubs/server answers, until the activity's texts have not changed
     * for a second or the time is up (StartSupport.settle, with a shorter quiet time).
     */
    static List<String> settle(android.app.Activity activity, long maxMillis) throws InterruptedException {
        List<String> texts = texts(activity.getWindow().getDecorView());
        long end = System.currentTimeMillis() + maxMillis;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle(100);
            List<String> now = texts(activity.getWindow().getDecorView());
            if (!now.equals(texts)) {
                texts = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                break;
            }
        }
        return texts;
    }

    /** The user leaves the app for a second and comes back to it. */
    static void leaveAndComeBack(android.app.Activity activity) throws InterruptedException {
        android.app.Instrumentation system = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        settle(activity, 1000);
        system.callActivityOnRestart(activity);
        system.callActivityOnStart(activity);
        system.callActivityOnResume(activity);
    }

    /** Runs the main looper for a while (the side menu posts its actions with a delay). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the side menu with the header's menu button. */
    static View openDrawer(FragmentTabs tabs) {
        tabs.findViewById(R.id.navigation_icon).performClick();
        idle(500);
        return tabs.findViewById(R.id.left_drawer);
    }

    /** Opens the sign-in dialog from the side menu's profile header, as a guest taps it. */
    static Dialog openSignInFromDrawer(FragmentTabs tabs) {
        View drawer = openDrawer(tabs);
        drawer.findViewById(R.id.user_name_layout).performClick();
        idle(500);
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible TextViews under a view, attached or not (a list row). */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of each row of the side menu, as its adapter binds them. */
    static List<List<String>> drawerRows(FragmentTabs tabs) {
        ListView drawer = tabs.findViewById(R.id.left_drawer);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.add(texts(drawer.getAdapter().getView(i, null, drawer)));
        }
        return rows;
    }

    /** Taps the side menu's row showing the text, as the user does, and runs its delayed action. */
    static void tapDrawerRow(FragmentTabs tabs, String text) {
        ListView drawer = tabs.findViewById(R.id.left_drawer);
        List<List<String>> rows = drawerRows(tabs);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
                idle(500);
                return;
            }
        }
        throw new AssertionError("no side menu row shows " + text + ": " + rows);
    }

    /** Opens the settings dialog from the side menu's Settings row. */
    static QuickSettingDialog openSettings(FragmentTabs tabs) throws InterruptedException {
        openDrawer(tabs);
        tapDrawerRow(tabs, tabs.getString(R.string.menu_99037_title));
        tabs.getSupportFragmentManager().executePendingTransactions();
        settle(tabs, 2000);
        return (QuickSettingDialog) tabs.getSupportFragmentManager().findFragmentByTag(QuickSettingDialog.QUICK_SETTING_TAG);
    }

    /**
     * Taps the settings dialog's row of the title, scrolling the list to its group as the user
     * does (the list opens each group as it shows it), and lets its page load.
     */
    static void tapSettingsRow(FragmentTabs tabs, QuickSettingDialog settings, String title) throws InterruptedException {
        ExpandableListView list = settings.getDialog().findViewById(R.id.zu);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        for (int group = 0; group < rows.getGroupCount(); group++) {
            list.setSelectedGroup(group);
            idle(200);
            for (int child = 0; child < rows.getChildrenCount(group); child++) {
                if (((MenuItem2) rows.getChild(group, child)).getTitle().equals(title)) {
                    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    list.performItemClick(rows.getChildView(group, child, false, null, list), position, child);
                    settle(tabs, 4000);
                    return;
                }
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    /** Signs the user in through the side menu's sign-in dialog and waits for the session. */
    static void signIn(FragmentTabs tabs, melnevex.server.DataSet.User user) throws InterruptedException {
        submitSignIn(openSignInFromDrawer(tabs), user.email, user.password);
        settle(tabs, 10000);
    }

    /** Types the e-mail and password in the sign-in dialog and taps its sign-in button. */
    static void submitSignIn(Dialog dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.email_input)).setText(email);
        ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
        dialog.findViewById(R.id.sign_in_button).performClick();
    }
}
