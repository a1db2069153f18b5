/*
 * A base fragment for paged explore grids. It inflates one cached layout, wires date, rank and
 * title sort buttons plus an optional access-level filter popup, and shows items through
 * DiscoverAdapter. Subclasses supply loadPage, the content type, the link URL and whether sorting
 * is local. Loaded pages come back through onDataLoaded, which appends to allItems and rebuilds
 * displayedItems, the list the adapter is built on. onStart triggers the first load once, after
 * initViews (run from onViewCreated) has found the views. A sort click either re-sorts allItems in
 * memory or cancels requests, clears both lists and reloads. It also rebuilds sortOrder, which
 * subclasses send with each request.
 */
package melnevex.libv3.ui.base.explore;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import app.support.TaggedLog;
import com.bumptech.glide.Glide;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.callback.DownloadListenerHolder;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.servicemanager.ServiceObserveManager;

public abstract class ExploreListFragment extends BaseAnalyticsFragment {
    protected static final String ROW_POSITION_KEY = "row_position";
    protected static final String LINK_URL_KEY = "link_url";
    protected static final int PAGE_SIZE = 30;
    protected static final String SEEALL_CACHE_KEY = "key_cache_seeall_magazine";
    protected final String defaultFilterId = "-1";
    protected ListMagazine magazineList;
    protected String categoryId;
    protected MagazineActions dataSource;
    private ServiceObserveManager requestService = new ServiceObserveManager();
    protected String filterId = "-1";
    private DiscoverAdapter adapter;
    /**
     * Holds a field name optionally followed by " desc". onSortButtonClicked rebuilds it from
     * sortField, and subclasses read it through getSortOrder.
     */
    private String sortOrder = "availableDate desc";
    private String sortField = "availableDate";
    private Comparator<MagazineInfo> sortComparator;
    private Button lastClickedButton;
    /**
     * These three flags mark the active sort field. A click on the active button only flips the
     * direction, while a click on another button switches the field.
     */
    private boolean dateSelected = true;
    private boolean titleSelected;
    private boolean rankSelected;
    private String[] sortLabels;
    /**
     * The label last applied by the access-level filter; picking the same label again in the popup
     * changes nothing.
     */
    private String selectedSortLabel;
    private boolean filterApplied;
    private boolean initialized;
    private boolean matureEnabled = true;
    /**
     * Every loaded item in arrival order. displayedItems is the sorted and filtered list the
     * adapter draws, so all display changes go through it.
     */
    private ArrayList<MagazineInfo> allItems = new ArrayList<MagazineInfo>();
    protected ArrayList<MagazineInfo> displayedItems = new ArrayList<MagazineInfo>();
    /**
     * The item count at which the last scroll-triggered load fired. Resetting it to 0 or -1 allows
     * a new load at that count.
     */
    protected int lastLoadedCount;
    protected boolean loading;
    private View rootView;
    private Button sortButton;
    protected Button dateButton;
    private Button rankButton;
    private Button titleButton;
    protected GridView gridView;
    protected ProgressBar progressBar;
    protected LinearLayout emptyLayout;
    protected RelativeLayout contentLayout;
    /**
     * Set when a page comes back empty or a row is served locally. It blocks scroll paging until a
     * sort or filter change resets it.
     */
    protected boolean endReached;

