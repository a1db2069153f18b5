/*
 * A vertical list of content blocks, one row for each WidgetInfoServiceV4 and its sub-widgets,
 * with optional pull-to-refresh. The FragmentActivity constructors inflate the layout and create
 * ItemAdapter; those that take a RefreshCallback also create a RefreshHelper. setInfo and
 * setInfoDoRefreshSuccess drop type-0 widgets unless the view's type is one of two content types,
 * sort what is left with WidgetInfoV4OrderComparator and notify the adapter. ItemAdapter reads the
 * shared widgets list and shows each row as a FeatureGalleryBannerServiceV4 banner, a horizontal
 * TwoWayView list or a titled grid with a more button. List and grid clicks call the listener from
 * setItemSelectListener without a null check.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppFeatureFlags;
import common.util.collection.CollectionUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.WidgetInfoV4OrderComparator;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;
import melnevex.libv3.verticalhorizontallistview.FeatureBookAdapter;
import melnevex.libv3.verticalhorizontallistview.ServiceBannerBookGroupAdapter;
import org.lucasr.twowayview.TwoWayView;

public class HorizontalMainViewServiceV4 extends LinearLayout {

  private ItemAdapter adapter;
  private RefreshHelper pullToRefresh;
  private ContentActions2.ContentActionsBuilder itemSelectListener;
  /**
   * Stays -1 until a FragmentActivity constructor sets it; filterWidgets compares against this
   * value.
   */
  private int type = -1;
  private com.octo.android.robospice.SpiceManager spiceManager;
  private FragmentActivity activity;
  /**
   * Read directly by ItemAdapter for its count, its items, the row kinds and the click handlers,
   * so replacing it and then notifying the adapter is enough to redraw the list.
   */
  private List<WidgetInfoServiceV4> widgets = new ArrayList<>();

  /**
   * The framework constructors inflate nothing and create no adapter or refresh helper; only the
   * FragmentActivity constructors build the content.
   */
  public HorizontalMainViewServiceV4(Context context) {
    super(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public HorizontalMainViewServiceV4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public HorizontalMainViewServiceV4(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public HorizontalMainViewServiceV4(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Without a callback no RefreshHelper is made, so banners leave the swipe layout alone and
   * setPullRefreshing and setRefreshFinishOff do nothing.
   */
  public HorizontalMainViewServiceV4(FragmentActivity activity, com.octo.android.robospice.SpiceManager spiceManager, int type) {
    super(activity);
    this.activity = activity;
    this.spiceManager = spiceManager;

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(ResourceIds.LayoutIds.horizontalMainView, this, true);

    // The adapter keeps its own copy of the type from the argument, so assigning the field
    // afterwards does not change what the rows use.
    setupListView(type);
    this.type = type;
  }

  public HorizontalMainViewServiceV4(FragmentActivity activity, ServiceObserveManager serviceObserveManager, int type, RefreshCallback callback) {
    super(activity);
    this.activity = activity;
    this.spiceManager = serviceObserveManager.getSpiceManager();

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(ResourceIds.LayoutIds.horizontalMainView, this, true);

    setupListView(type);
    this.type = type;
    // Rows read pullToRefresh when getView builds them, so banners created after this call get the
    // helper.
    setupRefresh(callback);
  }

  public HorizontalMainViewServiceV4(FragmentActivity activity, com.octo.android.robospice.SpiceManager spiceManager, int type, RefreshCallback callback) {
    super(activity);
    this.activity = activity;
    this.spiceManager = spiceManager;

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(ResourceIds.LayoutIds.horizontalMainView, this, true);

    setupListView(type);
    this.type = type;
    setupRefresh(callback);
  }

  private void setupListView(int type) {
    ListView listView = (ListView) findViewById(ResourceIds.ViewIds.mainListView);
    adapter = new ItemAdapter(type);
    listView.setAdapter(adapter);
    FragmentTabs.getInstance().addScrollListener(listView, null);
  }

  private void setupRefresh(RefreshCallback callback) {
    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(ResourceIds.ViewIds.swipeRefreshLayout);
    // Banners later use this helper's swipe layout to switch refreshing off during their own
    // swipes.
    pullToRefresh = new RefreshHelper(getContext(), swipeLayout, callback);
  }

  public void setInfo(List<WidgetInfoServiceV4> widgets) {

    hideProgressBar();
    // filterWidgets removes entries from the caller's list itself, and the sort reorders that same
    // list, which this view then keeps.
    this.widgets = filterWidgets(widgets);
    Collections.sort(this.widgets, new WidgetInfoV4OrderComparator());
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  // Drops banner widgets (type 0) except for SkillLane and article content
  private List<WidgetInfoServiceV4> filterWidgets(List<WidgetInfoServiceV4> widgets) {
    // For example, types [0, 1, 0, 3] give removeList [0, 2]; removing index 2 and then index 0
    // leaves [1, 3].
    if (type != ContentType.SKILLLANE.getIntValue() && type != ContentType.ARTICLE.getIntValue()) {
      ArrayList<Integer> removeList = new ArrayList<>();
      for (int index = 0; index < widgets.size(); index++) {
        WidgetInfoServiceV4 widget = widgets.get(index);
        if (widget.getType() == 0) removeList.add(index);
      }

      // Remove from the end so the remaining indices stay valid
      for (int i = removeList.size() - 1; i >= 0; i--) {
        // intValue() makes this call List.remove(int index); passing the Integer would call
        // remove(Object) and look for a matching element instead.
        widgets.remove(removeList.get(i).intValue());
      }
    }
    return widgets;
  }


  public void setInfoDoRefreshSuccess(List<WidgetInfoServiceV4> widgets) {
    // A successful refresh finishes the helper with true, while detaching finishes it with false
    // through setRefreshFinishOff.
    hideRefreshing();
    if (this.widgets != null) this.widgets.clear();
    this.widgets = filterWidgets(widgets);
    Collections.sort(this.widgets, new WidgetInfoV4OrderComparator());
    adapter.notifyDataSetChanged();

  }

  private void hideProgressBar() {
    ProgressBar progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.progressBar);
    if (progressBar != null) progressBar.setVisibility(INVISIBLE);
  }

  private void hideRefreshing() {
    if (pullToRefresh != null) {
      pullToRefresh.finishRefresh(true);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  protected FeatureBookAdapter createGridAdapter(FragmentActivity activity, com.octo.android.robospice.SpiceManager spiceManager, ContentActions2.ContentActionsBuilder itemSelectListener) {
    return new FeatureBookAdapter(activity, spiceManager, itemSelectListener).setFetchPrices(true);
  }

  protected int getColumnCount() {
    // Uses the column count from the integer resource when the flag is on, otherwise a fixed 2.
    return AppFeatureFlags.useResourceColumnCount ? getResources().getInteger(ResourceIds.DimenIds2.gridColumnCount) : 2;
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebinding after a configuration change makes grid rows read the column count again, because
    // getView calls getColumnCount for them.
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setRefreshFinishOff();
  }

  public void setItemSelectListener(ContentActions2.ContentActionsBuilder itemSelectListener) {
    this.itemSelectListener = itemSelectListener;
  }


  class ItemAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
    LayoutInflater inflater;
    private int type;
    /**
     * Only 0, 1 and 2 come out of getItemViewType, the values TYPE_BANNER_BLOCK, TYPE_LIST_ITEM
     * and TYPE_GRID_ITEM; they must stay below getViewTypeCount's 3.
     */
    private static final int TYPE_BANNER_BLOCK = 0;
    private static final int TYPE_LIST_BLOCK = 1;
    private static final int TYPE_GRID_BLOCK = 2;
    private static final int TYPE_SPECIAL_BLOCK = 3;

    private static final int TYPE_LIST_ITEM = 1;
    private static final int TYPE_GRID_ITEM = 2;
    private static final int TYPE_SPECIAL_ITEM = 3;


    private int getColumnCount() {
      // Also updates the cached columnCount that the grid row's two-row check reads.
      columnCount = HorizontalMainViewServiceV4.this.getColumnCount();
      return columnCount;
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }

    public ItemAdapter(int type) {
      this.type = type;
      inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      columnCount = getColumnCount();
    }

    @Override
    public int getCount() {
      return HorizontalMainViewServiceV4.this.widgets == null ? 0 : HorizontalMainViewServiceV4.this.widgets.size();
    }

    @Override
    public WidgetInfoServiceV4 getItem(int position) {
      return widgets.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    // List blocks are shown as grids, special blocks as horizontal lists, everything else as a banner
    @Override
    public int getItemViewType(int position) {
      // Widget type 1 gives TYPE_GRID_ITEM (2), type 3 gives TYPE_LIST_ITEM (1), and types 0, 2 or
      // any other value give a banner (0).
      int type = widgets.get(position).getType();
      switch (type) {
        case TYPE_LIST_BLOCK:
          return TYPE_GRID_ITEM;
        case TYPE_SPECIAL_BLOCK:
          return TYPE_LIST_ITEM;
        default:
          return TYPE_BANNER_BLOCK;
      }
    }

    private int columnCount = 0;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View resultView = convertView;
      final int index = position;
      final int itemViewType = getItemViewType(position);

      // An empty row is a plain untagged View; when ListView later hands it back as convertView,
      // the tag check below throws it away so a real row gets built.
      if (CollectionUtils.isEmpty(widgets.get(position).getSubWidgetList()))
        return new View(getContext());

      if (resultView != null) {
        ViewHolder viewHolder = (ViewHolder) resultView.getTag();
        if (viewHolder == null) resultView = null;
      }

      ViewHolder holder;
      if (resultView == null) {
        holder = new ViewHolder();
        switch (itemViewType) {
          case TYPE_BANNER_BLOCK:
            holder.banner = new FeatureGalleryBannerServiceV4(getContext());
            // The banner takes the helper that exists when the row is created; a helper made later
            // does not reach rows that already exist.
            holder.banner.setPullToRefresh(pullToRefresh);
            resultView = holder.banner;
            break;
          case TYPE_LIST_ITEM:
            resultView = inflater.inflate(ResourceIds.LayoutIds.horizontalListBlock, parent, false);
            resultView.setBackgroundResource(ResourceIds.DrawableIds.blockBackground);
            holder.listView = (TwoWayView) resultView.findViewById(ResourceIds.ViewIds.twoWayView);
            holder.listView.setOnScrollListener(this);
            holder.listAdapter = new ServiceBannerBookGroupAdapter(getContext());
            holder.listView.setAdapter(holder.listAdapter);
            break;
          case TYPE_GRID_ITEM:
            resultView = inflater.inflate(ResourceIds.LayoutIds.gridBlock, parent, false);
            resultView.setBackgroundResource(ResourceIds.DrawableIds.blockBackground);
            holder.grid = (GridView) resultView.findViewById(ResourceIds.ViewIds.gridView);
            holder.gridContainer = (LinearLayout) resultView.findViewById(ResourceIds.ViewIds.gridContainer);
            holder.titleView = (TextView) resultView.findViewById(ResourceIds.ViewIds.titleText);
            holder.moreButton = (TextView) resultView.findViewById(ResourceIds.ViewIds.moreButton);

            holder.grid.setNumColumns(columnCount);
            holder.gridAdapter = createGridAdapter(activity, spiceManager, itemSelectListener);
            holder.grid.setAdapter(holder.gridAdapter);
            break;
        }

        // The holder is stored on the row so that a recycled row of the same kind skips inflating
        // and only rebinds below.
        if (resultView != null) resultView.setTag(holder);
      } else {
        holder = (ViewHolder) resultView.getTag();
      }

      if (itemViewType == TYPE_BANNER_BLOCK) {
        // Every rebind replaces the banner's items and moves its gallery back to the middle
        // position.
        holder.banner.setInfo(widgets.get(index).getSubWidgetList());
        holder.banner.setItemSelectListener(itemSelectListener);
      } else if (itemViewType == TYPE_LIST_ITEM) {
        List<FeatureItem> items = new ArrayList<>();
        List<WidgetInfoServiceV4> subWidgetList = HorizontalMainViewServiceV4.this.widgets.get(index).getSubWidgetList();
        for (WidgetInfoServiceV4 widget : subWidgetList) {
          // List items are wrapped with the adapter's type, whereas the banner wraps its items
          // with ContentType.NONE.
          items.add(new WidgetInfoServiceItem(widget, type));
        }
        holder.listAdapter.setItems(items);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The block title is used when it is present; otherwise the clicked item's own title
            // is used.
            FeatureItem item = (FeatureItem) parent.getItemAtPosition(position);
            WidgetInfoServiceV4 widget = widgets.get(index);
            String title = widget.getTitle();
            if (title == null) {
              title = item.getTitle();
            }
            itemSelectListener.onWidgetAction((WidgetInfoServiceItem) item, title, widget, position);
          }
        });

        holder.listView.setVisibility(View.VISIBLE);
      } else if (itemViewType == TYPE_GRID_ITEM) {
        // Calling getColumnCount here refreshes columnCount before it is read below, so a changed
        // resource takes effect on rebind.
        holder.grid.setNumColumns(getColumnCount());
        holder.grid.setVisibility(View.VISIBLE);
        final WidgetInfoServiceV4 widget = widgets.get(index);
        holder.moreButton.setVisibility(View.VISIBLE);
        int column = columnCount;
        // Show two rows when there are enough items for them
        if (widget.getSubWidgetList().size() >= (column * 2)) {
          column = column * 2;
        }
        holder.gridAdapter.setItems(widgets.get(index).getSubWidgetList(), type, column);
        holder.titleView.setText(widget.getTitle());

        holder.moreButton.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            // index was captured when the row was bound, and widgets may have been replaced by a
            // shorter list since then.
            if (index >= widgets.size()) return;

            String linkUrl = widget.getSortLinkUrl();

            WidgetInfoServiceV4 vertical = widgets.get(index);
            vertical.setLinkUrl(linkUrl);
            itemSelectListener.openLink(new WidgetInfoServiceItem(vertical, type), vertical.getTitle());
          }
        });
        holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid adapter's items must be WidgetInfoServiceItem instances for this cast to
            // work.
            WidgetInfoServiceItem item = (WidgetInfoServiceItem) parent.getItemAtPosition(position);
            WidgetInfoServiceV4 widget = widgets.get(index);
            String title = widget.getTitle();
            if (title == null) {
              title = item.getTitle();
            }
            itemSelectListener.onWidgetAction(item, title, widget, position);
          }
        });
      }


      return resultView;
    }

    /**
     * Each list row registers the adapter as its scroll listener, but both callbacks ignore the
     * events.
     */
    @Override
    public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(TwoWayView view, int scrollState) {

    }

    /**
     * Only the fields for the row's own kind are filled: banner rows set banner, list rows set the
     * list fields, and grid rows set the grid, title and more-button fields.
     */
    class ViewHolder {
      FeatureGalleryBannerServiceV4 banner;
      TwoWayView listView;
      GridView grid;
      ServiceBannerBookGroupAdapter listAdapter;
      FeatureBookAdapter gridAdapter;
      LinearLayout gridContainer;
      TextView titleView;
      TextView moreButton;
    }
  }

  public void setPullRefreshing(boolean isRefreshing) {
    // Passes the state to the helper; without a helper the call does nothing.
    if (pullToRefresh != null) pullToRefresh.updateRefreshing(isRefreshing);
  }

  public void setRefreshFinishOff() {
    if (pullToRefresh != null)
      pullToRefresh.finishRefresh(false);
  }
}
