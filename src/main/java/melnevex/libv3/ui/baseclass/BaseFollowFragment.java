/*
 * Base fragment for a grid of items a signed-in user follows, with four sort buttons, a dropdown
 * sort menu and a popup that lists the user's follows. onCreateView inflates the layout only once
 * and connects the buttons, menu label and "see all" view to shared listeners. onStart starts the
 * SpiceManager and, for a registered user whose data is not loaded yet, loads the follow list and
 * then calls loadData, which hands off to a subclass hook chosen by content type. A sort change
 * updates sortType, restyles the buttons and calls the onFilterChanged hook. An unfollow tap in
 * the popup goes through onFollowClick to one of four API calls, and the result updates both the
 * popup and UserFollowManager.
 */
package melnevex.libv3.ui.baseclass;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.listener.UserFollowListener;
import melnevex.libv3.service.account.UserFollowManager;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.topseller.TopSellerPopup;

/**
 * T is the item type held by adapter, items and shownItems. Subclasses supply the adapter and
 * override the empty hooks (onFilterChanged, loadBookFollows, loadNonBookFollows, initViews and
 * the rest) that do the real loading and sorting.
 */
public abstract class BaseFollowFragment<T> extends TrackedFragment {
    protected static final String KEY_MYFOLLOW_INVERT_DATE = "myfollow_invertdate";
    protected static final String KEY_MYFOLLOW_PRICE = "myfollow_price";
    /**
     * Sort key strings that clearWidgetCache appends to a fixed prefix to build the cache keys it
     * removes.
     */
    static protected String defaultSortKey = "KEY_DEFAULT";
    static protected String rankSortKey = "KEY_RANK";
    static protected String invertRankSortKey = "KEY_INVERTRANK";
    /**
     * In the SORT_ values, each inverse sort is its plain sort plus four: RANK 1 becomes INV_RANK
     * 5, DATE 2 becomes 6, PRICE 3 becomes 7 and TITLE 4 becomes 8. SORT_ALL (0) highlights no
     * button.
     */
    protected static final int SORT_ALL = 0;
    static protected String dateSortKey = "KEY_DATE";
    protected static final int SORT_RANK = 1;
    static protected String invertDateSortKey = "KEY_INVERTDATE";
    protected static final int SORT_DATE = 2;
    static protected String priceSortKey = "KEY_PRICE";
    protected static final int SORT_PRICE = 3;
    static protected String invertPriceSortKey = "KEY_INVERTPRICE";
    protected static final int SORT_TITLE = 4;
    static protected String titleSortKey = "KEY_TITLE";
    protected static final int SORT_INV_RANK = 5;
    static protected String invertTitleSortKey = "KEY_INVERTTITLE";
    protected static final int SORT_INV_DATE = 6;
    protected static final int SORT_INV_PRICE = 7;
    protected static final int SORT_INV_TITLE = 8;
    protected static final String KEY_MYFOLLOW_DEFAULT = "myfollow_default";
    protected static final String KEY_MYFOLLOW_RANK = "myfollow_rank";
    protected static final String KEY_MYFOLLOW_INVERT_RANK = "myfollow_invertrank";
    protected static final String KEY_MYFOLLOW_DATE = "myfollow_date";
    protected static final String KEY_MYFOLLOW_TITLE = "myfollow_title";
    protected static final String KEY_MYFOLLOW_INVERT_TITLE = "myfollow_inverttitle";
    protected static final String KEY_MYFOLLOW_INVERT_PRICE = "myfollow_invertprice";

