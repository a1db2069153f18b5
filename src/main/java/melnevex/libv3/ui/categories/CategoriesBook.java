/*
 * A LinearLayout that shows widgets in a grid with swipe-to-refresh, a loading bar and a follow
 * button in each cell. Data enters through setInfo, which copies it into the view's own list and
 * notifies the ArrayAdapter. Taps and follow presses go to the WidgetMenuListener from
 * setItemSelectListener, which must be set before the user interacts. Pull-to-refresh goes through
 * refreshCallback to the listener from setRefreshListener, and callers end it with
 * setRefreshFinish; detaching from the window also ends it.
 */
package melnevex.libv3.ui.categories;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.listener.WidgetMenuListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.categories.book.CategoriesBookItemView;

public class CategoriesBook extends LinearLayout {
    private ArrayAdapter<WidgetInfo> adapter;
    private List<WidgetInfo> widgets = new ArrayList<>();
    private GridView gridView;
    private WidgetMenuListener itemSelectListener;
    private int type;
    private RefreshCallback refreshListener;
    private Context context;
    private RefreshHelper refreshHelper;
    private ProgressBar loadingBar;
    /**
     * Forwards through this field so the listener can be set after RefreshHelper is built.
     * refreshListener must be set before a refresh is triggered.
     */
    private RefreshCallback refreshCallback = new RefreshCallback() {
        @Override
        public void onRefresh() {
            refreshListener.onRefresh();
        }
    };

    public CategoriesBook(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        inflater.inflate(LayoutIds.view_categories_book, this, true);
        initGrid();
        initRefresh();
        loadingBar = (ProgressBar) findViewById(ViewIds.progress_bar);
    }

    private void toggleFollow(WidgetInfo info, int position) {
        // Dispatches on the current follow state: followed items go to onMenuItemSelected,
        // unfollowed ones to onMenuItemLongPressed.
        if (info.getIsFollow()) {
            itemSelectListener.onMenuItemSelected(type, info, position);
        } else {
            itemSelectListener.onMenuItemLongPressed(type, info, position);
        }
    }

    private void initRefresh() {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(ViewIds.swipe_refresh_layout);
        refreshHelper = new RefreshHelper(getContext(), layout, refreshCallback);
    }

    private void initGrid() {
        gridView = (GridView) findViewById(ViewIds.grid_view);
        // getCount reads widgets directly and no items are handed to the ArrayAdapter itself, so
        // the grid always follows the widgets list.
        adapter = new ArrayAdapter<WidgetInfo>(getContext(), 0) {
            @Override
            public int getCount() {
                return widgets.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused and fully rebound below, so nothing from a previous
                // position can leak through.
                if (convertView == null) {
                    convertView = new CategoriesBookItemView(getContext());
                }

                final CategoriesBookItemView itemView = (CategoriesBookItemView) convertView;
                itemView.setInfo(widgets.get(position));
                itemView.setType(type);

                //Set alternate color
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    if (AppFeatureFlags.sTestMode) {
                        // In test mode the colours change in pairs by position mod 4: positions 0
                        // and 1 get the first colour, and 2 and 3 the second. Otherwise even and
                        // odd positions alternate, so position 5 gets the first colour in test
                        // mode and the second otherwise.
                        if (position % 4 == 0 || position % 4 == 1) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    } else {
                        if ((position % 2) == 0) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }
                }

                // A null sub-widget list throws here and is treated like an empty one, which hides
                // the show-more indicator.
                try {
                    if (widgets.get(position).getSubListSubwidgets().size() != 0) {
                        itemView.setVISIBLEImgshowmore();
                    } else {
                        itemView.setINVISIBLEImgshowmore();
                    }
                } catch (Exception e) {
                    itemView.setINVISIBLEImgshowmore();
                }

                // A new listener is set on every bind so it captures the current position after
                // recycling.
                convertView.findViewById(ViewIds.follow_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                            // Ignores presses while this cell's follow progress is showing, so a
                            // second tap cannot dispatch again. The progress is shown right after
                            // dispatch.
                            if (itemView.getProgressState() == itemView.visibleState) {
                                return;
                            }
                            toggleFollow(widgets.get(position), position);
                            itemView.setVisibleProgressFollow();
                        } else {
                            // Unregistered users get a toast, and the shared setting listener is
                            // told to stop loading.
                            Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                            SettingManager.getInstance().getListener().setLoading(false);
                        }
                    }
                });
                return convertView;
            }
        };

        gridView.setAdapter(adapter);
        FragmentTabs.getInstance().addScrollListener(gridView, null);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with a non-empty sub-widget list open more; null or empty lists go to
                // onShareClicked. Any exception, such as one from a null listener, is swallowed.
                try {
                    if (widgets.get(position).getSubListSubwidgets() != null) {
                        if (widgets.get(position).getSubListSubwidgets().size() != 0) {
                            itemSelectListener.onMoreClicked(widgets.get(position));
                        } else {
                            itemSelectListener.onShareClicked(widgets.get(position));
                        }
                    } else {
                        itemSelectListener.onShareClicked(widgets.get(position));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void setRefreshListener(RefreshCallback listener) {
        refreshListener = listener;
    }

    public void showLoading() {
        gridView.setVisibility(INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        gridView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setRefreshFinishOff();
    }

    public void setButtonFollow(int position, boolean isFollow) {
        // Sets the follow flag on the item at position and puts the same object back at the same
        // index, then redraws. position must be a valid index into widgets.
        widgets.get(position).setIsFollow(isFollow);
        new WidgetInfo();
        WidgetInfo widgetInfo = widgets.get(position);
        widgets.remove(position);
        widgets.add(position, widgetInfo);
        adapter.notifyDataSetChanged();
    }

    public void setInfo(List<WidgetInfo> widgets) {
        // Copies the caller's items into this view's own list. Observers are told the data changed
        // when items existed before, and that it was invalidated when the list was empty.
        boolean hasData = this.widgets.size() != 0;
        this.widgets.clear();
        this.widgets.addAll(widgets);
        if (hasData) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    public void setItemSelectListener(WidgetMenuListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setPullRefreshing(boolean refreshing) {
        if (refreshHelper != null) {
            refreshHelper.updateRefreshing(refreshing);
        }
    }

    public void setRefreshFinish() {
        if (refreshHelper != null)
            refreshHelper.finishRefresh(true);
    }

    public void setRefreshFinishOff() {
        if (refreshHelper != null)
            refreshHelper.finishRefresh(false);
    }

    public void setType(int type) {
        // Reruns initGrid so cells pick up the new type. Each call builds a new adapter and
        // registers the grid with FragmentTabs again.
        this.type = type;
        initGrid();
    }
}
