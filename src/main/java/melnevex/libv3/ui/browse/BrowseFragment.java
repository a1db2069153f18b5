/*
 * Runs the browse screen: a tab pager whose book, magazine and audio pages are added according to
 * boolean resource flags, with the book and magazine pages listing category widgets fetched
 * through a RoboSpice SpiceManager. Sliding a list to a filter page (index 0 or 1) stores the
 * filter and content type, then runs the matching loader, which fills the list from a cached
 * WidgetRequestResult or from the network. Selecting a widget fetches it by id and, except for
 * magazine titles, fetches its first child before handing the sub-list to the tab fragment. Follow
 * and unfollow actions go through the app's API request manager and are recorded in
 * UserFollowManager. The spice manager is started in onStart and stopped in onStop, and an
 * account-change event sets forceReload so the next load skips the caches.
 */
package melnevex.libv3.ui.browse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.audiowidget.list.AudioListFragment;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.listener.WidgetSlideListener;
import melnevex.libv3.service.account.UserFollowManager;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter2;

public class BrowseFragment extends BaseAnalyticsFragment {
    private static final String KEY_MAGAZINE_TITLE = "key_v3_melnevex_browse_magazine_title";
    private static final String KEY_BOOK_PUBLISHER = "key_v3_melnevex_browse_book_publisher";
    private static final String KEY_BOOK_AUTHOR = "key_v3_melnevex_browse_book_author";
    private static final String KEY_MAGAZINE_PUBLISHER = "key_v3_melnevex_browse_magazine_publisher";
    /**
     * FILTER_NONE and FILTER_AUTHOR are both 0, so "no filter" and the first filter page are the
     * same index. Index 0 means authors for books and titles for magazines; index 1 means
     * publishers for both.
     */
    public static final int FILTER_NONE = 0;
    public static final int FILTER_AUTHOR = 0;
    public static final int FILTER_PUBLISHER = 1;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter2 pagerAdapter;
    private ViewPager viewPager;
    /**
     * Set once in onCreateView from the number of tabs built, and used as the loop bound in
     * selectTabByTitle.
     */
    int tabCount;
    private BookListFragment bookListFragment;
    private MagazineListFragment magazineListFragment;
    private AudioListFragment audioFragment;
    private View rootView;
    /**
     * The two BrowseMobile lists are created in onCreateView only when their resource flags are
     * on, so they stay null on builds without that tab.
     */
    private BrowseMobile bookList;
    private BrowseMobile magazineList;
    /**
     * Read by loadBookAuthors to decide whether to show the progress bar, and cleared by every
     * loader when its request succeeds.
     */
    private boolean reloading;
    private Button bookTabButton;
    private Button magazineTabButton;
    private Spinner filterSpinner;
    private String[] bookFilterNames;
    private String[] magazineFilterNames;
    private String widgetId = "";
    private int contentType = ContentType.BOOK.getIntValue();
    /**
     * Together with contentType, decides which loader reloadCurrentList runs and which follow path
     * the follow handlers take.
     */
    private int filterIndex = FILTER_NONE;
    private WidgetInfo currentWidget;
    protected ProgressBar loadingBar;
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private BrowseWidgetAdapter widgetListFragment;
    /**
     * Holds the pager index selected before the current change, so onPageSelected can tell
     * onLeaveTab which tab is being left.
     */
    private int currentPage = FILTER_NONE;
    /**
     * Every network request in this fragment goes through this manager, which is started in
     * onStart and stopped in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Cached results of the four browse requests; each stays null until its request first
     * succeeds, and the loaders reuse it unless forceReload is set.
     */
    private WidgetRequestResult bookPublisherResult;
    private WidgetRequestResult bookAuthorResult;
    private WidgetRequestResult magazineTitleResult;
    private WidgetRequestResult magazinePublisherResult;
    /**
     * Passed to the BrowseMobile lists, the widget list adapter and the tab fragments, so item
     * actions on any of them reach the follow and unfollow handlers with the caller's content
     * type, filter index and position. Refresh and load-more events are ignored.
     */
    WidgetActionListener followListener = new WidgetActionListener() {
        @Override
        public void onWidgetOpened(final int contentType2, final int filterIndex2, WidgetInfo info, int position) {
            onUnfollowRequested(contentType2, filterIndex2, info, position);
        }

        @Override
        public void onWidgetLongPressed(final int contentType1, final int filterIndex1, WidgetInfo info, int position) {
            onFollowRequested(contentType1, filterIndex1, info, position);
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {

        }
    };
    /**
     * Attached to both BrowseMobile lists: it forwards a widget tap to onWidgetSelected and turns
     * the start of a filter slide into a load.
     */
    private WidgetSlideListener itemSelectListener = new WidgetSlideListener() {
        @Override
        public void onWidgetSelected(WidgetInfo info, int contentType, int filterIndex, int position) {
            BrowseFragment.this.onWidgetSelected(info, contentType, filterIndex, position);
        }

        @Override
        public void onSlideStart(int index, int contentType) {
            filterIndex = index;
            BrowseFragment.this.contentType = contentType;
            if (BrowseFragment.this.contentType == ContentType.BOOK.getIntValue()) {
                if (filterIndex == 0) {
                    loadBookAuthors();
                }
                if (filterIndex == 1) {
                    loadBookPublishers();
                }
            } else {
                if (filterIndex == 0) {
                    loadMagazineTitles();
                }
                if (filterIndex == 1) {
                    loadMagazinePublishers();
                }
            }
        }

        @Override
        public void onSlideEnd(int index, int contentType) {

        }
    };
    private AutoDismissDialog loadingDialog;
    /**
     * Makes sure the publisher prefetch after the first successful book-author load runs only once
     * per fragment instance.
     */
    private boolean initialLoaded;
    /**
     * Set by an account-change event; makes the loaders skip their caches and call setUpdateList
     * instead of setInfo, and is cleared again on the next successful author or publisher load.
     */
    private boolean forceReload = false;

    // Shows the widget list fragment, or updates it when it is already added
    private void showWidgetList(List<WidgetInfo> widgets2) {
        widgets = widgets2;
        if (widgetListFragment == null) {
            widgetListFragment = new BrowseWidgetAdapter(widgets, contentType, filterIndex, followListener);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.browse_content_container, widgetListFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        } else {
            widgetListFragment.setWidgets(widgets, contentType, filterIndex);
        }
    }

    /**
     * Tabs are matched by their page title, not their index, because the set and order of tabs
     * depend on resource flags. Leaving the audio tab collapses its player.
     */
    private void onLeaveTab(int currentPage2) {
        if (viewPager.getAdapter().getPageTitle(currentPage2).equals(getActivity().getResources().getString(R.string.browse_tab_audio))) {
            audioFragment.collapsePlayer();
        }
    }

    /**
     * Compares the page title with each tab-name string and sends one browse hit with the matching
     * label; a title that matches none of them sends nothing.
     */
    private void trackTabSelected(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.browse_tab_book))) {
            trackBrowse("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.browse_tab_magazine))) {
            trackBrowse("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.browse_tab_newspaper))) {
            trackBrowse("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.browse_tab_audio))) {
            trackBrowse("audio");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.browse_tab_disney))) {
            trackBrowse("disney");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.browse_tab_novel))) {
            trackBrowse("novel");
        }  else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.browse_tab_video))) {
            trackBrowse("video");
        }
    }

    /**
     * Marks the book button as selected and the magazine button as unselected by swapping their
     * background and text style. showMagazineTabs mirrors this.
     */
    private void showBookTabs() {
        bookTabButton.setBackgroundResource(R.drawable.tab_button_selected);
        bookTabButton.setTextAppearance(getActivity(), R.style.TabButtonSelected);
        magazineTabButton.setBackgroundResource(R.drawable.tab_button_unselected);
        magazineTabButton.setTextAppearance(getActivity(), R.style.TabButtonUnselected);
        bookTabButton.setText(getResources().getString(R.string.browse_tab_book));
        magazineTabButton.setText(getResources().getString(R.string.browse_tab_magazine));
        bookTabButton.setVisibility(View.VISIBLE);
    }

    private void showMagazineTabs() {
        magazineTabButton.setBackgroundResource(R.drawable.tab_button_selected);
        magazineTabButton.setTextAppearance(getActivity(), R.style.TabButtonSelected);
        bookTabButton.setBackgroundResource(R.drawable.tab_button_unselected);
        bookTabButton.setTextAppearance(getActivity(), R.style.TabButtonUnselected);
        bookTabButton.setText(R.string.browse_tab_book);
        magazineTabButton.setText(R.string.browse_tab_magazine);
        bookTabButton.setText(getResources().getString(R.string.browse_tab_book));
        magazineTabButton.setText(getResources().getString(R.string.browse_tab_magazine));
        magazineTabButton.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the selected button from contentType; any value other than BOOK is shown as
     * magazines.
     */
    private void updateTabButtons() {
        if (contentType == ContentType.BOOK.getIntValue()) {
            showBookTabs();
        } else {
            showMagazineTabs();
        }
    }

    /**
     * Unlike the publisher and magazine-title loaders, this one has no cache check, so every call
     * makes a request. The progress bar is shown only for a normal load; on a forced reload or a
     * reload it stays as it is.
     */
    private void loadBookAuthors() {
        if (!forceReload && !reloading) {
            showProgress();
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseBookAuthor();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                // Hides the progress bar on success; the failure callback does nothing, so after a
                // failed request the bar stays visible and reloading is not cleared.
                loadingBar.setVisibility(View.GONE);
                bookAuthorResult = result;
                if (reloading) {
                    reloading = false;
                }
                // A normal load replaces the list through setInfo, while a forced reload calls
                // setUpdateList and then clears forceReload, so only one load consumes each forced
                // reload.
                if (!forceReload) {
                    bookList.setInfo(result.getResult().getSubListSubwidgets(), false);
                } else {
                    bookList.setUpdateList(result.getResult().getSubListSubwidgets());
                    forceReload = false;
                }

                // The first successful author load starts the publisher prefetches, so a later
                // slide to the publisher page can be served from the cache without waiting.
                if (!initialLoaded) {
                    prefetchMissing();

                    initialLoaded = true;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Creates the dialog lazily, so at most one instance exists per fragment.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    /**
     * Serves from bookPublisherResult when it exists and no forced reload is pending; otherwise it
     * requests the list, stores the result in the cache and fills the list. This loader never
     * shows or hides the progress bar.
     */
    private void loadBookPublishers() {
        if (!forceReload && bookPublisherResult != null) {
            bookList.setInfo(bookPublisherResult.getResult().getSubListSubwidgets(), false);
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseBookPublisher();
            spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
                @Override
                public void onRequestSuccess(WidgetRequestResult result) {
                    bookPublisherResult = result;
                    if (reloading) {
                        reloading = false;
                    }
                    if (!forceReload) {
                        bookList.setInfo(result.getResult().getSubListSubwidgets(), false);
                    } else {
                        bookList.setUpdateList(result.getResult().getSubListSubwidgets());
                        forceReload = false;
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }
            });
        }
    }

    /**
     * Second step of a widget selection: fetches the child widget chosen by onWidgetSelected and
     * hands its sub-list to the tab fragment of the current content type, together with
     * currentWidget (the parent tapped) and the original list position.
     */
    private void loadWidgetById(String widgetId2, final int position) {
        // Overwrites the id stored by onWidgetSelected, so widgetId ends up holding the child's id
        // that is passed to the tab fragment.
        widgetId = widgetId2;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId2);
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                loadingBar.setVisibility(View.GONE);

                if (contentType == ContentType.BOOK.getIntValue()) {
                    bookListFragment.showBookList(result.getResult().getSubListSubwidgets(), currentWidget, widgetId, filterIndex, contentType, position, followListener, result.getResult());
                } else {
                    magazineListFragment.showMagazineList(result.getResult().getSubListSubwidgets(), currentWidget, widgetId, filterIndex, contentType, position, followListener, result.getResult());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Maps the spinner position to a filter index and loads that list; a position other than 0 or
     * 1 changes nothing.
     */
    private void onFilterChanged() {
        if (contentType == ContentType.BOOK.getIntValue()) {
            int index = filterSpinner.getSelectedItemPosition();
            switch (index) {
                case 0:
                    filterIndex = 0;
                    loadBookAuthors();
                    break;
                case 1:
                    filterIndex = 1;
                    loadBookPublishers();
                    break;
            }

        } else {
            int index = filterSpinner.getSelectedItemPosition();
            switch (index) {
                case 0:
                    filterIndex = 0;
                    loadMagazineTitles();
                    break;
                case 1:
                    filterIndex = 1;
                    loadMagazinePublishers();
                    break;
            }
        }
    }

    /**
     * Same cache-or-fetch pattern as loadBookPublishers, for the magazine list: the cache is used
     * unless forceReload is set, and a forced reload ends in setUpdateList and clears the flag.
     */
    private void loadMagazinePublishers() {

        if (!forceReload && magazinePublisherResult != null) {
            magazineList.setInfo(magazinePublisherResult.getResult().getSubListSubwidgets(), false);
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseMagazinePublisher();
            spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
                @Override
                public void onRequestSuccess(WidgetRequestResult result) {
                    magazinePublisherResult = result;
                    if (reloading) {
                        reloading = false;
                    }
                    if (!forceReload) {
                        magazineList.setInfo(result.getResult().getSubListSubwidgets(), false);
                    } else {
                        magazineList.setUpdateList(result.getResult().getSubListSubwidgets());
                        forceReload = false;
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }
            });
        }
    }

    /**
     * Records the tapped widget and the list's content type and filter, shows the progress bar,
     * then fetches the widget by id. The stored contentType and filterIndex are read again when
     * the response arrives, so another selection or slide in between changes where the result
     * goes.
     */
    private void onWidgetSelected(WidgetInfo widget, int contentType2, int filterIndex2, final int position) {
        widgetId = widget.getId();
        currentWidget = widget;
        showProgress();
        contentType = contentType2;
        filterIndex = filterIndex2;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widget.getId());
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                // Every case except magazine titles (magazine with filter 0) needs one more level:
                // the first child of the returned sub-list is fetched through loadWidgetById. For
                // example, a book-author widget leads to a second request for its first child,
                // while a magazine-title widget is shown at once. An empty sub-list makes get(0)
                // throw IndexOutOfBoundsException.
                if (!(contentType == ContentType.MAGAZINE.getIntValue() && filterIndex == 0)) {
                    loadWidgetById(result.getResult().getSubListSubwidgets().get(0).getId(), position);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    if (contentType == ContentType.BOOK.getIntValue()) {
                        bookListFragment.showBookList(result.getResult().getSubListSubwidgets(), currentWidget, widgetId, filterIndex, contentType, position, followListener, result.getResult());
                    } else {
                        magazineListFragment.showMagazineList(result.getResult().getSubListSubwidgets(), currentWidget, widgetId, filterIndex, contentType, position, followListener, result.getResult());
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Uses the cache unless forceReload is set. The network branch always calls setInfo with true,
     * as the cached branch does, and does not touch forceReload.
     */
    private void loadMagazineTitles() {
        if (!forceReload && magazineTitleResult != null) {
            magazineList.setInfo(magazineTitleResult.getResult().getSubListSubwidgets(), true);
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseMagazineTitle();
            spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
                @Override
                public void onRequestSuccess(WidgetRequestResult result) {
                    magazineTitleResult = result;
                    if (reloading) {
                        reloading = false;
                    }
                    magazineList.setInfo(result.getResult().getSubListSubwidgets(), true);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }
            });
        }
    }

    /**
     * Sends a follow request for the author widget for the signed-in user, and passes the result
     * on with shouldFollow true and follow type 3.
     */
    private void followBookByAuthor(final WidgetInfo info, final boolean requested, final int position, final int currentUserId, final int contentType2) {
        AppContext.getInstance().getApiRequest().loadFollowing(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(final LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, requested, true, position, contentType2, 3);
            }
        }, info.getId(), currentUserId);

    }

    /**
     * Reads the user id from the current session before branching. Books with the author filter
     * take the author path; books with the publisher filter and all magazines share the widget
     * path with follow type 4. Any other combination does nothing.
     */
    private void onFollowRequested(int contentType2, final int filterIndex2, final WidgetInfo info, int position) {
        final int currentUserId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        String widgetId2 = info.getId();
        if (contentType2 == ContentType.BOOK.getIntValue()) {
            if (filterIndex2 == FILTER_AUTHOR) {
                followBookByAuthor(info, true, position, currentUserId, contentType2);
            } else if (filterIndex2 == 1) {
                followMagazineWidget(info, true, position, currentUserId, contentType2);
            }
        } else if (contentType2 == ContentType.MAGAZINE.getIntValue()) {
            followMagazineWidget(info, true, position, currentUserId, contentType2);
        }
    }

    /**
     * Follow request for publisher and magazine widgets; the result goes to onFollowResult with
     * shouldFollow true and follow type 4.
     */
    private void followMagazineWidget(final WidgetInfo info, final boolean requested, final int position, final int currentUserId, final int contentType2) {
        AppContext.getInstance().getApiRequest().loadFollowCount(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(final LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, requested, true, position, contentType2, 4);
            }
        }, info.getId(), currentUserId);
    }

    /**
     * Mirrors onFollowRequested with the unfollow calls, using the same branches and follow types.
     */
    private void onUnfollowRequested(int contentType2, final int filterIndex2, final WidgetInfo info, int position) {
        final int currentUserId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        String widgetId2 = info.getId();
        if (contentType2 == ContentType.BOOK.getIntValue()) {
            if (filterIndex2 == FILTER_AUTHOR) {
                unfollowBookByAuthor(info, true, position, currentUserId, contentType2);
            } else if (filterIndex2 == 1) {
                unfollowMagazineWidget(info, true, position, currentUserId, contentType2);
            }
        } else if (contentType2 == ContentType.MAGAZINE.getIntValue()) {
            unfollowMagazineWidget(info, true, position, currentUserId, contentType2);
        }
    }

    /**
     * Unfollow request for an author widget; the result goes to onFollowResult with shouldFollow
     * false and follow type 3.
     */
    private void unfollowBookByAuthor(final WidgetInfo info, final boolean requested, final int position, final int currentUserId, final int contentType2) {
        AppContext.getInstance().getApiRequest().loadUnfollowAuthor(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(final LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, requested, false, position, contentType2, 3);
            }
        }, info.getId(), currentUserId);
    }

    /**
     * Called from update after forceReload has been set, so the reload it runs skips the caches.
     */
    private void reloadAfterUpdate() {
        reloadCurrentList();
    }

    /**
     * Unfollow request for publisher and magazine widgets; the result goes to onFollowResult with
     * shouldFollow false and follow type 4.
     */
    private void unfollowMagazineWidget(final WidgetInfo info, final boolean requested, final int position, final int currentUserId, final int contentType2) {
        AppContext.getInstance().getApiRequest().loadFollowData(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(final LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, requested, false, position, contentType2, 4);
            }
        }, info.getId(), currentUserId);
    }

    /**
     * Common end of all four follow and unfollow calls. On success it passes shouldFollow to the
     * list fragment of the item's content type, then records the change and sends a follow-page
     * hit through UserFollowManager. On failure it shows the server message in a toast and changes
     * no state.
     */
    private void onFollowResult(LoadResult<UserFollowInfo> result, WidgetInfo info, boolean requested, boolean shouldFollow, int position, int contentType2, int followType) {
        if (result.isSuccess()) {
            if (contentType2 == ContentType.BOOK.getIntValue()) {
                bookListFragment.setRefreshing(shouldFollow);
            } else {
                magazineListFragment.setRefreshing(shouldFollow);
            }
            // The title comes from info, the item that was tapped.
            UserFollowManager.getInstance().followItem(followType, contentType, info.getId(), info.getTitle(), shouldFollow);
            UserFollowManager.getInstance().trackFollowPage();
        } else {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers this fragment as an observer of analytics events (removed again in onDestroy),
     * then sets the starting content type from the resource flags. Books win when both are on;
     * when neither is on, the BOOK default from the field initializer stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Browse");
        AnalyticsNotifier.getInstance().addObserver(this);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_book_browse)) {
            contentType = ContentType.BOOK.getIntValue();
        } else if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_browse) || AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_tab)) {
            contentType = ContentType.MAGAZINE.getIntValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> tabTitles = new ArrayList<String>();
        ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
        // The view is inflated and the tabs are built only on the first call; later calls return
        // the same rootView, so the pager, tab fragments and listeners are never built twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_browse, container, false);
            // Tabs are added in this order: book, magazine, audio, each only when its flag is on.
            // Titles and fragments are added in pairs, so both lists keep the same index for each
            // tab.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_book_browse)) {
                bookList = new BrowseMobile(getActivity(), followListener, ContentType.BOOK.getIntValue(), filterIndex);
                bookList.setType(ContentType.BOOK.getIntValue());
                bookList.setItemSelectListener(itemSelectListener);
                bookListFragment = new BookListFragment(bookList);
                tabFragments.add(bookListFragment);
                tabTitles.add(getActivity().getResources().getString(R.string.browse_tab_book));


            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_browse) || AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_tab)) {
                magazineList = new BrowseMobile(getActivity(), followListener, ContentType.MAGAZINE.getIntValue(), filterIndex);
                magazineList.setType(ContentType.MAGAZINE.getIntValue());
                magazineList.setItemSelectListener(itemSelectListener);
                magazineListFragment = new MagazineListFragment(magazineList);
                tabTitles.add(getActivity().getResources().getString(R.string.browse_tab_magazine));
                tabFragments.add(magazineListFragment);

            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_audio_browse)) {
                audioFragment = new AudioListFragment(ContentType.AUDIO.getIntValue(), null);
                tabFragments.add(audioFragment);
                tabTitles.add(getActivity().getResources().getString(R.string.browse_tab_audio));
            }
            loadingBar = (ProgressBar) rootView.findViewById(R.id.browse_progress);
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.browse_tab_strip);
            tabStrip.setTextSize((int) getContext().getResources().getDimension(R.dimen.browse_tab_text_size));
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), tabFragments, tabTitles, getActivity());
            viewPager = (ViewPager) rootView.findViewById(R.id.browse_view_pager);
            viewPager.setAdapter(pagerAdapter);
            // Keeping as many offscreen pages as there are tabs means no tab fragment is destroyed
            // while the user swipes between tabs, so their loaded lists survive.
            viewPager.setOffscreenPageLimit(tabTitles.size());
            tabCount = tabTitles.size();
            int colorActive = getActivity().getResources().getColor(R.color.browse_tab_indicator);
            int colorNotActive = getActivity().getResources().getColor(R.color.browse_tab_divider);
            tabStrip.setIndicatorColor(colorActive);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.browse_tab_indicator_height));
            tabStrip.setDividerColor(colorNotActive);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);
            tabStrip.setViewPager(viewPager);
            // Sends a browse hit for the tab shown at start, because onPageSelected fires only on
            // later changes.
            trackTabSelected(viewPager.getCurrentItem());
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The order matters: onLeaveTab must get the old currentPage before it is
                    // overwritten with the new index i.
                    trackTabSelected(i);

                    onLeaveTab(currentPage);
                    currentPage = i;
                    FragmentTabs.getInstance().onTabPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            return rootView;
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        AnalyticsNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        FragmentTabs.setDebugEnabled(true);
        // Starts the spice manager with the activity; the loaders depend on it being started
        // before their requests run.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        loadingBar.setVisibility(View.GONE);
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            AnalyticEvent event = (AnalyticEvent) data;
            if (event.getType() == AnalyticEvent.LOGIN) {
            } else if (event.getType() == AnalyticEvent.LOGOUT) {
            } else if (event.getType() == AnalyticEvent.ACCOUNT_CHANGED) {
                // reload the current list from the server
                forceReload = true;
                reloadAfterUpdate();
            }
        }
    }

    /**
     * Sends a screen view whose custom dimension slot 6 carries the content-type label, then logs
     * a "browse" event with the same label and an empty third argument through the application.
     */
    private void trackBrowse(final String contentType) {
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        t.setScreenName(getScreenName());
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(6, contentType)
                .build());
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("browse", contentType, "", getActivity());
    }

    /**
     * Unlike loadBookPublishers, this only fills the cache and does not touch the list, so the
     * data is shown later when the user slides to the publisher page.
     */
    private void prefetchBookPublishers() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseBookPublisher();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                bookPublisherResult = result;
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Cache-only prefetch of the magazine publisher list; failures leave magazinePublisherResult
     * null, so loadMagazinePublishers then fetches it itself.
     */
    private void prefetchMagazinePublishers() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseMagazinePublisher();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                magazinePublisherResult = result;
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Cache-only prefetch of the magazine title list, called from prefetchAll.
     */
    private void prefetchMagazineTitles() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseMagazineTitle();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                magazineTitleResult = result;
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Selects the tab whose page title equals the given text; if no title matches, the current tab
     * stays.
     */
    public void selectTabByTitle(String title) {
        for (int i = 0; i < tabCount; ++i) {
            if (viewPager.getAdapter().getPageTitle(i).equals(title)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Runs the loader for the current contentType and filterIndex. Without forceReload the
     * publisher and magazine-title loaders may answer from their caches, while book authors always
     * make a request.
     */
    public void reloadCurrentList() {
        if (contentType == ContentType.BOOK.getIntValue()) {
            if (filterIndex == 0) {
                loadBookAuthors();
            }
            if (filterIndex == 1) {
                loadBookPublishers();
            }
        } else {
            if (filterIndex == 0) {
                loadMagazineTitles();
            }
            if (filterIndex == 1) {
                loadMagazinePublishers();
            }
        }
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Only when the child fragment back stack is empty, asks the current tab to close a list it
     * opened on top. It returns true when the magazine or book fragment removed one, or the audio
     * fragment handled the back press, and false otherwise.
     */
    public boolean hasCurrentContent() {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            CharSequence text = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem());
            if (text.equals(getActivity().getResources().getString(R.string.browse_tab_magazine))) {
                if (magazineListFragment.removeMagazineList()) {
                    return true;
                }
            } else if (text.equals(getActivity().getResources().getString(R.string.browse_tab_book))) {
                if (bookListFragment.removeBookList()) {
                    return true;
                }
            } else if (text.equals(getActivity().getResources().getString(R.string.browse_tab_audio))) {
                if (audioFragment != null && audioFragment.handleBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showProgress() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its layout space, unlike the places that
     * hide it with GONE.
     */
    protected void hideProgress() {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills all publisher and magazine-title caches for the enabled content types, using the same
     * flags as onCreateView.
     */
    protected void prefetchAll() {
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_book_browse)) {
            prefetchBookPublishers();
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_browse) || AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_tab)) {
            prefetchMagazineTitles();
            prefetchMagazinePublishers();
        }
    }

    /**
     * Like prefetchAll but without the magazine titles; called once after the first book-author
     * load.
     */
    protected void prefetchMissing() {
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_book_browse)) {
            prefetchBookPublishers();
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_browse) || AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_magazine_tab)) {
            prefetchMagazinePublishers();
        }
    }

    @Override
    protected String getScreenName() {
        return "browse";
    }
}