    protected TabCallbacks tabCallbacks;
    /**
     * Must be assigned by a subclass before updateItems runs, because updateItems calls it without
     * a null check. onConfigurationChanged and refreshList do check for null.
     */
    protected ArrayAdapter<T> adapter;
    protected int contentType;
    protected WidgetRequestResult widgetResult;
    protected ContentActionHandler contentActionHandler;
    private Button rankButton;
    private Button dateButton;
    private Button priceButton;
    private Button titleButton;
    protected TextView sortMenuLabel;
    private ListPopupWindow sortMenuPopup;
    protected ProgressBar progressBar;
    protected GridView gridView;
    protected View rootView;
    /**
     * Sort chosen with the four buttons. It starts at SORT_ALL, so no button is highlighted until
     * the first tap.
     */
    protected int sortType = SORT_ALL;
    protected String currentQuery = "";
    /**
     * Cleared by updateItems. This class never sets it to true.
     */
    protected boolean loading = false;
    /**
     * onStart loads data only while this is false. This class never sets it to true, so once a
     * subclass sets it, onStart skips reloading on later starts.
     */
    protected boolean dataLoaded = false;
    /**
     * items is the full set and is what refreshList tests for emptiness. shownItems is what the
     * grid displays; updateItems replaces it, and logout or an emptied follow popup clears it.
     */
    protected List<T> items = new ArrayList<T>();
    protected List<T> shownItems = new ArrayList<T>();
    /**
     * Follows shown in the popup. loadFollowList fills it, either by filtering the manager's
     * cached list in place or by replacing it when the service request succeeds.
     */
    protected List<GetUserFollowInfo> follows = new ArrayList<GetUserFollowInfo>();
    protected String currentCode = "";
    /**
     * Size of follows when the popup opens. The dismiss listener compares against it to find out
     * whether anything was unfollowed.
     */
    protected int followCountBeforePopup;
    /**
     * Started in onStart and stopped in onStop. The constructor also passes it to
     * ContentActionHandler, so requests from both share its lifecycle.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Selection in the dropdown menu, kept apart from sortType. It starts at SORT_RANK to match
     * the first menu entry, so picking that entry first does nothing except dismiss the menu.
     */
    protected int menuSelection = SORT_RANK;
    /**
     * Tracks the open or closed state of the dropdown so that repeated taps on its label alternate
     * between show and dismiss.
     */
    private boolean sortMenuShowing = false;
    protected TopSellerPopup followPopup;
    /**
     * Shared by the sort menu label and the "see all" view, and branches on the id of the tapped
     * view.
     */
    protected View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View listener) {
            if(listener.getId() == R.id.fragment_rank_doughnut_label)
            {
                // The anchor is set again on every tap, so the dropdown opens under whichever view
                // was tapped.
                sortMenuPopup.setAnchorView(listener);
                if(sortMenuShowing){
                    sortMenuPopup.dismiss();
                    sortMenuShowing = false;
                }
                else{
                    sortMenuPopup.show();
                    sortMenuShowing = true;
                }
            }
            else if(listener.getId() == R.id.fragment_book_follow_see_all)
            {
                showFollowPopup(listener);
            }
        }
    };

    /**
     * Called by dismissAll, which lets an outside owner react when the fragment stops.
     */
    protected SingleActionListener stopListener;

    /**
     * Forwards an unfollow tap from the popup to onFollowClick with the popup position, which
     * onFollowResult later uses to remove the row.
     */
    protected UserFollowListener followListener = new UserFollowListener() {
        @Override
        public void onFollowChanged(GetUserFollowInfo info, int position) {
            onFollowClick(info,position);
        }
    };

    /**
     * Each button toggles between its plain and inverse sort. A first tap on rank sets SORT_RANK,
     * a second sets SORT_INV_RANK, and a third sets SORT_RANK again because SORT_INV_RANK is not
     * equal to SORT_RANK. Tapping another button always starts that button at its plain sort.
     */
    protected  View.OnClickListener sortButtonClickListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In this class the progress bar is hidden again only by showEmptyState, so an
            // onFilterChanged override has to hide it when its results arrive.
            showProgress();
            if(v.getId() == R.id.fragment_book_follow_by_rank_bt) {
                if (sortType != SORT_RANK) {
                    sortType = SORT_RANK;
                    // Buttons are restyled before onFilterChanged runs, so the highlight already
                    // matches the new sortType when the override starts its work.
                    updateFilterButtons();
                    onFilterChanged(SORT_RANK);
                } else {
                    sortType = SORT_INV_RANK;
                    updateFilterButtons();
                    onFilterChanged(SORT_INV_RANK);
                }
            }
            else  if(v.getId() == R.id.fragment_book_follow_by_date_bt) {
                if (sortType != SORT_DATE) {
                    sortType = SORT_DATE;
                    updateFilterButtons();
                    onFilterChanged(SORT_DATE);
                } else {
                    sortType = SORT_INV_DATE;
                    updateFilterButtons();
                    onFilterChanged(SORT_INV_DATE);
                }
            }
            else  if(v.getId() == R.id.fragment_book_follow_by_price_bt) {
                if (sortType != SORT_PRICE) {
                    sortType = SORT_PRICE;
                    updateFilterButtons();
                    onFilterChanged(SORT_PRICE);
                } else {
                    sortType = SORT_INV_PRICE;
                    updateFilterButtons();
                    onFilterChanged(SORT_INV_PRICE);
                }
            }
            else  if(v.getId() == R.id.fragment_book_follow_by_title_bt) {
                if (sortType != SORT_TITLE) {
                    sortType = SORT_TITLE;
                    updateFilterButtons();
                    onFilterChanged(SORT_TITLE);
                } else {
                    sortType = SORT_INV_TITLE;
                    updateFilterButtons();
                    onFilterChanged(SORT_INV_TITLE);
                }
            }
        }
    };

    protected AutoDismissDialog dialog;

    /**
     * Field initializers run before this body, so spiceManager already exists when it is handed to
     * ContentActionHandler.
     */
    public BaseFollowFragment(int contentType, TabCallbacks widgetConfig) {
        this.contentType = contentType;
        tabCallbacks = widgetConfig;
        contentActionHandler = new ContentActionHandler(this, spiceManager, contentType);
    }

    protected void setStopListener(SingleActionListener listener)
    {
        stopListener = listener;
    }

    /**
     * Only the V2 layout reads its column count from resources, which may differ by configuration.
     * Notifying the adapter redraws the cells for the new column count. The legacy layout keeps
     * its fixed three columns.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (AppFeatureFlags.useV2Layout && (gridView != null)) {
            // Update number of columns
            gridView.setNumColumns(getResources().getInteger(R.integer.fragment_book_follow_num_column));
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is created here because showMessage and dismissAll (which onStop calls) use it
     * without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDialog();
    }

    /**
     * The root view is inflated and wired only on the first call. Later calls return the same
     * view, so listeners, button styles and grid contents carry over when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_book_follow, container, false);
            rankButton = (Button)rootView.findViewById(R.id.fragment_book_follow_by_rank_bt);
            dateButton = (Button)rootView.findViewById(R.id.fragment_book_follow_by_date_bt);
            priceButton = (Button)rootView.findViewById(R.id.fragment_book_follow_by_price_bt);
            titleButton = (Button)rootView.findViewById(R.id.fragment_book_follow_by_title_bt);
            sortMenuLabel = (TextView)rootView.findViewById(R.id.fragment_rank_doughnut_label);
            progressBar = (ProgressBar)rootView.findViewById(R.id.loading_indicator);
            // Must run after rootView and sortMenuLabel are assigned, because setupSortMenu
            // attaches listeners to the label and to a view it finds in rootView.
            setupSortMenu();

            rankButton.setOnClickListener(sortButtonClickListener);
            dateButton.setOnClickListener(sortButtonClickListener);
            priceButton.setOnClickListener(sortButtonClickListener);
            titleButton.setOnClickListener(sortButtonClickListener);

            gridView = (GridView)rootView.findViewById(R.id.fragment_book_follow_grid);

            // V2 takes the column count from an integer resource, while the older layout is fixed
            // at three columns.
            if (AppFeatureFlags.useV2Layout) {
                gridView.setNumColumns(getResources().getInteger(R.integer.fragment_book_follow_num_column));
            }
            else {
                gridView.setNumColumns(3);
            }
            // Subclass hook, called only on the first inflation and after every view reference
            // above is set.
            initViews();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loading depends on the session being registered. A signed-in user triggers the follow list
     * and data load only until dataLoaded becomes true, while a guest always gets the empty state.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Started before any request, because loadFollowList may execute a request on this manager
        // straight away.
        spiceManager.start(getActivity());
        boolean isLoggedIn = UserSessionManager.getInstance()
                .getUserSession().isRegistered();
        if (isLoggedIn) {
            if (!dataLoaded) {
                showProgress();
                loadFollowList();
                loadData();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * The dialog is dismissed and stopListener notified before the SpiceManager is asked to stop.
     * The image loader's memory cache is then cleared to free bitmaps while the fragment is not
     * visible.
     */
    @Override
    public void onStop() {
        dismissAll();
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Creates the dialog lazily, at most once per fragment instance.
     */
    protected void initDialog() {
        if (dialog == null) {
            dialog = new AutoDismissDialog(getActivity());
        }
    }

    /**
     * The menu always starts with the rank label; the date label is inserted only for BOOK
     * content, followed by the price and follow-list labels. A BOOK fragment therefore gets four
     * entries and any other type three, so clicks are matched by label text instead of by
     * position.
     */
    protected void setupSortMenu()
    {
        sortMenuPopup = new ListPopupWindow(getActivity());
        final ArrayList<String> options = new ArrayList<>();
        // Labels come from the application context held by AppConfig, so the text does not depend
        // on this fragment being attached.
        final Resources resources = AppConfig.getInstance().getContext().getResources();
        final String firstLabel = resources.getString
                (R.string.fragment_book_follow_author_list_by_rank_menu_label);
        final String thirdLabel = resources.getString
                (R.string.fragment_book_follow_author_list_by_date_menu_label);
        final String secondLabel = resources.getString
                (R.string.fragment_book_follow_author_list_by_price_menu_label);
        final String fourthLabel = resources.getString
                (R.string.title_follow_list);
        options.add(firstLabel);
        if (contentType == ContentType.BOOK.getIntValue()) {
            options.add(thirdLabel);
        }
        options.add(secondLabel);
        options.add(fourthLabel);
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.author_follow_sort_menu_item, options);
        sortMenuPopup.setAdapter(adapter);
        sortMenuPopup.setContentWidth(
                getResources().getDimensionPixelSize(R.dimen.author_follow_sort_menu_width)
        );

        // Picking the entry that is already selected only dismisses the menu. Any other entry
        // updates menuSelection and the label text, then calls applyFilter, which runs
        // onFilterChanged with the current sortType; menuSelection is left for subclasses to read.
        sortMenuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the same options list the adapter shows, so the
                // text always matches one of the labels built above.
                String text = options.get(position);
                if (text.equals(firstLabel)) {
                    if (menuSelection == SORT_RANK) {
                        sortMenuPopup.dismiss();
                        return;  // No extra work
                    }
                    menuSelection = SORT_RANK;
                    sortMenuLabel.setText(firstLabel);
                } else
                if (text.equals(secondLabel)) {
                    if (menuSelection == SORT_DATE) {
                        sortMenuPopup.dismiss();
                        return;  // No extra work
                    }
                    menuSelection = SORT_DATE;
                    sortMenuLabel.setText(secondLabel);
                }
                else
                if (text.equals(thirdLabel)) {
                    if (menuSelection == SORT_PRICE) {
                        sortMenuPopup.dismiss();
                        return;  // No extra work
                    }
                    menuSelection = SORT_PRICE;
                    sortMenuLabel.setText(thirdLabel);
                }
                else
                if (text.equals(fourthLabel))
                {
                    if (menuSelection == SORT_TITLE) {
                        sortMenuPopup.dismiss();
                        return;  // No extra work
                    }
                    menuSelection = SORT_TITLE;
                    sortMenuLabel.setText(fourthLabel);
                }
                applyFilter();
                sortMenuPopup.dismiss();
            }
        });

        // Both views share menuClickListener, which tells them apart by id.
        sortMenuLabel.setOnClickListener(menuClickListener);
        ((TextView) rootView.findViewById(R.id.fragment_book_follow_see_all)).setOnClickListener(menuClickListener);
    }

    /**
     * Runs the filter hook again with the current sort so that subclasses can reload, for example
     * after the cache is cleared or the dropdown changes.
     */
    protected void applyFilter()
    {
        onFilterChanged(sortType);
    }

    /**
     * Hook for subclasses, which receive a SORT_ value. The base version does nothing.
     */
    protected void onFilterChanged(int type){

    }

    /**
     * Returns true when the result and its sub-widget list are both non-null, even when that list
     * is empty. A null argument or any exception thrown while reading the result returns false
     * instead of propagating.
     */
    protected boolean hasSubWidgets(WidgetRequestResult result)
    {
        try {
            if (result.getResult() == null)
                return false;
            List<WidgetInfo> subWidgets = result.getResult().getSubListSubwidgets();
            if (subWidgets == null)
                return false;
            else
                return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Does nothing when the fragment is detached. An empty message is replaced by the common error
     * string. The message must not be null, because isEmpty is called on it.
     */
    protected void showMessage(String message)
    {
        if (getActivity() == null)
            return;

        if (message.isEmpty())
        {
            dialog.show(false, getActivity().getString(R.string.common_error));
        }
        else
        {
            dialog.show(false, message);
        }
    }

    /**
     * Relies on dialog having been created in onCreate.
     */
    protected void dismissAll()
    {
        dialog.dismissDialog();
        if (stopListener != null)
            stopListener.onTap();
    }

    /**
     * Needs rootView and gridView from onCreateView. It swaps the grid for the empty label and
     * also hides the progress bar, so callers do not have to hide it separately.
     */
    protected void showEmptyState()
    {
        TextView label = (TextView) rootView.findViewById(R.id.empty_label);
        label.setText(getActivity().getResources().getString(
                R.string.fragment_book_follow_empty_label));
        label.setTextColor(getResources().getColor(
                R.color.base_text_et_color));
        gridView.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
        hideProgress();
    }

    /**
     * Only swaps visibility back. The label text set by showEmptyState is left as it is.
     */
    protected void hideEmptyState()
    {
        TextView label = (TextView) rootView.findViewById(R.id.empty_label);
        gridView.setVisibility(View.VISIBLE);
        label.setVisibility(View.GONE);
    }

    /**
     * The popup is built once, anchored to the first view passed in, and reused afterwards. On
     * dismiss, a change in the follow count calls trackFollowPage; if the count has dropped to
     * zero, the grid is also cleared and replaced by the empty state. For example, going from 3
     * follows to 2 only tracks, while going from 1 to 0 also shows the empty state.
     */
    protected void showFollowPopup(View listener) {

        followCountBeforePopup = follows.size();
        if (followPopup == null) {
            followPopup = new TopSellerPopup(listener, R.layout.author_popup_follow, false);
            followPopup.setFollowListener(followListener);
            followPopup.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    int count = follows.size();
                    if (followCountBeforePopup != count) {
                        if (count == 0) {
                            // Empty follow list
                            shownItems.clear();
                            // Display empty state
                            showEmptyState();

                        }
                        UserFollowManager.getInstance().trackFollowPage();
                    }
                }
            });
        }
        // The current follows reference is passed on every show, because loadFollowList may have
        // replaced the list since the popup was built.
        followPopup.setFollowList(follows);
        followPopup.showPopup();
    }

    /**
     * Swaps in the caller's list as the displayed list, without copying it, and marks loading as
     * finished.
     */
    protected  void updateItems(List<T> newItems) {
        shownItems = newItems;
        adapter.notifyDataSetChanged();
        loading = false;
    }

    /**
     * Called before each sort or load. Its counterpart sets INVISIBLE rather than GONE, so the
     * layout keeps its space.
     */
    protected void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress()
    {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Emptiness is judged by items, not shownItems. A non-empty list invalidates the adapter so
     * the grid rebuilds its views.
     */
    protected void refreshList() {
        if (items.size() == 0) {
            showEmptyState();
        } else {
            if (adapter != null)
                adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Without the V2 layout this defers to resetFilterButtons. With V2, all four buttons are reset
     * to the normal V2 style, and then only the button for sortType is highlighted and given an
     * arrow.
     */
    protected void updateFilterButtons()
    {
        if (!AppFeatureFlags.useV2Layout) {
            resetFilterButtons();
            return;
        }

        rankButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        rankButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleV2);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dateButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        dateButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleV2);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        priceButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        priceButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleV2);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        titleButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        titleButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleV2);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Arrows go opposite ways per field: rank and date show the ascending arrow for their
        // plain sort, while price and title show the descending arrow; each inverse sort flips its
        // arrow. SORT_ALL leaves every button unhighlighted.
        switch (sortType) {
            case SORT_ALL:
                break;
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                rankButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                // Set after setTextAppearance so that the 14sp size is not overwritten by the
                // style's own size.
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                dateButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                priceButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                titleButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INV_RANK:
                rankButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                rankButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INV_DATE:
                dateButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                dateButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INV_PRICE:
                priceButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                priceButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INV_TITLE:
                titleButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                titleButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlightV2);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Same reset-then-highlight pass as the V2 branch, with the same backgrounds and arrow choices
     * but the non-V2 text styles.
     */
    protected void resetFilterButtons()
    {
        rankButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        rankButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyle);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dateButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        dateButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyle);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        priceButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        priceButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyle);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        titleButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_bg_v2);
        titleButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyle);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);



        switch (sortType) {
            case SORT_ALL:
                break;
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                rankButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                dateButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                priceButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                titleButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INV_RANK:
                rankButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                rankButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INV_DATE:
                dateButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                dateButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_dsc, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INV_PRICE:
                priceButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                priceButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INV_TITLE:
                titleButton.setBackgroundResource(R.drawable.fragment_book_follow_sort_btn_selected_bg_v2);
                titleButton.setTextAppearance(getActivity(), R.style.FragmentBookFollowSortBtnTextStyleHighlight);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rank_sort_asc, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Reads the user id through the session, account and token chain, so a signed-in session is
     * required. The follow's type picks one of four service calls, and a type outside 1 to 4 does
     * nothing.
     */
    protected void onFollowClick(GetUserFollowInfo info, int index)
    {
        int userId = UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken().getUserId();
        String code = info.getCode();
        int type = info.getType();
        if (type == 1) {
            callServiceForType1(info, index, code, userId);
        } else if (type == 2) {
            callServiceForType2(info, index, code, userId);
        } else if (type == 4) {
            callServiceForType4(info, index, code, userId);
        } else if (type == 3) {
            callServiceForType3(info, index, code, userId);
        }
    }

    /**
     * Each of the four callService helpers calls a different ApiRequestManager method with the
     * same code and user id. Each routes its result to onFollowResult with the captured info and
     * popup position.
     */
    protected void callServiceForType3(final GetUserFollowInfo info, final int position,
                                       String code, int userId) {
        AppContext.getInstance().getApiRequest().loadUnfollowAuthor(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, code, userId);
    }

    /**
     * Used for follows of type 2.
     */
    protected void callServiceForType2(final GetUserFollowInfo info, final int position,
                                       String code, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowList(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, code, userId);
    }

    /**
     * Used for follows of type 1.
     */
    protected void callServiceForType1(final GetUserFollowInfo info, final int position,
                                       String code, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowNames(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, code, userId);
    }

    /**
     * Used for follows of type 4.
     */
    protected void callServiceForType4(final GetUserFollowInfo info, final int position,
                                       String code, int userId) {
        AppContext.getInstance().getApiRequest().loadFollowData(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
            @Override
            public void onResult(LoadResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, code, userId);
    }

    /**
     * followPopup must exist, which holds because these calls start only from the popup's
     * listener. On success the row at index is removed and UserFollowManager records the item as
     * no longer followed. On failure the popup list is refreshed and the server message is shown
     * as a short toast.
     */
    protected void onFollowResult(LoadResult<UserFollowInfo> result, GetUserFollowInfo info, int index) {
        if (result.isSuccess()) {
            followPopup.removeFollowAt(index);
            UserFollowManager.getInstance().updateFollow(info, contentType, false);
        } else {
            followPopup.refreshFollowList();
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hook for subclasses. The base version does nothing.
     */
    public void onClearData() {

    }

    /**
     * Observer callback for analytic events. Logout clears follows and the shown items and shows
     * the empty state. Login, session change and profile update all run reloadData, and any other
     * data is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            AnalyticEvent evt = (AnalyticEvent)data;
            if (evt.getType() == AnalyticEvent.LOGOUT) {
                follows.clear();
                shownItems.clear();
                showEmptyState();
            } else if (evt.getType() == AnalyticEvent.LOGIN) {
                reloadData();
            } else if (evt.getType() == AnalyticEvent.SESSION_CHANGED) {
                reloadData();
            } else if (evt.getType() == AnalyticEvent.PROFILE_UPDATED) {
                reloadData();
            }
        }
    }

    /**
     * The cache is cleared before applyFilter, so requests started by onFilterChanged fetch fresh
     * widget results instead of cached ones for the previous user. The follow list is then
     * reloaded.
     */
    protected void reloadData() {
        showProgress();
        clearWidgetCache();
        applyFilter();
        loadFollowList();
    }

    // Drops the cached widget results for every sort key
    protected void clearWidgetCache() {
        // Each key is the fixed prefix followed by a sort key string. For example, rankSortKey
        // produces "key_v3_melnevex_get_by_widgetKEY_RANK".
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + defaultSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + rankSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + invertRankSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + dateSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + invertDateSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + priceSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + invertPriceSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + titleSortKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + invertTitleSortKey);
    }

    /**
     * When UserFollowManager has no follows cached, this sends a service request listing the
     * follow types this content type wants and also asks the manager to load. Otherwise it refills
     * follows in place from the cached list. With cached types 1, 2, 3 and 4, a BOOK fragment
     * keeps 1, 3 and 4, and any other content type keeps 2 and 4.
     */
    protected void loadFollowList()
    {
        List<GetUserFollowInfo> newFollows;

        newFollows = UserFollowManager.getInstance().getFollows();
        if (newFollows.size() == 0) {
            List<Byte> params = new ArrayList<Byte>();

            if (contentType == ContentType.BOOK.getIntValue())
            {
                // Inserting at indexes 0, 1 and 2 into an empty list gives the same order as
                // appending.
                params.add(0, (byte) 1);
                params.add(1, (byte) 3);
                params.add(2, (byte) 4);
            }
            else
            {
                params.add(0, (byte) 2);
                params.add(1, (byte) 4);
            }
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                    ObServiceContext.getInstance().requestGetUserFollowInfo(params);
            // The request runs asynchronously, so follows is updated only after this method
            // returns. A failure is ignored, and follows keeps whatever it held.
            spiceManager.execute(request,  new RequestListener<GetUserFollowRequestResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(GetUserFollowRequestResult r) {
                    // Replaces the reference rather than filling the existing list. Because
                    // showFollowPopup passes the current reference on every show, the new list
                    // appears the next time the popup opens.
                    follows = r.getResult();
                }
            });
            // Also asks the manager to load, so that a later call can take the cached branch.
            UserFollowManager.getInstance().loadFollows(spiceManager);
        } else {
            // Cleared and refilled in place, so the list object stays the same.
            follows.clear();
            if (contentType == ContentType.BOOK.getIntValue())
            {
                for (GetUserFollowInfo follow : newFollows) {
                    if (follow.getType() != 2) {
                        follows.add(follow);
                    }
                }
            }
            else
            {
                for (GetUserFollowInfo follow : newFollows) {
                    if (follow.getType() == 2 ||
                            follow.getType() == 4) {
                        follows.add(follow);
                    }
                }
            }
        }
    }
    /**
     * Dispatches by content type to one of two subclass hooks. BOOK content uses loadBookFollows,
     * and every other type uses loadNonBookFollows.
     */
    protected void loadData() {
        if (contentType == ContentType.BOOK.getIntValue())
            loadBookFollows();
        else
            loadNonBookFollows();
    }


    /**
     * Subclass hook for loading book items. The base version does nothing.
     */
    protected void loadBookFollows()
    {}

    /**
     * Subclass hook for loading items of any content type other than BOOK.
     */
    protected void loadNonBookFollows()
    {}

    /**
     * Called once from onCreateView after every view reference is set.
     */
    protected void initViews() {
    }

    /**
     * Hook for subclasses, receiving loaded items along with their type, device id and count.
     */
    protected void onItemsLoaded(String type, String deviceID, List<T> items, int count) {
    }

    /**
     * Only the four plain sorts map to a suffix: RANK gives ".all", DATE ".category", PRICE
     * ".author" and TITLE ".publisher". Any other value, including SORT_ALL and every inverse such
     * as SORT_INV_RANK, returns null, which callers must handle.
     */
    protected String getSortSuffix(int menuPos)
    {
        if (menuPos == SORT_RANK)
        {
            return ".all";
        }
        else if (menuPos == SORT_DATE)
        {
            return ".category";
        }
        else if (menuPos == SORT_PRICE)
        {
            return ".author";
        } else if (menuPos == SORT_TITLE) {
            return ".publisher";
        }
        return null;
    }

    /**
     * Hook for subclasses when a page is selected. It receives the page position and a vertical
     * offset.
     */
    protected void onPageSelected(int postion, int yOffset)
    {}

    /**
     * Hook for subclasses when a search keyword is submitted. Nothing in this class stores it in
     * currentQuery.
     */
    protected void onKeywordSubmitted(String s)
    {

    }

    /**
     * Hook for subclasses once a widget result has loaded.
     */
    protected void onWidgetLoaded(WidgetRequestResult widget)
    {
    }

    /**
     * Hook for subclasses once a sub-widget's items have loaded, with their type, count and the
     * related follows.
     */
    protected void onWidgetItemsLoaded(WidgetRequestResult subWidget, int type, int count, List<GetUserFollowInfo> resultFollows)
    {

    }

    /**
     * Hook for subclasses on every keyword edit. The base version does nothing.
     */
    protected void onKeywordChanged(String s)
    {

    }

}
