/*
 * Shows a settings dialog whose expandable list holds up to four groups of rows and swaps the
 * screen of a chosen row into a child container. onStart builds the group labels and the
 * label-to-rows map from resource flags, then wires the adapter and the child click handler. A
 * click sets currentFragment, which showContent commits into one of two containers under a shared
 * back-stack name, and backToList pops it again. Some rows carry a Runnable instead, opening a web
 * page, an external view or the app's store page. The back key, the send-log button and the
 * parental-control snapshot taken in onCreate and compared in onDismiss all read this shared
 * state.
 */
package melnevex.libv3.ui.base.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import app.config.AppFeatureFlags;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.dialog.ParentalControlDialog;
import melnevex.lib.ui.dialog.ParentalControlListenerDialog;
import melnevex.lib.ui.dialog.ReadingPreferencesDialog;
import melnevex.lib.ui.downloadqueue.DownloadQueueFragment;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.discover.DiscoverMainTabFragment;
import melnevex.libv3.discover.MyPackagesListFragment;
import melnevex.libv3.discover.MyPackageFragment;
import melnevex.libv3.service.session.PermissionRequester;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.SubscriptionFragment;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.base.library.MyLibraryFragment;
import melnevex.libv3.utilities.OpenWebView;
import melnevex.libv3.utilities.ResourceUtils;

/**
 * Built directly with the tab callbacks, which buildMenuItems hands to the profile dialog; the
 * click listener is registered on the send-log button only.
 */
public class QuickSettingDialog extends DialogFragment implements View.OnClickListener {
    public static String retainKey = "retain";
    /**
     * Name given to every transaction showFragmentInContainer commits, so backToList can pop back
     * through them by that one name.
     */
    public static final String QUICK_SETTING_TAG = "FRAGMENT_QUICK_SETTING_TAG";
    private SettingsAdapter adapter;
    /**
     * Started in onStart and stopped in onStop; the same instance is passed into the subscription
     * and restore-purchase fragments.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Group labels in display order; indexes 0 to 3 key the account, settings, about and link
     * lists in childItems.
     */
    private List<String> groupTitles;
    /**
     * Keyed by group label; a group whose list is empty gets no entry, so a lookup can return
     * null, which selectItemByTitle skips.
     */
    private HashMap<String, ArrayList<MenuItem2>> childItems;

    private ExpandableListView listView;

    private TextView sendLogButton;
    private FrameLayout contentContainer;
    private Toolbar toolbar;
    /**
     * Three or four labels picked in onStart by BoolIds.s; buildMenuItems copies them into
     * groupTitles.
     */
    private String[] groupLabels;

    /**
     * Set in onStart before buildMenuItems reads it; used for row titles and for the title
     * matching in createLinkAction.
     */
    private Resources resources;
    private int retryCount = 0;
    /**
     * Holds the parental-control flag as read in onCreate; onDismiss compares it with the value at
     * dismissal.
     */
    private boolean wasLoggedIn;

    private ParentalControlDialog loadingDialog;


    /**
     * Set when a row is chosen and cleared by backToList; the back-key handler checks it and its
     * visibility to choose between popping and dismissing.
     */
    private Fragment currentFragment;
    private TabCallbacks tabCallbacks;
    /**
     * Kept so onActivityResult can forward successful results to the profile dialog.
     */
    private UserProfileDialog settingsDialog;

    /**
     * Given to the profile dialog so its action closes this whole dialog.
     */
    private Callback dismissListener = new Callback() {
        @Override
        public void onAction() {
            dismissDialog();
        }
    };

    public QuickSettingDialog(TabCallbacks tabCallbacks) {
        this.tabCallbacks = tabCallbacks;
    }

    /**
     * false targets the ViewIds.nt container and true targets contentContainer; the login guard
     * runs before anything is committed.
     */
    private void showContent(boolean isContentVisible) {
        int visibilityId;
        if (!isContentVisible)
            visibilityId = ResourceIds.ViewIds.nt;
        else
            visibilityId = contentContainer.getId();

        // When the guard fires it has already shown the login dialog and returned to the list, so
        // no transaction is committed.
        if (handleLoginRequired(visibilityId)) {
            return;
        }
        showFragmentInContainer(visibilityId);

    }

