/*
 * Shows a library of items as a staggered grid or a linear list, with a toolbar whose content is
 * swapped for each view mode: single, multi-select or restore. Raw items given to setItems or
 * loadItems are wrapped in ListItem objects and pushed as one level on navigationStack. That level
 * is narrowed to the current collection, sorted asynchronously by ListSorter and handed to
 * ItemAdapter; in restore mode a text Filter narrows it further. State changes end in
 * scheduleRefresh, which runs refreshRunnable on the UI thread to rebuild the toolbar for the
 * current mode. onCreateView must run before setViewMode, setLoading or any refresh, because it
 * creates rootView, toolbar and refreshHelper; subclasses supply the sort rules and the data
 * loading.
 */
package melnevex.lib.ui.library;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.LibraryItemMenu;
import melnevex.lib.ui.ScreenObserver;
import melnevex.lib.ui.custom.MyLinearLayoutManager;
import melnevex.lib.ui.custom.MyStaggeredGridLayoutManager;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.lib.ui.dialog.BaseDialog;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.progress.ThrottledClickListener;

/**
 * Base fragment for any customized library fragment
 */
public abstract class LibraryFragment<T> extends BaseAnalyticsFragment implements ListItemHost<T> {
  private static final String TAG = "MyLibraryFragment";
  protected final static String RESTORE_KEY = "Restore";

  /**
   * Base holder that keeps the inflated item root and its cover image. ItemAdapter calls setupView
   * once, right after creating a holder, and bind(position) each time the holder is reused for a
   * row. The adapter also clears the cover's Glide load whenever the holder is recycled.
   */
  abstract class LibraryViewHolder extends RecyclerView.ViewHolder {

    private View itemRoot;
    private ImageView thumbnail;

    public
    LibraryViewHolder(View view) {
      super(view);
      itemRoot = view;
      thumbnail = (ImageView) view.findViewById(AppResources.ViewIds.item_cover);
    }

    public View getItemView() {
      return itemRoot;
    }

    public abstract void bind(int position);

    public abstract void setupView(View view);
  }


  /**
   * Gravity the item popups are placed with; NO_GRAVITY places them at the anchor.
   */
  protected int getPopupGravity() {
    // AnchoredPopup reads this value twice: a result of 0 makes it use MODE_1 animations instead
    // of MODE_3, and the same value is the gravity passed to showAtLocation.
    return android.view.Gravity.NO_GRAVITY;
  }

  /**
   * run() sets up MULTIPLE and RESTORE explicitly, and SINGLE and SUB_SHELF both fall through to
   * the normal setup. setViewMode likewise gives every mode other than MULTIPLE and RESTORE the
   * single-mode toolbar.
   */
  public enum ViewMode {
    SINGLE, MULTIPLE, RESTORE, SUB_SHELF
  }

  /**
   * Adapter over its own copy of the visible ListItem wrappers. The layout toggle switches its
   * layout resource, so grid and list rows are inflated from different layouts while sharing one
   * holder type and view type. getFilter exposes the fragment's filter, so searches end in
   * publishResults, which calls setItems on this adapter.
   */
  class ItemAdapter extends RecyclerView.Adapter<LibraryViewHolder>
      implements Filterable {
    private int layoutResource;
    final LibraryFragment<T> fragment = LibraryFragment.this;
    /**
     * The adapter's own list: setItems copies into it, so later reassignment of the fragment's
     * filteredItems field shows nothing until setItems and a notify follow.
     */
    List<ListItem<T>> items = new ArrayList<>();

    public ItemAdapter() {

    }

    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int position) {
      holder.bind(position);
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Rows are inflated from whichever layout setLayoutResource chose last, grid or list,
      // because one holder class serves both.
      View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
      ItemViewHolder vh = new ItemViewHolder(this, itemView);
      vh.setupView(itemView);
      return vh;
    }

    @Override
    public void onViewRecycled(LibraryViewHolder holder) {
      super.onViewRecycled(holder);
      // Cancels any pending Glide load into this holder's cover, so an image requested for the
      // previous position does not land on the reused row.
      com.bumptech.glide.Glide.clear(holder.thumbnail);
    }

    public void setLayoutResource(int resource) {
      this.layoutResource = resource;
    }

    /**
     * Replaces the contents rather than the reference. Callers must notify afterwards, as
     * notifyAdapterChanged does, and the argument must not be null because addAll would throw.
     */
    public void setItems(List<ListItem<T>> items) {
      this.items.clear();
      this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public Filter getFilter() {
      return filter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      // Every row uses view type 0, so this sets the size of the only pool in use to two rows of
      // columns; for example, 3 grid columns keep up to 6 spare views.
      int viewCount = recyclerView.getContext().getResources().getInteger(AppResources.IntegerIds.grid_columns) * 2;
      recyclerView.getRecycledViewPool().setMaxRecycledViews(0, viewCount);
    }

  }

  public enum EditAction {
    ADD, RENAME, DELETE
  }

