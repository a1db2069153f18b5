/*
 * Shows a browsable list of generic items in a RecyclerView, with a switchable grid or list
 * layout, a toolbar rebuilt for each selection mode, sorting, collection filtering and text
 * search. Data enters through setItems or pushResults, which wrap each item in a ListItem, push
 * the wrapped list onto historyStack, keep the top level's entries that match the current category
 * in displayedItems, sort that list through ListSorter and schedule a UI refresh. displayedItems
 * is shared state: the adapter, the view holders, selection and the search filter all read it,
 * while sourceItems holds the unsearched base that the search filter narrows. scheduleRefresh
 * binds the toolbar views that setViewMode looked up, so setViewMode must inflate the matching
 * toolbar before a refresh runs. AnchoredPopup places a popup above or below an anchor view and
 * sizes its list to the space available.
 */
package melnevex.lib.ui.library;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.nineoldandroids.animation.Animator;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.dialog.BaseDialog;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.progress.ThrottledClickListener;

/**
 * Subclasses supply data loading, sort options, item names and section titles. The fragment acts
 * as its own ListItemHost, so dataSource2 starts as this until setDataSource swaps it.
 */
public abstract class BrowseFragment<T> extends LibraryFragment<T> implements ListItemHost<T> {

    /**
     * Labels of the sort categories
     */
    protected static String allLabel = "All";
    /**
     * These labels are static and shared by every instance; onCreate replaces them with localized
     * strings, but noneLabel is never reassigned and is the initial currentCategory, read by the
     * refresh as "no collection chosen yet".
     */
    protected static String noneLabel = "NONE";
    /**
     * dateLabel is compared against sort option keys so that entering a sub-level can switch to
     * the date sort.
     */
    protected static String dateLabel = "Date";
    protected static String addedLabel = "Added";

    /**
     * List item actions
     */
    public enum ListAction {ADD, RENAME, DELETE}

    protected static String recentLabel = "Recent";
    /**
     * titleLabel is compared case-insensitively with the active sort key; while that sort is
     * active the refresh hides the select-all button.
     */
    protected static String titleLabel = "Title";
    protected View backButton;
    private TextView titleView;
    protected View cancelSelectionButton;
    protected View selectModeButton;
    protected View resetButton;
    protected View emptyView;
    protected SwipeRefreshLayout refreshLayout;
    protected View rootView2;
    /**
     * When this is set, each refresh installs it in place of the default pull-to-refresh listener.
     */
    protected SwipeRefreshLayout.OnRefreshListener customRefreshListener;
    protected boolean pagingDisabled = false;
    boolean keepPosition;
    boolean pinnedOnTop;
    /**
     * Backs isSelectable and setSelectable.
     */
    boolean searchable = true;
    private Context appContext;
    private ObservableRecyclerView recyclerView2;
    private ItemAdapter adapter2;
    private GridLayoutManager gridLayoutManager2;
    private LinearLayoutManager linearLayoutManager;
    private TextView countView;
    private Toolbar toolbar;
    private ViewGroup emptyContainer;
    private RelativeLayout sortContainer;
    private ImageView toggleLayoutButton;
    private ImageView selectAllButton;
    private ListPopupWindow sortPopup;
    private ViewGroup animatedContainer;
    private TextView initialView;
    private LinearLayout chipContainer;
    /**
     * The source list of items used for searching
     */
    private List<ListItem<T>> sourceItems;
    /**
     * The current data source
     */
    private ListItemHost<T> dataSource2 = this;
    /**
     * These three lists are filled in step by setupRecyclerView, so one layoutIndex picks the
     * matching toggle icon, layout manager and item layout; layoutIconIds holds the item layout
     * resource that ItemAdapter inflates for item rows.
     */
    private List<Integer> layoutIconIds = new ArrayList<>();
    private List<Integer> toggleIconIds = new ArrayList<>();
    private List<RecyclerView.LayoutManager> layoutManagers = new ArrayList<>();
    /**
     * The currently selected collection
     */
    private String currentCategory = noneLabel;
    private String subtitle = null;
    /**
     * Inflated once by onCreateView; later calls reuse the same root view.
     */
    private int layoutResId2 = AppResources.LayoutIds.fragment_browse;
    private boolean showSelectMode = true;
    private boolean showListLayout = true;
    private boolean showGridLayout = true;
    private boolean showSortButton = true;
    private boolean showFilterButton = true;
    private boolean showLayoutToggle = true;
    /**
     * Backs isShowSearch and setShowSearch; when true, the reset button opens the collection popup
     * and the title gets a dropdown icon.
     */
    private boolean resetEnabled = true;
    private EditText searchField;
    private ImageView searchButton;
    private ImageView searchCloseButton;