    protected abstract boolean loadPage();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mirrors the parental control preference. addIfAllowed uses it to drop mature items, and
        // subclasses pass it with requests.
        if (AppPreferences.isParentalControlOn(getActivity())) {
            matureEnabled = true;
        } else {
            matureEnabled = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view reuses the same widgets, and initViews
        // looks them up again on it.
        if (rootView == null) {
            rootView = inflater.inflate(
                    ResourceIds.LayoutIds.fragment_explore_list,
                    container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        Glide.with(getContext()).resumeRequests();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView(getScreenName());
        requestService.start(getActivity());
        // Only the first start loads a page; later starts after onStop keep the loaded data.
        // progressBar and dateButton must already be set by initViews.
        if (!initialized) {
            progressBar.setVisibility(View.VISIBLE);
            loadPage();
            initialized = true;
            dateButton.setSelected(true);
        }
    }

    @Override
    public void onStop() {
        requestService.stop();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    protected void initViews() {
        // Starts equal to the first label, so picking that label in the popup before any other
        // choice does nothing.
        selectedSortLabel = getResources().getString(ResourceIds.StringIds.filter_premium);
        gridView = (GridView) rootView.findViewById(ResourceIds.ViewIds.grid_view);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.progress_bar);
        contentLayout = (RelativeLayout) rootView.findViewById(ResourceIds.ViewIds.layout_content);
        emptyLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.layout_empty);
        LinearLayout sortContainer = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.layout_sort_bar);
        sortContainer.setVisibility(View.VISIBLE);
        sortButton = (Button) rootView.findViewById(ResourceIds.ViewIds.btn_filter);
        // Without sort options sortLabels stays null, which filterByPermission checks before
        // filtering.
        if (hasSortOptions()) {
            sortLabels = new String[3];
            sortLabels[0] = getResources().getString(ResourceIds.StringIds.filter_premium);
            sortLabels[1] = getResources().getString(ResourceIds.StringIds.filter_basic);
            sortLabels[2] = getResources().getString(ResourceIds.StringIds.filter_free);
            sortButton.setText(sortLabels[0]);
            setupSortButton();
        } else {
            sortButton.setVisibility(View.GONE);
        }
        rankButton = (Button) rootView.findViewById(ResourceIds.ViewIds.btn_sort_rank);
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickedButton = (Button) v;
                onSortButtonClicked(rankButton, rankSelected);
            }
        });
        // Rank sorting is offered only for magazines here; onDataLoaded shows the button again
        // whenever sorting is local.
        if (ContentType.MAGAZINE != getContentType()) {
            rankButton.setVisibility(View.GONE);
        }
        dateButton = (Button) rootView.findViewById(ResourceIds.ViewIds.btn_sort_date);
        // Date descending is the starting order, matching the initial sortOrder and dateSelected.
        dateButton.setSelected(true);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickedButton = (Button) v;
                onSortButtonClicked(dateButton, dateSelected);
            }
        });
        titleButton = (Button) rootView.findViewById(ResourceIds.ViewIds.btn_sort_title);
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickedButton = (Button) v;
                onSortButtonClicked(titleButton, titleSelected);
            }
        });
        lastClickedButton = dateButton;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                final MagazineInfo magazine = (MagazineInfo) parent.getAdapter().getItem(position);
                // A mature item opens directly once the warning has been turned off. Otherwise a
                // dialog asks first, and ticking its checkbox turns the warning off for later
                // taps.
                if (magazine.isMatureContent()) {
                    if (!AppPreferences.shouldShowContentWarning(getActivity())) {
                        openMagazine(magazine);
                    } else {
                        Resources resources = getResources();
                        // The continue action opens the item. The other action turns parental
                        // control on and publishes an analytics event, but does not open the item.
                        DialogHelper.getInstance().showCheckboxDialog(getActivity(), true,
                                resources.getString(ResourceIds.StringIds.mature_content_title),
                                resources.getString(ResourceIds.StringIds.mature_content_message),
                                resources.getString(ResourceIds.StringIds.action_continue),
                                resources.getString(ResourceIds.StringIds.action_enable_parental_control),
                                new DialogHelper.OnCheckedListener() {
                                    @Override
                                    public void onChecked(boolean status) {
                                        if (status) {
                                            setMatureAccepted(getActivity());
                                        }

                                        openMagazine(magazine);
                                    }
                                }
                                , new DialogHelper.OnCheckedConfirmListener() {
                                    @Override
                                    public void onCheckedConfirm(boolean status) {
                                        if (status) {
                                            setMatureAccepted(getActivity());
                                        }
                                        AppPreferences.setParentalControl(getActivity(),true);
                                        AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.PARENTAL_CONTROL_ON, null));
                                    }
                                });
                    }
                } else {
                    openMagazine(magazine);
                }
            }
        });

        // Created once and kept across view recreations. It is given displayedItems, which later
        // methods change in place before notifying it.
        if (adapter == null) {
            adapter = new DiscoverAdapter(getActivity(), displayedItems, filterApplied,
                    dataSource, getContentType().getIntValue());
        }
        gridView.setAdapter(adapter);

    }

    protected abstract boolean hasSortOptions();

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setMagazineList(ListMagazine magazineList) {
        this.magazineList = magazineList;
    }

    protected void setDataSource(MagazineActions dataSource) {
        this.dataSource = dataSource;
    }

    protected void onLocalFilterChanged() {
    }

    protected abstract boolean sortsLocally();

    private void openMagazine(final MagazineInfo magazine) {
        onBeforeOpen();
        // The issue code is taken from the item's link path before the registered download
        // listener opens the item.
        magazine.setIssueCode(BookFileStorage.extractRelativePath(magazine.getLink()));
        DownloadListenerHolder.getInstance().getListener().openMagazine(getContentType().getIntValue(), magazine.getCode(), magazine);
    }

    protected void onBeforeOpen() {
    }

    protected abstract ContentType getContentType();

    @Override
    protected String getScreenName() {
        return "discover-list";
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    private void trackScreenView(String name) {
        // Nothing is sent when no catalog country is known or when the content type is none of the
        // four handled ones.
        if (CatalogStore.getInstance().getSelectedCatalog() == null ||
                CatalogStore.getInstance().getSelectedCatalog().getCountryCode() == null) {
            return;
        }
        String parlaValue = "";
        if (getContentType().getIntValue() == ContentType.MAGAZINE.getIntValue()) {
            parlaValue = "magazine";

        } else if (getContentType().getIntValue() == ContentType.BOOK.getIntValue()) {
            parlaValue = "book";

        } else if (getContentType().getIntValue() == ContentType.AUDIO.getIntValue()) {
            parlaValue = "audio";

        } else if (getContentType().getIntValue() == ContentType.DISNEYBOOK.getIntValue()) {
            parlaValue = "disney";
        } else {
            return;
        }
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        com.google.android.gms.analytics.Tracker mTracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        mTracker.setScreenName(name);
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setCustomDimension(10, CatalogStore.getInstance().getSelectedCatalog().getCountryCode())
                .setCustomDimension(6, parlaValue).setCustomDimension(11,getLinkUrl()).build());

    }

    @Override
    public void update(Observable observable, Object data) {
    }

    protected abstract String getLinkUrl();

    /**
     * Example: "title" is tracked as Title with value 0, and "rank desc" as Rank with value 1. An
     * order naming none of the three fields is not tracked.
     */
    private void trackSortEvent(String order) {
        String event = "";
        if (order.contains("rank")) {
            event = "Rank";
        } else if (order.contains("availableDate")) {
            event = "Date";
        } else if (order.contains("title")) {
            event = "Title";
        } else {
            return;
        }
        long isDesc = order.contains(" desc") ? 1 : 0;
        AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance().getContext();
        application.trackEvent("discover-list", "sort", event, isDesc, getActivity());
    }

    private void setupSortButton() {
        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(ResourceIds.LayoutIds.popup_filter_list, null);
                // The popup lists sortLabels. Its outside-touch setting and background drawable
                // let a touch outside the popup dismiss it.
                final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                ListView listView = (ListView) popupView.findViewById(ResourceIds.ViewIds.filter_list_view);
                ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sortLabels);

                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        sortButton.setText(sortLabels[i]);
                        popupWindow.dismiss();
                        // Choosing the label already in effect only closes the popup.
                        if (selectedSortLabel.equals(sortButton.getText().toString())) {
                            TaggedLog.info("pzd43", "fff");
                            return;
                        }
                        if (sortsLocally()) {
                            if (sortsLocally()) {
                                applySortForButton(lastClickedButton);
                            } else {
                                TaggedLog.info("pzd46", "fff");
                            }
                            onLocalFilterChanged();
                        } else {
                            // Outstanding requests are cancelled so a page for the old filter is
                            // not appended after the lists are cleared.
                            if (requestService.getSpiceManager().getRequestToLaunchCount() + requestService.getSpiceManager().getPendingRequestCount() > 0) {
                                requestService.getSpiceManager().cancelAllRequests();
                            }
                            allItems.clear();
                            displayedItems.clear();
                            selectedSortLabel = sortButton.getText().toString();
                            endReached = false;
                            loading = false;
                            // Resetting the paging fields lets loadPage start again at offset 0
                            // and lets the scroll listener fire again.
                            lastLoadedCount = 0;
                            loadPage();
                        }
                    }
                });

                popupWindow.showAsDropDown(sortButton, 0, 8);

            }
        });
    }

    private void setMatureAccepted(Context context) {
        AppPreferences.setContentWarning(context, false);
    }

    protected int getSortIndex() {
        // Returns 3 for the first label or when there is no sort button, 2 for the second label,
        // and 0 otherwise.
        if (sortButton != null && sortLabels.length > 0) {
            String selectedLabel = sortButton.getText().toString();
            if (selectedLabel.equals(sortLabels[0])) {

                return 3;
            } else if (sortLabels.length > 1 && selectedLabel.equals(sortLabels[1])) {
                return 2;
            } else {

                return 0;
            }
        } else {

            return 3;
        }
    }

    private void sortByDate(boolean desc) {
        // The copy of allItems is sorted ascending by parsed latest issue date and reversed for
        // descending. The result replaces displayedItems, filtered by access level when sort
        // options exist.
        ArrayList<MagazineInfo> sortedList = new ArrayList<MagazineInfo>();
        sortedList.addAll(allItems);
        if (allItems.isEmpty()) {
            return;
        }
        sortComparator = new Comparator<MagazineInfo>() {
            @Override
            public int compare(MagazineInfo s1, MagazineInfo s2) {
                String time1 = s1.getLatestIssueDate();
                String time2 = s2.getLatestIssueDate();
                try {
                    // Dates that fail to parse compare as equal. Because Collections.sort is
                    // stable, such items keep their relative order.
                    return DateUtils2.parseDate(time1).compareTo(DateUtils2.parseDate(time2));
                } catch (Exception e) {
                    e.printStackTrace();
                    TaggedLog.debug("sort", e.getMessage() + "");
                }
                return 0;
            }
        };
        Collections.sort(sortedList, sortComparator);
        if (desc) {
            Collections.reverse(sortedList);
        }
        displayedItems.clear();
        if (hasSortOptions()) {
            filterByPermission(sortedList);
        } else {
            displayedItems.addAll(sortedList);
        }
        // Of the three sorts, only the date sort calls this hook, which lets subclasses sync
        // button state with the direction.
        updateSortButtons(desc);
        adapter.notifyDataSetInvalidated();
    }

    protected void updateSortButtons(boolean desc) {

    }

    public void sortByRank(boolean desc) {
        ArrayList<MagazineInfo> sortedList = new ArrayList<MagazineInfo>();
        sortedList.addAll(allItems);
        if (allItems.isEmpty()) {
            return;
        }
        // Higher rank sorts first, and desc reverses that. Example: ranks 1, 5, 3 sort to 5, 3, 1,
        // or to 1, 3, 5 when desc is true.
        sortComparator = new Comparator<MagazineInfo>() {
            @Override
            public int compare(MagazineInfo a, MagazineInfo b) {
                int ll = a.getRank();
                int rr = b.getRank();
                if (rr > ll) {
                    return 1;
                } else if (rr < ll) {
                    return -1;
                } else {
                    return 0;
                }

            }
        };
        Collections.sort(sortedList, sortComparator);
        if (desc) {
            Collections.reverse(sortedList);
        }
        displayedItems.clear();
        if (hasSortOptions()) {
            filterByPermission(sortedList);
        } else {
            displayedItems.addAll(sortedList);
        }
        adapter.notifyDataSetInvalidated();
    }


    public void sortByTitle(boolean desc) {
        ArrayList<MagazineInfo> sortedList = new ArrayList<MagazineInfo>();
        sortedList.addAll(allItems);
        if (allItems.isEmpty()) {
            return;
        }
        sortComparator = new Comparator<MagazineInfo>() {
            @Override
            public int compare(MagazineInfo s1, MagazineInfo s2) {
                // Lowercasing both titles makes the order case-insensitive.
                return s1.getTitle().toLowerCase().compareTo(s2.getTitle().toLowerCase());
            }
        };
        Collections.sort(sortedList, sortComparator);
        if (desc) {
            Collections.reverse(sortedList);
        }
        displayedItems.clear();
        if (hasSortOptions()) {
            filterByPermission(sortedList);
        } else {
            displayedItems.addAll(sortedList);
        }
        adapter.notifyDataSetInvalidated();
    }

    private void applySortForButton(Button button) {
        // The button's selected state is passed as desc. onSortButtonClicked keeps it true for
        // descending and false for ascending.
        int id = button.getId();
        if (id == dateButton.getId()) {
            sortByDate(button.isSelected());
        } else if (id == rankButton.getId()) {
            sortByRank(button.isSelected());
        } else if (id == titleButton.getId()) {
            sortByTitle(button.isSelected());
        }
    }

    private void addIfAllowed(MagazineInfo magazine) {
        // With matureEnabled true, mature items are skipped; otherwise every item is added.
        if (isMatureEnabled()) {
            if (!magazine.isMatureContent()) {
                displayedItems.add(magazine);
            }
        } else {
            displayedItems.add(magazine);
        }
    }

    private void onSortButtonClicked(Button button, boolean selected) {
        // When selected is false the field changes: rank and date start descending and title
        // starts ascending. When it is true, only the direction of the current field flips.
        // Example: clicking date while title is active gives "availableDate desc", and clicking
        // date again gives "availableDate".
        if (!selected) {

            int id = button.getId();
            if (id == rankButton.getId()) {
                button.setSelected(true);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.ic_sort_desc, 0);
                rankSelected = true;
                dateSelected = false;
                titleSelected = false;
                dateButton.setSelected(true);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                titleButton.setSelected(true);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sortField = "rank";
                sortOrder = sortField + " desc";
            } else if (id == dateButton.getId()) {
                button.setSelected(true);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.ic_sort_desc, 0);
                dateSelected = true;
                rankSelected = false;
                titleSelected = false;
                rankButton.setSelected(true);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                titleButton.setSelected(true);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sortField = "availableDate";
                sortOrder = sortField + " desc";
            } else {
                button.setSelected(false);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.ic_sort_asc, 0);
                titleSelected = true;
                rankSelected = false;
                dateSelected = false;
                dateButton.setSelected(true);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rankButton.setSelected(true);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sortField = "title";
                sortOrder = sortField + "";
            }
        } else {
            if (button.isSelected()) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.ic_sort_asc, 0);
                button.setSelected(false);
                sortOrder = sortField + "";
            } else {
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.ic_sort_desc, 0);
                sortOrder = sortField + " desc";
                button.setSelected(true);
            }
        }
        trackSortEvent(sortOrder);
        if (!sortsLocally()) {
            // Cancel running requests and reload from the first page with the new order
            if (requestService.getSpiceManager().getRequestToLaunchCount() + requestService.getSpiceManager().getPendingRequestCount() > 0) {
                requestService.getSpiceManager().cancelAllRequests();
            }
            endReached = false;
            loading = false;
            displayedItems.clear();
            allItems.clear();
            adapter.notifyDataSetChanged();
            lastLoadedCount = 0;
            // When loadPage shows data without a request it returns false, so those items are
            // sorted here instead.
            if (!loadPage()) {
                applySortForButton(button);
            }

        } else {
            applySortForButton(button);
        }
    }

    private void filterByMetaMatch(List<MagazineInfo> result) {
        // Keeps only items whose trimmed title equals that of some magazineList entry, in the
        // original order, stopping at the first match. A null magazineList leaves result
        // unchanged.
        if (magazineList != null) {
            List<MagazineInfo> magazines = new ArrayList<MagazineInfo>(magazineList.getList());
            ArrayList<MagazineInfo> temp = new ArrayList<MagazineInfo>();
            for (MagazineInfo item : result) {
                for (MagazineInfo data : magazines) {
                    if (item.getTitle().trim().equals(data.getTitle().trim())) {
                        temp.add(item);
                        TaggedLog.debug("ice.browse.fillter", "Two data is map = DataFrom discover " + data.getTitle() + "\n" + "DataFrom meta " + item.getTitle());
                        break;
                    }
                }
            }
            result.clear();
            result.addAll(temp);
        }
    }

    private void filterByPermission(List<? extends MagazineInfo> result) {
        // The first label keeps all items, the second keeps permission level at most 2, and any
        // other label keeps level 0. Each kept item then goes through addIfAllowed. Items are
        // appended to displayedItems, so callers clear it first when replacing the list.
        if (sortLabels == null) {
            return;
        }
        CharSequence text = sortButton.getText();
        selectedSortLabel = text.toString();
        if (text.equals(sortLabels[0])) {
            for (MagazineInfo magazine : result) {
                addIfAllowed(magazine);
            }
            filterApplied = false;
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-list", "filter", "Premium", getActivity());
        } else if (text.equals(sortLabels[1])) {
            for (MagazineInfo magazine : result) {
                if (magazine.getPermissionLevel() <= 2) {
                    addIfAllowed(magazine);
                }
            }
            filterApplied = false;
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-list", "filter", "Basic", getActivity());
        } else {
            for (MagazineInfo magazine : result) {
                if (magazine.getPermissionLevel() == 0) {
                    addIfAllowed(magazine);
                }
            }
            filterApplied = false;
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-list", "filter", "Free", getActivity());
        }
        adapter.notifyDataSetInvalidated();
    }

    protected void onDataLoaded(List<? extends MagazineInfo> result, boolean filterMeta) {
        progressBar.setVisibility(View.GONE);
        // A null or empty result shows the empty view only when nothing has been loaded yet; null
        // counts as an empty page.
        if ((result == null || result.size() <= 0) && allItems.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        ArrayList<MagazineInfo> temp = result == null ? new ArrayList<MagazineInfo>() : new ArrayList<MagazineInfo>(result);
        // When filterMeta is true, the page is reduced to titles present in magazineList before it
        // is stored.
        if (filterMeta) {
            filterByMetaMatch(temp);
        }
        allItems.addAll(temp);
        // With remote sorting or no sort options, the display mirrors allItems in arrival order.
        // Otherwise only the new page is filtered and appended.
        if (!hasSortOptions() || !sortsLocally()) {
            displayedItems.clear();
            displayedItems.addAll(allItems);
        } else {
            filterByPermission(temp);
        }
        // Local sorting then rebuilds the whole display from allItems using the last clicked
        // button, replacing what was just appended.
        if (sortsLocally()) {
            applySortForButton(lastClickedButton);
            rankButton.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    public DiscoverAdapter getAdapter() {
        return adapter;
    }

    public boolean isMatureEnabled() {
        return matureEnabled;
    }

    protected void hideLoading() {
        // Lets subclasses end a load without delivering data.
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    public ArrayList<MagazineInfo> getAllItems() {
        // Returns the live list; a subclass uses its size as the offset for the next request.
        return allItems;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Views are looked up first if initViews has not run yet. The column count is then read
        // again from resources for the new configuration.
        if (gridView == null) {
            initViews();
        }
        gridView.setNumColumns(getResources().getInteger(ResourceIds.IntegerIds.grid_column_count));
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public ServiceObserveManager getRequestService() {
        return requestService;
    }
}