  /**
   * Glide view animator that plays the platform fade-in animation on a view.
   */
  private static final com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator FADE_IN_LISTENER = new com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator() {
    @Override
    public void animate(View view) {
      Animation anim = AnimationUtils.loadAnimation(view.getContext(),
        android.R.anim.fade_in);
      view.startAnimation(anim);
    }
  };
  /**
   * Labels and action tags are static and mutable, so all instances share them. onCreate
   * overwrites ALL_LABEL and COPY_ACTION from resources, while the others keep these literal
   * values. setupMultiMode compares hidden tags against the action strings to pick each icon.
   */
  protected static String ALL_LABEL = "All";
  protected static String NONE_LABEL = "NONE";
  protected static String EMPTY_LABEL = "";
  protected static String REMOVE_ACTION = "Remove";
  protected static String MOVE_ACTION = "Move";
  protected static String COPY_ACTION = "Copy";
  protected static String REMOVE_LABEL = "Remove";
  protected View backView;
  protected View collectionButton;
  protected View doneButton;
  protected View overlay;
  protected View rootView;
  protected View selectButton;
  RecyclerView recyclerView;
  protected boolean initialized = false;
  /**
   * Source of tags, editability and selection state. It defaults to the fragment itself, which
   * implements ListItemHost; setDataSource replaces it and resetDataSource restores it.
   */
  private ListItemHost<T> dataSource = this;
  private LinearLayout actionContainer;
  private ListPopupWindow sortPopup;
  private ListPopupWindow filterPopup;
  private int layoutResId = AppResources.LayoutIds.fragment_library;
  private TextView titleText;
  private TextView labelText;
  private ImageView layoutToggle;
  private Toolbar toolbar;
  private ImageView actionIcon;
  private int toolbarHeight;
  private RelativeLayout sortBar;
  private TextView sortLabel;
  private SwipeStringAdapter swipeAdapter;
  protected RefreshHelper refreshHelper;
  private ViewGroup headerContainer;
  TextView countText;
  private ViewGroup sortContainer;
  /**
   * Unsearched items that the Filter narrows. loadItems, popSubShelf and resetItems assign the
   * same freshly computed list to both this field and filteredItems.
   */
  private List<ListItem<T>> sourceItems;
  private ViewGroup searchContainer;
  private ImageView searchIcon;
  /**
   * Together with listViewEnabled, this decides which layout modes setupRecyclerView builds. When
   * the grid is included it always sits at index 0, which onConfigurationChanged, setGridSpan and
   * applyLayoutChange rely on when they test layoutIndex == 0.
   */
  boolean gridViewEnabled = true;
  private ViewGroup listContainer;
  private ImageView closeIcon;
  private ViewGroup viewContainer;
  private EditText searchInput;
  boolean selectable = true;
  private int viewSlot;
  /**
   * Collection dropdown, created lazily by showCollectionPopup. setViewMode sets it back to null
   * because each mode inflates a new collection button to anchor to.
   */
  private AnchoredPopup anchoredPopup;
  private ViewGroup emptyContainer;
  private ViewGroup popupContainer;
  ScreenObserver configListener;
  LibraryItemMenu configHelper;
  public ListItem<T> selectedItem;
  private ItemAdapter adapter;
  private MyLinearLayoutManager linearLayoutManager;
  MyStaggeredGridLayoutManager gridLayoutManager;
  private boolean showSelectButton = true;
  private boolean listViewEnabled = true;
  private boolean showBar = true;
  private boolean showToggle = true;
  private boolean showSearch = true;
  private boolean showHeader = true;
  /**
   * NONE_LABEL means no collection has been chosen yet, and refreshRunnable then picks the first
   * selected tag. filterByCollection passes this value to matchesQuery for each item.
   */
  private String currentCollection = LibraryFragment.NONE_LABEL;
  /**
   * -1 means nothing is remembered; findSelectedItem returns null while this index is negative or
   * past the end of filteredItems.
   */
  protected int selectedIndex = -1;
  /**
   * Network request manager: onStart starts it with appContext if it is not running, and onStop
   * asks it to stop.
   */
  private SpiceManager spiceManager = new SpiceManager(
    JacksonSpringAndroidSpiceService.class);
  /**
   * layoutManagers, layoutModeIds and layoutIcons are parallel lists that setupRecyclerView fills
   * in the same order and layoutIndex indexes. For each mode they hold the layout manager, the row
   * layout and the mode's icon.
   */
  private List<RecyclerView.LayoutManager> layoutManagers = new ArrayList<>();
  private List<Integer> layoutModeIds = new ArrayList<>();
  int layoutIndex = 0;
  private List<Integer> layoutIcons = new ArrayList<>();
  /**
   * When set, normal mode shows this text on the select button in place of its layout text.
   */
  private String headerText = null;
  /**
   * Case-insensitive text search over sourceItems. Per Filter's contract, performFiltering runs on
   * a worker thread and keeps each item whose lowercased getLabel contains the lowercased query;
   * for example "Har" matches "The Harbor", and an empty query matches every item. publishResults
   * runs on the UI thread and makes the result the new filteredItems, the adapter's rows and the
   * redraw.
   */
  private final Filter filter = new Filter() {

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
      FilterResults filterResults = new FilterResults();
      List<ListItem<T>> filteredOptions = new ArrayList<>();
      // If filteredItems has been set to null, the source is dropped too, and the search yields an
      // empty list.
      if (filteredItems == null) {
        sourceItems = null;
      }
      if (charSequence != null) {
        String searchStr = charSequence.toString().toLowerCase();
        if (sourceItems != null && sourceItems.size() > 0) {
          for (ListItem<T> option : sourceItems) {
            if (getLabel(option.getItem()).toLowerCase()
              .contains(searchStr)) {
              filteredOptions.add(option);
            }
          }
        }
        // Only a non-null query produces a result list; values stays unset otherwise.
        filterResults.values = filteredOptions;
      }
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence,
                                  FilterResults filterResults) {
      filteredItems = (List<ListItem<T>>) filterResults.values;
      adapter.setItems(filteredItems);
      notifyAdapterChanged();
    }
  };
  /**
   * What the list currently shows after collection filtering, sorting and search. loadItems,
   * sortItems, popSubShelf, resetItems and publishResults replace the reference instead of
   * mutating it, so other code should not hold on to an old list.
   */
  List<ListItem<T>> filteredItems = new ArrayList<>();
  /**
   * Each entry is one shelf level of wrapped items. loadItems pushes a level and popSubShelf pops
   * one. A depth above 1 means a sub-shelf is open: the back button shows and the default sort
   * changes.
   */
  List<List<ListItem<T>>> navigationStack = new ArrayList<>();
  ViewMode viewMode = ViewMode.SINGLE;
  private ListSorter<T> sorter = new ListSorter<>();
  /**
   * Position in getSortOptions(). selectSort ignores a request for the index that is already
   * current.
   */
  int sortIndex = 0;
  private boolean sortLocked = false;
  /**
   * Cleared on pull-to-refresh; refreshRunnable shows the empty view only while this is true.
   */
  private boolean multiSelectActive = false;
  private boolean restoreMode = false;
  private Context appContext;
  private CharSequence searchQuery = "";
  /**
   * Raw items that setItems reloads when it is called while a sub-shelf is open.
   */
  List<T> originalItems = new ArrayList<>();
  protected int defaultSort = 0;
  /**
   * Scroll targets queued by pushScrollPosition. applyLayoutChange uses and removes only the
   * newest entry, so this behaves as a stack.
   */
  private ArrayList<Integer> pendingScrollPositions = new ArrayList<>();
  /**
   * Items ticked in multi-select or restore mode. setViewMode, setItems and updateSelectionCount
   * empty it, and addChildren receives it when a bulk action runs.
   */
  List<ListItem<T>> selectedItems = new ArrayList<>();

  /**
   * Uses the application context from AppConfig to start spiceManager. The constructor that takes
   * an Activity uses the activity instead, unless it is null or finishing.
   */
  protected LibraryFragment() {
    appContext = AppConfig.getInstance().getContext();
    if (appContext == null) {
      appContext = AppConfig.getInstance().getContext();
    }
  }

  /**
   * Switches the sort rule. A repeat of the current index returns at once. Otherwise it starts the
   * spinner, logs the choice to analytics, hands the chosen MergeRule to setMergeRule, asks the
   * subclass to refreshList and shows the rule's letter on the sort bar. setLoading(false) is
   * called from sortItems' callbacks, not here.
   */
  private void selectSort(int index) {
    if (getSortIndex() == index) {
      return;
    }
    setLoading(true);
    sortIndex = index;
    ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("library", "sort",
      SortOrder.fromLocalized(getActivity(),
        getSortOptions().get(sortIndex).getKey()),
      getActivity());
    setMergeRule(getSortOptions().get(sortIndex));
    refreshList();
    sortLabel.setText(getSectionLetter(getSortOptions().get(
      sortIndex).getKey()));

  }

  // Lets other classes queue a scroll position to restore after a layout change.
  static void pushScrollPosition(LibraryFragment fragment, int position) {
    fragment.pushScrollPosition(position);
  }

  /**
   * Rebuilds the toolbar and the empty-view state for the current viewMode. scheduleRefresh is the
   * only caller and runs it on the UI thread. The mode helpers dereference views without null
   * checks, so they depend on setViewMode having looked up that mode's views first.
   */
  private final Runnable refreshRunnable = new Runnable() {
    private void updateBarVisibility() {
      if (showBar) {
        sortBar.setVisibility(View.VISIBLE);
      } else {
        sortBar.setVisibility(View.GONE);
      }
    }

    // Three chained 200 ms animations. First the close icon zooms out. When that ends, the search
    // icon zooms in, becoming visible as it starts while the close icon is hidden at its end, and
    // at the same time the input slides out to the right. Only after the slide ends is the input
    // hidden, and hiding the keyboard is posted to a Handler so it runs after the animation
    // callback returns.
    private void animateSearchClose() {
      com.daimajia.androidanimations.library.YoYo
        .with(com.daimajia.androidanimations.library.Techniques.ZoomOut)
        .duration(200L)
        .withListener(
          new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
              com.daimajia.androidanimations.library.YoYo
                .with(com.daimajia.androidanimations.library.Techniques.ZoomIn)
                .duration(200L)
                .withListener(
                  new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                      searchIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                      closeIcon.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                    }
                  }).playOn(searchIcon);

              com.daimajia.androidanimations.library.YoYo
                .with(com.daimajia.androidanimations.library.Techniques.SlideOutRight)
                .duration(200L)
                .withListener(
                  new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                      searchInput
                        .setVisibility(View.INVISIBLE);
                      new Handler()
                        .post(new Runnable() {
                          @Override
                          public void run() {
                            InputMethodManager mgr = (InputMethodManager) getActivity()
                              .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(
                              searchInput
                                .getWindowToken(),
                              0);
                          }
                        });
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                    }
                  }).playOn(searchInput);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }
          }).playOn(closeIcon);
    }

    // Mirror of animateSearchClose: the search icon zooms out, then the close icon zooms in while
    // the input slides in from the right. The keyboard is requested with SHOW_IMPLICIT in a posted
    // runnable after the slide ends, when the input is already visible.
    private void animateSearchOpen() {
      com.daimajia.androidanimations.library.YoYo
        .with(com.daimajia.androidanimations.library.Techniques.ZoomOut)
        .duration(200L)
        .withListener(
          new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
              com.daimajia.androidanimations.library.YoYo
                .with(com.daimajia.androidanimations.library.Techniques.ZoomIn)
                .duration(200L)
                .withListener(
                  new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                      closeIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                      searchIcon.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                    }
                  }).playOn(closeIcon);

              com.daimajia.androidanimations.library.YoYo
                .with(com.daimajia.androidanimations.library.Techniques.SlideInRight)
                .duration(200L)
                .withListener(
                  new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                      searchInput.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                      new Handler()
                        .post(new Runnable() {
                          @Override
                          public void run() {
                            InputMethodManager mgr = (InputMethodManager) getActivity()
                              .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(searchInput,
                              InputMethodManager.SHOW_IMPLICIT);
                          }
                        });
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                    }
                  }).playOn(searchInput);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }
          }).playOn(searchIcon);
    }

    // Multi-select toolbar: the count text is hidden and the action icon becomes a select-all or
    // select-none toggle. The action container is rebuilt with one icon button per hidden tag, and
    // tapping a button calls addChildren with that tag and the current selection.
    private void setupMultiMode() {
      countText.setVisibility(View.GONE);
      countText.setOnClickListener(null);
      actionIcon.setColorFilter(AppResources.ColorIds.icon_tint);

      actionIcon.setOnClickListener(selectAllClick);

      actionContainer.removeAllViews();
      // Each hidden tag gets a padded icon with an action background. Remove, Move and Copy tags
      // pick matching drawables, and a tag matching none keeps no image.
      if (getHiddenTags().size() > 0) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);

        for (String tag : getHiddenTags()) {
          int pad = (int) getResources().getDimension(
            AppResources.DimenIds.action_icon_padding);
          int margin = (int) getResources().getDimension(
            AppResources.DimenIds.action_icon_margin);

          ImageView item = new ImageView(getActivity());
          item.setClickable(true);
          item.setPadding(pad, pad, pad, pad);
          params.setMargins(margin, margin, margin, margin);
          item.setLayoutParams(params);
          item.setBackgroundResource(AppResources.DrawableIds.bg_action_button);
          if (tag.equals(REMOVE_ACTION)
            || tag.equals(REMOVE_LABEL)) {
            item.setImageResource(AppResources.DrawableIds.ic_delete);
          }
          if (tag.equals(MOVE_ACTION)) {
            item.setImageResource(AppResources.DrawableIds.ic_move);
          }
          if (tag.equals(COPY_ACTION)) {
            item.setImageResource(AppResources.DrawableIds.ic_copy);
          }
          // Copied into a final local so that each click listener keeps its own tag.
          final String actionTag = tag;
          item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              addChildren(actionTag, selectedItems);
            }
          });
          actionContainer.addView(item);
        }
      }

      // Done returns to SINGLE mode, pops one level when a sub-shelf is open, and asks the
      // subclass to refresh the list.
      doneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setViewMode(ViewMode.SINGLE);
          if (getNavigationDepth() > 1) {
            popSubShelf();
          }
          refreshList();
        }
      });
      // Inside a sub-shelf the items are re-sorted by date on the next main-loop pass. SORT_DATE's
      // id is used as an index into getSortOptions(), so that list must keep the date rule at that
      // position.
      if (getNavigationDepth() > 1) {
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            final MergeRule<ListItem<T>> mergeRule = getSortOptions()
              .get(SortOrder.SORT_DATE.getId());

            sortItems(mergeRule);
          }
        });
      }
    }

    // Restore toolbar: the count text is shown and acts as the restore button, the collection
    // dropdown appears when the data source is editable, and inline search is wired up. Each text
    // change stores the query and runs the adapter's filter, so filteredItems follows the search
    // box.
    private void setupRestoreMode()

    {

      countText.setVisibility(View.VISIBLE);
      actionIcon.setColorFilter(AppResources.ColorIds.icon_tint);
      titleText.setText(currentCollection);
      actionIcon.setOnClickListener(selectAllClick);
      if (dataSource.isEditable()) {
        collectionButton.setVisibility(View.VISIBLE);
        showCollectionPopup();
      } else {
        collectionButton.setVisibility(View.GONE);
      }
      // showSearch decides whether the title acts as a dropdown. When it is on, the collection
      // button opens the popup and the title shows a dropdown arrow; when it is off, both the
      // listener and the arrow are removed.
      if (showSearch) {

        collectionButton.setOnClickListener(collectionClick);

        titleText
          .setCompoundDrawablesWithIntrinsicBounds(0,
            0,
            AppResources.DrawableIds.ic_dropdown,
            0);
      } else {
        collectionButton.setOnClickListener(null);
        titleText
          .setCompoundDrawablesWithIntrinsicBounds(0,
            0,
            0,
            0);
      }
      searchInput.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
          searchQuery = s;
          adapter.getFilter().filter(searchQuery);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      });

      // Search Icon
      searchIcon.setColorFilter(AppResources.ColorIds.icon_tint);
      searchIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          animateSearchOpen();

        }
      });
      // Close Inline Search
      closeIcon.setColorFilter(AppResources.ColorIds.icon_tint);
      closeIcon.setOnClickListener((new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          animateSearchClose();
          new Handler().post(new Runnable() {
            @Override
            public void run() {
              searchInput.setText("");
            }
          });

        }
      }));
      // With nothing selected, tapping the count only shakes it for 500 ms. Otherwise a dialog
      // states how many items will be restored. Confirming applies the first hidden tag to the
      // selection through addChildren, and does nothing when there are no hidden tags.
      countText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (selectedItems != null && selectedItems.size() <= 0) {
            com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.Tada).duration(500L)
              .playOn(countText);
          } else {
            DialogHelper.showTwoButtonDialog(getActivity(),
              true,
              getString(AppResources.StringIds.restore),
              getString(AppResources.StringIds.restore)
                + " " + selectedItems.size() + " "
                + getString(AppResources.StringIds.items),
              getString(AppResources.StringIds.restore),
              getString(AppResources.StringIds.cancel),
              true,
              true,
              new DialogHelper.OnConfirmListener() {
                @Override
                public void onConfirmClick() {
                  if (getHiddenTags() == null
                    || getHiddenTags().isEmpty())
                    return;
                  String removeTag = getHiddenTags()
                    .get(0);
                  addChildren(removeTag, selectedItems);
                }
              }, new DialogHelper.OnPositiveListener() {

                @Override
                public void onConfirm() {
                }
              });
          }
        }
      });

      // Update Count
      updateSelectionCount();
    }

    // Single-mode toolbar: layout toggle, sort bar, a back button for sub-shelves, the select
    // button and the collection dropdown.
    private void setupNormalMode()

    {

      sortIndex = getSortIndex();

      countText.setVisibility(View.GONE);
      countText.setOnClickListener(null);

      titleText.setText(currentCollection);

      if (showToggle) {
        layoutToggle.setVisibility(View.VISIBLE);
      } else {
        layoutToggle.setVisibility(View.GONE);
      }
      layoutToggle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Cycles layoutIndex through the modes built by setupRecyclerView; with both grid and
          // list present it goes 0, 1, 0. The icon shown is at (layoutIndex + 1) modulo the icon
          // count, which is the mode the next tap will switch to. The adapter gets the matching
          // row layout and is attached again. Span assignments are reset for the grid, and
          // applyLayoutChange restores any queued scroll position.
          layoutIndex = (++layoutIndex) % layoutManagers.size();
          layoutToggle.setImageResource(layoutIcons
            .get((layoutIndex + 1)
              % layoutIcons.size()));
          recyclerView.setLayoutManager(layoutManagers
            .get(layoutIndex));
          if (adapter == null) {
            adapter = new ItemAdapter();
          }
          adapter.setLayoutResource(layoutModeIds
            .get(layoutIndex));
          recyclerView.setAdapter(adapter);
          if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            gridLayoutManager.invalidateSpanAssignments();
          }
          applyLayoutChange();
        }
      });

      updateBarVisibility();
      sortBar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showSortDialog();
        }
      });
      // In a sub-shelf the back button replaces the title and the sort bar, and title sort is
      // selected on the next main-loop pass. At top level the sort bar follows showBar.
      if (getNavigationDepth() > 1) {
        backView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        sortBar.setVisibility(View.GONE);
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            selectSort(SortOrder.SORT_TITLE.getId());
          }
        });
      } else {
        backView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        updateBarVisibility();
      }

      backView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popSubShelf();
        }
      });

      // The cast requires the select button in the single-mode layout to be a TextView.
      if (headerText != null) {
        ((TextView) selectButton).setText(headerText);
      }
      if (showSelectButton) {
        selectButton.setVisibility(View.VISIBLE);
      } else {
        selectButton.setVisibility(View.GONE);
      }
      selectButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setViewMode(ViewMode.MULTIPLE);
        }
      });

      if (dataSource.isEditable()) {
        collectionButton.setVisibility(View.VISIBLE);
        showCollectionPopup();
      } else {
        collectionButton.setVisibility(View.GONE);
      }

      if (showSearch) {

        collectionButton.setOnClickListener(collectionClick);

        titleText
          .setCompoundDrawablesWithIntrinsicBounds(0,
            0,
            AppResources.DrawableIds.ic_dropdown,
            0);
      } else {
        collectionButton.setOnClickListener(null);
        titleText
          .setCompoundDrawablesWithIntrinsicBounds(0,
            0,
            0,
            0);
      }

      // Reset at the end so the icon matches layoutIndex after every refresh, not only after a
      // toggle tap.
      layoutToggle.setImageResource(layoutIcons
        .get((layoutIndex + 1) % layoutIcons.size()));
    }

    @Override
    public void run() {
      List<String> tags = dataSource.getSelectedTags();
      // Pick the first collection while none is chosen yet
      if (currentCollection.equals(NONE_LABEL)
        && tags != null && tags.size() > 0) {
        currentCollection = dataSource.getSelectedTags().get(0);
      }

      filteredItems.size();

      // Set Sort
      if (sortLabel != null) {
        sortLabel.setText(getSectionLetter(getSortOptions().get(sortIndex)
          .getKey()));
      }
      // The action icon is hidden while the current sort key equals the title sort's text,
      // compared ignoring case.
      if (actionIcon != null) {
        if (getSortOptions().get(sortIndex).getKey()
          .equalsIgnoreCase(SortOrder.SORT_TITLE.getText())) {
          actionIcon.setVisibility(View.INVISIBLE);
        } else {
          actionIcon.setVisibility(View.VISIBLE);
        }
      }

      if (viewMode == ViewMode.MULTIPLE) {
        setupMultiMode();
      } else if (viewMode == ViewMode.RESTORE) {
        setupRestoreMode();
      } else {
        setupNormalMode();
      }
      // The empty view appears only when nothing is visible, multi-select is active and onStart
      // has finished its first load. Every other state hides it.
      if (filteredItems.size() == 0 && isMultiSelectActive() && initialized) {
        showEmptyView();
      } else {
        hideEmptyView();
      }
      // only notify the adapter if there are items to show
      if (adapter != null
        && filteredItems.size() != 0) {
        notifyAdapterChanged();
      }

    }
  };
  /**
   * Toggles the selection by comparing counts only. With 3 of 5 items selected, a tap selects all
   * 5; with 5 of 5 selected, a tap clears the selection.
   */
  private View.OnClickListener selectAllClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (selectedItems.size() != filteredItems.size()) {
        selectAll();
      } else {
        clearSelection();
      }
    }
  };


  /**
   * Rebuilds the popup contents on each tap, so the list shows the current tags, then shows the
   * popup with the overlay behind it. The dismiss listener set in showCollectionPopup hides the
   * overlay again.
   */
  private ThrottledClickListener collectionClick = new ThrottledClickListener() {

    @Override
    public void onSafeClick(View v) {
      showCollectionPopup();
      anchoredPopup.showAt();
      overlay.setVisibility(View.VISIBLE);
    }
  };


  /**
   * Pull-to-refresh turns off multi-select and asks the subclass to reload without forcing.
   */
  private RefreshCallback refreshListener = new RefreshCallback() {
    @Override
    public void onRefresh() {
      setMultiSelectActive(false);
      reloadData(false);

    }
  };

  /**
   * Prefers the given activity as the context for spiceManager, and falls back to the application
   * context when the activity is missing or finishing.
   */
  public LibraryFragment(Activity activity) {
    appContext = activity;
    if (activity == null || activity.isFinishing()) {
      appContext = AppConfig.getInstance().getContext();
    }
  }

  /**
   * Reloads the tags into the collection dialog's swipe list after an add, rename or delete. It
   * does nothing until showAddCollectionDialog has created the adapter.
   */
  private void refreshSwipe() {
    if (swipeAdapter != null) {
      swipeAdapter.setItems(dataSource.getTags());
      swipeAdapter.notifyDataSetChanged();
    }
  }

  public ListItemHost<T> getDataSource() {
    return dataSource;
  }

  /**
   * One row per sort rule, labelled with the rule's key. Both the rows and selectSort use
   * getSortOptions(), so picking row i selects rule i.
   */
  public void showSortDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
      AppResources.StyleIds.dialog_theme);
    CharSequence[] sortOptions = new CharSequence[getSortOptions().size()];
    for (int i = 0; i < getSortOptions().size(); i++) {
      final MergeRule<ListItem<T>> mergeRule = getSortOptions().get(i);
      sortOptions[i] = mergeRule.getKey();

    }
    builder.setTitle(AppConfig
      .getInstance()
      .getContext()
      .getResources()
      .getString(AppResources.StringIds.sort_by))
      .setItems(sortOptions, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, final int i) {
          selectSort(i);

        }
      });
    builder.create().show();
  }

  /**
   * After 800 ms the list is hidden and shown again. onConfigurationChanged hides the list just
   * before calling this, so the list stays invisible for about 800 ms while the grid is rebuilt.
   */
  protected void flashRecyclerView() {

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
      }
    }, 800);
  }

  public SpiceManager getSpiceManager() {
    return spiceManager;
  }

  /**
   * Leaves one level: the top entry is removed, and the call throws when the stack is empty. The
   * visible items are recomputed from the new top level under the current collection. selectSort
   * with the unchanged index returns at once, so the new display comes from refreshList and
   * applyLayoutChange.
   */
  public void popSubShelf() {
    navigationStack.remove(navigationStack.size() - 1);
    sourceItems = filteredItems = filterByCollection();
    selectSort(this.sortIndex);
    refreshList();
    applyLayoutChange();
  }

  private int getDefaultSort() {
    return defaultSort;
  }

  /**
   * 0 before any load and 1 at top level; higher values mean sub-shelves are open.
   */
  public int getNavigationDepth() {
    return navigationStack.size();
  }

  public boolean isSelectable() {
    return selectable;
  }

  public boolean isShowSearch() {
    return showSearch;
  }

  protected boolean isRestoreMode() {
    return restoreMode;
  }

  protected boolean isMultiSelectActive() {
    return multiSelectActive;
  }

  /**
   * Wraps each raw item in a ListItem that carries the data source's selection state and pushes
   * the wrapped list as a new navigation level. That level is narrowed to the current collection
   * into both sourceItems and filteredItems, the asynchronous sort starts with mergeRule, and a
   * toolbar refresh is scheduled. The input list is copied first, so later changes to rawList do
   * not touch this level.
   */
  final void loadItems(final List<T> rawList,
                       final MergeRule<ListItem<T>> mergeRule) {
    List<T> rawItems = new ArrayList<>(rawList);
    // This local shadows the field and holds the whole level; the field is assigned separately,
    // from filterByCollection.
    List<ListItem<T>> filteredItems = new ArrayList<>();
    for (T item : rawItems) {
      filteredItems.add(new ListItem<>(item));
      filteredItems.get(filteredItems.size() - 1).setSelected(
        dataSource.isSelected(item));
    }

    navigationStack.add(filteredItems);
    sourceItems = LibraryFragment.this.filteredItems = filterByCollection();
    sortItems(mergeRule);
    scheduleRefresh(true);

  }

  /**
   * True for an empty tag, for the localized all-collection name and for any of the seven reserved
   * collection names. The long-press rename in the collections dialog skips these tags; a null tag
   * throws.
   */
  public boolean isSystemCollection(String tag) {
    return tag.equals(getString(AppResources.StringIds.collection_all))
      || tag.equals(getString(AppResources.StringIds.reserved_collection_1))
      || tag.equals(getString(AppResources.StringIds.reserved_collection_2))
      || tag.equals(getString(AppResources.StringIds.reserved_collection_3))
      || tag.equals(getString(AppResources.StringIds.reserved_collection_4))
      || tag.equals(getString(AppResources.StringIds.reserved_collection_5))
      || tag.equals(getString(AppResources.StringIds.reserved_collection_6))
      || tag.equals(getString(AppResources.StringIds.reserved_collection_7))
      || tag.isEmpty();
  }

  public boolean isGridViewEnabled() {
    return gridViewEnabled;
  }

  public boolean isListViewEnabled() {
    return listViewEnabled;
  }

  public boolean isShowSelectButton() {
    return showSelectButton;
  }

  public boolean isShowToggle() {
    return showToggle;
  }

  public boolean isShowBar() {
    return showBar;
  }

  /**
   * Builds a vertical staggered grid, with its column count taken from grid_columns, and a linear
   * manager, then fills the three parallel mode lists. The grid is added whenever gridViewEnabled
   * is set or the list is disabled, so at least one mode exists and the modulo below cannot divide
   * by zero. With both modes enabled the lists are [grid, list]; with only the list enabled they
   * are [list].
   */
  private void setupRecyclerView() {
    gridLayoutManager = new MyStaggeredGridLayoutManager(getResources().getInteger(
      AppResources.IntegerIds.grid_columns), 1);
    // With GAP_HANDLING_NONE the grid does not move items between columns by itself; columns are
    // rebalanced only by the explicit invalidateSpanAssignments calls.
    gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    gridLayoutManager.invalidateSpanAssignments();
    linearLayoutManager = new MyLinearLayoutManager(getActivity());
    layoutIcons.clear();
    if (gridViewEnabled || !listViewEnabled) {
      layoutIcons.add(AppResources.DrawableIds.ic_view_grid);
    }
    if (listViewEnabled) {
      layoutIcons.add(AppResources.DrawableIds.ic_view_list);
    }
    layoutManagers.clear();
    if (gridViewEnabled || !listViewEnabled) {
      layoutManagers.add(gridLayoutManager);
    }
    if (listViewEnabled) {
      layoutManagers.add(linearLayoutManager);
    }
    layoutModeIds.clear();
    if (gridViewEnabled || !listViewEnabled) {
      layoutModeIds.add(AppResources.LayoutIds.item_library_grid);
    }
    if (listViewEnabled) {
      layoutModeIds.add(AppResources.LayoutIds.item_library_list);
    }
    // Clamps an index left over from a previous setup; for example, index 1 with only one mode
    // becomes 0.
    layoutIndex = layoutIndex % layoutManagers.size();

    if (adapter == null) {
      adapter = new ItemAdapter();
    }
    adapter.setLayoutResource(layoutModeIds.get(layoutIndex));
    recyclerView.setLayoutManager(layoutManagers.get(layoutIndex));
    // When the grid's scroll state changes near the top, span assignments are reset so that the
    // columns realign. Near the top means the first visible position in the first column is at
    // most twice the span count, for example 6 or less with 3 columns. Any exception thrown during
    // this is printed and swallowed.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView,
                                       int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (recyclerView == null) {
          return;
        }
        if (recyclerView.getLayoutManager() == null) {
          return;
        }
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
          return;
        }

        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
          return;
        }

        try {

          int itemCount = layoutManager.getSpanCount();
          int[] firstVisibleItems = new int[itemCount];

          layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
          if (itemCount > 0) {
            int firstVisibleItem = firstVisibleItems[0];
            // Near the top, re-balance the staggered columns
            if (firstVisibleItem <= (gridLayoutManager.getSpanCount() * 2)) {
              layoutManager.invalidateSpanAssignments();

            }
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    // The adapter is attached one second later, so the list shows no rows until then;
    // onRecyclerRestore is called before that happens.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        recyclerView.setAdapter(adapter);
      }
    }, 1000);

    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
      gridLayoutManager.invalidateSpanAssignments();
    }
    onRecyclerRestore(recyclerView, null);

  }

  /**
   * Input dialog prefilled with oldTag. Blank or whitespace-only input shows the name-required
   * error and keeps the dialog open. Otherwise onAction receives the action, the old tag and the
   * trimmed text, so "  Kids " becomes "Kids", and the dialog closes. Both buttons refresh the
   * swipe list.
   */
  private void showEditDialog(String title, final String oldTag,
                              final EditAction action) {
    DialogHelper.showInputDialog(getActivity(),
      title,
      getString(AppResources.StringIds.dialog_ok),
      getString(AppResources.StringIds.dialog_cancel),
      new DialogHelper.OnInputListener() {
        @Override
        public void onInput(EditText v, Dialog dialog) {
          v.setError(null);
          if (TextUtils.isEmpty(v.getText().toString().trim())) {
            v.setError(Html.fromHtml(AppConfig
              .getInstance()
              .getContext()
              .getString(
                AppResources.StringIds.error_name_required)));
            v.requestFocus();
          } else {
            onAction(
              action,
              oldTag,
              v.getText().toString().trim());
            dialog.dismiss();
          }
          refreshSwipe();
        }

      }, new DialogHelper.OnInputNegativeListener() {
        @Override
        public void onInputNegative(EditText v, Dialog dialog) {
          dialog.dismiss();
          refreshSwipe();
        }
      },
      DisplayUtils.getDialogStyle(AppConfig.getInstance().getContext()),
      oldTag);

  }

  /**
   * Sorts filteredItems with mergeRule through ListSorter. onSorted replaces the field with the
   * sorted list and updates the adapter on the UI thread of the current activity. With no current
   * activity the field still changes but the adapter keeps its old rows. Success and error both
   * stop the spinner.
   */
  private void sortItems(MergeRule<ListItem<T>> mergeRule) {
    sorter.sort(filteredItems, mergeRule, new ListSorter.SortCallback() {
      @Override
      public void onSorted(List filteredOptions) {
        setLoading(false);
        LibraryFragment.this.filteredItems = filteredOptions;
        Activity mainActivity = AppConfig.getInstance().getCurrentActivity();
        if (mainActivity != null) {
          mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              adapter.setItems(filteredItems);
              notifyAdapterChanged();

            }
          });
        }

      }

      @Override
      public void onSortError(Exception ex) {
        setLoading(false);
      }
    });
  }

  /**
   * A collection named EMPTY_LABEL uses the grid_columns_no_collection column count; every other
   * collection uses grid_columns.
   */
  private void updateSpanCount() {
    if (getCurrentCollection()
      .equalsIgnoreCase(LibraryFragment.EMPTY_LABEL)) {
      gridLayoutManager.setSpanCount(getResources().getInteger(
        AppResources.IntegerIds.grid_columns_no_collection));

    } else {
      gridLayoutManager.setSpanCount(getResources().getInteger(
        AppResources.IntegerIds.grid_columns));
    }
  }

  /**
   * Returns the letter shown on the sort bar. If the key's first character appears in
   * sort_letter_prefixes, the second character is returned instead of the first: were "x" listed,
   * "xTitle" would give "T", while "Title" gives "T" either way. An empty key throws, and so does
   * a one-character key whose character is listed.
   */
  private String getSectionLetter(String text) {
    String orderList = AppConfig.getInstance().getContext().getString(
      AppResources.StringIds.sort_letter_prefixes);
    if (!TextUtils.isEmpty(orderList) && orderList.contains(text.substring(0, 1))) {
      return text.substring(1, 2);
    }
    return text.substring(0, 1);
  }

  /**
   * Slides popupContainer from its current vertical offset back to 0 over 100 ms; it does nothing
   * until setPopupContainer has been called.
   */
  private void animatePopupIn() {
    if (popupContainer == null) {
      return;
    }

    ObjectAnimator inAnim = ObjectAnimator.ofFloat(popupContainer,
      "translationY",
      popupContainer.getTranslationY(), 0);
    inAnim.setDuration(100);
    inAnim.start();

  }

  /**
   * Returns a new list of the top level's items for which matchesQuery(item, currentCollection) is
   * true, or an empty list when no level is loaded. The stack itself is not changed.
   */
  public List<ListItem<T>> filterByCollection() {
    List<ListItem<T>> filteredItems = new ArrayList<>();
    if (navigationStack.size() == 0) {
      return filteredItems;
    }
    List<ListItem<T>> collection = navigationStack
      .get(navigationStack.size() - 1);
    for (ListItem<T> item : collection) {
      if (matchesQuery(item.getItem(), currentCollection)) {
        filteredItems.add(item);
      }
    }
    return filteredItems;
  }

  /**
   * Starts or stops the pull-to-refresh spinner, but only while attached to a live activity.
   * Stopping is skipped when isRefreshAllowed returns false, so a subclass can keep the spinner
   * running. onCreateView must already have created refreshHelper.
   */
  public void setLoading(boolean isLoading) {

    if (getActivity() != null && !getActivity().isFinishing()) {
      if (isLoading) {
        refreshHelper.updateRefreshing(true);
      } else {
        if (isRefreshAllowed()) {
          refreshHelper.updateRefreshing(false);
        }
      }

    }

  }

  protected void setRestoreMode(boolean restoreMode) {
    this.restoreMode = restoreMode;
  }

  public List<ListItem<T>> getFilteredItems() {
    return this.filteredItems;
  }

  /**
   * The change shows on the refresh this setter schedules.
   */
  public void setShowBar(boolean showBar) {
    this.showBar = showBar;
    refreshView();
  }

  /**
   * Redraws the rows and notifies the ScreenObserver. When the grid is active, it re-reads
   * grid_columns, whose value can differ per configuration, resets gap handling, hides the list
   * and attaches the grid manager again; flashRecyclerView shows the list once more after 800 ms.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration) {
    notifyAdapterChanged();
    super.onConfigurationChanged(configuration);
    ScreenObserver observer = this.configListener;
    if (observer != null) {
      observer.onScreenChanged();
    }
    if (gridViewEnabled && layoutIndex == 0) {
      gridLayoutManager.setSpanCount(getResources().getInteger(
        AppResources.IntegerIds.grid_columns));
      gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
      recyclerView.setVisibility(View.INVISIBLE);
      recyclerView.setLayoutManager(gridLayoutManager);
      flashRecyclerView();
    }
  }

  /**
   * Overwrites the shared static labels from resources, so the new values apply to every instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = AppConfig.getInstance().getContext();
    ALL_LABEL = context.getResources().getString(AppResources.StringIds.collection_all);
    COPY_ACTION = context.getResources().getString(AppResources.StringIds.action_copy);
  }

  /**
   * The inflated view is kept in rootView, so later calls return the same hierarchy and skip all
   * the setup below. refreshHelper and toolbar are created before setViewMode runs at the end,
   * because setViewMode uses both.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = rootView;
    if (view == null) {
      View inflated = rootView = inflater.inflate(layoutResId, container, false);
      if (!showHeader) {
        View header = inflated.findViewById(AppResources.ViewIds.header_container);
        if (header != null) {
          header.setVisibility(View.GONE);
        }
      }
      SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView
        .findViewById(AppResources.ViewIds.swipe_refresh);
      refreshHelper = new RefreshHelper(getActivity(), swipeLayout, refreshListener);
      recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.recycler_view);
      recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
          super.getItemOffsets(outRect, view, parent, state);
          // Extra space below the last item
          if (parent != null && parent.getAdapter() != null
            && parent.getAdapter().getItemCount() > 0
            && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = (int) LibraryFragment.this.getContext().getResources()
              .getDimension(AppResources.DimenIds.list_bottom_space);
          }
        }
      });
      toolbar = (Toolbar) rootView.findViewById(AppResources.ViewIds.toolbar);
      toolbarHeight = toolbar.getLayoutParams().height;
      // Turning off change animations makes notifyItemChanged and full refreshes redraw rows in
      // place, without a cross-fade.
      if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
      }
      emptyContainer = (ViewGroup) rootView.findViewById(AppResources.ViewIds.empty_container);
      overlay = rootView.findViewById(AppResources.ViewIds.overlay);
      countText = (TextView) rootView.findViewById(AppResources.ViewIds.count_text);
      countText.setText("0 " + getString(AppResources.StringIds.restore));
      setupRecyclerView();
      // Popup list of hidden tags, 600 px wide. Picking one applies that tag to the current
      // selection through addChildren and closes the popup.
      ArrayAdapter<String> tagAdapter = new ArrayAdapter<>(getActivity(),
        android.R.layout.simple_list_item_1, getHiddenTags());
      sortPopup = new ListPopupWindow(getActivity());
      sortPopup.setAdapter(tagAdapter);
      sortPopup.setWidth(600);
      sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          addChildren(getHiddenTags().get(position), selectedItems);
          sortPopup.dismiss();
        }
      });
      // Builds the toolbar for the stored mode; the mode-specific view fields are only assigned
      // from this point on.
      setViewMode(getViewMode());
      return rootView;
    }
    return view;
  }

  /**
   * spiceManager is started on every start if it is not running. Only the first start loads
   * offline data, then network data when a connection is available, and sets initialized, which
   * lets refreshRunnable show the empty view.
   */
  @Override
  public void onStart() {
    super.onStart();
    if (!spiceManager.isStarted()) {
      spiceManager.start(appContext);
    }
    if (!initialized) {
      loadOfflineData();
      if (StorageHelper.isNetworkAvailable(AppConfig.getInstance().getContext(), true)) {
        loadData();
      }
      initialized = true;
    }
  }

  @Override
  public void onStop() {
    if (spiceManager.isStarted()) {
      spiceManager.shouldStop();
    }
    super.onStop();
  }

  /**
   * A parental-control change forces a reload, then shows a toast with the new age setting read
   * from AppPreferences.
   */
  @Override
  public void update(Observable observable, Object data) {
    if (data instanceof AnalyticEvent
        && ((AnalyticEvent) data).getType() == AnalyticEvent.PARENTAL_CONTROL_CHANGED) {

        reloadData(true);
        if (AppPreferences.isParentalControlOn(AppConfig.getInstance()
          .getContext())) {
          Toast.makeText(getActivity(),
            "Under 17", Toast.LENGTH_SHORT).show();

        } else {
          Toast.makeText(getActivity(),
            "Age 17+", Toast.LENGTH_SHORT).show();
        }

    }
  }

  public int getSortIndex() {
    return sortIndex;
  }

  protected ViewGroup getHeaderContainer() {
    return (ViewGroup) rootView
      .findViewById(AppResources.ViewIds.header_container);
  }

  /**
   * Collections dialog: "add" opens the edit dialog with EditAction.ADD and an empty old tag,
   * "done" closes the dialog, and "edit" reveals the delete buttons on the rows.
   */
  public void showAddCollectionDialog() {

    ListView options = DialogHelper.showListDialog(getActivity(),
      AppConfig.getInstance().getContext().getResources()
        .getString(
          AppResources.StringIds.collections),
      AppConfig.getInstance().getContext()
        .getString(
          AppResources.StringIds.add),
      AppConfig.getInstance().getContext()
        .getString(
          AppResources.StringIds.done),
      AppConfig.getInstance().getContext()
        .getString(
          AppResources.StringIds.edit),
      new DialogHelper.OnListItemListener() {
        @Override
        public void onListItem(Dialog dialog) {
          String tag = AppConfig
            .getInstance()
            .getContext()
            .getResources()
            .getString(
              AppResources.StringIds.add_collection);
          showEditDialog(tag, "", EditAction.ADD);
        }
      }, new DialogHelper.OnListConfirmListener() {

        @Override
        public void onListConfirm(Dialog dialog) {

          dialog.dismiss();
        }

      }, new DialogHelper.OnListActionListener() {

        @Override
        public void onListAction(Dialog dialog) {
          // Switches the swipe list to multiple-open mode and walks the rows. Each closed row is
          // opened, but meeting an open row closes every row instead. When all rows start closed,
          // every row ends up open.
          swipeAdapter
            .setMode(com.daimajia.swipe.util.Attributes.Mode.Multiple);
          for (int i = 0; i < swipeAdapter.getCount(); i++) {
            if (!swipeAdapter.isOpen(i)) {
              swipeAdapter.openItem(i);
            } else {
              swipeAdapter.closeAllItems();
            }
          }
        }
      },
      DisplayUtils.getDialogStyle(AppConfig.getInstance().getContext()));
    // The field is assigned after the dialog has been built. The listeners above read the field
    // when they are clicked, so they use this adapter.
    swipeAdapter = new SwipeStringAdapter(getActivity(), dataSource.getTags()) {
      @Override
      public void onItemButtonClick(View view, int position) {
        // A row's swipe button closes any open rows, deletes that row's tag if the position is
        // still within the tag list, and reloads the rows.
        for (int i = 0; i < swipeAdapter.getCount(); i++) {
          if (swipeAdapter.isOpen(i)) {
            swipeAdapter.closeItem(i);
          }
        }
        if (dataSource != null
          && dataSource.getTags().size() > position) {
          onAction(EditAction.DELETE,
            dataSource.getTags().get(position), "");
        }
        refreshSwipe();

      }
    };

    swipeAdapter.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);

    if (options != null) {
      options.setAdapter(swipeAdapter);
      // A long-press on a swiped-open row is consumed and does nothing. On a closed row whose tag
      // is not a system collection, it opens the rename dialog. In that case false is returned, so
      // the press is not marked as consumed.
      options.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
          if (swipeAdapter.isOpen(position)) {
            return true;
          }
          if (!isSystemCollection(dataSource.getTags().get(position))) {
            String actionName = AppConfig
              .getInstance()
              .getContext()
              .getResources()
              .getString(
                AppResources.StringIds.rename_collection);
            LibraryFragment.this.showEditDialog(actionName,
              dataSource.getTags().get(position),
              EditAction.RENAME);
          }
          return false;
        }
      });
    }

  }

  public ViewMode getViewMode() {
    return viewMode;
  }

  /**
   * Offers one option per data-source tag, in the same order, so clickListener's index maps
   * straight to getTags().
   */
  public void showSingleChoiceDialog(String title,
                                     DialogInterface.OnClickListener clickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    CharSequence[] options = new CharSequence[dataSource.getTags().size()];
    for (int i = 0; i < dataSource.getTags().size(); i++) {
      options[i] = dataSource.getTags().get(i);
    }
    builder.setTitle(title).setItems(options, clickListener);
    builder.create().show();
  }

  /**
   * If findViewByTag returns a view for the current collection, that view replaces the empty
   * container's contents; otherwise the previous contents stay.
   */
  protected void showEmptyView() {
    View emptyView = findViewByTag(getCurrentCollection());
    if (emptyView != null) {
      emptyContainer.removeAllViews();
      emptyContainer.addView(emptyView);
    }
    emptyContainer.setVisibility(View.VISIBLE);
  }

  public View getRootView() {
    return this.rootView;
  }

  public void notifyAdapterChanged() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
      TaggedLog.debug(TAG, "notifyDataSetChanged: ");
    }
  }

  /**
   * Positions outside filteredItems are ignored; the index is assumed to match the adapter's rows,
   * which mirror filteredItems.
   */
  public void notifyItemAt(int index) {
    if (filteredItems != null && filteredItems.size() > 0) {
      if (index >= 0 && index < filteredItems.size()) {
        adapter.notifyItemChanged(index);
      }
    }
  }

  /**
   * Returns true when it handled the press. In multi-select mode a visible done button exits
   * selection; in single mode a visible back button pops a sub-shelf level. isShown keeps hidden
   * buttons from counting, and false leaves the press to the host.
   */
  public boolean handleBackPress() {
    if (viewMode == ViewMode.MULTIPLE && this.doneButton.isShown()) {
      doneButton.performClick();
      return true;
    }
    if (viewMode == ViewMode.SINGLE && this.backView.isShown()) {
      backView.performClick();
      return true;
    }
    return false;
  }

  private void pushScrollPosition(int position) {
    pendingScrollPositions.add(position);
  }

  /**
   * Recomputes the visible items from the top level and current collection without sorting again,
   * then refreshes the toolbar.
   */
  public void resetItems() {
    sourceItems = filteredItems = filterByCollection();
    scheduleRefresh(false);
  }

  /**
   * The selection is cleared first, so the count text always reads 0 followed by the restore
   * label. The rows are then redrawn and the filter runs again with the saved query, so the list
   * matches the search box.
   */
  public void updateSelectionCount() {
    if (selectedItems != null) {
      selectedItems.clear();
      if (countText != null) {
        countText.setText(selectedItems.size() + " "
          + getString(AppResources.StringIds.restore));
      }
      notifyAdapterChanged();
      adapter.getFilter().filter(this.searchQuery);

    }
  }

  /**
   * Updates the grid span count first. Then, if a scroll target is queued, it scrolls the active
   * manager to the newest target and removes it; for example, a queue of [10, 25] scrolls to 25
   * and leaves [10]. The change is logged as "Item" when the grid is enabled and "List" otherwise,
   * and the rows are redrawn after 250 ms.
   */
  private void applyLayoutChange() {

    int scrollPosition = pendingScrollPositions.size();
    updateSpanCount();

    if (scrollPosition == 0) {
      return;
    }
    if (gridViewEnabled) {
      ((AnalyticsApplication) AppConfig.getInstance().getContext())
        .trackEventNoValue("library", "change-view", "Item", getActivity());
      // With the grid enabled, index 0 is the grid manager, so any other index means the linear
      // list.
      if (layoutIndex == 0)
        gridLayoutManager.scrollToPosition(pendingScrollPositions
          .get(scrollPosition - 1));
      else
        linearLayoutManager.scrollToPosition(pendingScrollPositions
          .get(scrollPosition - 1));
    } else {
      if (listViewEnabled) {
        ((AnalyticsApplication) AppConfig.getInstance().getContext())
          .trackEventNoValue("library", "change-view", "List", getActivity());
        linearLayoutManager.scrollToPosition(pendingScrollPositions
          .get(scrollPosition - 1));
      }
    }
    pendingScrollPositions.remove(scrollPosition - 1);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {

        notifyAdapterChanged();
      }
    }, 250);
  }

  /**
   * Returns null when selectedIndex is out of range. Otherwise it searches filteredItems for an
   * item equal to selectedItem, updates selectedIndex to that item's current position, which can
   * change after a sort, and returns it. If no item matches, the old selectedItem is returned
   * unchanged.
   */
  public ListItem<T> findSelectedItem() {
    if (selectedIndex < 0 || !(filteredItems.size() > selectedIndex)) {
      return null;
    }
    for (ListItem<T> item : filteredItems) {
      if (item.equals(selectedItem)) {
        selectedIndex = filteredItems.indexOf(item);
        selectedItem = item;
        return selectedItem;
      }
    }
    return selectedItem;
  }

  public void resetDataSource() {
    this.dataSource = this;
  }

  /**
   * Rebuilds the selection from the visible items only. contains relies on ListItem.equals, so
   * equal items are added once.
   */
  public void selectAll() {

    selectedItems.clear();
    for (ListItem<T> item : filteredItems) {
      if (!selectedItems.contains(item)) {
        selectedItems.add(item);
      }
    }
    notifyAdapterChanged();
  }

  /**
   * Updates the title and asks the subclass to refresh the list. setCurrentCollection, by
   * contrast, only refreshes the toolbar. titleText must already have been looked up by
   * setViewMode.
   */
  public void setCollection(String collectionName) {
    currentCollection = collectionName;
    titleText.setText(collectionName);
    refreshList();
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;

  }

  /**
   * SINGLE becomes MULTIPLE, and MULTIPLE or SUB_SHELF becomes SINGLE. RESTORE stays RESTORE but
   * is applied again, which clears the selection and rebuilds the toolbar.
   */
  public ViewMode toggleMode() {
    if (viewMode == ViewMode.SINGLE) {
      setViewMode(ViewMode.MULTIPLE);
    } else if (viewMode == ViewMode.RESTORE) {
      setViewMode(ViewMode.RESTORE);
    } else {
      setViewMode(ViewMode.SINGLE);
    }
    return viewMode;
  }

  public void setShowSearch(boolean showSearch) {
    this.showSearch = showSearch;

  }

  /**
   * Clears the selection, replaces the toolbar content with the mode's layout and looks up that
   * layout's views into the fields the mode setups use, then schedules a refresh. It requires
   * onCreateView to have run first, since it uses toolbar, rootView and refreshHelper.
   */
  public void setViewMode(ViewMode viewMode) {
    this.viewMode = viewMode;
    this.selectedItems.clear();
    if (this.viewMode == ViewMode.MULTIPLE) {
      // Pull-to-refresh is disabled while items are being selected.
      toolbar.removeAllViews();
      refreshHelper.getSwipeLayout().setEnabled(false);
      View multiActionView = LayoutInflater.from(getActivity()).inflate(
        AppResources.LayoutIds.toolbar_library_multiple, null);
      toolbar.addView(multiActionView);
      actionContainer = (LinearLayout) rootView
        .findViewById(AppResources.ViewIds.action_container);
      doneButton = rootView
        .findViewById(AppResources.ViewIds.done_button);
      actionIcon = (ImageView) rootView
        .findViewById(AppResources.ViewIds.select_all_button);
    } else if (this.viewMode == ViewMode.RESTORE) {
      toolbar.removeAllViews();
      refreshHelper.getSwipeLayout().setEnabled(false);
      View restoreActionView = LayoutInflater.from(getActivity()).inflate(
        AppResources.LayoutIds.toolbar_library_restore, null);

      toolbar.addView(restoreActionView);
      actionIcon = (ImageView) rootView
        .findViewById(AppResources.ViewIds.select_all_button);
      collectionButton = rootView
        .findViewById(AppResources.ViewIds.collection_button);
      // The collection button has just been replaced, so the popup is rebuilt against the new
      // anchor.
      anchoredPopup = null;
      titleText = (TextView) rootView
        .findViewById(AppResources.ViewIds.title_text);
      searchIcon = (ImageView) rootView
        .findViewById(AppResources.ViewIds.search_button);
      closeIcon = (ImageView) rootView
        .findViewById(AppResources.ViewIds.close_search_button);
      searchInput = (EditText) rootView
        .findViewById(AppResources.ViewIds.search_input);
    } else {
      toolbar.removeAllViews();
      View normalView = LayoutInflater.from(getActivity()).inflate(
        AppResources.LayoutIds.toolbar_library_single, null);

      toolbar.addView(normalView);
      listContainer = (ViewGroup) rootView
        .findViewById(AppResources.ViewIds.list_container);
      viewContainer = (ViewGroup) rootView
        .findViewById(AppResources.ViewIds.view_container);
      backView = rootView.findViewById(AppResources.ViewIds.back_button);
      selectButton = rootView
        .findViewById(AppResources.ViewIds.select_button);
      collectionButton = rootView
        .findViewById(AppResources.ViewIds.collection_button);
      anchoredPopup = null;
      layoutToggle = (ImageView) rootView
        .findViewById(AppResources.ViewIds.layout_toggle);
      sortBar = (RelativeLayout) rootView
        .findViewById(AppResources.ViewIds.sort_bar);
      sortLabel = (TextView) rootView
        .findViewById(AppResources.ViewIds.sort_label);
      titleText = (TextView) rootView
        .findViewById(AppResources.ViewIds.title_text);
      // Single mode turns pull-to-refresh back on, which both other modes disabled.
      refreshHelper.getSwipeLayout().setEnabled(true);
      if (dataSource.isEditable()) {
        collectionButton.setVisibility(View.VISIBLE);
      } else {
        collectionButton.setVisibility(View.GONE);
      }
      if (showSelectButton) {
        selectButton.setVisibility(View.VISIBLE);
      } else {
        selectButton.setVisibility(View.GONE);
      }
      // The back button appears only inside a sub-shelf, where the stack is deeper than one level.
      if (navigationStack.size() > 1) {
        backView.setVisibility(View.VISIBLE);
      } else {
        backView.setVisibility(View.GONE);
      }

    }
    refreshView();

  }

  public void setCurrentCollection(String currentCollection) {
    this.currentCollection = currentCollection;
    refreshView();
  }

  /**
   * Fills the popup's list from the data source's selected tags, and does nothing in MULTIPLE
   * mode. The popup object is reused until setViewMode resets it, but its list adapter and
   * listeners are replaced on every call.
   */
  public void showCollectionPopup() {

    final boolean showButton = isEditable();

    if (viewMode == ViewMode.MULTIPLE) {
      return;
    }
    ArrayAdapter<String> collectionAdapter = new ArrayAdapter<String>(
      getActivity(), android.R.layout.simple_list_item_1,
      dataSource.getSelectedTags()) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView title =
          (TextView) v.findViewById(android.R.id.text1);
        // Each row fills the width, is centered and is 40 dp tall, rounded to pixels; at density
        // 2.75 that is 110.5, which truncates to 110 px.
        title.getLayoutParams().width =
          LinearLayout.LayoutParams.FILL_PARENT;
        float scale = getContext().getResources().getDisplayMetrics().density;
        int pixels = (int) (40 * scale + 0.5f);
        title.getLayoutParams().height = pixels;
        title.setGravity(Gravity.CENTER);

        return v;
      }

    };

    if (anchoredPopup == null) {
      anchoredPopup =
        new AnchoredPopup(collectionButton, AppResources.LayoutIds.popup_collection);
    }

    View contentView = anchoredPopup.getContentView();
    ListView list =
      (ListView) contentView
        .findViewById(AppResources.ViewIds.collection_list);

    LinearLayout addCollection =
      (LinearLayout) contentView
        .findViewById(AppResources.ViewIds.add_collection);

    // The add-collection row is shown only when the data source is editable.
    if (!showButton) {

      addCollection.setVisibility(View.GONE);

    } else {
      addCollection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          anchoredPopup.dismiss();
          showAddCollectionDialog();

        }
      });
    }

    list.setAdapter(collectionAdapter);

    // Picking a collection slides the popup container back, closes the popup, logs the choice and
    // applies it with setCollection.
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> a, View v, int position, long id) {

        animatePopupIn();
        anchoredPopup.dismiss();
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(
          "library-collection", "select-collection",
          dataSource.getSelectedTags().get(position), getActivity());
        setCollection(dataSource.getSelectedTags().get(position));
      }
    });
    anchoredPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        overlay.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Removes the first element of originalItems that equals the event, as decided by equals.
   */
  protected void removeOriginal(ListItemEvent selectedItem) {
    originalItems.remove(selectedItem);
  }

  /**
   * Starts the spinner, clears the stack and the selection, then loads a single level sorted by
   * the current sort rule. When a sub-shelf was open, the stored originalItems field is loaded
   * instead of the argument; otherwise the argument is used.
   */
  public void setItems(List<T> originalItems) {
    setLoading(true);

    boolean reset = navigationStack.size() > 1;
    navigationStack.clear();
    if (selectedItems != null) {
      selectedItems.clear();
    }
    if (reset) {
      final MergeRule<ListItem<T>> mergeRule = getSortOptions()
        .get(sortIndex);
      loadItems(this.originalItems, mergeRule);
    } else {
      final MergeRule<ListItem<T>> mergeRule = getSortOptions()
        .get(sortIndex);
      loadItems(originalItems, mergeRule);
    }
  }

  public void clearSelection() {
    selectedItems.clear();
    notifyAdapterChanged();
  }

  protected void setMultiSelectActive(boolean multiSelectActive) {
    this.multiSelectActive = multiSelectActive;
  }

  public void setHeaderText(String headerText) {
    this.headerText = headerText;
  }

  protected void hideEmptyView() {
    emptyContainer.setVisibility(View.GONE);

  }

  public void setPopupContainer(ViewGroup popupContainer) {
    this.popupContainer = popupContainer;
  }

  public void setGridViewEnabled(boolean gridViewEnabled) {
    this.gridViewEnabled = gridViewEnabled;
    refreshView();
  }

  /**
   * Schedules refreshRunnable through scheduleRefresh(false).
   */
  public void refreshView() {
    scheduleRefresh(false);
  }

  /**
   * Dropdown popup built on BaseDialog, which provides popupWindow and windowManager. It inflates
   * its content once. showAt places the popup on whichever side of the anchor has more room, caps
   * the list height to fit, positions the arrow and picks the animation.
   */
  public class AnchoredPopup extends BaseDialog {

    /**
     * Animation modes used by setPopupAnimation: 1 left styles, 2 right styles, 3 center styles, 4
     * auto styles, and 5 chosen from the anchor's horizontal position.
     */
    protected static final int MODE_1 = 1;
    protected static final int MODE_2 = 2;
    protected static final int MODE_3 = 3;
    protected static final int MODE_4 = 4;
    protected static final int MODE_5 = 5;

    private final LayoutInflater inflater;
    private final View contentView;

    private Context context;
    private View anchorView;

    private ImageView arrowUp;
    private ImageView arrowDown;
    private TextView titleView;
    private ListView listView;
    private LinearLayout listContainer;
    private Button cancelButton;

    /**
     * Set only by the constructor: MODE_1 when getPopupGravity() returns 0, MODE_3 otherwise.
     */
    private int animationMode;

    private List<AudioBookInfo2> items = new ArrayList<AudioBookInfo2>();

    private boolean arrowVisible = false;
    private boolean animatePopup = true;

    /**
     * When true, showAt skips adjustHeight; the constructor sets it to true.
     */
    private boolean fixedHeight = false;

    public AnchoredPopup(final View anchor, int contentResId) {
      super(anchor);
      fixedHeight = true;
      this.anchorView = anchor;
      this.context = anchor.getContext();
      inflater =
        (LayoutInflater) context.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent; the result is the view passed to setContentView and searched
      // for the collection list.
      contentView = inflater.inflate(contentResId, null);
      listView = (ListView) contentView.findViewById(AppResources.ViewIds.collection_list);

      setContentView(contentView);

      if (getPopupGravity() == 0) {
        animationMode = MODE_1;
      } else {
        animationMode = MODE_3;
      }

    }

    /**
     * Picks the enter and exit style from animationMode and from whether the popup sits above the
     * anchor. MODE_5 divides the screen into quarters: at width 1080 each quarter is 270, so an
     * anchor left edge of 200 gets left styles, 500 gets center styles and 900 gets right styles.
     */
    private void setPopupAnimation(int screenWidth, int anchorX, boolean onTop) {
      switch (animationMode) {
        case MODE_1:
          popupWindow.setAnimationStyle(onTop ? AppResources.StyleIds.popup_left_above
            : AppResources.StyleIds.popup_left_below);
          break;
        case MODE_2:
          popupWindow.setAnimationStyle(onTop ? AppResources.StyleIds.popup_right_above
            : AppResources.StyleIds.popup_right_below);
          break;
        case MODE_3:
          popupWindow.setAnimationStyle(onTop ? AppResources.StyleIds.popup_center_above
            : AppResources.StyleIds.popup_center_below);
          break;
        case MODE_4:
          popupWindow.setAnimationStyle(onTop ? AppResources.StyleIds.popup_auto_above
            : AppResources.StyleIds.popup_auto_below);
          break;
        case MODE_5:
          int anchorLeft =
            anchorX
              - arrowUp.getMeasuredWidth()
              / 2;
          int screenSlot = screenWidth / 4;
          if (anchorLeft <= screenSlot) {

            popupWindow
              .setAnimationStyle(onTop ? AppResources.StyleIds.popup_left_above
                : AppResources.StyleIds.popup_left_below);
          } else if (anchorLeft > screenSlot && anchorLeft < (screenSlot * 3)) {

            popupWindow
              .setAnimationStyle(onTop ? AppResources.StyleIds.popup_center_above
                : AppResources.StyleIds.popup_center_below);
          } else {

            popupWindow
              .setAnimationStyle(onTop ? AppResources.StyleIds.popup_right_above
                : AppResources.StyleIds.popup_right_below);
          }
          break;

        default:
          break;
      }
    }

    /**
     * Sizes the list container from the anchor's position. Above mid-screen it takes about 70% of
     * the anchor's bottom edge; below, about 90% of the space under the anchor. For example, top
     * 200 and height 100 on a 2000 px screen give about 0.9 × 1700. The compound assignment
     * truncates the result to an int.
     */
    private void adjustHeight() {

      int[] location = new int[2];
      this.anchorView.getLocationOnScreen(location);
      int top = location[1];
      int anchorHeight = this.anchorView.getHeight();
      int screenHeight = DisplayUtils.dpToPx(context.getResources().getConfiguration().screenHeightDp, context);

      ViewGroup.LayoutParams params = listContainer.getLayoutParams();

      if (top > (screenHeight / 2)) {
        params.height = top + anchorHeight;
        params.height *= 0.7;
      } else {
        params.height = screenHeight - (top + anchorHeight);
        params.height *= 0.9;
      }

      listContainer.setLayoutParams(params);
    }

    /**
     * Shows the arrow that points toward the anchor and hides the other one, but only when both
     * arrows exist. arrowVisible can hide the chosen arrow too. The left margin centers the arrow
     * on x: x 350 with a 40 px arrow gives a margin of 330.
     */
    private void positionArrow(int dir, int x) {
      View visible = null;
      View gone = null;
      int anchor_x = x;
      if (dir == AppResources.ViewIds.arrow_up) {
        visible = arrowUp;
        gone = arrowDown;
      } else {
        visible = arrowDown;
        gone = arrowUp;
      }
      if (arrowDown != null && arrowUp != null) {
        int arrowWidth = arrowUp.getMeasuredWidth();
        if (arrowVisible) {
          visible.setVisibility(View.VISIBLE);
        } else {
          visible.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams param =
          (ViewGroup.MarginLayoutParams) visible.getLayoutParams();
        param.leftMargin = anchor_x - (arrowWidth / 2);
        gone.setVisibility(View.GONE);
      }
    }

    public View getContentView() {
      return contentView;
    }

    /**
     * Measures the content at wrap size, then computes the placement. Horizontally: if the popup
     * would run past the screen's right edge, its right edge is aligned with the anchor's; an
     * anchor wider than the popup centers it; otherwise the left edges align. For example, display
     * 1080, anchor left 900 and width 100, popup width 400: 1300 exceeds 1080, so finalX = 900 −
     * 300 = 600, ending at 1000 like the anchor.
     */
    public void showAt() {

      if (!this.fixedHeight) {
        adjustHeight();
      }
      prepare();

      int rootWidth = 0;
      int rootHeight = 0;
      int finalX = 0;
      int finalY = 0;
      boolean isOnTop = true;
      int displayWidth = 0;
      int displayHeight = 0;
      int[] location = new int[2];
      anchorView.getLocationOnScreen(location);

      Rect rect =
        new Rect(location[0], location[1], location[0]
          + anchorView.getWidth(), location[1]
          + anchorView.getHeight());

      contentView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

      rootHeight = contentView.getMeasuredHeight();
      rootWidth = contentView.getMeasuredWidth();

      displayWidth = windowManager.getDefaultDisplay().getWidth();
      displayHeight = windowManager.getDefaultDisplay().getHeight();

      if ((rect.left + rootWidth) > displayWidth) {

        finalX = rect.left - (rootWidth - anchorView.getWidth());

      } else {
        if (anchorView.getWidth() > rootWidth) {

          finalX = rect.centerX() - (rootWidth / 2);

        } else {
          finalX = rect.left;
        }
      }

      int topMargin = rect.top;
      int bottomMargin = displayHeight - rect.bottom;

      // The popup goes on the side with more room; when both sides are equal it goes below.
      isOnTop = (topMargin > bottomMargin) ? true : false;

      if (isOnTop) {

        // If the content is taller than the space above, the popup is pinned at y 15 and the list
        // height is limited to that space minus the anchor height; for example, 500 − 100 gives
        // 400.
        if (rootHeight > topMargin) {

          finalY = 15;

          int scrollHeight = topMargin - anchorView.getHeight();

          ViewGroup.LayoutParams l = listView.getLayoutParams();
          l.height = scrollHeight;
        } else {
          finalY = rect.top - rootHeight;

        }
      } else {
        // Below the anchor the popup starts at the anchor's bottom edge, and a content taller than
        // the remaining space has its list capped at that space.
        finalY = rect.bottom;

        if (rootHeight > bottomMargin) {
          ViewGroup.LayoutParams l = listView.getLayoutParams();
          l.height = bottomMargin;

        }
      }

      // The arrow offset is measured from the popup's computed left edge, so it points at the
      // anchor's center; the arrow points down when the popup is above.
      positionArrow(isOnTop ? AppResources.ViewIds.arrow_down : AppResources.ViewIds.arrow_up,
        rect.centerX() - finalX);

      setPopupAnimation(displayWidth, rect.centerX(), isOnTop);

      int gravity = getPopupGravity();
      // The window is shown with x offset 0 and the gravity from getPopupGravity; finalX is used
      // only for the arrow offset.
      popupWindow.showAtLocation(anchorView, gravity, 0, finalY);

    }
  }

  /**
   * Only applies while the grid is enabled and selected (index 0); in list mode the call does
   * nothing.
   */
  public void setGridSpan(int span) {
    if (gridViewEnabled && layoutIndex == 0) {
      gridLayoutManager.setSpanCount(span);
      notifyAdapterChanged();
    }

  }

  /**
   * Runs refreshRunnable on the UI thread, directly if the caller is already on it. Nothing
   * happens when the fragment is detached or its activity is finishing.
   */
  public void scheduleRefresh(boolean setSort) {

    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    getActivity().runOnUiThread(refreshRunnable);

  }

  public void setListViewEnabled(boolean listViewEnabled) {
    this.listViewEnabled = listViewEnabled;
    refreshView();

  }

  protected RecyclerView.Adapter getItemAdapter() {
    return adapter;
  }

  public void setShowHeader(boolean showHeader) {
    this.showHeader = showHeader;

  }

  public void setShowSelectButton(boolean showSelectButton) {
    this.showSelectButton = showSelectButton;

  }

  public void setDataSource(ListItemHost<T> dataSource) {
    this.dataSource = dataSource;

  }

  public String getCurrentCollection() {
    return currentCollection;
  }

  public void setShowToggle(boolean showToggle) {
    this.showToggle = showToggle;
    refreshView();

  }

  /**
   * Indexed by sortIndex, by dialog row and by SortOrder ids, so the list must be non-empty and
   * contain those positions.
   */
  public abstract List<MergeRule<ListItem<T>>> getSortOptions();

  /**
   * force is false from pull-to-refresh and true after a parental-control change.
   */
  public abstract void reloadData(boolean force);

  /**
   * Returning false keeps the pull-to-refresh spinner running when setLoading(false) is called.
   */
  public boolean isRefreshAllowed() {
    return true;
  }

  /**
   * Called from the first onStart, after loadOfflineData, only when the network is available.
   */
  public abstract void loadData();

  public abstract void loadOfflineData();

  /**
   * Called after a sort change, a collection change, the done button and popSubShelf, so the
   * subclass should redisplay its items here.
   */
  public abstract void refreshList();
}
