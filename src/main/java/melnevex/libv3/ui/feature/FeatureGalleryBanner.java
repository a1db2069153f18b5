/*
 * Auto-advancing banner that shows WidgetInfo items in a Gallery with a row of page indicators.
 * The adapter presents the list as repeated loopFactor times, maps each position back to a widget
 * by modulo, and the selection starts at loopFactor / 2, leaving items on both sides.
 * autoScrollTask is posted on attach and removed on detach, and it advances one item every 5
 * seconds unless a touch set userScrolling since the previous tick. Selection changes drive
 * updateIndicator, clicks go to itemSelectListener, and touches switch off the pull-to-refresh
 * swipe layout until the finger lifts. setInfo swaps the list, recentres and builds indicators.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewBanner;

public class FeatureGalleryBanner extends LinearLayout {

    public static final String FLURRY_EVENT_NAME = "BANNER_FLURRY";
    private Handler handler;
    private List<WidgetInfo> widgets;
    private Gallery gallery;
    private LinearLayout indicatorContainer;
    private ContentActionHandler itemSelectListener;
    private ArrayAdapter<WidgetInfo> adapter;
    /**
     * Number of times the list repeats in the adapter; with 3 widgets the Gallery sees 3000 items.
     */
    private int loopFactor = 1000;
    private RefreshHelper pullToRefresh;
    private List<ImageView> indicators;
    private int currentIndex;
    /**
     * Set by any touch on the gallery and cleared by each auto-scroll tick; while it is set, the
     * next tick skips advancing.
     */
    private boolean userScrolling;

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!userScrolling) {
                // At the last virtual position it jumps back to 0 instead of moving on. With 3
                // widgets that is position 2999 (widget 2) followed by position 0 (widget 0), so
                // the widget cycle continues.
                if (gallery.getSelectedItemPosition() == gallery.getCount() - 1) {
                    gallery.setSelection(0);
                }else {
                    // A right D-pad key makes the Gallery move to the next item as if the user had
                    // pressed it.
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
            // Cleared on every tick, so a touch holds back advancing only until the tick after it.
            userScrolling = false;
            handler.postDelayed(autoScrollTask, 5000L);
        }
    };

    public FeatureGalleryBanner(Context context) {
        super(context);

        indicators = new ArrayList<>();
        currentIndex = 0;
        widgets = new ArrayList<>();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) layoutInflater.inflate(ResourceIds.layout.feature_gallery_banner, this, true);
        handler = new Handler();

        indicatorContainer = view.findViewById(ResourceIds.id.banner_indicator_container);
        gallery = view.findViewById(ResourceIds.id.banner_gallery);

        adapter = new ArrayAdapter<WidgetInfo>(context, 0) {

            @Override
            public WidgetInfo getItem(int position) {
                // Maps a virtual position to a real widget; for example, position 500 with 3
                // widgets gives widget 500 % 3 = 2.
                return widgets.get(position % widgets.size());
            }

            @Override
            public int getCount() {
                return widgets.size() * loopFactor;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Every view this adapter hands out is a FeatureBookItemViewBanner, so a recycled
                // view can be cast and refilled with setInfo.
                FeatureBookItemViewBanner featureBookItemViewBanner = (FeatureBookItemViewBanner) convertView;
                if (featureBookItemViewBanner == null) {
                    featureBookItemViewBanner = new FeatureBookItemViewBanner(getContext());
                }
                featureBookItemViewBanner.setInfo(getItem(position));
                return featureBookItemViewBanner;
            }
        };

        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        gallery.setSelection(loopFactor / 2);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reduces the virtual position to a widget index before lighting the matching
                // indicator.
                updateIndicator(i % widgets.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // adapter.getItem applies the same modulo, so the click reports the real widget;
                // itemSelectListener must be set before any click.
                itemSelectListener.onOpenWidget(adapter.getItem(i), FLURRY_EVENT_NAME);
            }
        });

        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (pullToRefresh != null) {
                    // The refresh swipe layout stays disabled for the whole gesture and is
                    // re-enabled only on UP or CANCEL, so dragging the banner is not also taken as
                    // a pull to refresh.
                    pullToRefresh.getSwipeLayout().setEnabled(false);
                }
                if (action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_UP) {
                    if (pullToRefresh != null) {
                        pullToRefresh.getSwipeLayout().setEnabled(true);
                    }
                }
                if (view.getId() == ResourceIds.id.banner_gallery) {
                    userScrolling = true;
                }
                // Returning false leaves the event to the Gallery's own scrolling and click
                // handling.
                return false;
            }
        });
    }

    /**
     * Builds one indicator image per current widget and keeps them in the same order, so indicator
     * i matches widget i.
     */
    private void populateIndicators() {
        indicatorContainer.removeAllViews();
        indicators.clear();
        int widgetSize = widgets.size();
        for (int i = 0; i < widgetSize; i++) {
            ImageView imageView = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            int padding = (int) getResources().getDimension(ResourceIds.dimen.banner_indicator_padding);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(ResourceIds.drawable.banner_indicator);
            imageView.setClickable(false);
            indicatorContainer.addView(imageView);
            indicators.add(imageView);
        }
        // Raises the indicator row above its siblings so the gallery does not cover it.
        indicatorContainer.bringToFront();
    }

    private void updateIndicator(int position) {
        if (indicators != null && position < indicators.size()) {
            // Clears the dot at the old currentIndex before selecting the new one; positions at or
            // beyond the indicator count change nothing.
            indicators.get(currentIndex).setSelected(false);
            indicators.get(position).setSelected(true);
            currentIndex = position;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The immediate first run sees userScrolling set, so it only clears the flag and schedules
        // the next tick, and the first advance comes 5 seconds after attach.
        this.userScrolling = true;
        handler.post(autoScrollTask);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the task ends the self-rescheduling loop once the view leaves the window.
        handler.removeCallbacks(autoScrollTask);
    }

    public void setInfo(List<WidgetInfo> widgets) {
        this.widgets = widgets;
        adapter.notifyDataSetChanged();
        // Recentres on position loopFactor / 2 = 500 for the new list; with 4 widgets that is
        // widget 500 % 4 = 0.
        gallery.setSelection(loopFactor / 2);
        // Indicators are built only while none exist, so a later list of a different size keeps
        // the first indicator count.
        if (indicators != null && indicators.size() <= 0) {
            populateIndicators();
        }
    }

    public void setItemSelectListener(ContentActionHandler featureWidgetListener) {
        this.itemSelectListener = featureWidgetListener;
    }

    public void setPullToRefresh(RefreshHelper pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

}
