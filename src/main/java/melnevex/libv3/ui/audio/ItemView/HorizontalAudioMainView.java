/*
 * Shows a pull-to-refresh vertical list of audio sections, where each entry of the shared items
 * list is one section whose type picks its row: a banner gallery, a horizontal scrolling row or a
 * grid of at most two rows. setInfo, replaceItems and setInfoDoRefreshSuccess refill items in
 * place and notify AudioItemAdapter, which reads the same list when it counts, types and binds
 * rows. Each row passes the section's widgets to a child adapter, and clicks are routed to the
 * ItemSelectListener. The listener is handed to banner and grid cells when they are built, so set
 * it before the first data arrives.
 */
package melnevex.libv3.ui.audio.ItemView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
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

import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import org.lucasr.twowayview.TwoWayView;
import app.config.AppFeatureFlags;

public class HorizontalAudioMainView extends LinearLayout {

    private ListView listView;
    private RefreshHelper pullRefresh;
    private List<AudioBookInfo2> items = new ArrayList<AudioBookInfo2>();
    private ItemSelectListener itemSelectListener;
    private AudioItemAdapter adapter;
    private SpiceManager spiceManager;

    /**
     * The layout is inflated into this view before initListView and initPullRefresh look up the
     * list and swipe layout by id; reversing the order would make those lookups return null. The
     * spiceManager argument is kept for every banner and grid cell.
     */
    public HorizontalAudioMainView(Context _context, int sectionId, RefreshCallback refresh, JsonErrorSpiceRequest spiceManager) {
        super(_context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.spiceManager = spiceManager;
        inflater.inflate(ResourceIds.LayoutIds.horizontal_audio_main, this, true);
        initListView(sectionId);
        initPullRefresh(refresh);
    }

    /**
     * Unwraps nested ContextWrapper layers until an Activity is found, returning null when the
     * chain ends without one; the result is given to each grid adapter.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void hideProgressBar() {
        ((ProgressBar) findViewById(ResourceIds.ViewIds.progress_bar)).setVisibility(INVISIBLE);
    }

    private void initListView(int sectionId) {
        listView = (ListView) this.findViewById(ResourceIds.ViewIds.list_view);
        adapter = new AudioItemAdapter(sectionId);
        listView.setAdapter(adapter);

        FragmentTabs.getInstance().addScrollListener(listView, null);

    }

    private void initPullRefresh(RefreshCallback refreshCallback) {
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout) findViewById(ResourceIds.ViewIds.swipe_refresh);
        pullRefresh = new RefreshHelper(getContext(), mSwipeLayout, refreshCallback);
    }

    /**
     * Passes true to finishRefresh, where stopRefreshing passes false; setInfoDoRefreshSuccess is
     * its only caller.
     */
    private void startRefreshing() {
        if (pullRefresh != null)
            pullRefresh.finishRefresh(true);
    }

    public void stopRefreshing() {
        if (pullRefresh != null)
            pullRefresh.finishRefresh(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The adapter is notified once after the list is emptied and again after it is refilled. The
     * list object itself is kept, so the adapter and existing click listeners keep reading the
     * same instance.
     */
    public void replaceItems(List<AudioBookInfo2> list) {

        items.clear();
        adapter.notifyDataSetChanged();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefreshing();
    }

    /**
     * Hides the progress bar before filling the list, so it disappears even when the given list is
     * empty.
     */
    public void setInfo(List<AudioBookInfo2> list) {
        hideProgressBar();
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setInfoDoRefreshSuccess(List<AudioBookInfo2> list) {
        startRefreshing();
        if (items != null) {
            items.clear();
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setItemSelectListener(ItemSelectListener _listener) {
        itemSelectListener = _listener;
    }

    public void setPullRefreshing(boolean refreshing) {
        if (pullRefresh != null)
            pullRefresh.updateRefreshing(refreshing);
    }

    /**
     * Adapter for the outer list, reading the outer view's items field directly. It also serves as
     * the scroll listener of every horizontal row it creates, with both scroll callbacks left
     * empty.
     */
    class AudioItemAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

        private static final int VIEW_TYPE_BANNER = 0;
        private static final int VIEW_TYPE_LIST = 1;
        private static final int VIEW_TYPE_GRID = 2;
        private static final int VIEW_TYPE_SECTION = 3;
        /**
         * getItemViewType returns VIEW_TYPE_BANNER, VIEW_TYPE_LIST_ITEM or VIEW_TYPE_GRID_ITEM;
         * the first three constants above carry the same numbers as the matching _ITEM ones.
         */
        private static final int VIEW_TYPE_LIST_ITEM = 1;
        private static final int VIEW_TYPE_GRID_ITEM = 2;
        private static final int VIEW_TYPE_SECTION_ITEM = 3;

        private int sectionId;
        /**
         * Number of grid columns; set in the constructor and refreshed by initColumnCount on every
         * grid bind.
         */
        private int columnCount = 0;

        // banner view, created once and reused
        private View cachedBannerView;

        LayoutInflater inflater;

        public AudioItemAdapter(int _sectionId) {
            sectionId = _sectionId;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            columnCount = initColumnCount();
        }

        /**
         * Writes the field as well as returning it, so a call during a grid bind also updates the
         * value used to cap that grid at two rows. With resource columns off the count is always
         * 3, making the cap 6 cells.
         */
        private int initColumnCount() {
            if (AppFeatureFlags.USE_RESOURCE_COLUMNS) {
                columnCount = getResources().getInteger(ResourceIds.IntegerIds.grid_column_count);
            } else {
                columnCount = 3;
            }

            return columnCount;
        }

        @Override
        public int getViewTypeCount() {
            // Three types, matching the values 0, 1 and 2 that getItemViewType can return;
            // ListView hands a recycled convertView only to a row of the same type.
            return 3;
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public AudioBookInfo2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the section's own type to a row type: type 1 gives a grid row (2), type 3 a
            // horizontal row (1), and any other value, such as 0 or 2, gives the banner (0).
            int type = items.get(position).getType();
            switch (type) {
                case 1:
                    return VIEW_TYPE_GRID_ITEM;
                case 3:
                    return VIEW_TYPE_LIST_ITEM;
                default:
                    return VIEW_TYPE_BANNER;
            }
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A position past the end of items gets a plain platform text row instead of an index
            // error.
            if (position >= items.size()) {
                TaggedLog.info("pzd32", "check 1");
                return inflater.inflate(android.R.layout.test_list_item, parent, false);
            }

            int viewType = getItemViewType(position);

            ViewHolder holder;

            if (viewType == VIEW_TYPE_BANNER) {
                TaggedLog.info("pzd32","check 2");
                // Only the first banner bind builds the view, from that section's widgets; later
                // binds, for that or any other banner section, return the same view without
                // passing it new widgets or a new listener.
                if (cachedBannerView == null) {
                    FeatureGalleryAudioBanner feature = new FeatureGalleryAudioBanner(getContext(), spiceManager);
                    feature.setPullToRefresh(pullRefresh);
                    feature.setInfo(items.get(position).getWidgets());
                    feature.setItemSelectListener(itemSelectListener);
                    cachedBannerView = feature;
                }
                return cachedBannerView;
            } else if (convertView == null) {
                TaggedLog.info("pzd32","check 3");
                // New rows get a holder that keeps the row's child views and adapter, stored as
                // the tag so recycled rows skip the lookups and adapter creation.
                holder = new ViewHolder();

                if (viewType == VIEW_TYPE_LIST_ITEM) {
                    convertView = inflater.inflate(ResourceIds.LayoutIds.audio_horizontal_row, parent, false);
                    // The row background is set only above API level 10; grid rows set it
                    // unconditionally.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        convertView.setBackgroundResource(ResourceIds.DrawableIds.row_background);
                    }

                    holder.horizontalList = (TwoWayView) convertView.findViewById(ResourceIds.ViewIds.horizontal_list);
                    holder.horizontalList.setOnScrollListener(this);
                    holder.bannerAdapter = new BannerRowAdapter(getContext());
                    holder.horizontalList.setAdapter(holder.bannerAdapter);
                } else if (viewType == VIEW_TYPE_GRID_ITEM) {
                    convertView = inflater.inflate(ResourceIds.LayoutIds.audio_grid_row, parent, false);
                    convertView.setBackgroundResource(ResourceIds.DrawableIds.row_background);

                    holder.gridView = (GridView) convertView.findViewById(ResourceIds.ViewIds.grid_view);
                    holder.gridContainer = (LinearLayout) convertView.findViewById(ResourceIds.ViewIds.grid_container);
                    holder.titleView = (TextView) convertView.findViewById(ResourceIds.ViewIds.title_text);
                    holder.moreView = (TextView) convertView.findViewById(ResourceIds.ViewIds.more_text);
                    holder.gridView.setNumColumns(columnCount);
                    // The grid adapter receives the listener and activity current at creation
                    // time; rebinding this row reuses the same adapter.
                    holder.gridAdapter = new AudioBookGridAdapter(getContext(), itemSelectListener, spiceManager, findActivity());
                    holder.gridView.setAdapter(holder.gridAdapter);



                }

                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                TaggedLog.info("pzd32","check 4");
                holder = (ViewHolder) convertView.getTag();
            }

            if (viewType == VIEW_TYPE_LIST_ITEM) {
                TaggedLog.info("pzd32","check 5");
                // The horizontal row's adapter takes the section's widget list itself, so it
                // reflects that list as it is at each count and bind.
                holder.bannerAdapter.setItems(items.get(position).getWidgets());
                // A fresh click listener is set on each bind, capturing this position; at click
                // time it reads the section at that index from items.
                holder.horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int location, long id) {

                        TaggedLog.info("pzd30","item clicked");
                        AudioBookInfo2 book = (AudioBookInfo2) parent.getItemAtPosition(location);

                        AudioBookInfo2 sectionInfo = items.get(position);
                        String gotoTitle = sectionInfo.getTitle();
                        // A section without a title falls back to the clicked book's title.
                        if (gotoTitle == null) {
                            gotoTitle = book.getTitle();
                        }

                        if (viewType == VIEW_TYPE_GRID_ITEM) {
                            itemSelectListener.onGridItemClicked(book, gotoTitle, sectionInfo, location);
                        } else {
                            itemSelectListener.onAudioItemClicked(book, gotoTitle);
                        }
                    }
                });

            } else if (viewType == VIEW_TYPE_GRID_ITEM) {
                TaggedLog.info("pzd32","check 6");
                // Rereads the column count, which also updates the field the size cases below use.
                holder.gridView.setNumColumns(initColumnCount());
                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridContainer.setVisibility(View.VISIBLE);
                // the grid shows at most two rows
                int size;
                // An empty section hides both the grid and its container. Both are made visible
                // again above on every bind.
                if (items.get(position).getWidgets().size() == 0) {
                    TaggedLog.info("pzd32","size 0");
                    size = items.get(position).getWidgets().size();
                    holder.gridView.setVisibility(View.GONE);
                    holder.gridContainer.setVisibility(View.GONE);
                } else if (items.get(position).getWidgets().size() >= columnCount * 2) {
                    TaggedLog.info("pzd32","size 6");
                    holder.gridView.setVisibility(View.VISIBLE);
                    // size is later passed as the grid adapter's item count, which is what limits
                    // the grid to these cells.
                    size = columnCount * 2;
                    ViewGroup.LayoutParams params = holder.gridContainer.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.gridContainer.setLayoutParams(params);
                } else {
                    // With 3 columns, 4 widgets land here: all 4 are shown and the container takes
                    // the fixed grid_container_height.
                    TaggedLog.info("pzd32","size more than 0");
                    holder.gridView.setVisibility(View.VISIBLE);
                    size = items.get(position).getWidgets().size();
                    ViewGroup.LayoutParams params = holder.gridContainer.getLayoutParams();
                    params.height = (int) getResources().getDimension(ResourceIds.DimenIds.grid_container_height);
                    holder.gridContainer.setLayoutParams(params);
                }
                // columnCount is passed into the columnCount parameter of setItemsUpTo.
                holder.gridAdapter.setItemsUpTo(items.get(position).getWidgets(), columnCount, size);

                AudioBookInfo2 sectionInfo = items.get(position);
                holder.titleView.setText(sectionInfo.getTitle());
                // The more handler rechecks the position against items at click time, since the
                // list may have shrunk after this bind; it reports the section's link URL and
                // title.
                holder.moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position >= items.size()) {
                            return;
                        }
                        AudioBookInfo2 item = items.get(position);
                        itemSelectListener.onMoreClicked(item.getLinkUrl(), item.getTitle());
                    }
                });

