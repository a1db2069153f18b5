/*
 * Base for vertically scrolling lists of widgets inside a pull-to-refresh layout; subclasses
 * supply the adapter and react to new data. initView inflates the layout, then builds the list and
 * the refresh helper. activity and refreshListener are read at that moment, and initView must
 * precede setInfo, which looks up the progress bar. Each incoming list is filtered (type-0 widgets
 * are dropped for most content types), sorted with WidgetInfoV4OrderComparator and stored in
 * items; onDataChanged then runs before the adapter is notified. Refresh results end the refresh
 * as successful, while detaching from the window ends it without success.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.WidgetInfoV4OrderComparator;

public abstract class BaseRecycleView extends LinearLayout {

    /**
     * Defaults to -1. filterItems keeps type-0 widgets only when this equals the SKILLLANE or
     * ARTICLE content value, so it needs to be set before data is delivered.
     */
    protected int contentType = -1;

    protected ContentActions2.ContentActionsBuilder selectListener;
    protected FragmentActivity activity;
    protected RecyclerView recyclerView;
    protected RefreshCallback refreshListener;
    protected RefreshHelper refreshController;
    protected List<WidgetInfoServiceV4> items = new ArrayList<>();

    protected com.octo.android.robospice.SpiceManager spiceManager;

    public BaseRecycleView(Context context) {
        super(context);
    }

    public BaseRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public BaseRecycleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void hideProgress() {
        // Depends on the layout inflated by initView; findViewById returns null before that.
        ProgressBar progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.iq);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected abstract void onDataChanged();

    /**
     * setupRecyclerView attaches the result, and later notifications call this method again. Those
     * notifications reach the list only if it returns the same adapter each time.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.fa, this, true);
        setupRecyclerView();
        setupSwipeRefresh();
    }

    private void setupSwipeRefresh() {
        SwipeRefreshLayout srl = findViewById(ResourceIds.ViewIds.Vw);
        srl.requestDisallowInterceptTouchEvent(true);
        // The helper receives refreshListener as it is at this moment. Assigning the field later
        // does not reach the helper.
        refreshController = new RefreshHelper(getContext(), srl, refreshListener);
    }

    /**
     * Works on the given list in place and returns it, so the caller's list loses the removed
     * entries too. For example, with types [0, 3, 0], indices [0, 2] are collected and reversed to
     * [2, 0], which leaves [3].
     */
    private List<WidgetInfoServiceV4> filterItems(List<WidgetInfoServiceV4> items) {
        if (contentType != ContentType.SKILLLANE.getIntValue() && contentType != ContentType.ARTICLE.getIntValue()) {
            List<Integer> toBeRemove = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() == 0) {
                    toBeRemove.add(i);
                }
            }

            // remove from the highest index so earlier removals don't shift later ones
            Collections.reverse(toBeRemove);
            for (Integer removeIndex : toBeRemove) {
                // The int cast selects remove(int index), not remove(Object), which would look for
                // an equal Integer element.
                items.remove((int) removeIndex);
            }
        }
        return items;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (createAdapter() != null) {
            createAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setRefreshFinishOff();
    }

    protected void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(ResourceIds.ViewIds.Qr);
        recyclerView.setNestedScrollingEnabled(true);
        // Uses the activity field's value at this point as the layout manager's context.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(createAdapter());
        FragmentTabs.getInstance().addScrollListener(recyclerView, null);
    }

    public void setInfo(List<WidgetInfoServiceV4> widgetInfoServiceV4s) {
        hideProgress();
        items = filterItems(widgetInfoServiceV4s);
        // Sorting after filtering means the comparator never sees the removed widgets.
        // onDataChanged runs before notifyDataSetChanged, so subclass state is rebuilt before the
        // list redraws.
        Collections.sort(items, new WidgetInfoV4OrderComparator());
        onDataChanged();
        createAdapter().notifyDataSetChanged();
    }

    /**
     * Unlike setInfo, this leaves the progress bar alone and first ends the refresh as successful.
     * Clearing the old list also empties the list passed in by the previous call, because items is
     * that same object.
     */
    public void setInfoDoRefreshSuccess(List<WidgetInfoServiceV4> widgetInfoServiceV4s) {
        enableRefresh();
        if (items != null) {
            items.clear();
        }
        items = filterItems(widgetInfoServiceV4s);
        Collections.sort(items, new WidgetInfoV4OrderComparator());
        onDataChanged();
        createAdapter().notifyDataSetChanged();
    }

    private void enableRefresh() {
        if (refreshController != null) {
            refreshController.finishRefresh(true);
        }
    }

    public void setPullRefreshing(boolean enable) {
        // Valid only after initView, which creates refreshController.
        refreshController.updateRefreshing(enable);
    }

    public void setRefreshFinishOff(){
        if(refreshController!=null){
            refreshController.finishRefresh(false);
        }
    }

}
