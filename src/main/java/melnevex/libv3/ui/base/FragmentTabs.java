package melnevex.libv3.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.astuetz.PagerSlidingTabStrip;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import app.config.AppFeatureFlags;
import common.concurrent.task.BackgroundTask;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.AppVendor;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ViewerController;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ShareInfo2;
import melnevex.lib.ookbeeme.service.account2.ShareInfoResult;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.library.LibraryFragment;
import melnevex.libv3.R;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuyBuffetPackagesFragment;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.firebase.message.MelnevexFirebaseMessagingService;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.helpshift.FaqWebViewActivity;
import melnevex.libv3.helpshift.HelpShiftActivity;
import melnevex.libv3.listener.ContentActionListener;
import melnevex.libv3.listener.LoginListener;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.dialog.PromotionShareDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.dialog.SpecialCodeDialog;
import melnevex.libv3.ui.base.setting.DebugFragment;
import melnevex.libv3.ui.base.setting.HelpFragment;
import melnevex.libv3.ui.base.setting.QuickSettingDialog;
import melnevex.libv3.ui.base.setting.RestorePurchaseFragment;
import melnevex.libv3.ui.base.setting.SettingDialogFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.setting.SubscribedMagazinesFragment;
import melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.custom.BottomBarManager;
import melnevex.libv3.ui.custom.CustomButtonNavigationBar;
import melnevex.libv3.ui.languagesetting.LanguageSetting;
import melnevex.libv3.ui.message.MessageListDialog;
import melnevex.libv3.utilities.DeepLinkHandler;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The main screen Splashscreen opens: the tab fragments switched by TabManager in one container,
 * the bottom bar driven by BottomBarManager, and the side menu SettingsDrawer. The running instance
 * is reachable through getInstance() for the tab fragments and their scrolling views.
 */
