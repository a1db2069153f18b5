/*
 * Shows a vertical, pull-to-refresh list of widget sections, each rendered as a banner, a
 * horizontal list or a grid according to its widget type. The constructor inflates the layout into
 * this view, attaches a WidgetAdapter and wraps the swipe layout in a RefreshHelper. setInfo and
 * setInfoDoRefreshSuccess later replace the shared infos list, drop type 0 entries, sort the list
 * and notify the adapter. WidgetAdapter reads infos on every bind and hands each section's
 * subwidgets to banner, horizontal-list or BookItemAdapter grid children, routing clicks to the
 * ContentActionHandler given through setItemSelectListener.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.SpiceManager;

import common.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.R.DimenIds;
import melnevex.libv3.R.DimenIds2;
import melnevex.libv3.R.DrawableIds;
import melnevex.libv3.R.LayoutIds;
import melnevex.libv3.R.ViewIds;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.FeatureGalleryBanner;
import melnevex.libv3.ui.feature.WidgetInfoOrderComparator;
import org.lucasr.twowayview.TwoWayView;

/**
 * The scrolling list of {@link WidgetInfo} items.
 *
 */
public class HorizontalMainView extends LinearLayout {

	/** The adapter. */
	private WidgetAdapter adapter;

	/** The infos. */
	private List<WidgetInfo> infos = new ArrayList<>();

	/** The activity. */
	private Activity activity;

	/** The item select listener. */
	private ContentActionHandler itemSelectListener;

	/** The spice manager. */
	private SpiceManager spiceManager;

	/** The pull refresh. */
	private RefreshHelper pullRefresh;

	/**
	 * Instantiates a new horizontal main view.
	 *
	 * @param activity
	 *            the activity
	 * @param spiceManager
	 *            the spice manager
	 * @param limitItem
	 *            the value passed on to the grid adapters
	 * @param refreshCallback
	 *            the pull to refresh callback
	 */
	public HorizontalMainView(Activity activity, SpiceManager spiceManager, int limitItem, RefreshCallback refreshCallback) {
		super(activity);

		this.activity = activity;
		this.spiceManager = spiceManager;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is true, so the layout's children become children of this LinearLayout and
		// the findViewById calls that follow can reach them.
		inflater.inflate(LayoutIds.horizontal_main_view, this, true);

		// Both setup steps look up views from the inflated layout, so they must run after the
		// inflate above.
		setupList(limitItem);

		setupPullRefresh(refreshCallback);
	}

	/**
	 * Hide progress.
	 */
	private void hideProgress() {
		ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
		// INVISIBLE rather than GONE keeps the bar's space in the layout.
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Setup list.
	 */
	private void setupList(int limit) {
		ListView listView = (ListView) findViewById(ViewIds.widget_list);
		adapter = new WidgetAdapter(limit);
		listView.setAdapter(adapter);

		// Registers the list with the FragmentTabs singleton, passing no extra listener.
		FragmentTabs.getInstance().addScrollListener(listView, null);
	}

	/**
	 * Setup pull refresh.
	 */
	private void setupPullRefresh(RefreshCallback refreshCallback) {
		SwipeRefreshLayout pullToRefreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.swipe_refresh_layout);
		pullRefresh = new RefreshHelper(getContext(), pullToRefreshLayout, refreshCallback);
	}

	/**
	 * Removes the empty items.
	 *
	 * @param infos
	 *            the infos
	 * @return the list
	 */
	private List<WidgetInfo> removeEmptyItems(List<WidgetInfo> infos) {
		// Works in place on the caller's list and returns that same list. For example, types [0,
		// 2, 0, 3] collect the indices [0, 2].
		ArrayList<Integer> removeIndex = new ArrayList<>();

		for (int i = 0; i < infos.size(); i++) {
			WidgetInfo info = infos.get(i);

			if (info.getType() == 0) {
				removeIndex.add(i);
			}
		}

		// Remove from the highest index down so earlier removals do not shift later ones
		Collections.reverse(removeIndex);

		for (Integer index : removeIndex) {
			// intValue() selects List.remove(int); passing the Integer would call remove(Object),
			// which searches for a matching element instead. In the example, index 2 is removed
			// first and then index 0, leaving types [2, 3].
			infos.remove(index.intValue());
		}

		return infos;
	}

