/*
 * Shows a paged grid of books or magazine back issues for one list code, fetching further pages as
 * the user scrolls to the end. Each page loads in two steps: a meta request returns the page's
 * item codes into metaIssues, then loadBookDetails requests full details for those codes and
 * appendBooks adds them to books, which backs the grid adapter. The content type picks the book
 * requests or the magazine issue requests at both steps. All requests run on spiceManager, which
 * is started in onStart and stopped in onStop. Tapping a cell opens a preview dialog for that
 * item.
 */
package melnevex.libv3.ui.topseller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;
import melnevex.libv3.service.shop.MetaMagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.dialog.BookPreviewDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.feature.book.FeatureBookInfoAdapter;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.utilities.LibraryUtils;

public class BackIssueFragment extends ManagedDialogFragment {
    private View rootView;
    /**
     * Backing list for the grid; the adapter's count is its size. The four-argument constructor
     * replaces it with the caller's list, so later pages are appended into that same list object.
     */
    private List<BookInfo> books = new ArrayList<>();
    /**
     * Holds only the most recently fetched page; each meta response replaces it rather than adding
     * to it, and loadBookDetails reads it to build the detail request.
     */
    private List<MetaMagazineIssueInfo> metaIssues = new ArrayList<>();
    private ArrayAdapter<BookInfo> bookAdapter;
    /**
     * Integer value of a ContentType: BOOK, DISNEYBOOK and NOVEL take the book requests, and any
     * other value takes the magazine issue requests. It is set only in the constructor, so one
     * fragment keeps to one path.
     */
    private int contentType;
    private boolean loadingMore = false;
    /**
     * Runs every request in this class and is also passed to imageLoader and to each grid cell; it
     * must be started, which happens in onStart.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The code of the list that this fragment loads its pages from.
     */
    private String listCode;
    private MagazineRequestResult magazineResult;
    private ContentActionHandler imageLoader;
    public BackIssueFragment() {
        // Required empty public constructor
    }

