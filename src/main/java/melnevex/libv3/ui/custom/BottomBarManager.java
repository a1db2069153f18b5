/*
 * Builds and drives a two-tab bottom navigation bar (store and library) for the bound
 * CustomButtonNavigationBar. initialize reads the user session to rebuild the tab list and set the
 * logged-in and has-items flags, configures the bar, then calls setupNavigation. setupNavigation
 * copies the tabs into the bar and defers initialise and tab selection with post. Badges are kept
 * in a map keyed by each NavTab's integer value, so addTab and clearBadge changes reach the bar on
 * the next setupNavigation. Selection by NavTab goes through indexOfTab, which maps a tab type to
 * its list position.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.TextBadgeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;

public class BottomBarManager {
    private static final String TAG = "BottomBarManager";

    /**
     * Current tab list in bar order, rebuilt by loadLoggedInTabs or loadGuestTabs and indexed by
     * position when selecting.
     */
    List<BottomTabItem> tabs = new ArrayList<>();
    private CustomButtonNavigationBar navigationBar;
    private Context context;
    private boolean initialized = false;
    private boolean loggedIn, hasItems;
    private Object[] extras;

    /**
     * Badge per tab, keyed by NavTab value rather than position, so badges are reattached whenever
     * setupNavigation re-adds the tabs.
     */
    private HashMap<Integer, TextBadgeItem> badgeItems = new HashMap<>();

    public BottomBarManager(Context context, CustomButtonNavigationBar navigationBar) {
        this.navigationBar = navigationBar;
        this.context = context;
    }

    /**
     * Picks the start tab from the session. A registered user with more than one purchase gets the
     * store, one with zero or one purchase gets the library, and a guest gets the store. For
     * example, 3 purchases select the store and 1 purchase selects the library.
     */
    private void selectDefaultTab() {
        final UserSessionManager userSessionManager = UserSessionManager.getInstance();
        final boolean isUserLoggedIn = userSessionManager.getUserSession().isRegistered();
        final int bookshelfSize = userSessionManager.getUserSession().getAccount().getPurchases().size();

        if (isUserLoggedIn) {
            if (bookshelfSize > 1) {
                selectTab(NavTab.NAV_TAB_STORE);
            } else {
                selectTab(NavTab.NAV_TAB_LIBRARY);
            }
        } else {
            selectTab(NavTab.NAV_TAB_STORE);
        }
    }

    /**
     * Reloads the tab list and caches the session state returned by isLoggedIn and hasItems;
     * hasItems is true only for a registered user with at least one purchase.
     */
    private void refreshTabs() {
        final UserSessionManager userSessionManager = UserSessionManager.getInstance();
        final boolean isUserLoggedIn = userSessionManager.getUserSession().isRegistered();
        final int bookshelfSize = userSessionManager.getUserSession().getAccount().getPurchases().size();

        if (isUserLoggedIn) {
            loadLoggedInTabs(bookshelfSize);
            loggedIn = true;
            hasItems = bookshelfSize > 0;
        } else {
            loadGuestTabs();
            loggedIn = false;
            hasItems = false;
        }
    }

    /**
     * Creates a white-text badge and attaches it to the tab already in the list for navTab; if
     * that tab is absent nothing is stored. The badge shows in the bar only after setupNavigation
     * re-adds the items.
     */
    public void addTab(String badgeText, boolean hide, NavTab navTab) {
        TextBadgeItem badgeItem = new TextBadgeItem();
        badgeItem.setText(badgeText);
        badgeItem.setTextColor(ContextCompat.getColor(context, R.color.white));
        badgeItem.setHideOnSelect(hide);
        int index = indexOfTab(navTab);
        if (index >= 0) {
            badgeItems.put(tabs.get(index).getTabType().getValue(), badgeItem);
            tabs.get(index).setBadgeItem(badgeItem);
        }
    }

    /**
     * Returns null when the list is empty or the position is at or past its end.
     */
    public BottomTabItem getTab(int tabPosition) {
        if (tabs != null && !tabs.isEmpty() && tabs.size() > tabPosition) {
            return tabs.get(tabPosition);
        }
        return null;
    }

    public BottomTabItem findTab(NavTab tabType) {
        for (BottomTabItem item : tabs) {
            if (item.getTabType() == tabType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches on the enum's integer value and returns the first position found, or -1 when the
     * type is absent or the list is empty.
     */
    public int indexOfTab(NavTab tabType) {
        if (tabs != null && !tabs.isEmpty()) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getTabType().value == tabType.value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null and prints a stack trace when no tabs are loaded, so initialize has to run
     * first.
     */
    public List<BottomTabItem> getTabs() {
        if (tabs != null && !tabs.isEmpty()) {
            return tabs;
        } else {
            new Error("Error : setup first BottomBarManager.setUp()").printStackTrace();
            return null;
        }
    }

    public Object[] getExtras() {
        return extras;
    }

    /**
     * Removes every item from the bar, then re-adds each tab with a black inactive color and the
     * badge stored for its type, which is null when there is none.
     */
    public void setupNavigation(@Nullable final NavTab navTab) {
        navigationBar.clearAll();
        tabs = getTabs();
        for (BottomTabItem tab : tabs) {
            navigationBar.addItem(tab.setInActiveColor(ContextCompat.getColor(context, android.R.color.black)).setBadgeItem(badgeItems.get(tab.getTabType().getValue())));
        }

        // Posted to the view's message queue so initialise runs after the items are added, and
        // selection runs after initialise. A requested tab that is not in the list falls back to
        // the default.
        navigationBar.post(new Runnable() {
            @Override
            public void run() {
                navigationBar.initialise();
                if (navTab == null) {
                    selectDefaultTab();
                } else {
                    if (indexOfTab(navTab) >= 0) {
                        selectTab(navTab);
                    } else {
                        selectDefaultTab();
                    }
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean hasItems() {
        return hasItems;
    }

    /**
     * Re-applies the current position as the first selected one and shows the bar, animated if
     * hasAnim is true.
     */
    public void refreshNavigation(boolean hasAnim) {
        int selected = navigationBar.getCurrentSelectedPosition();
        navigationBar.setFirstSelectedPosition(selected);
        navigationBar.show(hasAnim);
    }

    /**
     * Drops both the stored badge and the one on the tab item, so a later setupNavigation does not
     * restore it.
     */
    public void clearBadge(NavTab tabType) {
        int index = indexOfTab(tabType);
        if (index >= 0) {
            badgeItems.remove(tabs.get(index).getTabType().getValue());
            tabs.get(index).setBadgeItem((TextBadgeItem) null);
        }
    }

    public void selectTab(NavTab navTab) {
        selectTabSmooth(navTab, true);
    }

    /**
     * Falls back to reselecting the current position when navTab has no tab in the list.
     */
    public void selectTabSmooth(NavTab navTab, boolean enable) {
        int index = indexOfTab(navTab);
        if (index >= 0) {
            navigationBar.selectTab(index, enable);
        } else {
            selectCurrentTab();
        }
    }

    protected void loadLoggedInTabs(int elementCount) {
        tabs.clear();
        tabs.add(new BottomTabItem(R.drawable.ic_cart, context.getString(R.string.store_title)).setTabType(NavTab.NAV_TAB_STORE).setActiveColorRes(R.drawable.ic_cart_active));
        tabs.add(new BottomTabItem(R.drawable.ic_book, context.getString(R.string.library_title)).setTabType(NavTab.NAV_TAB_LIBRARY).setActiveColorRes(R.drawable.ic_book_active));
    }

    public void setExtras(Object... objs) {
        extras = objs;
    }

    protected void loadGuestTabs() {
        tabs.clear();
        tabs.add(new BottomTabItem(R.drawable.ic_cart, context.getString(R.string.store_title)).setTabType(NavTab.NAV_TAB_STORE)
                .setActiveColorRes(R.drawable.ic_cart_active));
        tabs.add(new BottomTabItem(R.drawable.ic_book, context.getString(R.string.library_title)).setTabType(NavTab.NAV_TAB_LIBRARY)
                .setActiveColorRes(R.drawable.ic_book_active));
    }

    /**
     * Order matters: tabs must be loaded before setupNavigation reads them. initialized becomes
     * true before the posted selection has run.
     */
    public void initialize(@Nullable final NavTab navTab) {
        refreshTabs();
        navigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        navigationBar.setBarBackgroundColor(R.color.grey900);
        navigationBar.setAutoHideEnabled(false);
        setupNavigation(navTab);
        initialized = true;
    }

    public void selectCurrentTab() {
        navigationBar.selectTab(navigationBar.getCurrentSelectedPosition());
    }

    /**
     * Tab types with integer codes from -1 to 7; indexOfTab and the badge map compare these codes,
     * not ordinals.
     */
    public enum NavTab {
        NAV_TAB_NONE(-1),
        NAV_TAB_FREE(0),
        NAV_TAB_FREEMIUM(1),
        NAV_TAB_STORE(2),
        NAV_TAB_PROMOTION(3),
        NAV_TAB_LIBRARY(4),
        NAV_TAB_TOPCHART(5),
        NAV_TAB_ARTICLE(6),
        NAV_TAB_CATEGORY(7);
        private int value;

        NavTab(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }
}