	/**
	 * Start refresh.
	 */
	private void startRefresh() {
		// Calls finishRefresh(true) on the helper when one exists.
		if (pullRefresh != null)
			pullRefresh.finishRefresh(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * @return the number of grid columns
	 */
	protected int getColumnCount() {
		// When the flag is on, the count comes from an integer resource; otherwise it is fixed at
		// 3.
		return app.config.AppFeatureFlags.AF_4_PORTRAIT_3_COLUME_NORMAL_TABLET_5_COLUME ?
				getResources().getInteger(DimenIds2.grid_column_count) : 3;
	}

	/**
	 * Creates the adapter.
	 *
	 * @param activity the activity
	 * @param spiceManager the spice manager
	 * @param handler the handler
	 * @return the book item adapter
	 */
	protected BookItemAdapter createAdapter(Activity activity, SpiceManager spiceManager, ContentActionHandler handler) {
		// Subclasses override this to supply their own grid adapter; it is called once for each
		// new grid row view.
		return new BookItemAdapter(activity, spiceManager, handler);
	}

	/**
	 * A listview adapter.
	 *
	 */
	class WidgetAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

		/** The inflater. */
		LayoutInflater inflater;

		class ViewHolder {
			BannerAdapter helper;
			BannerBookGroupAdapter listAdapter;

			FeatureGalleryBanner banner;
			TwoWayView listView;
			GridView gridView;
			LinearLayout container;
			TextView moreButton;
			TextView titleView;

			BookItemAdapter innerAdapter;
		}

		/** The Constant VIEW_TYPE_BANNER. */
		private static final int VIEW_TYPE_BANNER = 0;

		/** The Constant VIEW_TYPE_LIST. */
		private static final int VIEW_TYPE_LIST = 1;

		/** The Constant VIEW_TYPE_GRID. */
		private static final int VIEW_TYPE_GRID = 2;

		/** The Constant VIEW_TYPE_COUNT. */
		private static final int VIEW_TYPE_COUNT = 3;

		/** The limit. */
		private int limit;

		/**
		 * Widget types 1, 2 and 3 map to view types 0, 1 and 2; any other type falls back to the
		 * banner view type.
		 */
		private static final int WIDGET_TYPE_BANNER = 1;

		private static final int WIDGET_TYPE_LIST = 2;

		private static final int WIDGET_TYPE_GRID = 3;

		/** The column count. */
		private int columnCount = 0;

		/**
		 * Instantiates a new widget adapter.
		 *
		 * @param limit
		 *            the value passed on to the grid adapters
		 */
		public WidgetAdapter(int limit) {
			this.limit = limit;
			inflater = (LayoutInflater) HorizontalMainView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			columnCount = computeColumnCount();
		}

		/**
		 * Compute column count.
		 *
		 * @return the int
		 */
		private int computeColumnCount() {
			// Updates the shared field as well as returning it, so the size checks in getView use
			// the count computed for the current bind.
			columnCount = getColumnCount();
			return columnCount;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		public WidgetInfo getItem(int position) {
			return infos.get(position);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			if (infos == null)
				return 0;

			return infos.size();
		}

		@Override
		public int getViewTypeCount() {
			// ListView requires this to cover every value getItemViewType returns, which here is 0
			// to 2.
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {

			int widgetType = infos.get(position).getType();
			// Default for widget types not in the switch. For example, type 3 gives VIEW_TYPE_GRID
			// (2), and type 7 gives VIEW_TYPE_BANNER.
			int result = VIEW_TYPE_BANNER;

			switch (widgetType) {
			case WIDGET_TYPE_BANNER:
			{
				result = VIEW_TYPE_BANNER;
				break;
			}

			case WIDGET_TYPE_LIST:
			{
				result = VIEW_TYPE_LIST;
				break;
			}

			case WIDGET_TYPE_GRID:
			{
				result = VIEW_TYPE_GRID;
				break;
			}
			}

			return result;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final int viewType = getItemViewType(position);

			{
				// If sub list is empty then show nothing.
				List<WidgetInfo> list = infos.get(position).getSubListSubwidgets();
				// A section without subwidgets gets a blank, untagged View. When that View is
				// later offered back as convertView, its missing tag makes the code below build a
				// fresh one.
				if (CollectionUtils.isEmpty(list))
					return new View(getContext());
			}

			if (convertView != null) {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();

				// Discards recycled views that have no holder, such as the blank placeholder
				// above.
				if (viewHolder == null)
					convertView = null;
			}

			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				if (viewType == VIEW_TYPE_BANNER) {
					viewHolder.banner = new FeatureGalleryBanner(getContext());
					viewHolder.banner.setPullToRefresh(pullRefresh);
					convertView = viewHolder.banner;

				} else if (viewType == VIEW_TYPE_LIST) {
					convertView = inflater.inflate(LayoutIds.widget_horizontal_list, parent, false);

					// The background is applied only above API level 10.
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
						convertView.setBackgroundResource(DrawableIds.widget_background);
					}

					viewHolder.listView = (TwoWayView) convertView.findViewById(ViewIds.horizontal_list);
					viewHolder.listView.setOnScrollListener(this);
					viewHolder.listAdapter = new BannerBookGroupAdapter(getContext());
					viewHolder.listView.setAdapter(viewHolder.listAdapter);

				} else if (viewType == VIEW_TYPE_GRID) {
					convertView = inflater.inflate(LayoutIds.widget_grid, parent, false);

					convertView.setBackgroundResource(DrawableIds.widget_background);

					viewHolder.gridView = (GridView) convertView.findViewById(ViewIds.grid_view);
					viewHolder.container = (LinearLayout) convertView.findViewById(ViewIds.grid_container);
					viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.title_text);
					viewHolder.moreButton = (TextView) convertView.findViewById(ViewIds.more_button);

					viewHolder.gridView.setNumColumns(columnCount);

					viewHolder.innerAdapter = createAdapter(activity, spiceManager, itemSelectListener);
					viewHolder.gridView.setAdapter(viewHolder.innerAdapter);
				}

				if (convertView != null)
					convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Set info.
			if (viewType == VIEW_TYPE_BANNER) {
				viewHolder.banner.setInfo(infos.get(position).getSubListSubwidgets());
				viewHolder.banner.setItemSelectListener(itemSelectListener);

			} else if (viewType == VIEW_TYPE_LIST) {
				viewHolder.listAdapter.setItems(infos.get(position).getSubListSubwidgets());
				viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

						WidgetInfo info = (WidgetInfo) parent.getItemAtPosition(position1);

						// The group title wins; the clicked item's title is used only when the
						// group has none, and a fixed suffix is appended before opening.
						String title = infos.get(position).getTitle();
						title = title == null ? info.getTitle() : title;
						itemSelectListener.onOpenWidget(info, title + "BANNER_GROUP_FLURRY");
					}
				});

				viewHolder.listView.setVisibility(View.VISIBLE);

			} else if (viewType == VIEW_TYPE_GRID) {

				// Recomputed before the size check below so a configuration change is reflected.
				// With columnCount 3 and 7 subwidgets, 7 >= 6 holds, so up to 6 items show and the
				// container wraps its content. With 4 subwidgets, only 3 show at the fixed
				// grid_container_height.
				viewHolder.gridView.setNumColumns(computeColumnCount());
				viewHolder.gridView.setVisibility(View.VISIBLE);
				final WidgetInfo widget = infos.get(position);

				viewHolder.moreButton.setVisibility(View.VISIBLE);

				if (widget.getSubListSubwidgets().size() >= columnCount * 2) {
					// this.limit goes in as BookItemAdapter's bookType argument, and the third
					// argument caps how many subwidgets the grid copies.
					viewHolder.innerAdapter.setItems(widget.getSubListSubwidgets(), this.limit, columnCount * 2);
					ViewGroup.LayoutParams params = viewHolder.container.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					viewHolder.container.setLayoutParams(params);
				} else {
					viewHolder.innerAdapter.setItems(widget.getSubListSubwidgets(), this.limit, columnCount);
					ViewGroup.LayoutParams params = viewHolder.container.getLayoutParams();
					params.height = (int) getResources().getDimension(DimenIds.grid_container_height);
					viewHolder.container.setLayoutParams(params);
				}

				viewHolder.titleView.setText(widget.getTitle());

				viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// The listener keeps the position from bind time while infos can be
						// replaced later, so it checks the index against the current list.
						if (position >= infos.size())
							return;

						// Falls back to a widget-list URI built from the widget id when the widget
						// has no link.
						String strLinkUrl = (TextUtils.isEmpty(widget.getLinkUrl())) ? "exampleapp.exampleapp://widget/magazine/list?id=" + widget.getId() : widget.getLinkUrl();

						// The title comes from whichever entry is now at this position in infos,
						// while the URL comes from the widget captured at bind time.
						WidgetInfo widgetInfo = infos.get(position);
						itemSelectListener.onOpenUrl(strLinkUrl, widgetInfo.getTitle());
					}
				});

				viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

						WidgetInfo info = (WidgetInfo) parent.getItemAtPosition(position1);

						// Passes on the clicked item, the group title (or the item title when the
						// group has none), the group entry and the item's position within the
						// grid.
						WidgetInfo group = infos.get(position);
						String title = group.getTitle();
						title = title == null ? info.getTitle() : title;

						itemSelectListener.onOpenFeatureWidget(info, title, group, position1);
					}
				});
			}

			return convertView;
		}

		@Override
		public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(TwoWayView view, int scrollState) {
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebinding the rows lets the grids pick up a column count for the new configuration.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Ends any running refresh indicator when the view leaves the window.
		setRefreshFinishOff();
	}

	/**
	 * Sets the banner info.
	 *
	 * @param info
	 *            the new banner info
	 */
	public void setInfo(List<WidgetInfo> info) {
		hideProgress();

		// The passed list is itself filtered and then sorted, and it becomes infos, so the
		// caller's list changes too.
		infos = removeEmptyItems(info);

		// Sort.
		Collections.sort(infos, new WidgetInfoOrderComparator());

		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the info on pull to refresh success.
	 *
	 * @param info
	 *            the new info do refresh success
	 */
	public void setInfoDoRefreshSuccess(List<WidgetInfo> info) {
		startRefresh();

		if (infos != null)
			infos.clear();

		infos = removeEmptyItems(info);

		// Sort.
		Collections.sort(infos, new WidgetInfoOrderComparator());

		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the item select listener.
	 *
	 * @param listener
	 *            the new item select listener
	 */
	public void setItemSelectListener(ContentActionHandler listener) {
		this.itemSelectListener = listener;
	}

	/**
	 * Sets the pull refreshing.
	 *
	 * @param active
	 *            true if set active
	 */
	public void setPullRefreshing(boolean active) {
		// pullRefresh is assigned in the constructor, so it is already set when this runs.
		pullRefresh.updateRefreshing(active);
	}

	/**
	 * Sets the refresh finish off.
	 */
	public void setRefreshFinishOff() {
		if (pullRefresh != null) {
			pullRefresh.finishRefresh(false);
		}
	}
}