    /**
     * imageLoader is created only here, not in the no-argument constructor, and the same
     * contentType is handed to it and later to every grid cell.
     */
    public BackIssueFragment(List<BookInfo> list, int contentType, String code, MagazineRequestResult meta) {
        this.books = list;
        this.contentType = contentType;
        listCode = code;
        magazineResult = meta;
        imageLoader = new ContentActionHandler(this,spiceManager,contentType);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * The dialog reports its actions to bookActionListener, and it needs the fragment attached,
     * since it takes both the activity and the fragment manager.
     */
    private void showBookDialog(BookInfo book) {
        BookPreviewDialog dialog = new BookPreviewDialog(getActivity(), book, getFragmentManager(), contentType);
        dialog.setPurchaseListener(bookActionListener);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Second step of a page load: collects the codes of metaIssues in their page order and asks
     * for all their details in a single request. With no codes it returns without sending
     * anything.
     */
    private void loadBookDetails() {
        final List<String> codes = new ArrayList<>();
        codes.clear();
        for (int i = 0; i < metaIssues.size(); i++) {
            codes.add(metaIssues.get(i).getCode());
        }
        if (codes.size() == 0) return;

        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBookInfos(codes);
            // The cache key is the prefix followed by the list's string form, so a page with codes
            // A and B uses the prefix plus "[A, B]"; the same codes in the same order share cached
            // data.
            spiceManager.execute(request, "key_v3_melnevex_page_detial" + codes, app.config.AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<BookRequestResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    loadingMore = false;
                }

                @Override
                public void onRequestSuccess(BookRequestResult bookRequestResult) {

                    List<BookInfo> temp = new ArrayList<>();
                    List<? extends BookInfo> result = bookRequestResult.getResult();
                    // keep the order of the requested codes
                    for (int i = 0; i < codes.size(); i++) {
                        for (int j = 0; j < result.size(); j++) {
                            if (result.get(j).getCode().equals(codes.get(i))) {
                                temp.add(result.get(j));
                                // Removing the match shortens later searches and makes a repeated
                                // code take the next matching result. Codes with no result are
                                // dropped, so with codes [A, B, C] and results [C, A], temp ends
                                // as [A, C].
                                result.remove(j);
                                break;
                            }
                        }
                    }
                    appendBooks(temp);
                }
            });
        } else {
            SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineIssueInfo(codes);
            spiceManager.execute(request, "key_v3_melnevex_page_detial" + codes, app.config.AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<MagazineIssueRequestResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    loadingMore = false;
                }

                @Override
                public void onRequestSuccess(MagazineIssueRequestResult magazineIssueRequestResult) {
                    List<BookInfo> temp = new ArrayList<>();
                    List<? extends BookInfo> result = magazineIssueRequestResult.getResult();
                    // Same matching as the book path: results are put back into the requested code
                    // order, and unmatched codes are left out.
                    for (int i = 0; i < codes.size(); i++) {
                        for (int j = 0; j < result.size(); j++) {
                            if (result.get(j).getCode().equals(codes.get(i))) {
                                temp.add(result.get(j));
                                result.remove(j);
                                break;
                            }
                        }
                    }
                    appendBooks(temp);
                }
            });
        }
    }

    /**
     * First step for magazine content: asks for up to count meta entries of the list starting at
     * index, with no cache key, unlike the detail request. A non-empty page replaces metaIssues
     * and starts the detail request.
     */
    private void loadMagazineIssues(String code, int index, int count) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMetaMagazineIssue(code, index, count);
        spiceManager.execute(request, new RequestListener<MetaMagazineIssueRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingMore = false;
            }

            @Override
            public void onRequestSuccess(MetaMagazineIssueRequestResult magazineIssueRequestResult) {
                metaIssues = magazineIssueRequestResult.getResult();
                if (metaIssues.size() != 0) {
                    loadBookDetails();
                }
            }
        });
    }

    /**
     * Book-type counterpart of loadMagazineIssues, with the same meaning for index and count,
     * feeding its codes into the same loadBookDetails.
     */
    private void loadMetaBooks(String code, int index, int count) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMetaBook(code, index, count);
        spiceManager.execute(request, new RequestListener<MetaBookRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingMore = false;
            }

            @Override
            public void onRequestSuccess(MetaBookRequestResult metaBookRequestResult) {
                metaIssues = metaBookRequestResult.getResult();
                // The same effect as the magazine path: an empty page leaves loadingMore set to
                // true.
                if (metaIssues.size() != 0) {
                    loadBookDetails();
                }
            }
        });
    }

    /**
     * The adapter is built with no items of its own; it overrides getCount and getView to read the
     * books field directly, which is why appendBooks only has to call notifyDataSetChanged.
     */
    private void setupGridView() {
        GridView gridView = (GridView) rootView.findViewById(R.id.back_issue_grid);
        bookAdapter = new ArrayAdapter<BookInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                return books.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FeatureBookItemView view = null;
                // A recycled cell gets only new info, so it keeps the spiceManager, imageLoader
                // and contentType it was created with.
                if (convertView == null) {
                    view = new FeatureBookItemView(getActivity(),spiceManager, imageLoader,contentType);
                } else {
                    view = (FeatureBookItemView) convertView;
                }
                view.setInfo(new FeatureBookInfoAdapter(books.get(position)));
                return view;
            }
        };
        gridView.setAdapter(bookAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showBookDialog(books.get(position));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without this check an empty grid, with 0 first, 0 visible and 0 total, would
                // pass the end test below and request a page.
                if (firstVisibleItem + visibleItemCount == 0) return;
                // load the next page once the end of the grid is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // The loadingMore flag allows only one request at a time. It is cleared in
                    // appendBooks and in the failure handlers.
                    if (!loadingMore) {
                        loadingMore = true;
                        // The current item count is the start index of the next page and 29 is the
                        // count asked for; with 30 items shown, the request asks for up to 29
                        // entries from index 30.
                        loadNextPage(totalItemCount, 29);
                    }
                }
            }
        });
    }

    /**
     * Given to each preview dialog. Only onSwipeStart has a body, showing the discount cart
     * dialog; every other callback does nothing.
     */
    private ShopEventListener bookActionListener = new ShopEventListener() {
        @Override
        public void onBookClick(BookInfo book, int position) {

        }

        @Override
        public void onSwipeStart() {
            DiscountCartDialog dialog = DiscountCartDialog.getInstance();
            dialog.show(getFragmentManager(), "");
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onTabSelected(int tab) {

        }

        @Override
        public void onPriceClick(View button, String priceType, String sectionTopic, int position) {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onLoading() {

        }


        @Override
        public void onSwipeEnd() {

        }

        @Override
        public void onTagClick(String code) {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onWidgetClick(WidgetInfo widget, int position) {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onActionClick(View button, String actionType, String sectionTopic, int position) {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onFollowToggle(String userCode, boolean isFollowed) {

        }

        @Override
        public void onBannerClick(View button, String bannerCode, String sectionTopic, int position) {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onCoverClick(View button, String coverCode, String sectionTopic, int position) {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onTitleClick(View button, String bookCode, String sectionTopic, int position) {

        }

        @Override
        public void onImageClick(View button, String imageCode, String sectionTopic, int position) {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onCommentClick(View button, String bookCode, String sectionTopic, int position) {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onShareClick(String topic, String url, int lastSelectedPosition) {

        }

        @Override
        public void onScrolled(int dx, int dy) {

        }

        @Override
        public void onLikeClick(View button, String bookCode, String sectionTopic, int position) {

        }
    };

    /**
     * Answers false for an unregistered user without checking; otherwise asks LibraryUtils whether
     * the item's issue code is accessible to the signed-in user's id for this content type.
     */
    private boolean openBookReader(BookInfo book) {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            getActivity().getSupportFragmentManager();
            return LibraryUtils.getInstance2().isIssueAccessible(getActivity(), contentType,book.getIssueCode(), UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        }else{
            return false;
        }
    }

    /**
     * Dispatches the first step by content type, using the same three book types as
     * loadBookDetails, so both steps of a page take the matching pair of requests.
     */
    private void loadNextPage(int index, int count) {
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            loadMetaBooks(listCode, index, count);
        } else {
            loadMagazineIssues(listCode, index, count);
        }
    }

    /**
     * Appends in place to the list the grid reads, then refreshes the grid; clearing loadingMore
     * last lets the next scroll to the end start another page.
     */
    private void appendBooks(List<BookInfo> result) {
        books.addAll(result);
        bookAdapter.notifyDataSetChanged();
        loadingMore = false;
    }


    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the current screen name for crash reports, then logs a screen view through the
        // tracker provided by the base class.
        Crashlytics.setString("Current_Screen", "See All Back Issue");
        getContextTracker().logScreenView("Screen - Back Issues");

    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_back_issue, container, false);

        // setupGridView looks up the grid inside rootView, so it has to run after the inflate
        // above.
        setupGridView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting here and stopping in onStop ties request handling to the fragment's started
        // state, so a scroll-triggered page load needs the fragment started.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // shouldStop is called before super.onStop, so the request manager is told to stop while
        // the fragment is still in its stop callback.
        spiceManager.shouldStop();
        super.onStop();
    }
}
