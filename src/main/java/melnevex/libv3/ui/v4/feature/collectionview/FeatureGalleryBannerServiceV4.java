/*
 * A horizontally swiping banner that shows feature items in a Gallery, with a row of dot
 * indicators under it and automatic advancing. setInfo and setInfoFreemium wrap each entry in a
 * WidgetInfoServiceItem, refresh the adapter and move the gallery to the middle of a long repeated
 * range. Every gallery position is turned back into an item index with position % items.size().
 * Attaching to a window starts a Handler loop that moves the gallery on every five seconds, and
 * detaching stops it. Touches on the gallery make the next tick skip its move and switch off the
 * parent's swipe-refresh layout until the gesture ends.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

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

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewBannerServiceV4;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;

public class FeatureGalleryBannerServiceV4 extends LinearLayout {

    public static final String FLURRY_EVENT_KEY = "BANNER_FLURRY";
    /**
     * Created on the constructing thread; autoScrollTask posts itself back through it, so every
     * tick runs on that thread.
     */
    private Handler handler;

    private LinearLayout indicatorContainer;
    private Gallery gallery;
    private ArrayAdapter<FeatureItem> adapter;
    private List<ImageView> indicators = new ArrayList<>();
    /**
     * Index of the dot that is marked selected; it starts at 0, so the first selectIndicator call
     * deselects dot 0.
     */
    private int selectedIndicator = 0;
    private List<FeatureItem> items = new ArrayList<>();
    /**
     * Set by the touch listener and by onAttachedToWindow, cleared by every auto-scroll tick;
     * while true, the tick skips one move.
     */
    private boolean userTouching;
    private ContentActions2.ContentActionsBuilder itemSelectListener;
    private RefreshHelper pullToRefresh;

    public FeatureGalleryBannerServiceV4(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout customView = (LinearLayout) inflater.inflate(ResourceIds.LayoutIds.featureGalleryBanner, this, true);

        handler = new Handler();
        indicatorContainer = (LinearLayout) customView.findViewById(ResourceIds.ViewIds.indicatorContainer);
        gallery = (Gallery) customView.findViewById(ResourceIds.ViewIds.gallery);
        adapter = new ArrayAdapter<FeatureItem>(context, 0) {

            @Override
            public int getCount() {
                // With 3 items the gallery reports 3 * 1000 = 3000 positions; an empty list
                // reports 0.
                return items.size() * loopMultiplier;
            }

            @Override
            public FeatureItem getItem(int position) {
                // Position 1502 with 3 items gives 1502 % 3 = 2, the third item.
                return items.get(position % items.size());
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when there is one, otherwise builds a new item view;
                // either way it is rebound to the item at this position.
                FeatureBookItemViewBannerServiceV4 itemView = (FeatureBookItemViewBannerServiceV4) convertView;
                if (convertView == null) itemView = new FeatureBookItemViewBannerServiceV4(getContext());
                FeatureItem item = getItem(position);
                itemView.setInfo(item);
                return itemView;
            }
        };

        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        // Starting at position 500 leaves about 500 positions to swipe in either direction before
        // the gallery reaches an end of the repeated range.
        gallery.setSelection(loopMultiplier / 2);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the absolute gallery position into an item index so that the matching dot
                // lights up.
                selectIndicator(position % items.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.getItem(position).getId2();

                // Clicks are passed on only after setItemSelectListener has supplied a listener;
                // the item's getId2 value goes to handleDeepLink.
                if (itemSelectListener != null) {
                    itemSelectListener.handleDeepLink("", "", adapter.getItem(position).getId2(), 2);
                }


            }
        });

        gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchAction = event.getAction();
                // Keep the pull-to-refresh gesture from stealing horizontal swipes while touching the banner
                if (pullToRefresh != null)
                    pullToRefresh.getSwipeLayout().setEnabled(false);
                // The swipe layout is switched back on only at UP or CANCEL, so it stays off for
                // the whole gesture.
                if (touchAction == MotionEvent.ACTION_CANCEL
                        || touchAction == MotionEvent.ACTION_UP) {
                    if (pullToRefresh != null)
                        pullToRefresh.getSwipeLayout().setEnabled(true);
                }
                // Returning false lets the Gallery handle the event as usual after the flag is
                // set.
                if (v.getId() == ResourceIds.ViewIds.gallery) userTouching = true;
                return false;
            }
        });
    }

    // The adapter repeats the items this many times so the gallery appears to loop endlessly
    private int loopMultiplier = 1000;
    // Advances the banner every five seconds unless the user touched it since the last tick
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!userTouching) {
                // At the last position of the repeated range the gallery jumps back to 0; anywhere
                // else a DPAD_RIGHT key press moves it one item right.
                if (gallery.getSelectedItemPosition() == gallery.getCount() - 1) {
                    gallery.setSelection(0);
                } else {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
            // Clearing the flag on every tick means one touch delays only the next move, not all
            // later ones.
            userTouching = false;
            // The task schedules itself again, so the loop runs until onDetachedFromWindow removes
            // it.
            handler.postDelayed(autoScrollTask, 5000);
        }
    };


    private void buildIndicators() {
        // Existing dots are removed first, so the container ends up with exactly one dot per
        // current item.
        indicatorContainer.removeAllViews();
        indicators.clear();
        int nums = items.size();
        for (int i = 0; i < nums; i++) {
            ImageView indicator = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            indicator.setLayoutParams(layoutParams);
            // The dimension resource is already in pixels; the cast cuts off any fraction.
            int eightDp = (int) getResources().getDimension(ResourceIds.DimenIds.indicatorPadding);
            indicator.setPadding(eightDp, eightDp, eightDp, eightDp);
            indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
            indicator.setImageResource(ResourceIds.DrawableIds.indicatorDot);
            indicator.setClickable(false);
            indicatorContainer.addView(indicator);
            indicators.add(indicator);
        }
        // Raises the dot row above its siblings so it is drawn over the gallery.
        indicatorContainer.bringToFront();
    }

    private void selectIndicator(int index) {
        if (indicators == null) return;
        // Dots are built only while none exist, so after a later setInfo with more items, indices
        // past the dot count are ignored here.
        if (index >= indicators.size()) return;
        indicators.get(selectedIndicator).setSelected(false);
        indicators.get(index).setSelected(true);
        selectedIndicator = index;
    }

    @Override
    protected void onAttachedToWindow() {
        // The first tick is posted at once; with the flag set it makes no move, only clears the
        // flag and schedules the next tick five seconds later.
        userTouching = true;
        handler.post(autoScrollTask);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending tick stops the loop; attaching the view again starts a new one.
        handler.removeCallbacks(autoScrollTask);
    }

    public void setInfo(List<WidgetInfoServiceV4> infoList) {

        // Replaces the whole list; every entry is wrapped with ContentType.NONE's int value.
        items.clear();
        for (WidgetInfoServiceV4 advertiseItem : infoList) {
            items.add(new WidgetInfoServiceItem(advertiseItem, ContentType.NONE.getIntValue()));
        }
        adapter.notifyDataSetChanged();
        gallery.setSelection(loopMultiplier / 2);
        // If the first call passes an empty list, no dots are built and a later call builds them.
        if (indicators != null && indicators.size() <= 0) buildIndicators();
    }

    public void setInfoFreemium(List<WidgetFreemiumInfo> infoList, int type) {

        items.clear();
        for (WidgetFreemiumInfo advertiseItem : infoList) {
            // Each entry is first converted with the given type and then follows the same path as
            // setInfo.
            items.add(new WidgetInfoServiceItem(advertiseItem.toWidgetInfoServiceV4(type), ContentType.NONE.getIntValue()));
        }
        adapter.notifyDataSetChanged();
        gallery.setSelection(loopMultiplier / 2);
        if (indicators != null && indicators.size() <= 0) buildIndicators();
    }

    public void setItemSelectListener(ContentActions2.ContentActionsBuilder itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * While this is null, touches on the banner leave the swipe layout alone.
     */
    public void setPullToRefresh(RefreshHelper pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

}