    /**
     * No-op when nothing is selected; otherwise undoes the tagged transactions, clears the
     * selection, hides the send-log button and puts back the y8 list title.
     */
    private void backToList() {
        if (currentFragment == null) {
            return;
        }

        // 1 pops the tagged entry inclusively
        getChildFragmentManager().popBackStack(QUICK_SETTING_TAG, 1);
        currentFragment = null;
        sendLogButton.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(ResourceIds.StringIds.y8));
        // Redraws the rows once the list is showing again.
        adapter.notifyDataSetChanged();
    }

    private boolean handleLoginRequired(int visibilityId) {

        // Only these two screen types need a registered user; every other screen passes with
        // false.
        if (currentFragment != null && (currentFragment instanceof RestorePurchaseFragment || currentFragment instanceof SubscribedMagazinesFragment)) {
            return requireLogin(visibilityId);
        }
        return false;
    }

    /**
     * Runs after a selection; the button text also acts as its mode, since onClick checks for s3
     * to decide whether to gather the purchase log. Example: RestorePurchaseFragment with an
     * unregistered user leaves the button's visibility as it was.
     */
    private void updateLogButton() {
        if (currentFragment instanceof RestorePurchaseFragment) {
            UserSession<ApiServices> manager = UserSessionManager.getInstance().getUserSession();

            if (manager.isRegistered()) {
                sendLogButton.setText(getString(ResourceIds.StringIds.s3));
                sendLogButton.setVisibility(View.VISIBLE);
            }
        } else if (currentFragment instanceof DiscoverMainTabFragment || currentFragment instanceof MyPackageFragment|| currentFragment instanceof MyPackagesListFragment) {
            sendLogButton.setText(getString(ResourceIds.StringIds.vh));
            sendLogButton.setVisibility(View.VISIBLE);
        } else
            sendLogButton.setVisibility(View.GONE);
    }

    private void dismissDialog() {
        // Delegates to DialogUtils with the host activity and this fragment's dialog.
        DialogUtils.dismissDialog(getActivity(), getDialog());
    }

    /**
     * Maps a link title to the Runnable run when that row is tapped. Pk, Qk and Tk each open
     * OpenWebView with a url and title extra read from their own string pair; Rk hands its url to
     * whatever handles ACTION_VIEW. Each call in buildMenuItems passes a title that matches a
     * branch, so none of those rows gets null.
     */
    private Runnable createLinkAction(String linkTitle) {
        if (linkTitle.equals(resources.getString(ResourceIds.StringIds.Pk))) {
            return new Runnable() {
                @Override
                public void run() {
                    // getActivity() is read when the row is tapped, not when the Runnable is
                    // built.
                    String url = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.r5);
                    Intent intent = new Intent(getActivity(), OpenWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", ResourceUtils.getString(getActivity(), ResourceIds.StringIds.s5));
                    getActivity().startActivity(intent);
                }
            };
        } else if (linkTitle.equals(resources.getString(ResourceIds.StringIds.Tk))) {
            return new Runnable() {
                @Override
                public void run() {
                    String url = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.H5);
                    Intent intent = new Intent(getActivity(), OpenWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", ResourceUtils.getString(getActivity(), ResourceIds.StringIds.I5));
                    getActivity().startActivity(intent);
                }
            };
        } else if (linkTitle.equals(resources.getString(ResourceIds.StringIds.Qk))) {
            return new Runnable() {
                @Override
                public void run() {
                    String url = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.t5);
                    Intent intent = new Intent(getActivity(), OpenWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", ResourceUtils.getString(getActivity(), ResourceIds.StringIds.u5));
                    getActivity().startActivity(intent);

                }
            };
        } else if (linkTitle.equals(resources.getString(ResourceIds.StringIds.Rk))) {
            return new Runnable() {
                @Override
                public void run() {
                    String url = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.x5);
                    // Unlike the other three, this link leaves the app through an implicit
                    // ACTION_VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                }
            };
        } else {
            return null;
        }
    }

    /**
     * Action of the K6 row: calls openPlayStoreApp with this app's own package name.
     */
    private Runnable createRestartAction() {
        return new Runnable() {
            @Override
            public void run() {
                ShareAndFileUtils.openPlayStoreApp(getActivity(), getActivity().getPackageName());
            }
        };
    }

    /**
     * With no registered session, asks the host activity to show the login dialog and returns to
     * the list; the cast throws if the host is not a FragmentTabs.
     */
    private boolean requireLogin(int visibilityId) {
        UserSession<ApiServices> manager = UserSessionManager.getInstance().getUserSession();
        if (!manager.isRegistered()) {
            ((FragmentTabs) getActivity()).displayLoginDialog(false, true);
            backToList();
            return true;
        }
        return false;
    }

    /**
     * Replaces whatever the given container holds with currentFragment, with enter and pop-exit
     * animations, and records the step under QUICK_SETTING_TAG so back and backToList can undo it;
     * commit only schedules the change.
     */
    private void showFragmentInContainer(int resourceId) {

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(ResourceIds.AnimIds.s0, 0, 0, ResourceIds.AnimIds.u0);
        ft.replace(resourceId, currentFragment);
        ft.addToBackStack(QUICK_SETTING_TAG);
        ft.commit();
    }

    /**
     * Rebuilds groupTitles and childItems from scratch with new fragment and dialog instances each
     * time onStart runs, so it needs resources and groupLabels set first. Resource booleans add
     * optional rows: u0 the subscription row, v the DebugFragment row, and F0, t, y and u one link
     * row each.
     */
    private void buildMenuItems() {
        ArrayList<MenuItem2> accountChild = new ArrayList<>();
        settingsDialog = new UserProfileDialog(getActivity(), tabCallbacks, true);
        settingsDialog.setHostFragment(this);
        settingsDialog.setSettingListener(dismissListener);
        accountChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.z6), settingsDialog));

        // This flag is read through the context held by AppConfig rather than this fragment's
        // resources.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.u0))
            accountChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.x9), SubscriptionFragment.newInstance(spiceManager)));

        accountChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.K4), RegisteredDevicesFragment.newInstance(false)));
        accountChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.W7), new RestorePurchaseFragment(spiceManager)));
        accountChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.Y7), new MyLibraryFragment(MyLibraryFragment.LibraryMode.RESTORE, getActivity())));

        ArrayList<MenuItem2> settingsChild = new ArrayList<>();
        settingsChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.q9), new HelpFragment()));
        // Row opens a parental-control dialog whose listener reacts only to onVerified.
        ParentalControlListenerDialog parentalControlDialog = new ParentalControlListenerDialog(getActivity(), AppFeatureFlags.isTablet, false);
        parentalControlDialog.setListener(new ParentalControlListenerDialog.ParentalControlListener() {
            @Override
            public void onVerified(boolean isParentalControlOn) {
                // When verification reports control switched off, the list returns after 380 ms; a
                // true result leaves the screen open.
                if (!isParentalControlOn) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backToList();
                        }
                    }, 380);
                }
            }

            @Override
            public void onDismissed() {

            }

            @Override
            public void update(Observable observable, Object o) {

            }
        });
        settingsChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.rs), parentalControlDialog));
        ReadingPreferencesDialog readingPreferenceDialog = new ReadingPreferencesDialog(getActivity(), AppFeatureFlags.isTablet, false);
        settingsChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.s7), readingPreferenceDialog));
        settingsChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.j2), new DownloadQueueFragment(AppFeatureFlags.isTablet, false)));

        ArrayList<MenuItem2> aboutChild = new ArrayList<>();
        aboutChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.l), new AboutFragment()));
        if (getResources().getBoolean(ResourceIds.BoolIds.v)) {
            aboutChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.s3), new DebugFragment()));
        }
        // Row with icon id 0 and an action instead of a fragment; onChildClick finds it by the K6
        // title and runs the action.
        aboutChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.K6), 0, createRestartAction()));

        ArrayList<MenuItem2> linkChild = new ArrayList<>();
        // Each enabled flag adds one link row with its own icon and the action createLinkAction
        // builds for the same title.
        if (getResources().getBoolean(ResourceIds.BoolIds.F0)) {
            linkChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.Pk), ResourceIds.DrawableIds.b7, createLinkAction(resources.getString(ResourceIds.StringIds.Pk))));
        }
        if (getResources().getBoolean(ResourceIds.BoolIds.t)) {
            linkChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.Qk), ResourceIds.DrawableIds.qh, createLinkAction(resources.getString(ResourceIds.StringIds.Qk))));
        }
        if (getResources().getBoolean(ResourceIds.BoolIds.y)) {
            linkChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.Tk), ResourceIds.DrawableIds.go, createLinkAction(resources.getString(ResourceIds.StringIds.Tk))));
        }
        if (getResources().getBoolean(ResourceIds.BoolIds.u)) {
            linkChild.add(new MenuItem2(resources.getString(ResourceIds.StringIds.Rk), ResourceIds.DrawableIds.Fh, createLinkAction(resources.getString(ResourceIds.StringIds.Rk))));
        }
        // Of the four lists only linkChild can be empty, since the others always get fixed rows,
        // so only the fourth group may lack a map entry.
        groupTitles = new ArrayList<>();
        Collections.addAll(groupTitles, groupLabels);
        childItems = new HashMap<>();

        if (accountChild.size() > 0)
            childItems.put(groupTitles.get(0), accountChild);
        if (settingsChild.size() > 0)
            childItems.put(groupTitles.get(1), settingsChild);
        if (aboutChild.size() > 0)
            childItems.put(groupTitles.get(2), aboutChild);
        if (linkChild.size() > 0)
            childItems.put(groupTitles.get(3), linkChild);


    }

    // Builds the contact metadata map; it is not passed on anywhere
    private void reportMetadata(HashMap metadata) {
        HashMap map = new HashMap();
        map.put("enableContactUs", Boolean.TRUE);
        map.put("HSCustomMetadataKey", metadata);
    }

    /**
     * Opens the row whose title equals the given one, searching every group in order; it reads
     * groupTitles, so it needs onStart to have built the menu. An empty title does nothing, and
     * the loop keeps going after a match, so a later row with the same title is opened as well.
     */
    public void selectItemByTitle(String title) {
        if (title.isEmpty()) {
            return;
        }
        for (String s : groupTitles) {
            if (childItems.get(s) == null) {
                continue;
            }
            for (MenuItem2 item2 : childItems.get(s)) {

                if (item2 != null && item2.getTitle().equals(title)) {
                    // A matching row without a fragment stops the search at once.
                    currentFragment = item2.getFragment();
                    if (currentFragment == null)
                        return;

                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setTitle(item2.getTitle());

                    // z6 and q9 screens go to the ViewIds.nt container, every other screen to
                    // contentContainer.
                    if (item2.getTitle().equals(getString(ResourceIds.StringIds.z6)) || item2.getTitle().equals(getString(ResourceIds.StringIds.q9)))
                        showContent(false);
                    else showContent(true);
                }
            }

        }
    }

    /**
     * Fragment Lifecycles
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tablets only: the window is sized from the screen so it nearly fills it.
        if (AppFeatureFlags.isTablet && getDialog() != null) {
            // Example: a 1000 by 2000 screen from DisplayUtils gives 980 by 1800, which toPixels
            // converts before setLayout.
            int dialogContentWidth = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.98f);
            int dialogContentHeight = (int) (DisplayUtils.getScreenHeight(getActivity()) * 0.9f);
            int dialogWidth = DisplayUtils.toPixels(dialogContentWidth, getActivity());
            int dialogHeight = DisplayUtils.toPixels(dialogContentHeight, getActivity());
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Failed or cancelled results return here, before both the forwarding and super.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (settingsDialog != null) {
            settingsDialog.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        // The button is disabled for 2000 ms so repeated taps are ignored.
        if (v == sendLogButton) {
            sendLogButton.setEnabled(false);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread may fire after the fragment is detached; then there is no
                    // activity and the button stays disabled.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Timer runs on its own thread, so the view change is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendLogButton.setEnabled(true);
                        }
                    });
                }
            }, 2000);
            // Only the s3 mode gathers the purchase log; a vh label does nothing here beyond the
            // 2000 ms lockout.
            if (sendLogButton.getText().equals(getString(ResourceIds.StringIds.s3))) {
                String logString = SharedPreferenceUtils.getAllPurchaseSuccess(getActivity(), AppConfig.getInstance().getDataFileName());
                // Nothing is reported when no purchase log is stored.
                if (TextUtils.isEmpty(logString))
                    return;
                HashMap metaDataMap = new HashMap();
                metaDataMap.put("Log", logString);
                reportMetadata(metaDataMap);

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Same sizing as onActivityCreated, redone because the screen width and height change on
        // rotation.
        if (AppFeatureFlags.isTablet && getDialog() != null) {
            int dialogContentWidth = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.98f);
            int dialogContentHeight = (int) (DisplayUtils.getScreenHeight(getActivity()) * 0.9f);
            int dialogWidth = DisplayUtils.toPixels(dialogContentWidth, getActivity());
            int dialogHeight = DisplayUtils.toPixels(dialogContentHeight, getActivity());
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: off here and on at dismissal makes onDismiss publish SETTINGS_CHANGED; equal
        // values publish nothing.
        wasLoggedIn = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        // Phones get a frameless full-theme dialog, chosen by SDK level; tablets keep the default
        // style.
        if (!AppFeatureFlags.isTablet) {
            // remove dialog title
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
            else
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, since the dialog attaches the view itself after this returns.
        View view = inflater.inflate(ResourceIds.LayoutIds.z9, null);
        contentContainer = (FrameLayout) view.findViewById(ResourceIds.ViewIds.dr);
        listView = (ExpandableListView) view.findViewById(ResourceIds.ViewIds.zu);
        toolbar = (Toolbar) view.findViewById(ResourceIds.ViewIds.KD);
        sendLogButton = (TextView) view.findViewById(ResourceIds.ViewIds.ND);
        sendLogButton.setOnClickListener(this);
        // requestFeature has to come before the window content is set, which the dialog does after
        // onCreateView.
        if (AppFeatureFlags.isTablet && getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Read after super so the comparison sees the flag as left by any parental-control change
        // in this dialog.
        boolean isLoggedIn = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        if (wasLoggedIn != isLoggedIn)
            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.SETTINGS_CHANGED, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, when getDialog() is expected to exist because the fragment is shown as
        // a dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_DOWN acts; the matching ACTION_UP is consumed so it triggers
                    // nothing further.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    // A visible entry screen makes back return to the list; otherwise the dialog
                    // is dismissed and false lets default handling see the key too.
                    if (currentFragment != null && currentFragment.isVisible()) {
                        backToList();
                        return true;
                    } else {
                        dismissDialog();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started before buildMenuItems passes spiceManager to the fragments that use it.
        spiceManager.start(getActivity());
        resources = ResourceUtils.getResources(getActivity());
        // When BoolIds.s is true the fourth label, U2, heads the link group.
        if (getResources().getBoolean(ResourceIds.BoolIds.s)) {
            groupLabels = new String[]{getString(ResourceIds.StringIds.t), getString(ResourceIds.StringIds.n6), getString(ResourceIds.StringIds.io), getString(ResourceIds.StringIds.U2)};
        } else {
            groupLabels = new String[]{getString(ResourceIds.StringIds.t), getString(ResourceIds.StringIds.n6), getString(ResourceIds.StringIds.io)};
        }
        buildMenuItems();
        adapter = new SettingsAdapter(getActivity(), groupTitles, childItems);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
                // group and child come from the adapter built on the same groupTitles and
                // childItems, so the lookup matches what is drawn.
                MenuItem2 item = childItems.get(groupTitles.get(group)).get(child);
                if (getResources().getBoolean(ResourceIds.BoolIds.s)) {
                    // Rows of the fourth group only run their action; the other groups get the
                    // same handling as the else branch below.
                    if (groupTitles.get(group).equals(groupTitles.get(3))) {
                        item.getAction().run();
                        return true;
                    } else {
                        // The K6 row runs its action and is consumed even when the action is null.
                        if (item.getTitle().equals(getString(ResourceIds.StringIds.K6))) {
                            Runnable action = item.getAction();
                            if (action != null) {
                                action.run();
                            }
                            return true;
                        }
                        // Rows without a fragment return false so the list view handles the click
                        // itself.
                        currentFragment = item.getFragment();
                        if (currentFragment == null)
                            return false;
                        if (item.getTitle().equals(getString(ResourceIds.StringIds.z6))) {
                            UserSession<ApiServices> userSession = UserSessionManager.getInstance().getUserSession();
                            // An absent or unregistered session closes this dialog entirely before
                            // the login dialog opens.
                            if (userSession == null || !userSession.isRegistered()) {
                                dismissDialog();
                                ((FragmentTabs) getActivity()).displayLoginDialog(false, true);
                            } else
                                showContent(false);
                        } else if (item.getTitle().equals(getString(ResourceIds.StringIds.q9))) {
                            // The q9 screen needs storage permissions: granted or permanently
                            // denied shows it, a plain denial leaves the list in place.
                            PermissionRequester requester = new PermissionRequester()
                                    .setContext(getActivity())
                                    .setPermissions(PermissionRequest.STORAGE_PERMISSIONS)
                                    .setRationale(getActivity().getString(AppResources.StringIds.zi))
                                    .setCallback(new PermissionRequester.PermissionCallback() {
                                        @Override
                                        public void onPermissionResult(boolean granted) {
                                            if (granted) {
                                                showContent(false);
                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(String[] deniedPermissions) {

                                        }

                                        @Override
                                        public void onPermissionPermanentlyDenied(String[] deniedPermissions) {
                                            showContent(false);

                                        }
                                    });
                            requester.build().request();
                        } else {
                            toolbar.setVisibility(View.VISIBLE);
                            toolbar.setTitle(item.getTitle());
                            showContent(true);
                        }
                        // Runs right after the request starts, while the permission answer may
                        // still be pending.
                        updateLogButton();
                        return true;
                    }
                } else {
                    // Without the link group every row goes through the K6, z6, q9 and default
                    // checks.
                    if (item.getTitle().equals(getString(ResourceIds.StringIds.K6))) {
                        Runnable action = item.getAction();
                        if (action != null) {
                            action.run();
                        }
                        return true;
                    }
                    currentFragment = item.getFragment();
                    if (currentFragment == null)
                        return false;
                    if (item.getTitle().equals(getString(ResourceIds.StringIds.z6))) {
                        UserSession<ApiServices> userSession = UserSessionManager.getInstance().getUserSession();
                        if (userSession == null || !userSession.isRegistered()) {
                            dismissDialog();
                            ((FragmentTabs) getActivity()).displayLoginDialog(false, true);
                        } else
                            showContent(false);
                    } else if (item.getTitle().equals(getString(ResourceIds.StringIds.q9))) {
                        PermissionRequester requester = new PermissionRequester()
                                .setContext(getActivity())
                                .setPermissions(PermissionRequest.STORAGE_PERMISSIONS)
                                .setRationale(getActivity().getString(AppResources.StringIds.zi))
                                .setCallback(new PermissionRequester.PermissionCallback() {
                                    @Override
                                    public void onPermissionResult(boolean granted) {
                                        if (granted) {
                                            showContent(false);
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(String[] deniedPermissions) {

                                    }

                                    @Override
                                    public void onPermissionPermanentlyDenied(String[] deniedPermissions) {
                                        showContent(false);

                                    }
                                });
                        requester.build().request();
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        toolbar.setTitle(item.getTitle());
                        showContent(true);
                    }
                    updateLogButton();
                    return true;
                }
            }
        });

    }

    @Override
    public void onStop() {
        // Paired with start in onStart so requests end whenever the dialog stops.
        spiceManager.shouldStop();
        super.onStop();
    }


}
