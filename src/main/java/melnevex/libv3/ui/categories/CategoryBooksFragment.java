/*
 * Shows a grid of book items for one category in one of two modes. When built with a widget
 * result, its sub-widgets supply sorted lists (rank, date, price, title, each with an inverted
 * variant), and the sort bar and head image are shown. When built with a plain list, the grid
 * shows that list and pull-to-refresh reloads it from the back issues for the magazine code.
 * onStart starts the SpiceManager and calls applyDefaultSort until one sorted load has succeeded;
 * loadWidgetById replaces widgetList and rebuilds the grid, and scrolling to the end appends pages
 * via loadMoreWidgets. Callbacks share sortMode, widgetId, widgetList and the loadingMore guard.
 */
package melnevex.libv3.ui.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.R;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetListRequestResult;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

/**
 * Content comes only through the two argument constructors. The no-argument one leaves widgetList
 * empty, widgetResult null and the action handler unset.
 */
public class CategoryBooksFragment extends TrackedFragment {



    /**
     * Passed unchanged to the action handler, each item view, each WidgetInfoItem and the
     * deep-link opener.
     */
    private int viewType;
    /**
     * These keys start as placeholders and are reassigned by applySort to prefix plus widget id.
     * Because they are static, the last value is shared by every instance of this fragment.
     */
    private static String defaultKey = "KEY_DEFAULT";
    private static String rankKey = "KEY_RANK";
    private static String priceKey = "KEY_PRICE";
    private static String dateKey = "KEY_DATE";
    private static String titleKey = "KEY_TITLE";
    private static String invertRankKey = "KEY_INVERTRANK";
    private static String invertPriceKey = "KEY_INVERTPRICE";
    private static String invertDateKey = "KEY_INVERTDATE";
    private static String invertTitleKey = "KEY_INVERTTITLE";

    /**
     * When it equals "Date", every grid rebuild performs a click on the date button.
     */
    private String sortType;

    /**
     * Codes 1 to 4 select sub-widget indexes 1 to 4, and codes 5 to 8 select the same indexes with
     * a ".desc" id suffix. SORT_DEFAULT selects index 0.
     */
    private final static int SORT_DEFAULT = 0;
    private final static int SORT_RANK = 1;
    private final static int SORT_DATE = 2;
    private final static int SORT_PRICE = 3;
    private final static int SORT_TITLE = 4;
    private final static int SORT_INVERT_RANK = 5;
    private final static int SORT_INVERT_DATE = 6;
    private final static int SORT_INVERT_PRICE = 7;
    private final static int SORT_INVERT_TITLE = 8;

    /**
     * Each prefix is joined with the requested widget id, e.g. "categories_rank" plus "abc" gives
     * "categories_rankabc".
     */
    private final static String PREFIX_DEFAULT = "categories_default";
    private final static String PREFIX_RANK = "categories_rank";
    private final static String PREFIX_INVERT_RANK = "categories_invertrank";
    private final static String PREFIX_DATE = "categories_date";
    private final static String PREFIX_INVERT_DATE = "categories_invertdate";
    private final static String PREFIX_PRICE = "categories_price";
    private final static String PREFIX_INVERT_PRICE = "categories_invertprice";
    private final static String PREFIX_TITLE = "categories_title";
    private final static String PREFIX_INVERT_TITLE = "categories_inverttitle";

    /**
     * Click handlers compare against this to choose between a normal and an inverted sort, and
     * both highlight methods read it.
     */
    private int sortMode = 0;

    /**
     * Read only by the pull-to-refresh request for back issues.
     */
    private String magazineCode;
    /**
     * Non-null selects sorted mode: it supplies subWidgets, keeps the sort bar visible, drives the
     * default sort and head image, and is logged in onCreate.
     */
    private WidgetRequestResult widgetResult;
    private View rootView;

    private AutoDismissDialog loadingDialog;
    /**
     * Holds the id last sent by loadWidgetById, including any ".desc" suffix, so paging continues
     * the same sorted list.
     */
    private String widgetId = "";

    /**
     * Lets the scroll listener issue one page request at a time. updateBookList and applySort
     * clear it. A failed or empty page leaves it set, so no further page is requested until one of
     * those runs.
     */
    private boolean loadingMore = false;
    /**
     * Set by the first successful sorted load, so a later onStart keeps the current list instead
     * of reapplying the default sort. List mode never sets it, so each onStart rebuilds the grid
     * from widgetList.
     */
    private boolean hasLoaded = false;

