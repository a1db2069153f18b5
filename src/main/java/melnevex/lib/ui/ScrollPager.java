/*
 * Runs a horizontal pager whose pages are created lazily by a PageViewListener and tracked in the
 * panels list. That list has one slot per page, holding the page view or null while that page is
 * not loaded. setSize fixes the page count; the adapter then asks the listener for each page view,
 * stores it in its slot and clears the slot again when the page is destroyed. On each change of
 * selection, the old page is bound in the Standby stage and told its scroll ended, and the new
 * page is bound Active. Pages can move the pager through the PageEdgeListener they receive, and
 * the pager stops intercepting touches while TouchInterceptState reports a lock.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.BlockPanelView;

public class ScrollPager extends ViewPager
        implements AdapterView.OnItemSelectedListener {

    static final int EDGE_THRESHOLD = 100;

    /**
     * Page currently bound as Active; null before the first selection, after setSize or resetPage,
     * or when the selected slot is not loaded.
     */
    private BlockPanelView currentPanel;

    private GestureDetector gestureDetector;
    private PageViewListener pageListener;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;

    private Handler handler = new Handler();
    /**
     * Index last passed to onPageSelected, -1 until then; used to put that page back on Standby
     * when the selection moves.
     */
    private int currentIndex = -1;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(final int i) {
        }

        @Override
        public void onPageSelected(final int i) {
            // The outgoing page is demoted first, so its onScrollEnd runs before the next page is
            // activated.
            if (currentPanel != null) {
                pageListener.bindPageView(currentPanel, currentIndex, PageViewListener.ViewStage.Standby);
                currentPanel.onScrollEnd();
            }
            currentIndex = i;
            currentPanel = (BlockPanelView) panels.get(i);
            // If the selected slot has not been created yet, nothing is activated here;
            // instantiateItem later binds that page on its own terms.
            if (currentPanel == null)
                return;

            pageListener.bindPageView(currentPanel, i, PageViewListener.ViewStage.Active);
        }
    };

    /**
     * One entry per page: its size is the adapter's page count, and a slot is null until
     * instantiateItem fills it and again after destroyItem. Non-null entries are cast to
     * BlockPanelView, so createPageView must return that type.
     */
    private List<View> panels = new ArrayList<View>();
    private int scrollState = 0;

    private List<View> cachedViews = new ArrayList<View>();
    private int touchSlop;

    public ScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(false);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The adapter is attached while panels is empty, so no page is created until setSize.
        // setScrollPageListener must be called before then, since instantiateItem and
        // onPageSelected call the listener.
        pagerAdapter = createAdapter();

        initGestureDetector();

        setLongClickable(false);
        setHorizontalFadingEdgeEnabled(false);

        setAdapter(pagerAdapter);
        addOnPageChangeListener(pageChangeListener);
    }

    private androidx.viewpager.widget.PagerAdapter createAdapter() {
        return new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // Clearing the slot rather than removing it keeps the list size, so getCount is
                // unchanged and the page can be created again later.
                panels.set(position, null);
            }

            @Override
            public int getCount() {
                return panels.size();
            }

            @Override
            public View instantiateItem(ViewGroup container, int position) {
                View panelView = pageListener.createPageView(position, new PageEdgeListener() {
                    @Override
                    public void onNextPageRequested(boolean horizontalLock) {
                        if(horizontalLock)
                            return;
                        // Clamp to the last page; e.g. with 5 pages and page 4 showing, 5 becomes
                        // 4 and the pager stays put.
                        int neu = currentIndexPlus(1);
                        if (neu >= panels.size())
                            neu = panels.size() - 1;

                        setCurrentItem(neu);
                    }

                    @Override
                    public void onPreviousPageRequested(boolean horizontalLock) {
                        if(horizontalLock)
                            return;
                        int neu = currentIndexPlus(-1);
                        // Clamp to the first page in the same way.
                        if (neu < 0)
                            neu = 0;

                        setCurrentItem(neu);
                    }
                });
                panels.set(position, panelView);
                container.addView(panelView);
                // A page without loaded neighbours becomes active right away
                if ((
                        (position - 1 < 0) ||
                                (panels.get(position - 1) == null)
                ) &&
                        (
                                (position + 1 > (panels.size() - 1)) ||
                                        panels.get(position + 1) == null
                        )
                ) {
                    // A page is always bound Standby before Active, matching the order a page goes
                    // through when it is created and later selected.
                    pageListener.bindPageView(panelView, position, PageViewListener.ViewStage.Standby);
                    pageListener.bindPageView(panelView, position, PageViewListener.ViewStage.Active);
                } else {
                    // Pages with a loaded neighbour wait on Standby until onPageSelected activates
                    // them.
                    pageListener.bindPageView(panelView, position, PageViewListener.ViewStage.Standby);
                }
                return panelView;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

        };
    }

    private int currentIndexPlus(int value) {
        return getCurrentItem() + value;
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            public boolean onDown(MotionEvent arg0) {
                return true;
            }

            public boolean onFling(MotionEvent arg0, MotionEvent arg1,
                                   float arg2, float arg3) {
                return true;
            }

            public void onLongPress(MotionEvent arg0) {
            }

            public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
                                    float arg2, float arg3) {
                return true;
            }

            public void onShowPress(MotionEvent arg0) {
            }

            public boolean onSingleTapUp(MotionEvent arg0) {
                return true;
            }
        });
    }

    public int getPageCount() {
        return panels.size();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void onPagesUpdated() {

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While either lock is set, the pager never intercepts, leaving the whole gesture to the
        // child page.
        if (TouchInterceptState.getInstance().isScrollLocked() || TouchInterceptState.getInstance().isTouchLocked())
            return false;

        // Exceptions from the base interception are swallowed and treated as not intercepting,
        // instead of escaping touch dispatch.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private float leftEdge, rightEdge;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Edges are computed only for the first non-zero width, because leftEdge stays non-zero
        // afterwards; e.g. width 1080 gives 108 and 972, and these values are kept even if the
        // view is later resized.
        if (w > 0 && leftEdge == 0) {
            leftEdge = (float) (getWidth() * 0.1);
            rightEdge = getWidth() - leftEdge;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a move, ancestors are asked not to intercept so they cannot take over the swipe;
        // UP or CANCEL withdraws that request.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onTouchEvent(event);
    }

    private BlockPanelView theCurrentView;

    public float getLeftEdge() {
        return leftEdge;
    }

    public float getRightEdge() {
        return rightEdge;
    }

    /**
     * Resets each loaded page to scale 1; null slots are skipped.
     */
    public void setAllViewToDefault() {
        for (View v : panels) {
            if (v != null) {
                ((BlockPanelView) v).applyScale(1);
            }
        }
    }

    public void setColorFilter(ColorMatrixColorFilter colorFilter) {
        for (View v : panels) {
            if (v != null) {
                ((BlockPanelView) v).setColorFilter(colorFilter);
            }
        }
        // After the filter is applied to loaded pages, this posts a non-animated move one page
        // forward and then one back. The page changes go through onPageSelected and rebind the
        // panels.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(currentIndexPlus(1), false);
                setCurrentItem(currentIndexPlus(-1), false);
            }
        });
    }

    public void setScrollPageListener(PageViewListener listener) {
        pageListener = listener;
    }

    /**
     * Handed to each page by instantiateItem through createPageView, so a page can ask the pager
     * to move by one, clamped to the first and last page.
     */
    public interface PageEdgeListener {
        /**
         * Moves to the next page; ignored when horizontalLock is true.
         *
         * @param horizontalLock
         */
        void onNextPageRequested(boolean horizontalLock);

        /**
         * Moves to the previous page; ignored when horizontalLock is true.
         *
         * @param horizontalLock
         */
        void onPreviousPageRequested(boolean horizontalLock);
    }

    public void setSize(int size) {
        // The adapter is detached first so the pager drops its current pages before the slots are
        // replaced by size nulls. Reattaching makes it create pages again from the new count.
        setAdapter(null);
        if (currentPanel != null) {
            currentPanel.onScrollEnd();
            currentPanel = null;
        }
        panels.clear();
        for (int i = 0; i < size; i++) {
            panels.add(null);
        }
        pagerAdapter.notifyDataSetChanged();
        setAdapter(pagerAdapter);
    }


    /**
     * Reset adapter
     */
    public void resetAdapter() {
        // Replaces the adapter with a new one built over the same panels list, so the page count
        // does not change.
        pagerAdapter = createAdapter();
        setAdapter(pagerAdapter);
    }

    public void refreshPages() {
        // Only notifies the pager; PagerAdapter's default getItemPosition keeps existing pages, so
        // loaded pages are not recreated by this call.
        pagerAdapter.notifyDataSetChanged();
    }


    // Clears the given page so the adapter creates it again
    public int resetPage(int currentPage) {
        // Uses the same detach and reattach as setSize, but clears only the given slot; an index
        // outside 0..size-1 throws IndexOutOfBoundsException from the list.
        setAdapter(null);
        if (currentPanel != null) {
            currentPanel.onScrollEnd();
            currentPanel = null;
        }
        panels.set(currentPage, null);
        setAdapter(pagerAdapter);
        return currentPage;
    }
}