public class FragmentTabs extends AppCompatActivity implements TabCallbacks, ItemCallback, LoginListener,
        ContentActionListener {

    public static final String EXPLORE_DIALOG_TAG = "EXPLORE_DIALOG_TAG";
    private static final String SETTING_PAGE_TAG = "SETTING_PAGE_TAG";

    public static String accessToken;
    public static String pendingUrl;
    public static boolean isAppInForeground;

    private static FragmentTabs instance;
    private static boolean debugEnabled;
    private static boolean shopVisible;
    private static boolean readingShelfVisible;
    private static final Deque<String> titles = new ArrayDeque<>();
    private static final List<String> pendingLogs = new ArrayList<>();

    private final JsonErrorSpiceRequest spiceManager =
            new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private final ServiceObserveManager requests = new ServiceObserveManager();
    private TabManager tabManager;
    private BottomBarManager bottomBarManager;
    private CustomButtonNavigationBar navigationBar;
    private SettingsDrawer settingsDrawer;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View headerLayout;
    private TextView titleView;
    private View loadingLayout;
    private View secondaryLayout;
    private PagerSlidingTabStrip tabSwitch;
    private ViewPager switchPager;
    private View footerLayout;
    private TextView emptyText;
    private boolean tabsReady;
    private String deepLinkUrl;
    /** The unread message count, which MessageListDialog reads (getSourceName) and sets (setTitle). */
    private String unreadCount = "0";

    public static FragmentTabs getInstance() {
        return instance;
    }

    /** This screen's request manager (started while it is), which its pages' requests run on. */
    public JsonErrorSpiceRequest getSpiceManager() {
        return spiceManager;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setShopVisible(boolean visible) {
        shopVisible = visible;
    }

    public static void setReadingShelfVisible(boolean visible) {
        readingShelfVisible = visible;
    }

    public static void setScreenTitle(String title) {
        if (instance != null && instance.titleView != null) {
            instance.titleView.setText(title);
        }
    }

    /**
     * Keeps the title of a screen opened inside a tab, so going back restores the one before it.
     */
    public static void pushTitle(String title) {
        titles.push(title == null ? "" : title);
    }

    public static void addPendingLog(String screenName) {
        pendingLogs.add(screenName);
    }

    public static void clearPendingLogs() {
        pendingLogs.clear();
        titles.clear();
    }

    public static void refreshBadgeText() {
        if (instance != null && instance.settingsDrawer != null) {
            instance.settingsDrawer.notifyGridChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.fragment_tabs_host);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        headerLayout = findViewById(R.id.header_layout);
        titleView = (TextView) findViewById(R.id.txt_header_title);
        loadingLayout = findViewById(R.id.loading_layout);
        secondaryLayout = findViewById(R.id.secondary_layout);
        tabSwitch = (PagerSlidingTabStrip) findViewById(R.id.tab_switcher);
        footerLayout = findViewById(R.id.footer_layout);
        emptyText = (TextView) findViewById(R.id.empty_text);
        navigationBar = (CustomButtonNavigationBar) findViewById(R.id.bottom_bar);
        // the tab switch's pages, empty until a tab hands its own (setupTabSwitch)
        switchPager = new ViewPager(this);

        findViewById(R.id.navigation_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        SettingManager.getInstance().setListener(this);
        ViewerController.getInstance().init(this, new Handler());
        BottomBarScroller.getInstance().init(this, navigationBar);

        tabManager = new TabManager(this, R.id.fragmentContainer, this);
        for (int tag : new int[]{R.string.str_nav_store_tag, R.string.str_nav_all_my_library_tag,
                R.string.str_nav_read_tag, R.string.str_nav_library_tag, R.string.str_nav_topchart_tag,
                R.string.str_nav_promotion_tag, R.string.str_nav_article_tag, R.string.str_nav_discover_tag,
                R.string.str_nav_feature_tag, R.string.str_nav_category_tag, R.string.str_nav_browse_tag,
                R.string.str_nav_store_v2_tag, R.string.str_nav_store_v3_tag, R.string.str_nav_disney_tag,
                R.string.str_nav_audio_tag, R.string.str_nav_media_tag, R.string.str_nav_newspaper_tag,
                R.string.str_nav_novel_prefix_with_component_tag, R.string.str_nav_st_book_tag,
                R.string.str_nav_discover_magazine_tag, R.string.str_nav_course_tag}) {
            tabManager.addTab(getString(tag), Fragment.class, null);
        }

        settingsDrawer = new SettingsDrawer(this, this, drawerLayout, drawerList, this, this, this, spiceManager);
        showMenuEntries();

        bottomBarManager = new BottomBarManager(this, navigationBar);
        navigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                openNavTab(bottomBarManager.getTab(position).getTabType(), "");
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
                // a tab the bar doesn't hold (NAV_TAB_NONE) keeps the old item selected: its tap opens it again
                openNavTab(bottomBarManager.getTab(position).getTabType(), "");
            }
        });
        bottomBarManager.initialize(null);
        tabsReady = true;

        String link = linkOf(getIntent());
        if (link != null) {
            pendingUrl = deepLinkUrl = link;
        }
    }

    /**
     * The link a start hands over: the intent's data (a link or Splashscreen), the FCM
     * notification's schemeLink extra, or the link NotificationActivity kept for a Parse push.
     */
    private String linkOf(Intent intent) {
        if (intent.getData() != null) {
            return intent.getData().toString();
        }
        if (intent.getStringExtra(MelnevexFirebaseMessagingService.KEY_SCHEME_LINK) != null) {
            return intent.getStringExtra(MelnevexFirebaseMessagingService.KEY_SCHEME_LINK);
        }
        SharedPreferences pushPrefs = getSharedPreferences(NotificationActivity.prefsName, Context.MODE_PRIVATE);
        String kept = pushPrefs.getBoolean("willRead", false) ? null : pushPrefs.getString("SCHEME_HISTORY", null);
        pushPrefs.edit().remove("SCHEME_HISTORY").apply();
        return kept;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String link = linkOf(intent);
        if (link != null) {
            pendingUrl = deepLinkUrl = link;
            handlePendingUrl();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // started only if not running yet, as the tabs' own fragments do (TopchartFragment)
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        requests.start(this);
        countUnread();
        // after the bottom bar's first selection, which is posted to the bar as well
        navigationBar.post(new Runnable() {
            @Override
            public void run() {
                handlePendingUrl();
            }
        });
    }

    /** Asks the unread message count for the store tab's badge: a signed-in user's takes in the user's own. */
    private void countUnread() {
        ResultCallback<GetCountNewMessageCore> badge = new ResultCallback<GetCountNewMessageCore>() {
            @Override
            public void onRequestSuccess(GetCountNewMessageCore result) {
                setTitle(String.valueOf(result.getData().getCount()));
            }

            @Override
            public void onRequestFailure(ErrorData error) {
            }
        };
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            requests.requestUserCountNewMessage2(AppConfig.getInstance().getDataFileName(),
                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), "0", badge);
        } else {
            requests.requestCountNewMessage2(AppConfig.getInstance().getDataFileName(), "0", badge);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppInForeground = true;
        // a purchase made on a screen over this one (a free course got in its detail)
        syncNewPurchase();
    }

    @Override
    protected void onPause() {
        isAppInForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        requests.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The web payments started from this screen (BuyWebMainView, opened by PurchasePaymentManager
     * and the purchase screens) answer here: a paid one refreshes the account's entries, and the
     * payment's message is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra(BuyWebMainView.RESULT_PURCHASE)) {
            if (data.getBooleanExtra(BuyWebMainView.RESULT_PURCHASE, false)) {
                AppFeatureFlags.hasNewPurchase = true;
                refreshAll();
            }
            String message = data.getStringExtra(BuyWebMainView.RESULT_PURCHASE_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
            }
        }
    }

    private void handlePendingUrl() {
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            String url = deepLinkUrl;
            deepLinkUrl = null;
            new DeepLinkHandler(this, spiceManager, this).handleUrl(url, "");
        }
    }

    private void openNavTab(BottomBarManager.NavTab navTab, String where) {
        int tag;
        switch (navTab) {
            case NAV_TAB_LIBRARY: tag = R.string.str_nav_all_my_library_tag; break;
            case NAV_TAB_TOPCHART: tag = R.string.str_nav_topchart_tag; break;
            case NAV_TAB_PROMOTION: tag = R.string.str_nav_promotion_tag; break;
            case NAV_TAB_ARTICLE: tag = R.string.str_nav_article_tag; break;
            case NAV_TAB_FREEMIUM: tag = R.string.str_nav_discover_tag; break;
            case NAV_TAB_FREE: tag = R.string.str_nav_feature_tag; break;
            case NAV_TAB_CATEGORY: tag = R.string.str_nav_category_tag; break;
            default: tag = R.string.str_nav_store_tag; break;
        }
        tabManager.selectTab(getString(tag), where, null);
    }

    private void showPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment, SETTING_PAGE_TAG)
                .addToBackStack(SETTING_PAGE_TAG)
                .commit();
    }

    public boolean isTabsReady() {
        return tabsReady;
    }

    /**
     * Marks the bottom-bar item of the tab TabManager has just shown, without calling back into
     * the tab selection.
     */
    public void setSelectedNavTab(BottomBarManager.NavTab navTab, String where) {
        if (bottomBarManager != null && bottomBarManager.isInitialized()
                && bottomBarManager.indexOfTab(navTab) >= 0) {
            bottomBarManager.selectTabSmooth(navTab, false);
        }
    }

    public CustomButtonNavigationBar getNavigationBar() {
        return navigationBar;
    }

    public ViewPager getSwitchCompat() {
        return switchPager;
    }

    public void setupTabSwitch(ViewPager viewPager) {
        switchPager = viewPager;
        if (viewPager.getAdapter() != null) {
            tabSwitch.setViewPager(viewPager);
        }
        secondaryLayout.setVisibility(View.VISIBLE);
    }

    public void hideSecondaryLayout() {
        secondaryLayout.setVisibility(View.GONE);
    }

    public void hideHeader() {
        headerLayout.setVisibility(View.GONE);
    }

    public void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    /** The unread message count as the store tab's badge; none while it is 0. */
    public void showBadge() {
        if (bottomBarManager != null && bottomBarManager.isInitialized()) {
            if ("0".equals(unreadCount)) {
                bottomBarManager.clearBadge(BottomBarManager.NavTab.NAV_TAB_STORE);
            } else {
                bottomBarManager.addTab(unreadCount, false, BottomBarManager.NavTab.NAV_TAB_STORE);
            }
            // the bar binds a badge as it is set up: again, keeping the tab it shows
            int shown = navigationBar.getCurrentSelectedPosition();
            if (shown >= 0) {
                navigationBar.setFirstSelectedPosition(shown);
                navigationBar.initialise();
            }
        }
    }

    public void setBottomBarVisible(boolean visible) {
        if (visible) {
            BottomBarScroller.getInstance().showBar();
        } else {
            navigationBar.hide();
        }
    }

    public void showFooterAction(final DialogInterface.OnClickListener listener) {
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerLayout.setVisibility(View.GONE);
                listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void showFreemiumTab() {
        openNavTab(BottomBarManager.NavTab.NAV_TAB_FREEMIUM, "");
    }

    public void showFreeTabAndSaveDate() {
        openNavTab(BottomBarManager.NavTab.NAV_TAB_FREE, "");
    }

    public void displayLoginDialog(boolean rememberMe, boolean cancelable) {
        SignInDialog dialog = new SignInDialog(this, this, rememberMe);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void addScrollListener(ListView listView, AbsListView.OnScrollListener listener) {
        BottomBarScroller.getInstance().onListScroll(listView, listener);
    }

    public void addScrollListener(GridView gridView, AbsListView.OnScrollListener listener) {
        BottomBarScroller.getInstance().onGridScroll(gridView, listener);
    }

    public void addScrollListener(StickyListHeadersListView listView, AbsListView.OnScrollListener listener) {
        BottomBarScroller.getInstance().onStickyScroll(listView, listener);
    }

    public void addScrollListener(RecyclerView recyclerView, RecyclerView.OnScrollListener listener) {
        BottomBarScroller.getInstance().onRecyclerScroll(recyclerView, listener);
    }

    /**
     * A page inside a tab was selected: the bottom bar comes back.
     */
    public void onTabPageChanged() {
        BottomBarScroller.getInstance().showBar();
    }

    // TabCallbacks

    @Override
    public MagazineActions getTabState() {
        return null;
    }

    /**
     * Callers use it where a guest has to sign in first, and after the user's permissions were
     * fetched again: a guest gets the sign-in dialog, a signed-in user a refreshed side menu and
     * bottom bar.
     */
    @Override
    public void setLoading(boolean rememberMe) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            displayLoginDialog(rememberMe, true);
        } else {
            refreshAll();
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        loadingLayout.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshAll() {
        showMenuEntries();
        bottomBarManager.initialize(null);
        countUnread();
        syncNewPurchase();
    }

    /**
     * A new purchase (BuyActivity's redeemed Play purchase, a paid web checkout, a redeemed code,
     * a free course got): the library's copy is synced with the server's, then the library tab and
     * the item's detail show it.
     */
    private void syncNewPurchase() {
        if (AppFeatureFlags.hasNewPurchase && UserSessionManager.getInstance().getUserSession().isRegistered()) {
            AppFeatureFlags.hasNewPurchase = false;
            LibrarySync.refreshLibrary(this, new BackgroundTask.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean synced) {
                    showPurchases(getSupportFragmentManager().getFragments());
                }
            });
        }
    }

    private void showPurchases(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (!fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof LibraryFragment) {
                ((LibraryFragment<?>) fragment).loadData();
            } else if (fragment instanceof HeaderDetailFragment) {
                ((HeaderDetailFragment) fragment).refreshAfterPurchase();
            }
            showPurchases(fragment.getChildFragmentManager().getFragments());
        }
    }

    /** The side menu's entries for a guest or for the signed-in user, bound again. */
    private void showMenuEntries() {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            settingsDrawer.loadLoggedInVisibility();
        } else {
            settingsDrawer.loadGuestVisibility();
        }
        settingsDrawer.refreshMenu();
    }

    @Override
    public void reloadData() {
        settingsDrawer.refreshMenu();
    }

    /** MessageListDialog hands the unread count here. */
    @Override
    public void setTitle(String count) {
        unreadCount = count;
        showBadge();
    }

    @Override
    public void setSwipeEnabled(boolean enabled, boolean isRefreshing) {
        setRefreshing(isRefreshing);
    }

    @Override
    public void setPlaybackState(boolean visible, boolean isPlaying) {
    }

    @Override
    public void onSignOut() {
        // the stored token goes and the app goes on as a guest, as ResetDataDialog leaves it
        SharedPreferenceUtils.clearObToken(this);
        UserSessionManager.getInstance().login(new UserInfo("Guest"), new AuthorizeInfo(), false);
        refreshAll();
        // the tabs that hold a user's own lists (library, wishlists, follows) let them go
        melnevex.lib.analytic.AnalyticsNotifier.getInstance().publish(
                new melnevex.lib.analytic.AnalyticEvent(melnevex.lib.analytic.AnalyticEvent.LOGOUT, null));
    }

    @Override
    public void onTabsLoaded() {
        tabsReady = true;
    }

    @Override
    public void onDataRestored() {
        reloadData();
    }

    @Override
    public void onSearchClicked() {
        openNavTab(BottomBarManager.NavTab.NAV_TAB_CATEGORY, "");
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (!titles.isEmpty()) {
            titles.pop();
            setScreenTitle(titles.isEmpty() ? "" : titles.peek());
        }
        super.onBackPressed();
    }

    @Override
    public void onItemUpdated(int position, Object data) {
        settingsDrawer.notifyListChanged();
    }

    /** A message's link, tapped in MessageListDialog: its content type, link and title. */
    @Override
    public void onAudioItemChanged(int type, String link, String title, AudioBookInfo2 audioInfo) {
        DeepLinkHandler.openDeepLink(link, title, null, 0, this, spiceManager, type, false);
    }

    @Override
    public void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            new QuickSettingDialog(this).show(getSupportFragmentManager(), QuickSettingDialog.QUICK_SETTING_TAG);
        }
    }

    @Override
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void showLoginPrompt() {
        displayLoginDialog(false, true);
    }

    @Override
    public void selectTab(int index) {
        BottomBarManager.NavTab navTab = bottomBarManager.getTab(index) == null
                ? BottomBarManager.NavTab.NAV_TAB_STORE : bottomBarManager.getTab(index).getTabType();
        openNavTab(navTab, "");
    }

    @Override
    public String getSourceName() {
        return unreadCount;
    }

    @Override
    public String getCurrentUserId() {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            return String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        }
        return getString(R.string.guest_user_id);
    }

    @Override
    public void openDetail(String contentId, String contentType) {
        if (getString(R.string.restore_purchases).equals(contentId)) {
            showPage(new RestorePurchaseFragment(spiceManager));
        } else if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            displayLoginDialog(false, true);
        } else {
            BuyBuffetPackagesFragment.newInstance().show(getSupportFragmentManager(), SETTING_PAGE_TAG);
        }
    }

    @Override
    public void openWebPage(String url, String title) {
        if (!TextUtils.isEmpty(title)) {
            setScreenTitle(title);
        }
        if (url != null && url.startsWith("http")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void openContentType(ContentType type) {
        if (type == ContentType.MAGAZINE) {
            tabManager.openTab(getString(R.string.str_nav_media_tag), "");
        } else {
            openNavTab(BottomBarManager.NavTab.NAV_TAB_STORE, "");
        }
    }

    // ItemCallback: the side menu's entries

    @Override
    public void onIndexSelected(int index) {
        switch (index) {
            case 901: displayLoginDialog(false, true); break;
            case 907: new SettingDialogFragment(this, this).show(getSupportFragmentManager(), SETTING_PAGE_TAG); break;
            case 909: showPage(new RestorePurchaseFragment(spiceManager)); break;
            case 911: showPage(new DebugFragment()); break;
            case 912: DiscountCartDialog.getInstance().show(getSupportFragmentManager(), SETTING_PAGE_TAG); break;
            case 914: openNavTab(BottomBarManager.NavTab.NAV_TAB_STORE, ""); setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_STORE, ""); break;
            case 915: showFreemiumTab(); break;
            case 916:
            case 917: showMessage(getString(R.string.syncing)); break;
            case 918: showPage(new SubscribedMagazinesFragment(spiceManager)); break;
            case 920:
                new SpecialCodeDialog(this) {
                    @Override
                    public void onCodeSubmitted(String number, String specialCode) {
                        AppFeatureFlags.hasNewPurchase = true;
                        refreshAll();
                    }
                }.show();
                break;
            case 921: startActivity(new Intent(this, LanguageSetting.class)); break;
            default: break;
        }
    }

    @Override
    public void onNameSelected(String selectedName) {
        if (getString(R.string.menu_99035_name).equals(selectedName)) {
            startActivity(new Intent(this, FaqWebViewActivity.class));
        } else if (getString(R.string.menu_99036_name).equals(selectedName)) {
            startActivity(new Intent(this, HelpShiftActivity.class));
        } else {
            showPage(new HelpFragment());
            setScreenTitle(selectedName);
        }
    }

    @Override
    public void onNameChanged(String changedName) {
        tabManager.selectTab(changedName, "", null);
    }

    // ContentActionListener: the app links DeepLinkHandler parses, each naming a tab and its page

    private void openTab(int tag, String where) {
        tabManager.openTab(getString(tag), where);
    }

    /** u/s/{code}: the promotion of that code, offered for sharing before its book is given. */
    @Override
    public void onOpenDetail(final String code, String action) {
        requests.requestUserAsset(code, new ResultCallback<ShareInfoResult>() {
            @Override
            public void onRequestSuccess(ShareInfoResult result) {
                new PromotionShareDialog(result.getData(), code, FragmentTabs.this, FragmentTabs.this, true)
                        .show(getSupportFragmentManager(), PromotionShareDialog.FRAGMENT_TAG);
            }

            @Override
            public void onRequestFailure(ErrorData error) {
            }
        });
    }

    /** allfeature/…/buffet or …/alacarte: the all-features tab in that mode, on the given tab. */
    @Override
    public void onOpenWithTitle(String title, String tab) {
        Bundle args = new Bundle();
        args.putSerializable("MODE", getString(R.string.buffet_title).equals(title)
                ? AllFeatureMainTabFragment.PageMode.BUFFET_MODE : AllFeatureMainTabFragment.PageMode.ALACARTE_MODE);
        tabManager.selectTab(getString(R.string.str_nav_course_tag), tab, args);
    }

    /** message/inbox/{id} or message/news/{id}: the messages, on the inbox or the app's news. */
    @Override
    public void onToggleSave(boolean inbox, String messageId) {
        MessageListDialog messages = new MessageListDialog(false, this, spiceManager, this);
        messages.setOpenTarget(inbox, messageId);
        messages.show(getSupportFragmentManager(), SETTING_PAGE_TAG);
    }

    @Override
    public void onOpenProfile(String where) {
        openTab(R.string.str_nav_newspaper_tag, where);
    }

    @Override
    public void onOpenReader(String where) {
        openTab(R.string.str_nav_all_my_library_tag, where);
    }

    @Override
    public void onOpenPlayer(String where) {
        openTab(R.string.str_nav_audio_tag, where);
    }

    @Override
    public void onOpenCart(String where) {
        openTab(R.string.str_nav_read_tag, where);
    }

    @Override
    public void onOpenOrders(String where) {
        openTab(R.string.str_nav_topchart_tag, where);
    }

    @Override
    public void onOpenWallet(String where) {
        openTab(R.string.str_nav_st_book_tag, where);
    }

    @Override
    public void onOpenHistory(String where) {
        openTab(R.string.str_nav_disney_tag, where);
    }

    @Override
    public void onOpenFavorite(String where) {
        openTab(R.string.str_nav_novel_prefix_with_component_tag, where);
    }

    @Override
    public void onOpenSettings(String where) {
        openTab(R.string.str_nav_browse_tag, where);
    }

    @Override
    public void onOpenLink(String where) {
        openTab(R.string.str_nav_media_tag, where);
    }

    @Override
    public void onOpenComment(String where) {
        openTab(R.string.str_nav_store_v2_tag, where);
    }

    @Override
    public void onOpenRating(String where) {
        openTab(R.string.str_nav_category_tag, where);
    }

    @Override
    public void onOpenCategoryList(String where) {
        openTab(R.string.str_nav_store_v3_tag, where);
    }

    @Override
    public void onOpenSeries(String where) {
        openTab(R.string.str_nav_store_tag, where);
    }

    @Override
    public void onBack() {
        openTab(R.string.str_nav_article_tag, "");
    }

    @Override
    public void onClose() {
        openTab(R.string.str_nav_promotion_tag, "");
    }

    // LoginListener: results of the sign-in and register dialogs

    @Override
    public void onTokenReceived(String token, String referenceId) {
        accessToken = token;
    }

    @Override
    public void onCredentialsSubmit(String username, String password) {
    }

    @Override
    public void onLoginResult(AppVendor vendor, boolean notified) {
        refreshAll();
        // the tabs that hold a user's own lists (the follow pages) load them for the new user
        melnevex.lib.analytic.AnalyticsNotifier.getInstance().publish(
                new melnevex.lib.analytic.AnalyticEvent(melnevex.lib.analytic.AnalyticEvent.LOGIN, null));
    }

    @Override
    public void onLogout() {
        accessToken = null;
        refreshAll();
    }

    @Override
    public void onLoginError(String pendingPassword, ShareInfo2 info) {
        refreshAll();
    }

    @Override
    public void onCancel() {
    }
}