    /**
     * Sort sources indexed 0 to 4 by applySort; empty in list mode and when the no-argument
     * constructor is used.
     */
    private List<WidgetInfo> subWidgets = new ArrayList<>();

    private ArrayAdapter<WidgetInfo> gridAdapter;
    /**
     * The adapter reads this field on every call, so reassigning it and notifying the adapter is
     * enough to refresh the grid.
     */
    private List<WidgetInfo> widgetList = new ArrayList<>();

    private String currentSortKey = "";
    private DisplayImageOptions imageOptions = ImageOptionsHelper.getDefaultOptions();

    /**
     * Started in onStart and asked to stop in onStop. It is also shared with the action handler,
     * item views and deep-link opening.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private Button rankButton;
    private Button dateButton;
    private Button priceButton;
    private Button titleButton;
    private RefreshHelper refreshHelper;

    /**
     * Handler given to every item view, built with this fragment, the spice manager and viewType.
     */
    private ContentActionHandler bookItemAdapter;

    private ImageView headImageView;
    private LinearLayout headContainer;
    private SwipeRefreshLayout refreshLayout;

    public CategoryBooksFragment() {

    }

    /**
     * List mode: widgetResult stays null, so the sort bar is hidden, pull-to-refresh is set up,
     * and this list is shown as given.
     */
    public CategoryBooksFragment(List<WidgetInfo> widgetList, int viewType, String magazineCode) {
        this.widgetList = widgetList;
        this.viewType = viewType;
        this.magazineCode = magazineCode;
        this.bookItemAdapter = new ContentActionHandler(this, spiceManager, this.viewType);
    }

    /**
     * Sorted mode: requires widgetResult.getResult() to be non-null, because its sub-widgets are
     * read immediately.
     */
    public CategoryBooksFragment(WidgetRequestResult widgetResult, int viewType) {
        this.widgetResult = widgetResult;
        this.subWidgets = widgetResult.getResult().getSubListSubwidgets();
        this.viewType = viewType;
        this.bookItemAdapter = new ContentActionHandler(this, spiceManager, this.viewType);
    }

