/*
 * Shows a grid of audio categories and books with pull-to-refresh and a loading indicator. setInfo
 * refills the items list, and the adapter reads that list directly for its count and for each
 * cell. A tap opens the item as a category when its widgets list is non-empty, and as a book
 * otherwise. A swipe refresh is forwarded to the listener stored by setOnRefreshListener. The
 * owner ends the refresh with setRefreshFinish, and detaching from the window also ends it.
 */
package melnevex.libv3.ui.audio.categories;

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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.ui.audio.ItemView.AudioCategoriesBookItemView;
import melnevex.libv3.ui.base.FragmentTabs;

public class AudioCategoriesBook extends LinearLayout
{
    private GridView gridView;
    /**
     * The same list instance is refilled in place by setInfo, so the adapter sees new contents
     * without being rebuilt.
     */
    private List<AudioBookInfo2> items = new ArrayList<AudioBookInfo2>();
    private ArrayAdapter<AudioBookInfo2> adapter;
    private RefreshHelper refreshHelper;
    private RefreshCallback refreshListener;
    /**
     * This is handed to RefreshHelper during construction and reads refreshListener only when a
     * refresh fires, so setOnRefreshListener can be called at any later time.
     */
    private RefreshCallback innerRefreshListener = new RefreshCallback()
    {
        @Override
        public void onRefresh()
        {
            refreshListener.onRefresh();
        }
    };
    private AudioCategoryListener itemSelectListener;
    private ProgressBar loadingBar;
    private Context context;
    private int type;

    public AudioCategoriesBook(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Inflates into this view itself, so the grid, swipe layout and progress bar looked up
        // afterwards are its children; initGrid and initRefresh depend on this running first.
        inflater.inflate(LayoutIds.audio_categories_book, this, true);
        initGrid();
        initRefresh();
        loadingBar = (ProgressBar) findViewById(ViewIds.progress_bar);

    }

    private void initRefresh()
    {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(ViewIds.swipe_refresh_layout);
        refreshHelper = new RefreshHelper(getContext(), layout, innerRefreshListener);
    }

    private void initGrid()
    {
        gridView = (GridView) findViewById(ViewIds.grid_view);
        // The adapter is built with no data of its own; getCount and getView both read items, so
        // ArrayAdapter's own storage is not used by the grid.
        adapter = new ArrayAdapter<AudioBookInfo2>(getContext(), 0)
        {
            @Override
            public int getCount()
            {
                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                    convertView = new AudioCategoriesBookItemView(getContext());
                AudioCategoriesBookItemView itemView = (AudioCategoriesBookItemView) convertView;
                itemView.setInfo(items.get(position));
                itemView.setType(type);
                // Alternate the background in pairs of items in the wide layout, item by item otherwise
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    if (AppFeatureFlags.wideLayout) {
                        if(position%4 == 0 || position%4 == 1)
                        {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        }
                        else
                        {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }
                    else {
                        if (position % 2 == 0) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }
                }

                // The image is set in both branches because a reused cell may still carry the
                // previous item's state.
                if (items.get(position).isWidgetsIncluded()) {
                    itemView.setVISIBLEImgshowmore();
                }
                else
                {
                    itemView.setINVISIBLEImgshowmore();
                }
                return itemView;
            }
        };
        gridView.setAdapter(adapter);
        FragmentTabs.getInstance().addScrollListener(gridView, null);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try {
                    // A null widgets list and an empty one both lead to openBook. An exception
                    // raised while dispatching is caught and dropped.
                    if (items.get(position).getWidgets() != null) {
                        if (items.get(position).getWidgets().size() != 0) {
                            itemSelectListener.openCategory(items.get(position));
                        } else {
                            itemSelectListener.openBook(items.get(position));
                        }
                    } else {
                        itemSelectListener.openBook(items.get(position));
                    }
                }
                catch (Exception e)
                {

                }
            }
        });
    }

    public void setOnRefreshListener(RefreshCallback listener)
    {
        refreshListener = listener;
    }

    public void showLoading()
    {
        // INVISIBLE rather than GONE keeps the grid's space in the layout while the progress bar
        // shows.
        gridView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading()
    {
        gridView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        setRefreshFinishOff();
    }

    /**
     * Emptiness is checked before clearing. Example: with 3 old items, notifyDataSetChanged runs;
     * with 0 old items, notifyDataSetInvalidated runs. addAll copies the elements, so later edits
     * to the passed list do not reach the grid.
     */
    public void setInfo(List<AudioBookInfo2> list)
    {
        boolean notEmpty = items.size() != 0;
        items.clear();
        items.addAll(list);
        if (notEmpty)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.notifyDataSetInvalidated();
        }
    }

    public void setItemSelectListener(AudioCategoryListener listener)
    {
        itemSelectListener = listener;
    }

    public void setRefreshFinish()
    {
        if (refreshHelper != null)
            refreshHelper.finishRefresh(true);
    }

    public void setRefreshFinishOff()
    {
        if (refreshHelper != null)
            refreshHelper.finishRefresh(false);
    }

    /**
     * Cells already on screen keep the old type until they are bound again, for example after the
     * next setInfo.
     */
    public void setType(int type)
    {
        this.type = type;
    }

}
