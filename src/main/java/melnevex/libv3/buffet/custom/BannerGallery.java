package melnevex.libv3.buffet.custom;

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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.BannerInfo;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;

/**
 * The banner strip at the top of a catalog: the banners loop endlessly, advance every 5 seconds
 * while auto play is on, and a dot marks the one showing. Touching the strip pauses pull to
 * refresh so a horizontal swipe is not taken as a refresh.
 */
public class BannerGallery extends LinearLayout {

    public interface BannerChangeListener {
        void onBannerChanged();
    }

    private static final int LOOP_FACTOR = 1000;
    private static final long AUTO_SCROLL_DELAY = 5000L;

    private final Handler handler = new Handler();
    private final List<BannerInfo> banners = new ArrayList<>();
    private final List<ImageView> indicators = new ArrayList<>();
    private final Gallery gallery;
    private final LinearLayout indicatorContainer;
    private final ArrayAdapter<BannerInfo> adapter;
    private RefreshHelper pullToRefresh;
    private BannerChangeListener bannerChangeListener;
    private int currentIndex;
    private boolean userScrolling;
    private boolean autoPlay = true;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!userScrolling && !banners.isEmpty()) {
                gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            userScrolling = false;
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
        }
    };

    public BannerGallery(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(ResourceIds.layout.feature_gallery_banner, this, true);
        indicatorContainer = view.findViewById(ResourceIds.id.banner_indicator_container);
        gallery = view.findViewById(ResourceIds.id.banner_gallery);

        adapter = new ArrayAdapter<BannerInfo>(context, 0) {
            @Override
            public BannerInfo getItem(int position) {
                return banners.get(position % banners.size());
            }

            @Override
            public int getCount() {
                return banners.size() * LOOP_FACTOR;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                ImageLoader.getInstance().displayImage(getItem(position).getImageUrl(), imageView);
                return imageView;
            }
        };
        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!banners.isEmpty()) {
                    updateIndicator(position % banners.size());
                }
                if (bannerChangeListener != null) {
                    bannerChangeListener.onBannerChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (pullToRefresh != null) {
                    pullToRefresh.getSwipeLayout().setEnabled(action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_CANCEL);
                }
                userScrolling = true;
                return false;
            }
        });
    }

    public void setInfo(List<BannerInfo> info) {
        banners.clear();
        if (info != null) {
            banners.addAll(info);
        }
        adapter.notifyDataSetChanged();
        populateIndicators();
        if (!banners.isEmpty()) {
            gallery.setSelection(banners.size() * (LOOP_FACTOR / 2));
        }
    }

    public void setPullToRefresh(RefreshHelper pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gallery.setOnItemClickListener(listener);
    }

    public void setOnBannerChangeListener(BannerChangeListener listener) {
        this.bannerChangeListener = listener;
    }

    /**
     * Starts or stops the automatic advance; a stopped strip still moves by swiping.
     */
    public void setStartOrStopBanner(boolean start) {
        autoPlay = start;
        handler.removeCallbacks(autoScrollTask);
        if (start) {
            userScrolling = true;
            handler.post(autoScrollTask);
        }
    }

    private void populateIndicators() {
        indicatorContainer.removeAllViews();
        indicators.clear();
        currentIndex = 0;
        int padding = (int) getResources().getDimension(ResourceIds.dimen.banner_indicator_padding);
        for (int i = 0; i < banners.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, padding, padding, padding);
            dot.setImageResource(ResourceIds.drawable.banner_indicator);
            dot.setClickable(false);
            indicatorContainer.addView(dot);
            indicators.add(dot);
        }
        indicatorContainer.bringToFront();
    }

    private void updateIndicator(int position) {
        if (position < indicators.size()) {
            indicators.get(currentIndex).setSelected(false);
            indicators.get(position).setSelected(true);
            currentIndex = position;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            userScrolling = true;
            handler.removeCallbacks(autoScrollTask);
            handler.post(autoScrollTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoScrollTask);
    }
}