                // Without a link URL the label is INVISIBLE rather than GONE, so its space in the
                // row is kept.
                if (sectionInfo.getLinkUrl() != null) {
                    holder.moreView.setVisibility(VISIBLE);
                } else {
                    holder.moreView.setVisibility(INVISIBLE);
                }

                // Grid clicks report the book, the section title (or the book's title when the
                // section has none), the section entry and the cell index.
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                        TaggedLog.info("pzd30","on item clicked");
                        AudioBookInfo2 book = (AudioBookInfo2) parent.getItemAtPosition(location);

                        AudioBookInfo2 sectionInfo = items.get(position);
                        String gotoTitle = sectionInfo.getTitle();
                        if (gotoTitle == null) {
                            gotoTitle = book.getTitle();
                        }

                        if (viewType == VIEW_TYPE_GRID_ITEM) {
                            itemSelectListener.onGridItemClicked(book, gotoTitle, sectionInfo, location);
                        } else {
                            itemSelectListener.onAudioItemClicked(book, gotoTitle);
                        }
                    }
                });
            }

            // Grid and horizontal rows return the inflated or recycled row; the banner path has
            // already returned.
            return convertView;
        }

        @Override
        public void onScroll(TwoWayView view, int offsetX, int offsetY, int total) {

        }

        @Override
        public void onScrollStateChanged(TwoWayView view, int scrollState) {

        }

        /**
         * Only the fields for the row's type are filled: horizontal rows set horizontalList and
         * bannerAdapter, grid rows the other five.
         */
        class ViewHolder {
            TwoWayView horizontalList;
            GridView gridView;
            LinearLayout gridContainer;
            TextView titleView;
            TextView moreView;
            BannerRowAdapter bannerAdapter;
            AudioBookGridAdapter gridAdapter;
        }
    }
}
