/*
 * Keeps one lazily created fragment per navigation tag inside a single container view, and
 * switches between them by hiding the current fragment and adding or showing the target, so each
 * tab's fragment survives later switches. Tabs are first registered with addTab under a tag
 * string. selectTab and openTab look up the entry and hand it to switchTab, which builds the
 * fragment on the first visit, commits and runs the transaction at once, then passes the caller's
 * selection string to the fragment's own sub-tabs and updates the host's bottom bar. Which
 * fragment class a tag gets depends on the tag, on per-content shop-mode integer resources and on
 * a browse feature flag. The second dispatch inside switchTab must reach the same class for its
 * casts to hold.
 */
package melnevex.libv3.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.feature.ArticleFeatureFragment;
import melnevex.libv3.discover.DiscoverMainTabFragment;
import melnevex.libv3.discover.FreemiumFragment;
import melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment;
import melnevex.libv3.ui.base.tabs.AudioShopFragment;
import melnevex.libv3.ui.base.tabs.BookShopFragment;
import melnevex.libv3.ui.base.tabs.CategoriesFragment;
import melnevex.libv3.ui.base.tabs.FeatureTabsFragment;
import melnevex.libv3.ui.base.tabs.LibraryTabsFragment;
import melnevex.libv3.ui.base.tabs.MagazineTabFragment;
import melnevex.libv3.ui.base.tabs.ShopFragment;
import melnevex.libv3.ui.base.tabs.ShopTabsFragment2;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.base.tabs.NewspaperTabFragment;
import melnevex.libv3.ui.base.tabs.NovelTabFragment;
import melnevex.libv3.ui.base.tabs.TopChartFragment;
import melnevex.libv3.ui.base.tabs.ShopFragment2;
import melnevex.libv3.ui.base.library.AllMyLibraryFragment;
import melnevex.libv3.ui.base.library.LibraryShelfFragment;
import melnevex.libv3.ui.base.library.MyLibraryFragment;
import melnevex.libv3.ui.base.library.ShopTabsFragment;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.ui.custom.BottomBarManager;
import melnevex.libv3.ui.feature.audio.ShopStandFragment;
import melnevex.libv3.ui.promotion.PromotionFragment;

public class TabManager {

    /**
     * Host whose support FragmentManager runs every transaction here. On most paths through
     * switchTab it is also cast to FragmentTabs to update the bottom navigation.
     */
    private final FragmentActivity activity;
    /**
     * View id of the container every tab fragment is added to. All tabs share it, and after a
     * switch only the current one is left shown.
     */
    private final int containerId;
    /**
     * Entry whose fragment is showing, or null until the first switch. switchTab hides its
     * fragment before showing another, and selectTab compares against it by reference to skip
     * reselecting the same tab.
     */
    private TabEntry currentTab;
    /**
     * Registered tabs keyed by tag. Calling addTab with an existing tag replaces the earlier
     * entry, and looking up an unregistered tag yields null.
     */
    private final HashMap<String, TabEntry> tabsByTag = new HashMap<>();
    /**
     * Handed to most tab fragments when they are constructed, so they can call back into the host.
     */
    private TabCallbacks listener;

    /**
     * One registered tab: its tag, the fragment once it exists, and the arguments last given for
     * it. The fragment stays null until switchTab first builds it, or until addTab finds one
     * already held by the FragmentManager under the same tag.
     */
    static class TabEntry {
        private final String tag;
        private final Class<?> fragmentClass;
        /**
         * Built once by switchTab and then reused; once it is non-null, later visits only show it
         * again.
         */
        private Fragment  fragment;
        /**
         * Replaced by selectTab whenever non-null arguments are passed. switchTab reads its MODE
         * entry for the course tab.
         */
        private Bundle arguments;

        TabEntry(String tag, Class<?> fragmentClass ,Bundle  arguments) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public String getTag() {
            return tag;
        }

    }

    /**
     * Only stores its inputs. Tabs must be registered with addTab before selectTab or openTab can
     * find them.
     */
    public TabManager(FragmentActivity activity , int containerId , TabCallbacks tabListener) {
        this.activity = activity;
        this.containerId = containerId;
        this.listener = tabListener;
    }


