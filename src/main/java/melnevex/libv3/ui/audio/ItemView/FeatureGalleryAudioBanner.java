/*
 * Runs an auto-scrolling, endless banner carousel of audiobooks with one indicator dot per item.
 * An ArrayAdapter repeats the item list loopMultiplier times so the Gallery can keep scrolling,
 * and each position maps back to an item by modulo. Selection changes move the highlighted dot,
 * and taps open the item's link through DeepLinkHandler. While the view is attached, a handler
 * runnable advances one item every five seconds, skipping a step after a touch. Touches also
 * switch off the pull-to-refresh swipe layout until the gesture ends, so setPullToRefresh must be
 * called before the gallery receives touches.
 */
package melnevex.libv3.ui.audio.ItemView;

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

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.R;
import melnevex.libv3.utilities.DeepLinkHandler;

public class FeatureGalleryAudioBanner extends LinearLayout {
    private final Context context;
    private LinearLayout indicatorContainer;
    private Gallery gallery;
    private ArrayAdapter<AudioBookInfo2> adapter;
    private Handler handler;
    /**
     * Set by the touch listener and by onAttachedToWindow, and cleared after every auto-scroll
     * tick; a true value makes the next tick skip its advance.
     */
    private boolean userTouching;
    /**
     * Number of times the item list is repeated: with 4 items the gallery reports 4000 positions.
     */
    private int loopMultiplier = 1000;
    private List<ImageView> indicators = new ArrayList<ImageView>();
    /**
     * Index of the currently highlighted dot in indicators.
     */
    private int currentIndex = 0;
    private List<AudioBookInfo2> items = new ArrayList<AudioBookInfo2>();
    private ItemSelectListener itemSelectListener;
    private RefreshHelper pullToRefresh;
    private Runnable autoScroller = new Runnable() {
        @Override
        public void run() {
            // At the last adapter position the gallery jumps back to 0. Otherwise a simulated
            // D-pad right key makes it animate to the next item. With 4 items, the jump happens at
            // position 3999.
            if (!userTouching) {
                int position = gallery.getSelectedItemPosition();
                if (position == gallery.getCount() - 1) {
                    gallery.setSelection(0);
                } else {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
            // Because the flag is cleared on every tick, a touch only cancels the next advance: a
            // touch at 2 s skips the tick at 5 s, and the tick at 10 s advances.
            userTouching = false;
            handler.postDelayed(autoScroller, 5 * 1000);
        }
    };
    private SpiceManager requestManager;

    public FeatureGalleryAudioBanner(Context context, SpiceManager manager) {
        super(context);
        this.context = context;
        this.requestManager = manager;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.feature_gallery_audio_banner, this, true);
        handler = new Handler();
        indicatorContainer = (LinearLayout) layout.findViewById(R.id.indicator_container);
        gallery = (Gallery) layout.findViewById(R.id.gallery);
        // Repeats the items so the gallery can be scrolled as if endless
        adapter = new ArrayAdapter<AudioBookInfo2>(context, 0) {
            @Override
            public AudioBookInfo2 getItem(int position) {
                // Maps the repeated position back to a list entry: with 4 items, position 2002
                // shows item 2.
                return items.get(position % items.size());
            }

            @Override
            public int getCount() {
                return items.size() * loopMultiplier;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                // Reuses an existing banner cell when the Gallery offers one, otherwise creates a
                // new cell.
                convertView = convertView == null ? new FeatureBookAudioItemViewBanner(getContext()) : convertView;
                ((FeatureBookAudioItemViewBanner) convertView).setInfo(getItem(position));
                return convertView;
            }
        };
        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        gallery.setSelection(loopMultiplier / 2);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // Reduces the adapter position to an item index so the matching dot lights: with 4
                // items, position 502 selects dot 2.
                index = index % items.size();
                selectIndicator(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The link opens only when the tapped view sits in a FragmentActivity. The item
                // comes from the modulo-mapped adapter lookup.
                if (view.getContext() instanceof FragmentActivity) {
                    DeepLinkHandler.openWidgets(adapter.getItem(index).getLinkUrl(), null, 0, (FragmentActivity) getContext(), requestManager, ContentType.AUDIO.getIntValue(), false);
                }
            }
        });
        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // The swipe layout is turned off on every touch event and back on at up or cancel,
                // so a horizontal drag on the banner does not start a pull-to-refresh.
                pullToRefresh.getSwipeLayout().setEnabled(false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    pullToRefresh.getSwipeLayout().setEnabled(true);
                }
                if (v.getId() == R.id.gallery) {
                    userTouching = true;
                }
                // Returning false leaves the touch to the Gallery's own scrolling and clicks.
                return false;
            }
        });
    }

    /**
     * Rebuilds the dots from scratch, one per item, each with the shared padding and the
     * indicator_dot drawable.
     */
    private void buildIndicators() {
        indicatorContainer.removeAllViews();
        indicators.clear();
        for (int index = 0, size = items.size(); index < size; index++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            int padding = (int) getResources().getDimension(R.dimen.indicator_padding);
            indicator.setPadding(padding, padding, padding, padding);
            indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
            indicator.setImageResource(R.drawable.indicator_dot);
            indicator.setClickable(false);
            indicatorContainer.addView(indicator);
            indicators.add(indicator);
        }
        // Brings the dot row to the front so it is drawn above the gallery.
        indicatorContainer.bringToFront();
    }

    private void selectIndicator(int selectedIndex) {
        // Indices past the built dots are ignored, so a list longer than the dot row highlights
        // nothing for its extra items.
        if (indicators == null || selectedIndex >= indicators.size()) return;
        // The previous dot is deselected before the new one is selected, so only one dot is lit at
        // a time.
        ImageView oldView = indicators.get(currentIndex);
        oldView.setSelected(false);
        ImageView selectedView = indicators.get(selectedIndex);
        selectedView.setSelected(true);
        currentIndex = selectedIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        // Setting the flag before the immediate first post makes that first tick skip its advance,
        // so the first automatic move comes about five seconds after attach.
        userTouching = true;
        handler.post(autoScroller);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callback stops the loop while detached, and onAttachedToWindow starts it
        // again.
        handler.removeCallbacks(autoScroller);
    }

    public void setInfo(List<AudioBookInfo2> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
        // Dots are built only while indicators is empty, so only the first setInfo creates them;
        // later lists keep the dot row built for the first one.
        if (indicators != null && indicators.size() <= 0) {
            buildIndicators();
        }
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setPullToRefresh(RefreshHelper refLay) {
        pullToRefresh = refLay;
    }
}
