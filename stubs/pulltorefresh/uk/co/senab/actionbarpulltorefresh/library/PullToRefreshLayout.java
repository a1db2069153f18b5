// Stand-in for Android-ActionBar-PullToRefresh (chrisbanes), which is not served: a layout that
// starts a refresh when its content, scrolled to the top, is pulled down, and shows a header
// (ptr_header_container > ptr_content > ptr_text, ptr_progress) while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private OnRefreshListener listener;
    private FrameLayout headerView;
    private boolean refreshing;
    private float downY;
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setup(Activity activity, OnRefreshListener listener, boolean allChildrenArePullable) {
        this.listener = listener;
        getHeaderView();
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    public View getHeaderView() {
        if (headerView == null) {
            Context context = getContext();
            headerView = new FrameLayout(context);
            headerView.setId(id("ptr_header_container"));
            LinearLayout content = new LinearLayout(context);
            content.setId(id("ptr_content"));
            content.setGravity(Gravity.CENTER);
            TextView text = new TextView(context);
            text.setId(id("ptr_text"));
            content.addView(text);
            ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setId(id("ptr_progress"));
            progress.setIndeterminate(true);
            headerView.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerView.addView(progress, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            headerView.setVisibility(GONE);
            addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        return headerView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            getHeaderView().setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = contentAtTop();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling && event.getY() - downY > getHeight() / 5f) {
                    setRefreshing(true);
                    listener.onRefreshStarted(this);
                    pulling = false;
                }
                break;
            default:
                pulling = false;
        }
        return false;
    }
}