    /**
     * Restyles all four buttons as unselected, then marks the one matching sortMode with a
     * selected style and a direction icon. Rank and date show descending for their normal mode and
     * ascending when inverted; price and title show the reverse. Without the alternate flag, the
     * same work is done by resetSortButtonsStyle with the standard styles. SORT_DEFAULT leaves
     * every button unselected.
     */
    private void updateSortButtonsHighlight() {
        if (!AppFeatureFlags.useAlternateStyle) {
            resetSortButtonsStyle();
        } else {
            rankButton.setBackgroundResource(R.drawable.sort_button_background);
            rankButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate);
            rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            dateButton.setBackgroundResource(R.drawable.sort_button_background);
            dateButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate);
            dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            priceButton.setBackgroundResource(R.drawable.sort_button_background);
            priceButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate);
            priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            titleButton.setBackgroundResource(R.drawable.sort_button_background);
            titleButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate);
            titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            switch (sortMode) {
                case SORT_RANK:
                    rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    rankButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                    // Set after setTextAppearance so the fixed 14 size overrides whatever size the
                    // style sets.
                    rankButton.setTextSize(14);
                    break;
                case SORT_DATE:
                    dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    dateButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                    dateButton.setTextSize(14);
                    break;
                case SORT_PRICE:
                    priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    priceButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                    priceButton.setTextSize(14);
                    break;
                case SORT_TITLE:
                    titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    titleButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                    titleButton.setTextSize(14);
                    break;
                case SORT_INVERT_RANK:
                    rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    rankButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                    rankButton.setTextSize(14);
                    break;
                case SORT_INVERT_DATE:
                    dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    dateButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                    dateButton.setTextSize(14);
                    break;
                case SORT_INVERT_PRICE:
                    priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    priceButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                    priceButton.setTextSize(14);
                    break;
                case SORT_INVERT_TITLE:
                    titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                    titleButton.setTextAppearance(getActivity(), R.style.SortButtonText_Alternate_Selected);
                    titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                    titleButton.setTextSize(14);
                    break;
            }
        }
    }

    /**
     * Same selection logic as the alternate branch above, but with the standard text styles.
     */
    private void resetSortButtonsStyle() {
        rankButton.setBackgroundResource(R.drawable.sort_button_background);
        rankButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dateButton.setBackgroundResource(R.drawable.sort_button_background);
        dateButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        priceButton.setBackgroundResource(R.drawable.sort_button_background);
        priceButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        titleButton.setBackgroundResource(R.drawable.sort_button_background);
        titleButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (sortMode) {
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INVERT_RANK:
                rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INVERT_DATE:
                dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INVERT_PRICE:
                priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INVERT_TITLE:
                titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonText_Selected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Shows the loading dialog, records sortBy, and requests the sub-widget picked by index. For
     * example, SORT_INVERT_PRICE takes the id of subWidgets.get(3), say "p", requests "p.desc" and
     * sets the key to "categories_invertpricep.desc". This needs at least index + 1 sub-widgets;
     * SORT_TITLE reads index 4, so it needs five.
     */
    private void applySort(int sortBy) {
        String widgetId;
        // Returning before show() ensures an empty sort list never opens a dialog that no request
        // would dismiss.
        if (subWidgets.isEmpty()) {
            return;
        }
        // The dialog is dismissed when the load succeeds or fails.
        this.loadingDialog.show(false, this.getActivity().getString(R.string.loading));
        this.sortMode = sortBy;
        // Inverted sorts request the ".desc" variant of the matching sub-widget
        switch (sortBy) {
            case SORT_DEFAULT:
                widgetId = subWidgets.get(0).getId();
                currentSortKey = defaultKey = PREFIX_DEFAULT + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_RANK:
                widgetId = subWidgets.get(1).getId();
                currentSortKey = rankKey = PREFIX_RANK + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_DATE:
                widgetId = subWidgets.get(2).getId();
                currentSortKey = dateKey = PREFIX_DATE + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_PRICE:
                widgetId = subWidgets.get(3).getId();
                currentSortKey = priceKey = PREFIX_PRICE + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_TITLE:
                widgetId = subWidgets.get(4).getId();
                currentSortKey = titleKey = PREFIX_TITLE + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_INVERT_RANK:
                widgetId = subWidgets.get(1).getId() + ".desc";
                currentSortKey = invertRankKey = PREFIX_INVERT_RANK + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_INVERT_DATE:
                widgetId = subWidgets.get(2).getId() + ".desc";
                currentSortKey = invertDateKey = PREFIX_INVERT_DATE + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_INVERT_PRICE:
                widgetId = subWidgets.get(3).getId() + ".desc";
                currentSortKey = invertPriceKey = PREFIX_INVERT_PRICE + widgetId;
                loadWidgetById(widgetId);
                break;
            case SORT_INVERT_TITLE:
                widgetId = subWidgets.get(4).getId() + ".desc";
                currentSortKey = invertTitleKey = PREFIX_INVERT_TITLE + widgetId;
                loadWidgetById(widgetId);
                break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
        }
        // Cleared as soon as the request is issued, so paging is allowed again once the new list
        // arrives.
        loadingMore = false;
    }

    private void hideLoadingDialog() {
        loadingDialog.dismissDialog();
    }

    /**
     * Stores widgetId before the request so loadMoreWidgets pages the same list. On success it
     * sets hasLoaded, replaces widgetList with the result's sub-widgets and rebuilds the grid. On
     * failure it only dismisses the dialog and shows a toast, leaving the previous list in place.
     */
    private void loadWidgetById(final String widgetId) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        this.widgetId = widgetId;
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                hideLoadingDialog();
                Toast.makeText(getActivity(), "Failed, Please try again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
                hasLoaded = true;
                hideLoadingDialog();
                widgetList = widgetRequestResult.getResult().getSubListSubwidgets();
                showBookGrid();
            }
        });
    }

    /**
     * Called from onCreate so that applySort and onStop find a dialog to show and dismiss.
     */
    private void ensureLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new AutoDismissDialog(this.getActivity());
        }
    }

    /**
     * Creates a new adapter on every call and attaches fresh click and scroll listeners. getCount
     * returns 0 while widgetList is null.
     */
    private void showBookGrid() {
        GridView gridView = (GridView) this.rootView.findViewById(R.id.book_grid);
        gridAdapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                if (widgetList == null) {
                    return 0;
                } else {
                    return widgetList.size();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are assumed to be FeatureBookItemView, since every row this
                // adapter creates is one.
                FeatureBookItemView view = convertView == null ? new FeatureBookItemView(getActivity(), spiceManager, bookItemAdapter, viewType) : (FeatureBookItemView) convertView;
                view.setInfo(new WidgetInfoItem(widgetList.get(position), viewType));
                return view;
            }
        };

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String widgetTitle;
                // Both branches open the tapped item's link, passing the whole list, the position
                // and the item's mature-content flag.
                if (widgetResult == null) {
                    widgetTitle = widgetList.get(position).getTitle();
                    DeepLinkHandler.openWidgets(widgetList.get(position).getLinkUrl(), widgetList, position, getActivity(), spiceManager, viewType, widgetList.get(position).isMatureContent());
                } else {
                    widgetTitle = widgetResult.getResult().getTitle();
                    DeepLinkHandler.openWidgets(widgetList.get(position).getLinkUrl(), widgetList, position, getActivity(), spiceManager, viewType, widgetList.get(position).isMatureContent());
                }
            }
        });

        // Registered through FragmentTabs rather than on the grid directly.
        FragmentTabs.getInstance().addScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetch the next page once the last item comes into view
                int lastItem = firstVisibleItem + visibleItemCount;
                // A zero end index would equal a zero totalItemCount on an empty grid, so without
                // this return an empty grid would request a page.
                if (lastItem == 0) {
                    return;
                }
                // Example: first visible item 3, 9 visible, 12 total gives 12 == 12, so up to 48
                // items are requested starting at offset 12.
                if (lastItem == totalItemCount) {
                    if (!loadingMore) {
                        loadingMore = true;
                        loadMoreWidgets(totalItemCount, 48);
                    }
                }
            }
        });

        if ( (sortType != null) && (sortType.equals("Date")) ) dateButton.performClick();//click on date if that's condition

    }

    /**
     * Used only in list mode. A refresh re-requests the back issues for magazineCode; success
     * replaces widgetList, rebuilds the grid and ends the spinner with true, while failure shows a
     * toast and ends it with false.
     */
    private void setupRefresh() {
        refreshHelper = new RefreshHelper(getActivity(), refreshLayout, new RefreshCallback() {
            @Override
            public void onRefresh() {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetBackIssueByMagazineCode(magazineCode);
                spiceManager.execute(request, new RequestListener<WidgetListRequestResult>() {

                    @Override
                    public void onRequestFailure(SpiceException exception) {
                        Toast.makeText(getActivity(), "Failed, Please try again", Toast.LENGTH_SHORT).show();
                        refreshHelper.finishRefresh(false);
                    }

                    @Override
                    public void onRequestSuccess(WidgetListRequestResult result) {
                        widgetList = result.getResult();
                        showBookGrid();
                        refreshHelper.finishRefresh(true);
                    }
                });
            }
        });
    }

    /**
     * Requests size items from offset from for the current widgetId. A non-empty page is appended
     * to the existing list in place and published through updateBookList. Failures are ignored.
     */
    private void loadMoreWidgets(int from, int size) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(widgetId, from, size);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(SubWidgetRequestResult subWidgetRequestResult) {
                // An empty page means the end of the list, and loadingMore stays set, so scrolling
                // stops requesting pages.
                if (subWidgetRequestResult.getResult().size() == 0) {
                    return;
                }
                // Mutates the same list object the adapter is already reading.
                widgetList.addAll(subWidgetRequestResult.getResult());
                updateBookList(widgetList);
            }
        });
    }

    /**
     * Needs showBookGrid to have run first, because it notifies the adapter that showBookGrid
     * creates.
     */
    public void updateBookList(List<WidgetInfo> widgetList) {
        this.widgetList = widgetList;
        gridAdapter.notifyDataSetChanged();
        loadingMore = false;
    }

    /**
     * In list mode this only shows the grid. In sorted mode it maps the result's default sort name
     * to a mode: "Date" to SORT_DATE (index 2), "Rank" to 1, "Price" to 3, "Title" to 4. A null or
     * any other name uses SORT_DEFAULT at index 0. It then highlights the buttons and loads the
     * head image.
     */
    protected void applyDefaultSort() {
        if (widgetResult == null) {
            showBookGrid();
            return;
        }
        if (widgetResult.getResult().getDefaultSort() == null) {
            applySort(SORT_DEFAULT);
            sortMode = SORT_DEFAULT;
        } else if (widgetResult.getResult().getDefaultSort().equals("Date")) {
            applySort(SORT_DATE);
            sortMode = SORT_DATE;
        } else if (widgetResult.getResult().getDefaultSort().equals("Rank")) {
            applySort(SORT_RANK);
            sortMode = SORT_RANK;
        } else if (widgetResult.getResult().getDefaultSort().equals("Price")) {
            applySort(SORT_PRICE);
            sortMode = SORT_PRICE;
        } else if (widgetResult.getResult().getDefaultSort().equals("Title")) {
            applySort(SORT_TITLE);
            sortMode = SORT_TITLE;
        } else {
            sortMode = SORT_DEFAULT;
            applySort(SORT_DEFAULT);
        }
        // Runs after applySort has set sortMode, so the highlight matches the sort just requested.
        updateSortButtonsHighlight();
        loadHeadImage();
    }

    /**
     * A null URL hides the header. Otherwise Glide loads the image with a half-size thumbnail
     * shown first, and the header is made visible. If that throws, the load is retried once for a
     * non-empty URL; otherwise the header is hidden.
     */
    private void loadHeadImage() {
        String imageUrl = widgetResult.getResult().getHeadImageUrl();
        try {
            if (imageUrl == null) {
                headContainer.setVisibility(View.GONE);
            } else {
                Glide.with(this.getContext()).load(imageUrl).thumbnail(0.5f).into(headImageView);
                headContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Glide.with(this.getContext()).load(imageUrl).thumbnail(0.5f).into(headImageView);
                headContainer.setVisibility(View.VISIBLE);
            } else {
                headContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onLayoutReplaced() {

    }

    /**
     * The dialog is built here because it needs the activity, and it must exist before onStart can
     * sort. In sorted mode the result's title and id are logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ensureLoadingDialog();
        if (widgetResult != null) {
            getSessionTracker().logEvent(widgetResult.getResult().getTitle(), widgetResult.getResult().getId());
        }
    }

    /**
     * Inflates and wires the layout only once and returns the same rootView on later calls, so
     * listeners are never attached twice. Each sort button toggles: from another mode a rank click
     * gives SORT_RANK, a second gives SORT_INVERT_RANK, and a third returns to SORT_RANK, because
     * SORT_INVERT_RANK is not SORT_RANK.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_category_books, container, false);
            rankButton = (Button) rootView.findViewById(R.id.sort_rank_button);
            dateButton = (Button) rootView.findViewById(R.id.sort_date_button);
            priceButton = (Button) rootView.findViewById(R.id.sort_price_button);
            titleButton = (Button) rootView.findViewById(R.id.sort_title_button);
            headContainer = (LinearLayout)rootView.findViewById(R.id.head_image_container);
            headImageView = (ImageView)rootView.findViewById(R.id.head_image);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

            rankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sortMode is set before the highlight is updated so the button restyles at
                    // once, before the load finishes.
                    if (sortMode != SORT_RANK) {
                        sortMode = SORT_RANK;
                        updateSortButtonsHighlight();
                        applySort(SORT_RANK);
                    } else {
                        sortMode = SORT_INVERT_RANK;
                        updateSortButtonsHighlight();
                        applySort(SORT_INVERT_RANK);
                    }

                }

            });
            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != SORT_DATE) {
                        sortMode = SORT_DATE;
                        updateSortButtonsHighlight();
                        applySort(SORT_DATE);
                    } else {
                        sortMode = SORT_INVERT_DATE;
                        updateSortButtonsHighlight();
                        applySort(SORT_INVERT_DATE);
                    }
                }

            });
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != SORT_PRICE) {
                        sortMode = SORT_PRICE;
                        updateSortButtonsHighlight();
                        applySort(SORT_PRICE);
                    } else {
                        sortMode = SORT_INVERT_PRICE;
                        updateSortButtonsHighlight();
                        applySort(SORT_INVERT_PRICE);
                    }
                }

            });
            titleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortMode != SORT_TITLE) {
                        sortMode = SORT_TITLE;
                        updateSortButtonsHighlight();
                        applySort(SORT_TITLE);
                    } else {
                        sortMode = SORT_INVERT_TITLE;
                        updateSortButtonsHighlight();
                        applySort(SORT_INVERT_TITLE);
                    }
                }

            });
            // List mode has no sub-widgets to sort, so the bar is hidden and pull-to-refresh is
            // used instead.
            if (widgetResult == null) {
                rootView.findViewById(R.id.sort_bar).setVisibility(View.GONE);
                setupRefresh();
            }
        }
        return this.rootView;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * The spice manager must start before applyDefaultSort issues requests through it.
     */
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this.getActivity());
        if (!hasLoaded)
            applyDefaultSort();

        getSessionTracker().logScreenView("Screen - Back Issues");
    }

    /**
     * Closes any open loading dialog, asks the spice manager to stop, and clears Universal Image
     * Loader's memory cache before the superclass stop.
     */
    @Override
    public void onStop() {
        this.loadingDialog.dismissDialog();
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

}