    /**
     * Runs as two chains of tag comparisons. The first chain picks and builds the fragment for
     * newTab and adds or shows it in one animated transaction. The second finds that fragment by
     * tag, casts it back to the class the first chain chose, calls its sub-tab selection with
     * where, and sets the bottom bar item. Both chains must agree on the class for each tag, or
     * the cast in the second throws ClassCastException.
     */
    private void switchTab(TabEntry newTab , String where) {
        final String tag = newTab.getTag();
        // Empties the image loader's in-memory cache on every switch, including reselecting via
        // openTab, before the next tab is shown.
        ImageLoader.getInstance().clearMemoryCache();

        // Used for the lookups after the commit; it is the same manager the transaction below is
        // started from.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // These FragmentTabs static helpers run on every switch, before the transaction is built.
        FragmentTabs.refreshBadgeText();
        FragmentTabs.clearPendingLogs();

        // All changes for this switch go into one transaction, so hiding the old tab and showing
        // the new one take effect together.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The four animations are, in order: enter, exit, pop enter and pop exit.
        transaction.setCustomAnimations( R.anim.slide_x_right,
                R.anim.slide_x_left , R.anim.slide_x_right, R.anim.slide_x_left);

        // Hide the current fragment
        if (currentTab != null && currentTab.fragment != null) {
            // Hidden rather than removed or detached, so the old tab keeps its fragment and view
            // for a later show.
            transaction.hide(currentTab.fragment);
        }


        // Each branch compares the tag with a string resource. On the first visit it builds the
        // fragment and adds it to the container under the entry's tag, so findFragmentByTag can
        // find it later; on later visits it only shows it. If no branch matches, nothing is added
        // or shown, but the old tab is still hidden and newTab still becomes current.
        if(tag.equals(activity.getResources().getString(R.string.str_nav_read_tag))){
            if (newTab.fragment == null) {
                // Unlike most tabs, this fragment takes the activity and a reading mode rather
                // than the listener.
                newTab.fragment = new MyLibraryFragment(MyLibraryFragment.LibraryMode.READING , activity);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }

        }else if(tag.equals(activity.getResources().getString(R.string.str_nav_topchart_tag))){

            if (newTab.fragment == null) {
                newTab.fragment = new TopChartFragment(listener);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }

        }else if (tag.equals(activity.getResources().getString(R.string.str_nav_store_tag))) {


            if (newTab.fragment == null) {
                // 0 selects the dedicated tab fragment, anything else the generic stand
                if(activity.getResources().getInteger(R.integer.book_shop_mode) == 0) {
                    newTab.fragment = new BookShopFragment(listener);
                } else {
                    // The stand takes the content type's int value, so this one class serves every
                    // content type whose shop-mode resource is non-zero.
                    newTab.fragment = new ShopStandFragment(ContentType.BOOK.getIntValue(),listener);
                }
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_disney_tag))) {
            if (newTab.fragment == null) {
                // Same mode switch as the book store, read from its own integer resource. The
                // second chain tests the same resource before casting to ShopFragment.
                if(activity.getResources().getInteger(R.integer.disney_shop_mode) == 0) {
                    newTab.fragment = new ShopFragment(listener);
                } else {
                    newTab.fragment = new ShopStandFragment(ContentType.DISNEYBOOK.getIntValue(),listener);
                }
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_audio_tag))) {

            if (newTab.fragment == null) {
                if(activity.getResources().getInteger(R.integer.novel_shop_mode) == 0) {
                    newTab.fragment = new NovelTabFragment(listener);
                } else {
                    newTab.fragment = new ShopStandFragment(ContentType.NOVEL.getIntValue(),listener);
                }
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_media_tag))) {

            if (newTab.fragment == null) {
                if(activity.getResources().getInteger(R.integer.magazine_shop_mode) == 0) {
                    newTab.fragment = new MagazineTabFragment(listener);
                } else {
                    newTab.fragment = new ShopStandFragment(ContentType.MAGAZINE.getIntValue(),listener);
                }

                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_newspaper_tag))) {

            if (newTab.fragment == null) {
                if(activity.getResources().getInteger(R.integer.newspaper_shop_mode) == 0) {
                    newTab.fragment = new NewspaperTabFragment(listener);
                } else {
                    newTab.fragment = new ShopStandFragment(ContentType.NEWSPAPER.getIntValue(),listener);
                }

                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_novel_prefix_with_component_tag))) {

            if (newTab.fragment == null) {
                if(activity.getResources().getInteger(R.integer.online_course_shop_mode) == 0) {
                    newTab.fragment = new ShopTabsFragment(listener);
                } else {
                    newTab.fragment = new ShopStandFragment(ContentType.SKILLLANE.getIntValue(),listener);
                }
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_promotion_tag))) {

            if (newTab.fragment == null) {
                // The promotion, article and discover fragments take no listener. The second chain
                // only sets their bottom bar item.
                newTab.fragment = new PromotionFragment();
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_article_tag))) {

            if (newTab.fragment == null) {
                newTab.fragment = ArticleFeatureFragment.newInstance();
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_discover_tag))) {

            if (newTab.fragment == null) {
                newTab.fragment = FreemiumFragment.newInstance();
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.str_nav_feature_tag))) {

            if (newTab.fragment == null) {
                // parseTab turns where into a FeatureTab, so where must be non-null here. A label
                // that matches no tab starts the fragment on CURRENT_TAB.
                newTab.fragment = FeatureTabsFragment.newInstance(listener,parseTab(where));
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_store_v2_tag))) {


            if (newTab.fragment == null) {
                newTab.fragment = new ShopTabsFragment2(listener);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_store_v3_tag))) {


            if (newTab.fragment == null) {
                newTab.fragment = new ShopFragment2(listener);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_category_tag))) {


            if (newTab.fragment == null) {
                newTab.fragment = CategoriesFragment.newInstance();
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_browse_tag))) {

            if (newTab.fragment == null) {
                // browseV2 picks between two classes both named BrowseFragment; the fully
                // qualified one in the else branch comes from the tabs package. The flag is read
                // again after the commit so the cast matches the class built here.
                if(!AppFeatureFlags.browseV2) {
                    newTab.fragment = new BrowseFragment();
                }else {

                    newTab.fragment = new melnevex.libv3.ui.base.tabs.BrowseFragment(listener);
                }
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_st_book_tag))) {

            if (newTab.fragment == null) {

                if(activity.getResources().getInteger(R.integer.audio_shop_mode) == 0) {
                    newTab.fragment = new AudioShopFragment(listener);
                } else {
                    newTab.fragment = new ShopStandFragment(ContentType.AUDIO.getIntValue(),listener);
                }

                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }
        }


        else if(tag.equals(activity.getResources().getString(R.string.str_nav_library_tag))){
            if (newTab.fragment == null) {
                // The library tag has no branch in the second chain, so after the commit it falls
                // to the final else and the bottom bar gets NAV_TAB_NONE.
                newTab.fragment = new LibraryTabsFragment(listener);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }

        }
        else if(tag.equals(activity.getResources().getString(R.string.str_nav_all_my_library_tag))){
            if (newTab.fragment == null) {
                newTab.fragment = new AllMyLibraryFragment(activity);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }

        }
        else if(tag.equals(activity.getResources().getString(R.string.str_nav_discover_magazine_tag))){
            if (newTab.fragment == null) {

                // The FeatureTab here is fixed to MAGAZINE_TAB rather than parsed from where. This
                // tag also reaches the final else of the second chain.
                newTab.fragment = DiscoverMainTabFragment.newInstance(AllFeatureMainTabFragment.FeatureTab.MAGAZINE_TAB);
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                transaction.show(newTab.fragment);
            }

        }
        else if(tag.equals(activity.getResources().getString(R.string.str_nav_course_tag))){
            if (newTab.fragment == null) {
                newTab.fragment = AllFeatureMainTabFragment.newInstance(listener,parseTab(where));
                // Copies MODE from the entry's arguments into the new fragment's own arguments
                // bundle. Neither bundle is checked for null on this path, so both must exist.
                newTab.fragment.getArguments().putSerializable("MODE",newTab.arguments.getSerializable("MODE"));
                transaction.add(containerId, newTab.fragment, newTab.tag);
            } else {
                // Also refreshed on each later visit, so a MODE passed in through selectTab
                // reaches the existing fragment's arguments.
                newTab.fragment.getArguments().putSerializable("MODE",newTab.arguments.getSerializable("MODE"));
                transaction.show(newTab.fragment);
            }
        }

        // Set whichever branch ran, including none.
        currentTab = newTab;

        // commit only queues the transaction; the next line runs it.
        transaction.commit();

        // Runs the queued transaction now, so the findFragmentByTag calls below see a fragment
        // added during this switch. Without it they would return null on a first visit, and both
        // the sub-tab selection and the bottom bar update would be skipped.
        activity.getSupportFragmentManager().executePendingTransactions();

        // Second chain: for tabs with sub-tabs, passes where to the fragment's selection method,
        // and updates the bottom bar for the tags listed. Most branches act only when
        // findFragmentByTag finds the fragment.
        if (tag.equals(activity.getResources().getString(R.string.str_nav_all_my_library_tag))) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                // Cast to AllMyLibraryFragment, the class the first chain adds under this tag, and
                // used through its LibraryShelfFragment type, with where taken as a shelf name.
                LibraryShelfFragment lib = (AllMyLibraryFragment) fragmentManager.findFragmentByTag(tag);
                if (lib != null) {
                    lib.onShelfNameSelected(where);
                }

                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_LIBRARY,
                        activity.getString(R.string.str_nav_all_my_library_tag));
            }
        } else if (tag.equals(activity.getResources().getString(R.string.str_nav_read_tag)) ) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                // Same as the all-library branch, but for the reading-mode MyLibraryFragment, and
                // with the read tag passed to the bottom bar.
                LibraryShelfFragment lib = (MyLibraryFragment) fragmentManager.findFragmentByTag(tag);
                if (lib != null) {
                    lib.onShelfNameSelected(where);
                }
                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_LIBRARY,
                        activity.getString(R.string.str_nav_read_tag));
            }
        } else if (tag.equals(activity.getResources().getString(R.string.str_nav_topchart_tag))) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                // For the top chart, where is both the sub-tab to select and the extra value given
                // to setSelectedNavTab.
                TopChartFragment top = (TopChartFragment) fragmentManager.findFragmentByTag(tag);
                if (top != null) {
                    top.selectTab(where);
                }
                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_TOPCHART, where);
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_store_v2_tag))) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                // Store v2 and v3 select their sub-tab from where, but clear the bottom bar
                // selection with NAV_TAB_NONE and an empty string.
                ShopTabsFragment2 store = (ShopTabsFragment2) fragmentManager.findFragmentByTag(tag);
                if (store != null) {
                    store.selectTab(where);
                }
                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_NONE, "");
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_store_v3_tag))) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                ShopFragment2 store = (ShopFragment2) fragmentManager.findFragmentByTag(tag);
                if (store != null) {
                    store.selectTab(where);
                }
                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_NONE, "");
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_category_tag))) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                CategoriesFragment store = (CategoriesFragment) fragmentManager.findFragmentByTag(tag);
                if (store != null) {
                    store.selectTab(where);
                }
                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_CATEGORY, "");
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_browse_tag))) {
            if (fragmentManager.findFragmentByTag(tag) != null) {

                if(!AppFeatureFlags.browseV2) {
                    // The older class selects by title; the tabs-package class uses selectTab.
                    BrowseFragment store = (BrowseFragment) fragmentManager.findFragmentByTag(tag);
                    if (store != null) {
                        store.selectTabByTitle(where);
                    }
                }else {

                    melnevex.libv3.ui.base.tabs.BrowseFragment store = (melnevex.libv3.ui.base.tabs.BrowseFragment) fragmentManager.findFragmentByTag(tag);
                    if (store != null) {
                        store.selectTab(where);
                    }
                }
                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_NONE, "");
            }
        }

        else if(tag.equals(activity.getResources().getString(R.string.str_nav_store_tag))){

            // A non-zero mode means the first chain built a ShopStandFragment, so the cast below
            // would fail. The early return only skips that cast and selection, since nothing
            // follows this chain. This branch and the shop branches after it never call
            // setSelectedNavTab.
            if(activity.getResources().getInteger(R.integer.book_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                BookShopFragment book = (BookShopFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    book.selectTab(where);
                }
            }
        }

        else if(tag.equals(activity.getResources().getString(R.string.str_nav_media_tag))){
            // Same guard for the magazine tab, whose fragment is driven through selectTabByTitle
            // instead of selectTab.
            if(activity.getResources().getInteger(R.integer.magazine_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                MagazineTabFragment book = (MagazineTabFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    book.selectTabByTitle(where);
                }
            }
        }

        else if(tag.equals(activity.getResources().getString(R.string.str_nav_newspaper_tag))){
            if(activity.getResources().getInteger(R.integer.newspaper_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                NewspaperTabFragment book = (NewspaperTabFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    book.selectTabByTitle(where);
                }
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_st_book_tag))) {

            if(activity.getResources().getInteger(R.integer.audio_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                AudioShopFragment book = (AudioShopFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    book.selectTab(where);
                }
            }

        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_disney_tag))) {

            if(activity.getResources().getInteger(R.integer.disney_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                ShopFragment book = (ShopFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    book.selectTab(where);
                }
            }

        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_audio_tag))) {

            // This tag is paired with the novel shop mode and NovelTabFragment, as in the first
            // chain.
            if(activity.getResources().getInteger(R.integer.novel_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                NovelTabFragment book = (NovelTabFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    book.selectTabByTitle(where);
                }
            }
        }


        else if (tag.equals(activity.getResources().getString(R.string.str_nav_novel_prefix_with_component_tag))) {

            // This tag is paired with the online-course mode and ShopTabsFragment, as in the first
            // chain.
            if(activity.getResources().getInteger(R.integer.online_course_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                ShopTabsFragment book = (ShopTabsFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    book.selectTab(where);
                }
            }
        }

        else if (tag.equals(activity.getResources().getString(R.string.str_nav_course_tag))) {

            // When all_feature_shop_mode is non-zero, the branch returns before showTab and before
            // the bottom bar is set to NAV_TAB_STORE.
            if(activity.getResources().getInteger(R.integer.all_feature_shop_mode) != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tag) != null) {
                AllFeatureMainTabFragment book = (AllFeatureMainTabFragment) fragmentManager.findFragmentByTag(tag);
                if (book != null) {
                    // Defaults to CURRENT_MODE, overridden by a non-null MODE in the entry's
                    // arguments. For example, selectTab with a Bundle holding a PageMode under
                    // MODE passes that mode. A null Bundle keeps whatever arguments the entry
                    // already had.
                    AllFeatureMainTabFragment.PageMode mode = AllFeatureMainTabFragment.PageMode.CURRENT_MODE;
                    if(newTab.arguments != null) {
                        if(newTab.arguments.getSerializable("MODE") != null) {
                            mode = (AllFeatureMainTabFragment.PageMode) newTab.arguments.getSerializable("MODE");
                        }
                    }
                    // parseTab maps where to a FeatureTab, falling back to CURRENT_TAB for an
                    // unmatched label.
                    book.showTab(parseTab(where),mode);
                }
                ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_STORE, "");
            }
        }

        else if(tag.equals(activity.getResources().getString(R.string.str_nav_promotion_tag))){

            ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_PROMOTION, "");

        }

        else if(tag.equals(activity.getResources().getString(R.string.str_nav_article_tag))){

            ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_ARTICLE, "");
        }

        else if(tag.equals(activity.getResources().getString(R.string.str_nav_discover_tag))){

            ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_FREEMIUM, "");
        }

        else if(tag.equals(activity.getResources().getString(R.string.str_nav_feature_tag))){

            ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_FREE, "");
        }

        else {
            ((FragmentTabs) activity).setSelectedNavTab(BottomBarManager.NavTab.NAV_TAB_NONE, "");
        }
    }

    /**
     * Compares selection with the getLabel() of seven FeatureTab values in order and returns the
     * first match. For example, a selection equal to MAGAZINE_TAB.getLabel() returns MAGAZINE_TAB.
     * equals is called on selection, so it must be non-null.
     */
    private AllFeatureMainTabFragment.FeatureTab parseTab(String selection) {

        if (selection.equals(AllFeatureMainTabFragment.FeatureTab.BOOK_TAB.getLabel())) {
            return AllFeatureMainTabFragment.FeatureTab.BOOK_TAB;
        } else if (selection.equals(AllFeatureMainTabFragment.FeatureTab.MAGAZINE_TAB.getLabel())) {
            return AllFeatureMainTabFragment.FeatureTab.MAGAZINE_TAB;
        } else if (selection.equals(AllFeatureMainTabFragment.FeatureTab.NEWSPAPER_TAB.getLabel())) {
            return AllFeatureMainTabFragment.FeatureTab.NEWSPAPER_TAB;
        } else if (selection.equals(AllFeatureMainTabFragment.FeatureTab.AUDIO_TAB.getLabel())) {
            return AllFeatureMainTabFragment.FeatureTab.AUDIO_TAB;
        } else if (selection.equals(AllFeatureMainTabFragment.FeatureTab.DISNEY_TAB.getLabel())) {
            return AllFeatureMainTabFragment.FeatureTab.DISNEY_TAB;
        } else if (selection.equals(AllFeatureMainTabFragment.FeatureTab.NOVEL_TAB.getLabel())) {
            return AllFeatureMainTabFragment.FeatureTab.NOVEL_TAB;
        } else if (selection.equals(AllFeatureMainTabFragment.FeatureTab.COURSES_ONLINE_TAB.getLabel())) {
            return AllFeatureMainTabFragment.FeatureTab.COURSES_ONLINE_TAB;
        }

        // Any string that matches no label lands here, so callers can pass arbitrary selections
        // and the fragment receives CURRENT_TAB.
        return melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment.FeatureTab.CURRENT_TAB;
    }

    /**
     * Registers a tab under tag. If the FragmentManager already holds a fragment with this tag, as
     * after the activity is recreated, that fragment is adopted as the entry's fragment. switchTab
     * then shows it instead of adding a second one. When none is found, the fragment stays null
     * and is built on the first switch.
     */
    public void addTab(String tag, Class<?> fragmentClass, Bundle args) {
        TabEntry entry = new TabEntry(tag, fragmentClass, args);
        entry.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A found fragment that is not detached is hidden in its own transaction, so it does not
        // stay visible before its tab is selected. That commit is queued, not executed at once.
        if (entry.fragment != null && !entry.fragment.isDetached()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.hide(entry.fragment);
            transaction.commit();
        }
        // A later addTab with the same tag replaces this entry, and its fragment reference with
        // it.
        tabsByTag.put(tag, entry);
    }


    /**
     * Returns the current entry's tag, or null before the first switch.
     */
    public String getCurrentTabName(){
        if(currentTab != null && currentTab.getTag() != null){
            return currentTab.getTag();
        }else {
            return null;
        }
    }

    /**
     * Switches only when tag is registered and differs from the current entry, so reselecting the
     * showing tab does nothing and its new args are ignored. packageName is passed on as the where
     * string.
     */
    public void selectTab(String tag, String packageName , Bundle args) {
        TabEntry newTab = tabsByTag.get(tag);
        if (newTab != null && currentTab != newTab) {

            // Null args keep the entry's earlier arguments, so a MODE set by a previous call stays
            // in effect for the course tab.
            if(args != null) {
                newTab.arguments = args;
            }
            switchTab(newTab , packageName);
        }
    }

    /**
     * Calls switchTab without selectTab's checks. It re-runs the switch even when tab is already
     * current, so where is passed on again, and it never replaces the entry's arguments.
     */
    public void openTab(final String tab , final String where){

        TabEntry newTab = tabsByTag.get(tab);
        switchTab(newTab , where);
    }


}