    /**
     * Returned by getSpiceManager; the fragment's onStart and onStop start and stop apiService,
     * not this manager.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Sorting reports back through a callback, and refilterItems moves the adapter update onto the
     * UI thread.
     */
    private ListSorter<T> listSorter = new ListSorter<>();
    private boolean showEmptyState = false;
    /**
     * Toggles select-all by comparing counts: with 3 of 5 displayed items selected it selects all
     * five, and with 5 of 5 it clears the selection.
     */
    private final View.OnClickListener selectAllClickListener = new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (selectedItems2.size() != displayedItems.size()) {
          selectAll();
        } else {
          clearSelection();
        }
      }
    };
    private BrowseFragment<T>.AnchoredPopup popupMenu;
    /**
     * Builds the popup lazily, anchored on the current resetButton; setViewMode nulls popupMenu
     * whenever it looks up a new resetButton, so the next click builds a popup against the new
     * view.
     */
    private final ThrottledClickListener showPopupListener = new ThrottledClickListener() {
      @Override public void onSafeClick(View view) {
        if (popupMenu == null) {
          popupMenu = new AnchoredPopup(resetButton, AppResources.LayoutIds.popup_collection);
        }
        popupMenu.show();

        // emptyView is made visible together with the popup.
        emptyView.setVisibility(View.VISIBLE);
      }
    };
    /**
     * List of items selected
     */
    List<ListItem<T>> selectedItems2 = new ArrayList<>();
    /**
     * List of filtered items to display
     */
    List<ListItem<T>> displayedItems = new ArrayList<>();
    /**
     * A stack of list of items to be displayed after navigation
     */
    List<List<ListItem<T>>> historyStack = new ArrayList<>();

    /**
     * The type of list selection e.g. single, multiple, etc.
     */
    LibraryFragment.ViewMode selectionMode = LibraryFragment.ViewMode.SINGLE;
    /**
     * The original list of items
     */
    List<T> cachedItems = new ArrayList<>();
    /**
     * The index of the current layout
     */
    private int layoutIndex = 0;
    /**
     * Sort index in effect before the latest selectSort; popSubShelf restores it when leaving a
     * sub-level.
     */
    private int previousCategoryIndex;
    /**
     * The index of the current item sort category
     */
    private int selectedCategoryIndex = 0;
    /**
     * The current search query
     */
    private CharSequence searchQuery = "";
    /**
     * Started in onStart with appContext and stopped in onStop.
     */
    private JsonErrorSpiceRequest apiService = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * The list of cached scroll positions
     */
    private ArrayList<Integer> scrollPositions = new ArrayList<>();

    /**
     * Takes its context from the AppConfig singleton.
     */
    protected BrowseFragment() {
      if ((appContext = AppConfig.getInstance().getContext()) == null) {
        appContext = AppConfig.getInstance().getContext();
      }
    }

    /**
     * Uses the activity as context unless it is null or finishing, in which case it falls back to
     * the AppConfig context.
     */
    public BrowseFragment(Activity activity) {
      appContext = activity;
      if (activity == null || activity.isFinishing()) {
        appContext = AppConfig.getInstance().getContext();
      }
    }

    @Override public abstract void loadOfflineData();

    @Override public abstract void loadData();

    /**
     * Called by setCollection after the current category changes.
     */
    @Override public abstract void refreshList();

    /**
     * Selects the specified category for display
     *
     * @param index The index of the sort category
     */
    private void selectSort(int index) {
      // Returning early for the current index keeps previousCategoryIndex unchanged. Otherwise,
      // switching from index 0 to 2 records 0 as previous and 2 as selected, and a second call
      // with 2 does nothing.
      if (getSortIndex() == index) {
        return;
      }
      previousCategoryIndex = selectedCategoryIndex;
      selectedCategoryIndex = index;

      // The merge rule must be set before refilterItems, because the sort uses the selected
      // option.
      setMergeRule(getSortOptions().get(selectedCategoryIndex));
      refilterItems();
      // Shows the first character of the sort key as the sort button's initial, so each sort key
      // needs at least one character.
      initialView.setText(getSortOptions().get(selectedCategoryIndex).getKey().substring(0, 1));

      adapter2.notifyDataSetChanged();
    }

    /**
     * Pushes a new list of items to view in this fragment
     *
     * @param results The list of items
     */
    final void pushResults(List<T> results) {
      // Copies the caller's list first, so later changes to that list do not alter the pushed
      // level.
      ArrayList<T> itemList = new ArrayList<>(results);
      List<ListItem<T>> arrayItemList = new ArrayList<>();

      for (T item : itemList) {
        arrayItemList.add(new ListItem<>(item));
        arrayItemList.get(arrayItemList.size() - 1).setSelected(
            dataSource2.isSelected(item));
      }

      historyStack.add(arrayItemList);
      // filterByCollection reads the level just pushed, so the push has to happen before this
      // line.
      displayedItems = filterByCollection();
      sourceItems = displayedItems;

      refilterItems();
      scheduleRefresh(true);
    }

    /**
     * Sorts the displayed items with the current sort category
     */
    private void refilterItems() {
      listSorter.sort(displayedItems, getSortOptions().get(selectedCategoryIndex), new ListSorter.SortCallback() {
        @Override public void onSorted(List newList) {
          displayedItems = newList;

          getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              notifyAdapterChanged();
            }
          });
        }

        @Override public void onSortError(Exception e) {

        }
      });
    }

    /**
     * Add the current scroll position to the stack
     */
    private void saveScrollPosition() {
      int position = 0;

      if (showGridLayout) {
        position  = (layoutIndex == 0 ?
            gridLayoutManager2.findFirstVisibleItemPosition() :
            linearLayoutManager.findFirstVisibleItemPosition());
      } else if (showListLayout) {
        position = gridLayoutManager2.findFirstVisibleItemPosition();
      }

      // Positions form a stack, which applyLayoutChange pops.
      pushScrollPosition(position);
    }

    /**
     * Restores the previous scroll position when switching layouts
     */
    private void applyLayoutChange() {
      // With no saved position this is a no-op, so a layout switch without a prior save keeps the
      // new manager's default scroll.
      int count = scrollPositions.size();

      if (count == 0) return;

      // switch to active layout mode
      if (showGridLayout) {
        if (layoutIndex == 0) {
          // Scrolls the active manager to the most recently saved position, using the same
          // index-to-manager mapping as saveScrollPosition.
          gridLayoutManager2.scrollToPosition(
              scrollPositions.get(count - 1));
        } else {
          linearLayoutManager.scrollToPosition(
              scrollPositions.get(count - 1));
        }
      } else if (showListLayout) {
        linearLayoutManager.scrollToPosition(
            scrollPositions.get(count - 1));
      }

      // Popping the entry keeps saves and restores paired in last-in-first-out order.
      scrollPositions.remove(count - 1);
      // Rebinds every row 250 ms later, after the new layout manager and scroll position have
      // taken effect.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          adapter2.notifyDataSetChanged();
        }
      }, 250L);
    }

    /**
     * Adds the specified scroll position to the stack
     *
     * @param position The scroll position to store
     */
    final void pushScrollPosition(int position) {
      scrollPositions.add(position);
    }

    /**
     * Sets up the grid and list layout managers
     */
    private void setupRecyclerView() {

      gridLayoutManager2 = new GridLayoutManager(getActivity(), getResources().getInteger(AppResources.IntegerIds.browse_grid_columns));
      // Headers span the full row and items take one cell; with 3 columns a header takes 3 spans
      // and each item 1.
      gridLayoutManager2.setSpanSizeLookup(
          new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
              switch (adapter2.getItemViewType(position)) {
                case ItemAdapter.TYPE_ITEM:
                  return 1;
                case ItemAdapter.TYPE_HEADER:
                  return getResources().getInteger(AppResources.IntegerIds.browse_grid_columns);
                default:
                  return -1;
              }
            }
          }
      );
      linearLayoutManager = new LinearLayoutManager(getActivity());
      toggleIconIds.clear();
      // With grid only, each list has one entry and layoutIndex stays 0; with both enabled there
      // are two entries, grid first.
      if (showGridLayout || (!showGridLayout && !showListLayout)) {
        toggleIconIds.add(AppResources.DrawableIds.ic_view_grid);
      }
      if (showListLayout) {
        toggleIconIds.add(AppResources.DrawableIds.ic_view_list);
      }

      layoutManagers.clear();
      if (showGridLayout || (!showGridLayout && !showListLayout)) {
        layoutManagers.add(gridLayoutManager2);
      }
      if (showListLayout) {
        layoutManagers.add(linearLayoutManager);
      }

      layoutIconIds.clear();
      if (showGridLayout || (!showGridLayout && !showListLayout)) {
        layoutIconIds.add((AppResources.LayoutIds.item_browse_grid));
      }
      if (showListLayout) {
        layoutIconIds.add((AppResources.LayoutIds.item_browse_list));
      }

      // Keeps a stored index valid if a layout was disabled since the last setup; for example,
      // index 1 with only one layout left becomes 0.
      layoutIndex   = layoutIndex % layoutManagers.size();
      // The adapter is created with the item layout for the active layout, because ItemAdapter
      // inflates one fixed layout for all item rows.
      adapter2       = new ItemAdapter(layoutIconIds.get(layoutIndex));

      recyclerView2.setLayoutManager(layoutManagers.get(layoutIndex));
      recyclerView2.setAdapter(adapter2);

      onRecyclerRestore(recyclerView2, null);
    }

    /**
     * Animates the popup container back to its original position
     */
    private void resetContainerPosition() {
      ViewGroup container = animatedContainer;
      if (container == null) {
        return;
      }
      ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY",
          new float[]{container.getTranslationY(), 0.0F});
      animator.setDuration(100L);
      animator.start();
    }

    /**
     * Returns the active list data source
     *
     * @return The list data source
     */
    @Override public ListItemHost<T> getDataSource() {
      return dataSource2;
    }

    /**
     * Displays the sort options dialog
     */
    @Override public void showSortDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      CharSequence[] seq = new CharSequence[getSortOptions().size()];

      for (int i = 0; i < getSortOptions().size(); i++) {
        seq[i] = getSortOptions().get(i).getKey();
      }

      builder.setTitle(AppConfig.getInstance().getContext().getResources().getString(
              AppResources.StringIds.sort_by))
          .setItems(seq, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              selectSort(which);
            }
          });
      builder.create().show();
    }

    /**
     * Returns the Spice manager
     *
     * @return The spice manager
     */
    @Override public SpiceManager getSpiceManager() {
      return spiceManager;
    }

    /**
     * Pops a sub-shelf view off the stack
     */
    @Override public void popSubShelf() {
      historyStack.remove(historyStack.size() - 1);
      displayedItems = filterByCollection();
      sourceItems = displayedItems;

      // selectSort returns early when the previous index equals the current one, in which case the
      // restored level keeps its stored order.
      selectSort(previousCategoryIndex);

      scheduleRefresh(true);
      applyLayoutChange();
    }

    /**
     * Returns the current navigation depth
     *
     * @return the navigation depth
     */
    @Override public int getNavigationDepth() {
      // Depth 1 is the root level; any greater depth shows the back button and hides the title and
      // sort controls in single mode.
      return historyStack.size();
    }

    @Override public boolean isSelectable() {
      return searchable;
    }

    @Override public boolean isShowSearch() {
      return resetEnabled;
    }

    @Override protected boolean isMultiSelectActive() {
      return showEmptyState;
    }

    @Override public boolean isGridViewEnabled() {
      return showGridLayout;
    }

    protected JsonErrorSpiceRequest getApiService() {
      return apiService;
    }

    @Override public boolean isListViewEnabled() {
      return showListLayout;
    }

    /**
     * Handles the main toolbar's back button press
     *
     * @return false if there is no back event in the main toolbar.
     */
    public boolean handleBackPressed() {
      // Back is consumed only when the current mode's dismiss control is on screen: in MULTIPLE
      // the cancel button ends selection, in SINGLE the back button pops a level; RESTORE mode
      // always returns false and leaves the press to the caller.
      if (selectionMode == ViewMode.MULTIPLE) {
        if (cancelSelectionButton.isShown()) {
          cancelSelectionButton.performClick();
          return true;
        }
      } else if (selectionMode == ViewMode.SINGLE && backButton.isShown()) {
        backButton.performClick();
        return true;
      }
      return false;
    }

    /**
     * Returns true to show the select mode buttons
     *
     * @return true to show select mode button
     */
    @Override public boolean isShowSelectButton() {
      return showSelectMode;
    }

    /**
     * Returns true to show the layout toggle button
     *
     * @return true to show the toggle layout button
     */
    @Override public boolean isShowToggle() {
      return showLayoutToggle;
    }

    public void setPinnedOnTop(boolean pinnedOnTop) {
      this.pinnedOnTop = pinnedOnTop;
    }

    @Override public boolean isShowBar() {
      return showSortButton;
    }

    public void setKeepPosition(boolean retainState) {
      keepPosition = retainState;
    }

    /**
     * Sets the visibility of the select all button
     *
     * @param visible true to show the button
     */
    public void setFilterButtonVisible(boolean visible) {
      showFilterButton = visible;
    }

    /**
     * Notifies the recycle adapter to redraw the views
     */
    @Override public void notifyAdapterChanged() {
      adapter2.notifyDataSetChanged();
    }

    @Override public void notifyItemAt(int position) {
      adapter2.notifyItemChanged(position);
    }

    /**
     * Filters the top level again by the current category without re-sorting, so entries keep the
     * order they have in that level.
     */
    @Override public void resetItems() {
      displayedItems = filterByCollection();
      sourceItems = displayedItems;

      scheduleRefresh(false);
    }

    /**
     * Clears the selection, updates the selection count and reapplies the search query
     */
    @Override public void updateSelectionCount() {
      // The selection is cleared before the count is written, so the text shows 0 selected.
      // Re-running the search filter then narrows sourceItems by searchQuery and replaces
      // displayedItems.
      if (selectedItems2 != null) {
        selectedItems2.clear();

        if (countView != null) {
          countView.setText(selectedItems2.size() + " " + getString(
              AppResources.StringIds.selected));
        }

        notifyAdapterChanged();
        adapter2.getFilter().filter(searchQuery);
      }
    }

    /**
     * Resets the data source back to the default
     */
    @Override public void resetDataSource() {
      dataSource2 = this;
    }

    /**
     * Rebuilds the selection from the displayed items; the contains check, which relies on
     * ListItem equality, stops the same entry from being added twice.
     */
    @Override public void selectAll() {
      selectedItems2.clear();

      for (ListItem<T> item : displayedItems) {
        if (!selectedItems2.contains(item)) {
          selectedItems2.add(item);
        }
      }

      adapter2.notifyDataSetChanged();
    }

    /**
     * After 800 ms, rebinds only the rows the grid manager reports as visible and makes the
     * recycler visible again after onConfigurationChanged hid it. With first visible 4 and last
     * visible 11, it notifies 8 items starting at 4.
     */
    @Override protected void flashRecyclerView() {
      new Handler().postDelayed(new Runnable() {

        @Override public void run() {
          if (adapter2 != null) {
            int            firstVisibleItem = gridLayoutManager2.findFirstVisibleItemPosition();
            int            visibleItemCount = gridLayoutManager2.findLastVisibleItemPosition() - firstVisibleItem + 1;
            final int      start            = firstVisibleItem;
            final int      itemCount        = visibleItemCount;
            ItemAdapter    ba               = adapter2;
            ba.notifyItemRangeChanged(start, itemCount);
          }
          recyclerView2.setVisibility(View.VISIBLE);
        }
      }, 800L);
    }

    /**
     * Sets the collection for browsing
     *
     * @param collectionId The tag or collection ID
     */
    @Override public void setCollection(String collectionId) {
      // Changes the collection and reloads through refreshList, whereas setCurrentCollection only
      // refreshes the toolbar and list.
      currentCategory = collectionId;
      titleView.setText(collectionId);
      refreshList();
    }

    @Override public void setSelectable(boolean selectable) {
      searchable = selectable;
    }

    /**
     * SINGLE becomes MULTIPLE, MULTIPLE becomes SINGLE, and RESTORE is applied again as RESTORE;
     * in every case the selection is cleared and the toolbar rebuilt.
     */
    @Override public ViewMode toggleMode() {
      if (selectionMode == ViewMode.SINGLE) {
        setViewMode(ViewMode.MULTIPLE);
      } else if (selectionMode == ViewMode.RESTORE) {
        setViewMode(ViewMode.RESTORE);
      } else {
        setViewMode(ViewMode.SINGLE);
      }
      return selectionMode;
    }

    @Override public void setShowSearch(boolean visible) {
      resetEnabled = visible;
    }

    /**
     * Sets up the toolbar for the given view mode
     *
     * @param viewMode The view mode to set
     */
    @Override public void setViewMode(ViewMode viewMode) {
      // Switching mode always clears the selection. Each branch inflates its own toolbar and looks
      // up its controls again, because removeAllViews detaches the previous toolbar's views;
      // fields a branch does not look up keep their earlier references. It needs onCreateView to
      // have set toolbar, refreshLayout and rootView2 first.
      selectionMode = viewMode;
      selectedItems2.clear();

      if (selectionMode == ViewMode.MULTIPLE) {
        toolbar.removeAllViews();
        // Pull-to-refresh is turned off during MULTIPLE and RESTORE modes and turned back on in
        // SINGLE mode.
        refreshLayout.setEnabled(false);
        View view = LayoutInflater.from(getActivity()).inflate(
            AppResources.LayoutIds.toolbar_browse_multiple, null);
        toolbar.addView(view);
        chipContainer        = (LinearLayout) rootView2.findViewById(
            AppResources.ViewIds.tag_action_container);
        cancelSelectionButton = rootView2.findViewById(
            AppResources.ViewIds.cancel_selection_button);
        selectAllButton       = (ImageView) rootView2.findViewById(
            AppResources.ViewIds.select_all_button);
      } else if (selectionMode == ViewMode.RESTORE) {
        toolbar.removeAllViews();
        refreshLayout.setEnabled(false);
        View view = LayoutInflater.from(getActivity())
            .inflate(
                AppResources.LayoutIds.toolbar_browse_restore, null
            );

        toolbar.addView(view);
        selectAllButton = (ImageView) rootView2.findViewById(
            AppResources.ViewIds.select_all_button);
        resetButton     = rootView2.findViewById(AppResources.ViewIds.reset_button);
        // Dropped so the popup is built again against the resetButton just found.
        popupMenu = null;
        titleView       = (TextView) rootView2.findViewById(
            AppResources.ViewIds.title_text);
        searchButton      = (ImageView) rootView2.findViewById(AppResources.ViewIds.search_button);
        searchCloseButton = (ImageView) rootView2.findViewById(AppResources.ViewIds.search_close_button);
        searchField       = (EditText) rootView2.findViewById(AppResources.ViewIds.search_field);
      } else {
        toolbar.removeAllViews();

        View view = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.toolbar_browse_single, null);
        toolbar.addView(view);
        backButton       = rootView2.findViewById(AppResources.ViewIds.back_button);
        selectModeButton = rootView2.findViewById(AppResources.ViewIds.select_mode_button);
        resetButton      = rootView2.findViewById(AppResources.ViewIds.reset_button);
        popupMenu = null;
        toggleLayoutButton = (ImageView) rootView2.findViewById(AppResources.ViewIds.toggle_layout_button);
        sortContainer     = (RelativeLayout) rootView2.findViewById(AppResources.ViewIds.sort_container);
        initialView        = (TextView) rootView2.findViewById(AppResources.ViewIds.sort_initial_text);
        titleView          = (TextView) rootView2.findViewById(AppResources.ViewIds.title_text);

        refreshLayout.setEnabled(true);

        if (dataSource2.isEditable()) {
          resetButton.setVisibility(View.VISIBLE);
        } else {
          resetButton.setVisibility(View.GONE);
        }

        if (showSelectMode) {
          selectModeButton.setVisibility(View.VISIBLE);
        } else {
          selectModeButton.setVisibility(View.GONE);
        }

        // Back is offered only when more than one navigation level exists.
        if (historyStack.size() > 1) {
          backButton.setVisibility(View.VISIBLE);
        } else {
          backButton.setVisibility(View.GONE);
        }
      }

      // Re-syncs each displayed entry's selected flag with the data source. Any exception from the
      // data source or adapter is caught, so the mode switch still reaches refreshView.
      try {
        for (ListItem<T> listItem : displayedItems) {
          listItem.setSelected(dataSource2.isSelected(listItem.getItem()));
        }

        adapter2.notifyDataSetChanged();
      } catch (Exception e) {

      }

      refreshView();
    }

    @Override public void setCurrentCollection(String collectionId) {
      currentCategory = collectionId;
      refreshView();
    }

    @Override protected void removeOriginal(ListItemEvent item) {
      cachedItems.remove(item);
    }

    /**
     * Sets the list of items to display
     *
     * @param result The list of items
     */
    @Override public void setItems(List<T> result) {
      // The depth is read before the stack is cleared. If the user was inside a sub-level, for
      // example depth 3, the new result becomes the root and cachedItems is pushed as a second
      // level, which leaves depth 2.
      boolean hasCache = (this.historyStack.size() > 1);
      this.historyStack.clear();
      selectedItems2.clear();
      pushResults(result);

      if (hasCache) {
        pushResults(cachedItems);
      }
    }

    /**
     * Clears any currently selected items
     */
    @Override public void clearSelection() {
      selectedItems2.clear();
      adapter2.notifyDataSetChanged();
    }

    @Override protected void setMultiSelectActive(boolean active) {
      showEmptyState = active;
    }

    /**
     * Sets the text of the select mode button
     *
     * @param title The button text
     */
    @Override public void setHeaderText(String title) {
      // Stored only; bindSingleMode later writes it into selectModeButton, which it treats as a
      // TextView.
      subtitle = title;
    }

    @Override public void setPopupContainer(ViewGroup container) {
      animatedContainer = container;
    }

    /**
     * Layout manager lists are rebuilt only by setupRecyclerView, so this refresh updates the
     * toolbar and rows but not the set of layouts the toggle cycles through.
     */
    @Override public void setGridViewEnabled(boolean visible) {
      showGridLayout = visible;
      refreshView();
    }

    @Override public void refreshView() {
      scheduleRefresh(false);
    }

    /**
     * Updates the toolbar and the list on the UI thread
     *
     * @param animate Not used
     */
    @Override public void scheduleRefresh(boolean animate) {
      if (getActivity() != null && !getActivity().isFinishing()) {
        getActivity().runOnUiThread(new Runnable() {

          private void updateSortVisibility() {
            if (showSortButton) {
              sortContainer.setVisibility(View.VISIBLE);
            } else {
              sortContainer.setVisibility(View.GONE);
            }
          }

          // Chains three animations: the close button zooms out; when it finishes, the search
          // button zooms back in (made visible as it starts) and the field slides out to the
          // right; when the slide ends, the field is hidden and the keyboard is dismissed.
          private void hideSearchField() {
            YoYo.with(Techniques.ZoomOut).duration(200L).withListener(new Animator.AnimatorListener() {
              @Override public void onAnimationEnd(Animator animation) {
                YoYo.with(Techniques.ZoomIn).duration(200L).withListener(new Animator.AnimatorListener() {
                  @Override public void onAnimationStart(Animator animation) {
                    searchButton.setVisibility(View.VISIBLE);
                  }

                  @Override public void onAnimationEnd(Animator animation) {
                    searchCloseButton.setVisibility(View.INVISIBLE);
                  }

                  @Override public void onAnimationCancel(Animator animation) {}

                  @Override public void onAnimationRepeat(Animator animation) {}
                }).playOn(searchButton);

                YoYo.with(Techniques.SlideOutRight).duration(200L).withListener(new Animator.AnimatorListener() {
                  @Override public void onAnimationEnd(Animator animation) {
                    searchField.setVisibility(View.INVISIBLE);
                    // The keyboard call is posted so that it runs after the animation callback
                    // returns, using the field's window token to identify the window.
                    new Handler().post(new Runnable() {
                      @Override public void run() {
                        InputMethodManager keyboard = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                      }
                    });
                  }

                  @Override public void onAnimationCancel(Animator animation) {}

                  @Override public void onAnimationRepeat(Animator animation) {}

                  @Override public void onAnimationStart(Animator animation) {}
                }).playOn(searchField);
              }

              @Override public void onAnimationCancel(Animator animation) {}

              @Override public void onAnimationRepeat(Animator animation) {}

              @Override public void onAnimationStart(Animator animation) {}
            }).playOn(searchCloseButton);
          }

          // Mirrors hideSearchField: the search button zooms out, the close button zooms in and
          // the field slides in, becoming visible as the slide starts, and the keyboard is
          // requested implicitly once the slide ends.
          private void showSearchField() {
            YoYo.with(Techniques.ZoomOut).duration(200L).withListener(new Animator.AnimatorListener() {
              @Override public void onAnimationEnd(Animator animation) {
                YoYo.with(Techniques.ZoomIn).duration(200L).withListener(new Animator.AnimatorListener() {
                  @Override public void onAnimationStart(Animator animation) {
                    searchCloseButton.setVisibility(View.VISIBLE);
                  }

                  @Override public void onAnimationEnd(Animator animation) {
                    searchButton.setVisibility(View.INVISIBLE);
                  }

                  @Override public void onAnimationCancel(Animator animation) {}

                  @Override public void onAnimationRepeat(Animator animation) {}
                }).playOn(searchCloseButton);

                YoYo.with(Techniques.SlideInRight).duration(200L).withListener(new Animator.AnimatorListener() {
                  @Override public void onAnimationStart(Animator animation) {
                    searchField.setVisibility(View.VISIBLE);
                  }

                  @Override public void onAnimationEnd(Animator animation) {
                    new Handler().post(new Runnable() {
                      @Override public void run() {
                        InputMethodManager keyboard = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                      }
                    });
                  }

                  @Override public void onAnimationCancel(Animator animation) {}

                  @Override public void onAnimationRepeat(Animator animation) {}
                }).playOn(searchField);
              }

              @Override public void onAnimationCancel(Animator animation) {}

              @Override public void onAnimationRepeat(Animator animation) {}

              @Override public void onAnimationStart(Animator animation) {}
            }).playOn(searchButton);
          }

          // Binds the multi-select toolbar: the count text is hidden, select-all toggles the whole
          // list, and a chip is built for each hidden tag that equals one of the three tag-action
          // strings. Tapping a chip passes the current selection to addChildren with that tag.
          private void bindMultipleMode() {
            countView.setVisibility(View.GONE);
            countView.setOnClickListener(null);

            selectAllButton.setColorFilter(AppResources.ColorValues.highlight);
            selectAllButton.setOnClickListener(selectAllClickListener);

            chipContainer.removeAllViews();
            List<String> hidden = getHiddenTags();

            for (final String tag : hidden) {
              // The dimensions are read from resources for each tag, so every chip gets the same
              // padding, margin and background.
              int paddingSize = (int) getResources().getDimension(AppResources.DimensionIds.tag_action_padding);
              float cornerRadius = getResources().getDimension(AppResources.DimensionIds.tag_action_corner_radius);
              int marginSize = (int) getResources().getDimension(AppResources.DimensionIds.tag_action_margin);

              ImageView imageView = new ImageView(getActivity());

              imageView.setClickable(true);
              imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);

              layoutParams.setMargins(marginSize, marginSize, marginSize, marginSize);

              imageView.setLayoutParams(layoutParams);
              imageView.setBackgroundResource(AppResources.DrawableIds.bg_tag_action);

              if (tag.equals(getResources().getString(
                  AppResources.StringIds.tag_action_primary))) {
                imageView.setImageResource(AppResources.DrawableIds.ic_tag_action_primary);
              } else if (tag.equals(getResources().getString(
                  AppResources.StringIds.tag_action_secondary))) {
                imageView.setImageResource(AppResources.DrawableIds.ic_tag_action_secondary);
              } else if (tag.equals(getResources().getString(
                  AppResources.StringIds.tag_action_tertiary))) {
                imageView.setImageResource(AppResources.DrawableIds.ic_tag_action_tertiary);
              } else {
                // A tag matching none of the three strings is skipped before its view is added, so
                // it gets no chip.
                continue;
              }

              imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                  addChildren(tag, selectedItems2);
                }
              });

              chipContainer.addView(imageView);
            }

            cancelSelectionButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
                setViewMode(ViewMode.SINGLE);
              }
            });

            // Inside a sub-level, the switch to the date sort is posted so that it runs after this
            // binding finishes. The loop calls selectSort for each option whose key equals
            // dateLabel, so with duplicate keys the last match wins.
            if (getNavigationDepth() > 1) {
              new Handler().post(new Runnable() {
                @Override public void run() {
                  for (int i = 0; i < getSortOptions().size(); i++) {
                    if (getSortOptions()
                        .get(i)
                        .getKey()
                        .equals(dateLabel)) {
                      selectSort(i);
                    }
                  }
                }
              });
            }
          }

          // Binds the restore toolbar: the count text is shown and tappable, the title shows the
          // current category, the reset button opens the collection popup when enabled, and the
          // search controls toggle and filter the list. It ends with updateSelectionCount, which
          // clears the selection and reapplies the current query.
          private void bindRestoreMode() {
            countView.setVisibility(View.VISIBLE);
            selectAllButton.setColorFilter(AppResources.ColorValues.highlight);
            titleView.setText(currentCategory);
            selectAllButton.setOnClickListener(selectAllClickListener);

            if (dataSource2.isEditable()) {
              resetButton.setVisibility(View.VISIBLE);
            } else {
              resetButton.setVisibility(View.GONE);
            }

            if (resetEnabled) {
              resetButton.setOnClickListener(showPopupListener);
              titleView.setCompoundDrawablesWithIntrinsicBounds(
                  0, 0,
                  AppResources.DrawableIds.ic_title_dropdown, 0);
            } else {
              resetButton.setOnClickListener(null);
              titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            searchField.addTextChangedListener(new TextWatcher() {
              @Override public void afterTextChanged(Editable cs) {
              }

              @Override public void beforeTextChanged(CharSequence arg0, int arg1,
                  int arg2, int arg3) {

              }

              @Override public void onTextChanged(CharSequence cs, int arg1, int arg2,
                  int arg3) {
                // Each change stores the query and filters sourceItems again, so the result always
                // narrows the unsearched base, never the previous result.
                searchQuery = cs;
                adapter2.getFilter().filter(searchQuery);
              }
            });

            searchButton.setColorFilter(AppResources.ColorValues.highlight);
            searchButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
                showSearchField();
              }
            });

            searchCloseButton.setColorFilter(AppResources.ColorValues.highlight);
            searchCloseButton.setOnClickListener(
                new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    hideSearchField();

                    // Clearing the text is posted so the hide animation starts first. The cleared
                    // text triggers onTextChanged with an empty query, which every label contains,
                    // so the full source list is shown again.
                    new Handler().post(new Runnable() {
                      @Override public void run() {
                        searchField.setText("");
                      }
                    });
                  }
                }
            );

            countView.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
                // With items selected, a two-button dialog quotes the selection count, and
                // confirming passes the selection to addChildren under the first hidden tag. With
                // nothing selected, the count text plays a Tada animation instead.
                if (selectedItems2 == null || selectedItems2.size() > 0) {
                  DialogHelper.showTwoButtonDialog(
                      getActivity(),
                      true,
                      getString(AppResources.StringIds.selected),
                      getString(
                          AppResources.StringIds.selected) + "" + selectedItems2.size()
                          + "" + getString(
                          AppResources.StringIds.selection_confirm_suffix),
                      getString(
                          AppResources.StringIds.selected),
                      getString(
                          AppResources.StringIds.cancel
                      ),
                      true, true, new DialogHelper.OnConfirmListener() {
                        @Override public void onConfirmClick() {
                          if (getHiddenTags() != null && !getHiddenTags().isEmpty()) {
                            addChildren(getHiddenTags().get(0), selectedItems2);
                          }
                        }
                      }, new DialogHelper.OnPositiveListener() {
                        @Override public void onConfirm() {

                        }
                      }
                  );
                } else {
                  YoYo.with(Techniques.Tada)
                      .duration(500L)
                      .playOn(countView);
                }
              }
            });

            updateSelectionCount();
          }

          // Binds the single-mode toolbar: title, layout toggle, sort button, back navigation, the
          // select-mode button with the optional header text, and the reset popup.
          private void bindSingleMode() {
            countView.setVisibility(View.GONE);
            countView.setOnClickListener(null);

            titleView.setText(currentCategory);

            if (showLayoutToggle) {
              toggleLayoutButton.setVisibility(View.VISIBLE);
            } else {
              toggleLayoutButton.setVisibility(View.GONE);
            }

            toggleLayoutButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
                // The current scroll position is saved before the manager changes, so
                // applyLayoutChange can restore it on the new layout.
                saveScrollPosition();

                // Then update layout manager and adapter
                layoutIndex = (++layoutIndex) % layoutManagers.size();
                // The icon shows the layout a tap would switch to: with two layouts, moving to
                // index 1 shows icon (1 + 1) % 2 = 0, the grid icon.
                toggleLayoutButton.setImageResource(toggleIconIds.get(
                    (layoutIndex + 1) % toggleIconIds.size()));

                recyclerView2.setLayoutManager(layoutManagers.get(layoutIndex));

                // A new adapter is needed because each adapter inflates one fixed item layout;
                // creating it also resets sourceItems to the current displayedItems.
                adapter2 = new ItemAdapter(layoutIconIds.get(layoutIndex));
                recyclerView2.setAdapter(adapter2);

                applyLayoutChange();
              }
            });

            updateSortVisibility();
            sortContainer.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
                showSortDialog();
              }
            });

            // Inside a sub-level, the title and sort controls give way to the back button, and the
            // list is switched to the date sort on the next message-loop pass.
            if (getNavigationDepth() > 1) {
              backButton.setVisibility(View.VISIBLE);
              titleView.setVisibility(View.GONE);
              sortContainer.setVisibility(View.GONE);

              new Handler().post(new Runnable() {
                @Override public void run() {
                  for (int i = 0; i < getSortOptions().size(); i++) {
                    if (getSortOptions()
                        .get(i)
                        .getKey()
                        .equals(dateLabel)) {
                      selectSort(i);
                    }
                  }
                }
              });
            } else {
              backButton.setVisibility(View.GONE);
              titleView.setVisibility(View.VISIBLE);
              updateSortVisibility();
            }

            backButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
                popSubShelf();
              }
            });

            // The header text replaces the select-mode button's label only when one has been set.
            if (subtitle != null) {
              ((TextView) selectModeButton).setText(subtitle);
            }

            if (showSelectMode) {
              selectModeButton.setVisibility(View.VISIBLE);
            } else {
              selectModeButton.setVisibility(View.GONE);
            }

            selectModeButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                setViewMode(ViewMode.MULTIPLE);
              }
            });

            if (dataSource2.isEditable()) {
              resetButton.setVisibility(View.VISIBLE);
            } else {
              resetButton.setVisibility(View.GONE);
            }

            if (resetEnabled) {
              resetButton.setOnClickListener(showPopupListener);
              titleView.setCompoundDrawablesWithIntrinsicBounds(
                  0, 0,
                  AppResources.DrawableIds.ic_title_dropdown, 0);
            } else {
              resetButton.setOnClickListener(null);
              titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Set on every bind as well, so the icon stays correct after layoutIndex changes
            // elsewhere.
            toggleLayoutButton.setImageResource(toggleIconIds.get(
                (layoutIndex + 1) % toggleIconIds.size()));
          }

          @Override public void run() {
            // When no collection has been chosen yet, the first selected tag of the data source
            // becomes the current category.
            List tags = dataSource2.getSelectedTags();

            if (currentCategory.equals(noneLabel)
                && tags != null
                && tags.size() > 0) {
              currentCategory = dataSource2.getSelectedTags().get(0);
            }

            displayedItems.size();

            if (initialView != null) {
              initialView.setText(getSortOptions().get(selectedCategoryIndex).getKey().substring(0, 1));
            }

            if (selectAllButton != null) {
              // Select-all is shown only when the active sort is not the title sort and the filter
              // button has not been turned off.
              if (!getSortOptions().get(selectedCategoryIndex).getKey().equalsIgnoreCase(titleLabel) && showFilterButton) {
                selectAllButton.setVisibility(View.VISIBLE);
              } else {
                selectAllButton.setVisibility(View.GONE);
              }
            }

            // assigns pull to refresh listener
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
              // The default listener turns off multi-select, reloads the data and stops the
              // spinner at once, without waiting for the reload.
              @Override public void onRefresh() {
                setMultiSelectActive(false);
                reloadData(false);

                refreshLayout.setRefreshing(false);
              }
            });

            // assign custom listener
            if (customRefreshListener != null) {
              // Installed after the default, so a custom listener replaces it on every refresh.
              refreshLayout.setOnRefreshListener(customRefreshListener);
            }

            // configure the appearance based on the selection mode
            if (selectionMode == ViewMode.MULTIPLE) {
              bindMultipleMode();
            } else if (selectionMode == ViewMode.RESTORE) {
              bindRestoreMode();
            } else {
              bindSingleMode();
            }

            // show the empty container when there is nothing to display
            if (getFilteredItems().size() == 0 && isMultiSelectActive()) {
              // The empty container is shown only when nothing is displayed and multi-select is
              // active. If findViewByTag returns a view for the current collection, it replaces
              // the container's contents; otherwise the container keeps its previous children.
              View view = findViewByTag(getCurrentCollection());
              if (view != null) {
                emptyContainer.removeAllViews();
                emptyContainer.addView(view);
              }

              emptyContainer.setVisibility(View.VISIBLE);
            } else {
              emptyContainer.setVisibility(View.GONE);
            }

            if (adapter2 != null) {
              adapter2.notifyDataSetChanged();
            }
          }
        });
      }
    }

    @Override public void setListViewEnabled(boolean visible) {
      showListLayout = visible;
      refreshView();
    }

    /**
     * Popup anchored to a view. The popupWindow and windowManager it uses are inherited from
     * BaseDialog. The constructor sets sized to true, so show skips resizeListHeight and sizes the
     * list through its own space checks.
     */
    public class AnchoredPopup extends BaseDialog {
      protected static final int PLACEMENT_LEFT   = 1;
      protected static final int PLACEMENT_RIGHT  = 2;
      protected static final int PLACEMENT_CENTER = 3;
      protected static final int PLACEMENT_ABOVE  = 4;
      protected static final int PLACEMENT_BELOW  = 5;
      private final LayoutInflater inflater;
      private final View           contentView;
      private       TextView       titleView;
      private       LinearLayout   listContainer;
      private boolean arrowVisible = false;
      private Context context;
      private View    anchorView;
      private   boolean        sizeEnabled = true;
      private boolean        sized       = false;
      private   ImageView      arrowUp;
      private   ListView       listView;
      private   ImageView      arrowDown;
      private   Button         actionButton;
      private   List<AudioBookInfo2> menuItems   = new ArrayList<>();
      private int placementMode;

      /**
       * Inflates the given layout as the popup's content. The placement is LEFT when the
       * fragment's popup gravity is NO_GRAVITY and CENTER otherwise; no other code assigns
       * placementMode.
       */
      public AnchoredPopup(View anchor, int popupContentView) {
        super(anchor);
        sized = true;
        anchorView = anchor;
        context = anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(popupContentView, null);
        setContentView(contentView);

        // set the default placement mode
        if (BrowseFragment.this.getPopupGravity() == Gravity.NO_GRAVITY) {
          placementMode = PLACEMENT_LEFT;
        } else {
          placementMode = PLACEMENT_CENTER;
        }
      }

      /**
       * Assigns the popup animation based on placement mode and location on the screen
       *
       * @param windowWidth The width of the window
       * @param anchorX     The x position of the anchor
       * @param isAbove     True if the popup is shown above the anchor
       */
      private void applyAnimationStyle(int windowWidth, int anchorX, boolean isAbove) {
        // Each placement picks an above or below variant of its animation style; only
        // PLACEMENT_BELOW chooses by where the arrow falls on screen.
        switch (placementMode) {
          case PLACEMENT_LEFT:
            popupWindow.setAnimationStyle((isAbove) ? AppResources.StyleIds.anim_popup_left_above
                : AppResources.StyleIds.anim_popup_left_below);
            break;
          case PLACEMENT_RIGHT:
            popupWindow.setAnimationStyle((isAbove) ? AppResources.StyleIds.anim_popup_right_above
                : AppResources.StyleIds.anim_popup_right_below);
            break;
          case PLACEMENT_CENTER:
            popupWindow.setAnimationStyle((isAbove) ? AppResources.StyleIds.anim_popup_center_above
                : AppResources.StyleIds.anim_popup_center_below);
            break;
          case PLACEMENT_ABOVE:
            popupWindow.setAnimationStyle((isAbove) ? AppResources.StyleIds.anim_popup_fixed_above
                : AppResources.StyleIds.anim_popup_fixed_below);
            break;
          case PLACEMENT_BELOW:
            // calculates the position of the arrow
            int xPosition = anchorX - arrowUp.getMeasuredWidth() / 2;
            int quarter   = windowWidth / 4;

            if (xPosition <= quarter) {
              popupWindow.setAnimationStyle((isAbove) ? AppResources.StyleIds.anim_popup_left_above
                  : AppResources.StyleIds.anim_popup_left_below);
            } else if (xPosition > quarter && xPosition < quarter * 3) {
              popupWindow.setAnimationStyle((isAbove) ? AppResources.StyleIds.anim_popup_center_above
                  : AppResources.StyleIds.anim_popup_center_below);
            } else {
              popupWindow.setAnimationStyle((isAbove) ? AppResources.StyleIds.anim_popup_right_above
                  : AppResources.StyleIds.anim_popup_right_below);
            }
            break;
        }
      }

      /**
       * Modifies the list height to fill the available space
       */
      private void resizeListHeight() {
        // If the anchor sits in the lower half of the screen, the list gets 70% of the space from
        // the top of the screen to the anchor's bottom; otherwise it gets 90% of the space below
        // the anchor. With a 2000 px screen and a 100 px anchor at y 1500, that is 1600 × 0.7 =
        // 1120; with the anchor at y 300, it is 1600 × 0.9 = 1440.
        int anchorOnScreenY[] = new int[2];
        anchorView.getLocationOnScreen(anchorOnScreenY);
        int seekBarY      = anchorOnScreenY[1];
        int anchorHeight  = anchorView.getHeight();
        // The screen height comes from the configuration in dp and is passed through
        // DisplayUtils.dpToPx before it is compared with screen coordinates.
        int windowHeight  = DisplayUtils.dpToPx(context.getResources().getConfiguration().screenHeightDp, context);
        ViewGroup.LayoutParams params;

        params = listContainer.getLayoutParams();
        if (seekBarY > windowHeight / 2) {
          // calculates height of popup
          params.height = seekBarY + anchorHeight;
          // 70% of it
          params.height = (int) (params.height * 0.7);
        } else {
          params.height = windowHeight - (seekBarY + anchorHeight);
          // 90% of it
          params.height = (int) (params.height * 0.9);
        }

        listContainer.setLayoutParams(params);
      }

      public View getContentView() {
        return contentView;
      }

      /**
       * Picks the arrow that points at the anchor and hides the other one. The chosen arrow is
       * visible only while arrowVisible is true, and its left margin centers it on xPosition: with
       * xPosition 150 and an arrow 40 wide, the margin is 130. It does nothing unless both arrows
       * exist.
       */
      private void updateArrowVisibility(int id, int xPosition) {
        View show = (id == AppResources.ViewIds.arrow_up) ? arrowUp : arrowDown;
        View hide = (id == AppResources.ViewIds.arrow_up) ? arrowDown : arrowUp;

        if (arrowDown != null && arrowUp != null) {
          int anchorWidth = arrowUp.getMeasuredWidth();
          if (arrowVisible) {
            show.setVisibility(View.VISIBLE);
          } else {
            show.setVisibility(View.GONE);
          }
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) show.getLayoutParams();
          params.leftMargin = xPosition - anchorWidth / 2;
          hide.setVisibility(View.GONE);
        }
      }

      /**
       * Shows the popup window next to the anchor view
       */
      public void show() {
        // Steps: size the list if needed, prepare the window, measure the content, choose the
        // horizontal offset, choose above or below by comparing the space above and below the
        // anchor, cap the list height to fit, then place the arrow, set the animation and show.
        if (!sized) {
          resizeListHeight();
        }

        prepare();

        int anchorOnScreenY[] = new int[2];
        anchorView.getLocationOnScreen(anchorOnScreenY);

        boolean above = true;

        // obtain the anchor position relative to the screen
        Rect anchorRectangle = new Rect(
            anchorOnScreenY[0],
            anchorOnScreenY[1],
            anchorOnScreenY[0] + anchorView.getWidth(),
            anchorOnScreenY[1] + anchorView.getHeight()
        );

        contentView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        int windowHeight = windowManager.getDefaultDisplay().getHeight();

        int xPosition;
        // A popup that would run past the right edge is aligned to the anchor's right edge: with
        // window 1080, anchor left 900 and width 100, and popup width 300, x = 900 - 200 = 700. A
        // popup at least as wide as the anchor starts at the anchor's left edge; a narrower one is
        // centered on it.
        if (anchorRectangle.left + popupWidth > windowWidth) {
          xPosition = anchorRectangle.left - (popupWidth - anchorView.getWidth());
        } else if (anchorView.getWidth() <= popupWidth) {
          xPosition = anchorRectangle.left;
        } else {
          xPosition = anchorRectangle.centerX() - (popupWidth / 2);
        }

        int spaceBelow = windowHeight - anchorRectangle.bottom;
        // The popup goes below whenever the space above is no larger than the space below, so an
        // anchor exactly in the middle gets a popup below it.
        if (anchorRectangle.top <= spaceBelow) {
          above = false;
        }

        int yPosition;
        if (above) {
          // When the popup is taller than the space above, it is pinned near the top and its list
          // is shortened to the anchor's top minus the anchor's height.
          if (popupHeight > anchorRectangle.top) {
            yPosition = 15;
            listView.getLayoutParams().height = anchorRectangle.top - anchorView.getHeight();
          } else {
            yPosition = anchorRectangle.top - popupHeight;
          }
        } else {
          // Below the anchor, the popup starts at the anchor's bottom, and its list is capped to
          // the remaining height when it would overflow.
          yPosition = anchorRectangle.bottom;
          if (popupHeight > spaceBelow) {
            listView.getLayoutParams().height = spaceBelow;
          }
        }

        // render correct arrow location
        updateArrowVisibility(above ? AppResources.ViewIds.arrow_down : AppResources.ViewIds.arrow_up,
            anchorRectangle.centerX() - xPosition);
        applyAnimationStyle(windowWidth, anchorRectangle.centerX(), above);

        int gravity = BrowseFragment.this.getPopupGravity();
        // The window is placed using the fragment's popup gravity with a horizontal offset of 0;
        // the computed xPosition is used only to place the arrow.
        popupWindow.showAtLocation(anchorView, gravity, 0, yPosition);
      }
    }

    /**
     * Sets the visibility of the sort button
     */
    @Override public void setShowBar(boolean show) {
      showSortButton = show;
      refreshView();
    }

    /**
     * Handles the configuration change event. e.g. screen rotation
     *
     * @param newConfig The new configuration
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
      // Only the grid layout at index 0 needs this, because the column count is a resource that
      // can differ under the new configuration. The recycler stays hidden until flashRecyclerView
      // shows it again after rebinding.
      super.onConfigurationChanged(newConfig);

      if (showGridLayout && layoutIndex == 0) {
        gridLayoutManager2.setSpanCount(getResources().getInteger(AppResources.IntegerIds.browse_grid_columns));
        recyclerView2.setVisibility(View.INVISIBLE);
        recyclerView2.setLayoutManager(gridLayoutManager2);
        flashRecyclerView();
      }
    }

    /**
     * Loads the localized sort labels
     *
     * @param savedInstanceState The previous saved state
     */
    @Override public void onCreate(Bundle savedInstanceState) {
      // The localized labels replace static fields, so every instance sees the language of the
      // latest onCreate; noneLabel keeps its initial value.
      super.onCreate(savedInstanceState);

      Context context = AppConfig.getInstance().getContext();

      allLabel  = context.getResources().getString(AppResources.StringIds.sort_all);
      dateLabel = context.getResources().getString(
          AppResources.StringIds.sort_date);
      addedLabel = context.getResources().getString(
          AppResources.StringIds.sort_added);
      recentLabel = context.getResources().getString(
          AppResources.StringIds.sort_recent);
      titleLabel = context.getResources().getString(AppResources.StringIds.sort_title);
    }

    @Override public abstract List<MergeRule<ListItem<T>>> getSortOptions();

    /**
     * Returns the view for this fragment
     *
     * @param inflater           The inflater for this fragment
     * @param container          The parent view container
     * @param savedInstanceState The previous saved state
     *
     * @return The view for this fragment
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      // The view tree is built only on the first call and returned on later calls, so list state
      // and toolbar wiring survive view recreation.
      if (rootView2 == null) {
        rootView2 = inflater.inflate(layoutResId2, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView2.findViewById(AppResources.ViewIds.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        recyclerView2 = (ObservableRecyclerView) rootView2.findViewById(AppResources.ViewIds.recycler_view);
        toolbar = (Toolbar) rootView2.findViewById(AppResources.ViewIds.toolbar);

        // Turning off change animations stops notifyItemChanged from cross-fading rows when they
        // update.
        if (recyclerView2.getItemAnimator() instanceof SimpleItemAnimator) {
          ((SimpleItemAnimator) recyclerView2.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        emptyContainer = (ViewGroup) rootView2.findViewById(AppResources.ViewIds.empty_container);
        emptyView = rootView2.findViewById(AppResources.ViewIds.empty_view);
        countView = (TextView) rootView2.findViewById(AppResources.ViewIds.selection_count_text);
        countView.setText("0 " + getString(AppResources.StringIds.selected));

        setupRecyclerView();

        ArrayAdapter adapter;
        adapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_list_item_1, getHiddenTags());

        sortPopup = new ListPopupWindow(getActivity());
        sortPopup.setAdapter(adapter);
        sortPopup.setWidth(600);
        // Choosing an entry passes the current selection to addChildren with the matching hidden
        // tag and closes the popup.
        sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            addChildren(getHiddenTags().get(position), selectedItems2);
            sortPopup.dismiss();
          }
        });
        // setViewMode runs last because it needs the toolbar, refresh layout and adapter set up
        // above.
        setViewMode(getViewMode());
      }
      return rootView2;
    }

    @Override public void setShowSelectButton(boolean enabled) {
      showSelectMode = enabled;
    }

    /**
     * Sets the data source
     *
     * @param dataSource The data source to use
     */
    @Override public void setDataSource(ListItemHost<T> dataSource) {
      dataSource2 = dataSource;
    }

    /**
     * Returns the items of the current collection at the top of the navigation stack
     *
     * @return A filtered list of items
     */
    @Override public List<ListItem<T>> filterByCollection() {
      // Keeps the entries of the top navigation level that matchesQuery accepts for the current
      // category. It needs at least one pushed level, since it reads the last entry of
      // historyStack.
      List<ListItem<T>> list = new ArrayList<>();
      List<ListItem<T>> source = (historyStack.get(historyStack.size() - 1));

      for (ListItem<T> list_item : source) {
        if (matchesQuery(list_item.getItem(), currentCategory)) {
          list.add(list_item);
        }
      }

      return list;
    }

    /**
     * Returns the current collection
     *
     * @return The name of the collection
     */
    @Override public String getCurrentCollection() {
      return currentCategory;
    }

    /**
     * Sets the visibility of the layout toggle button
     *
     * @param show true to show the button
     */
    @Override public void setShowToggle(boolean show) {
      showLayoutToggle = show;
      refreshView();
    }

    @Override public void setLoading(boolean loading) {
      if (loading) {
        if (getActivity() != null) {
          getActivity().isFinishing();
        }
      } else if (getActivity() != null) {
        getActivity().isFinishing();
      }
    }

    @Override public List<ListItem<T>> getFilteredItems() {
      return displayedItems;
    }

    /**
     * Reacts only to age-rating change events: data is reloaded and a toast reports the age band
     * that AppPreferences now stores.
     */
    @Override public void update(Observable observable, Object data) {
      if (data instanceof AnalyticEvent
          && ((AnalyticEvent) data).getType() == AnalyticEvent.AGE_RATING_CHANGED) {
        reloadData(true);
        if (AppPreferences.isUnderage(AppConfig.getInstance().getContext())) {
          Toast.makeText(getActivity(), "Under 17", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(getActivity(), "Age 17+", Toast.LENGTH_SHORT).show();
        }
      }
    }

    @Override public int getSortIndex() {
      return selectedCategoryIndex;
    }

    @Override public ViewMode getViewMode() {
      return selectionMode;
    }

    /**
     * Shows a dialog listing the data source's action labels
     *
     * @param title    The dialog title
     * @param listener The item click listener
     */
    @Override public void showSingleChoiceDialog(String title, DialogInterface.OnClickListener listener) {
      // Offers the data source's tags as choices in their list order, so the listener's index maps
      // to the same position in getTags; each tag must be a CharSequence.
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      CharSequence[] seq = new CharSequence[dataSource2.getTags().size()];
      for (int i = 0; i < dataSource2.getTags().size(); i++) {
        seq[i] = (CharSequence) dataSource2.getTags().get(i);
      }
      builder.setTitle(title).setItems(seq, listener);
      builder.create().show();
    }

    @Override public View getRootView() {
      return rootView2;
    }

    /**
     * Starts the service manager
     */
    @Override public void onStart() {
      // Starts the request service before the base class's onStart, guarded by isStarted so
      // repeated start and stop cycles do not start it twice.
      if (!apiService.isStarted()) {
        apiService.start(appContext);
      }
      super.onStart();
    }

    /**
     * Stops the service manager
     */
    @Override public void onStop() {
      // Asks the running service to stop before the base class's onStop.
      if (apiService.isStarted()) {
        apiService.shouldStop();
      }

      super.onStop();
    }

    @Override protected RecyclerView.Adapter getItemAdapter() {
      return adapter2;
    }

    /**
     * Returns the display name of the item
     *
     * @param item The item
     *
     * @return The item name
     */
    public abstract String getItemName(T item);

    /**
     * Returns the section title for the item, or null if the item is not a section header
     *
     * @param item The item
     *
     * @return The section title
     */
    public abstract String getSectionTitle(T item);

    /**
     * Base for row holders that bind themselves by position; onBindViewHolder calls bindPosition
     * on any holder of this type.
     */
    abstract static class BaseItemHolder extends RecyclerView.ViewHolder {

      private View itemView;

      public BaseItemHolder(View view) {
        super(view);
        this.itemView = view;
      }

      public View getItemView() {
        return itemView;
      }

      public abstract void bindPosition(int position);

      public abstract void setupView(View v);
    }

    /**
     * View holder for section headers
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
      private TextView textView;

      public ItemHolder(TextView textView) {
        super(textView);
        this.textView = textView;
      }

    }

    /**
     * Adapter that reads the fragment's current displayedItems on every call, so replacing that
     * list followed by a notify is enough to change what is shown.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        Filterable {
      // Define 2 view types
      public static final int TYPE_HEADER = 0;
      public static final int TYPE_ITEM   = 1;
      private             int layoutResId;
      final BrowseFragment<T> fragment = BrowseFragment.this;

      public ItemAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
        // Each new adapter makes the list currently shown, which may already be searched, the base
        // for later searches.
        sourceItems = displayedItems;
      }

      @Override public int getItemCount() {
        return displayedItems.size();
      }

      /**
       * Determine which view type to use
       *
       * @param position The position of the item
       *
       * @return The identifier of the corresponding type
       */
      @Override public int getItemViewType(int position) {
        // A row is a header whenever the subclass returns a section title for its item; any other
        // row is an item.
        int  type = TYPE_HEADER;

        if (getSectionTitle(displayedItems.get(position).getItem()) != null) {
          type = TYPE_HEADER;
        } else {
          type = TYPE_ITEM;
        }
        return type;
      }

      /**
       * Returns a filter that matches item labels against the search query
       *
       * @return The filter object
       */
      @Override
      public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        // Matching is a case-insensitive substring test on each item's label, so the query "har"
        // matches "Harbor"; an empty source gives an empty result.
        return new Filter() {

          @Override
          protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            List<ListItem<T>> newList = new ArrayList<ListItem<T>>();

            if (displayedItems == null) {
              sourceItems = displayedItems;
            }

            if (constraint != null) {
              if (sourceItems != null && sourceItems.size() > 0) {
                String query = constraint.toString().toLowerCase();
                // Loop through adapter list
                for (ListItem<T> t : sourceItems) {
                  String text = getLabel(t.getItem()).toLowerCase();

                  if (text.contains(query)) {
                    // Add to filtered list
                    newList.add(t);
                  }
                }
              }
              filterResults.values = newList;
            }
            return filterResults;
          }

          @Override
          protected void publishResults(CharSequence constraint,
              FilterResults results) {
            // The filter's result replaces displayedItems, while sourceItems stays the base for
            // the next query.
            displayedItems = (List<ListItem<T>>) results.values;
            notifyDataSetChanged();
          }
        };
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        // Item rows inflate the adapter's fixed layout and cache their child views once; header
        // rows are plain TextViews with bold text and padding from resources.
        if (viewType == TYPE_ITEM) {
          v = LayoutInflater.from(parent.getContext()).inflate(
              layoutResId, parent, false);

          holder = new ItemViewHolder(ItemAdapter.this, v);
          ((ItemViewHolder) holder).setupView(v);
        } else if (viewType == TYPE_HEADER) {
          TextView textView = new TextView(getActivity());

          Typeface typeface = textView.getTypeface();

          textView.setTypeface(typeface, Typeface.BOLD);
          int padding = (int) getResources().getDimension(AppResources.DimensionIds
              .section_header_padding);

          textView.setPadding(padding, padding, padding, padding);
          holder = new ItemHolder(textView);
        }

        return holder;
      }

      /**
       * Binds the item based on the view type
       *
       * @param holder   The view to apply item state
       * @param position The position of the item in the list
       */
      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder,
          int position) {

        // Header text is set again on every bind, taken from the section title of the item at that
        // position.
        if (holder instanceof BaseItemHolder) {
          BaseItemHolder  mHolder   = (BaseItemHolder) holder;
          mHolder.bindPosition(position);
        } else if (holder instanceof ItemHolder) {
          ItemHolder headerHolder = (ItemHolder) holder;
          headerHolder.textView.setText(getSectionTitle(displayedItems.get(position).getItem()));
          headerHolder.textView.setTextSize(20.0F);
        }
      }
    }

    /**
     * Row holder: loadItemData copies an item's values into plain fields, and BindViewRunnable
     * later applies them on the UI thread. position records which displayedItems entry the holder
     * is showing.
     */
    class ItemViewHolder extends BaseItemHolder {

      final ItemAdapter adapter;

      int position;
      String titleText = "", subtitleText = "";
      String detailText = "";
      int badgeResId = -1;
      int fallbackBadgeResId = -1;

      TextView titleView, subtitleView, detailView;
      ImageView badgeImage;
      melnevex.lib.ui.custom.ObLibraryImageView imageView;
      private ProgressBar progressBar;
      View selectionOverlay;
      boolean showOverlay = true;
      CheckBox checkBox;
      boolean isSoleItem = false;
      boolean isSample, isComplete;
      ImageButton menuButton;

      ItemViewHolder(ItemAdapter adapter, View root) {
        super(root);
        this.adapter = adapter;
      }

      /**
       * Called with the holder's current position; isSoleItem is true only for an expandable item
       * at the root level.
       */
      final void loadItemData() {
        // The UI thread may meanwhile have put a shorter list in place; a row past its end loads nothing.
        List<ListItem<T>> items = adapter.fragment.displayedItems;
        if (position >= items.size()) {
          return;
        }
        ListItem<T> item = items.get(position);
        T itemNode = item.getNode();
        titleText =
            adapter.fragment.getLabel(itemNode);
        subtitleText =
            adapter.fragment.getIconUrl(itemNode);
        detailText =
            adapter.fragment.getItemName(itemNode);
        badgeResId = item.getIconResId();
        showOverlay = adapter.fragment.isChecked(itemNode);
        isSoleItem =
            adapter.fragment.canExpand(itemNode) &&
                adapter.fragment.historyStack.size() <= 1;
        fallbackBadgeResId =
            adapter.fragment.getDepth(itemNode);
        isSample = adapter.fragment.isLeaf(itemNode);
        isComplete = adapter.fragment.canDrag(itemNode);
      }

      /**
       * Posts the binding of data to the views onto the UI thread, as long as the item and the
       * activity are still available.
       *
       * @see BindViewRunnable
       */
      final void updateViewOnUi() {
        // Nothing is posted when the row's entry is gone or the activity is unavailable or
        // finishing.
        if (adapter.fragment.displayedItems.isEmpty()
            || position >= adapter.fragment.displayedItems.size()
            || adapter.fragment.displayedItems.get(position) == null
            || adapter.fragment.getActivity() == null
            || adapter.fragment.getActivity().isFinishing()) {
          return;
        }

        adapter.fragment.getActivity().runOnUiThread(new BindViewRunnable(this));
      }

      @Override
      public void bindPosition(int newPosition) {
        // Entries without a node are skipped, so the holder keeps its previous position and views.
        ListItem item = adapter.fragment.displayedItems.get(newPosition);
        if (item.getNode() == null) {
          return;
        }

        // Clear view.
        imageView.setImageBitmap(null);

        // The image is cleared first, so a recycled row does not show the previous item's cover
        // while the new one loads.
        position = newPosition;

        if (adapter.fragment.displayedItems.get(position).isProgressShown()) {
          progressBar.setVisibility(View.VISIBLE);
          // A progress of 0 shows an indeterminate bar; otherwise the bar shows the entry's
          // maximum, secondary progress and progress.
          if (adapter.fragment.displayedItems.get(position).getProgress() == 0) {
            progressBar.setIndeterminate(true);
          } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax(adapter.fragment.displayedItems.get(position).getMax());
            progressBar.setSecondaryProgress(adapter.fragment.displayedItems.get(position).getSecondaryProgress());
            progressBar.setProgress(adapter.fragment.displayedItems.get(position).getProgress());
          }
        } else {
          progressBar.setVisibility(View.INVISIBLE);
        }

        // A background task builds the bitmap request and its callback receives it, while Glide
        // separately loads the URL from getDescription into the cover with a placeholder and disk
        // caching of the source.
        new common.concurrent.task.BackgroundTask.Builder<com.bumptech.glide.BitmapRequestBuilder<String, Bitmap>>()
            .setTaskBody(new ItemBitmapSupplier(this))
            .setCallback(new ItemBitmapCallback(this)).build().execute();

        com.bumptech.glide.Glide.with(adapter.fragment.getActivity())
          .load(adapter.fragment.getDescription(adapter.fragment.displayedItems.get(position).getNode()))
          .asBitmap()
          .animate(melnevex.lib.R.anim.cover_load)
          .placeholder(melnevex.lib.R.drawable.cover_placeholder)
          .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
          .into(imageView);

      }

      @Override
      public void setupView(View holderView) {
        // Child views are looked up once when the holder is created and reused on every bind.
        titleView = holderView.findViewById(melnevex.lib.R.id.item_title);
        imageView = holderView.findViewById(melnevex.lib.R.id.item_cover);
        subtitleView = holderView.findViewById(melnevex.lib.R.id.item_subtitle);
        detailView = holderView.findViewById(melnevex.lib.R.id.item_detail);
        checkBox = holderView.findViewById(melnevex.lib.R.id.item_check);
        progressBar = holderView.findViewById(melnevex.lib.R.id.item_progress);
        selectionOverlay = holderView.findViewById(melnevex.lib.R.id.item_overlay);
        badgeImage = holderView.findViewById(melnevex.lib.R.id.item_badge);
        menuButton = holderView.findViewById(melnevex.lib.R.id.item_menu);
      }
    }
}
