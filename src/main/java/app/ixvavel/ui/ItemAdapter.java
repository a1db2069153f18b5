/*
 * Adapts an issue's content sections to list rows, each with a cover, an optional title and
 * subtitle, a lock icon, a selection mark and a progress bar. getView recycles rows through a
 * ViewHolder kept as the view tag, detaches the previous listener, sets padding and calls
 * bindView. bindView reads permission, position, paths and isbn from the Lane, subscribes to
 * download state and starts a Picasso load. The load's callback measures the text block and
 * positions it around the cover. The itemManager field is shared state: bindReadingProgress sets
 * it and cancelLoad uses it on the next recycle.
 */
package app.ixvavel.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.reader.core.R;
import app.lane.LaneDownload;
import app.lane.LaneDownloadManager;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;
import app.util.AppUtils;
import app.util.FixedWidthTransformation;
import app.util.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

    private static final String TAG = Logger.tagFor(ItemAdapter.class);

    /**
     * The issue's own section list is held, not copied, so later changes to that list are seen by
     * getCount and getView.
     */
    private ArrayList<ContentSection> items;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Supplies the permission check, the selected position, the cover path and URL prefixes, and
     * the isbn used to find the download.
     */
    private Lane session;

    private Typeface titleTypeface;

    private Typeface bodyTypeface;

    /**
     * Pixel width that covers are scaled to and that the text block is measured at.
     */
    private int itemWidth;

    /**
     * Pixel height budget for cover plus text; it decides whether the text sits below the cover or
     * is pinned to the row's bottom.
     */
    private int maxImageHeight;
    
    private int rightPadding;

    /**
     * Last download found by bindReadingProgress, used by cancelLoad to detach listeners; it is
     * null until a lookup finds one.
     */
    private LaneDownload itemManager;

    public ItemAdapter(Context context, Lane session, Issue issue) {
        this.context = context;
        this.session = session;
        // A missing issue or section list gives an empty list, so getCount returns 0 instead of
        // throwing.
        if (issue != null && issue.sections != null) {
            this.items = issue.sections;
        } else {
            items = new ArrayList<>();
        }

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemWidth = context.getResources().getDimensionPixelSize(
                R.dimen.section_item_width);

        maxImageHeight = context.getResources().getDimensionPixelSize(
                R.dimen.section_max_image_height);
        
        rightPadding = context.getResources().getDimensionPixelSize(
                R.dimen.section_right_padding);

        // Typefaces are built once per adapter and applied in createView, not on every bind.
        titleTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/GuardianEgyp.ttf");

        bodyTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/GuardianEgyp-Light.ttf");
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setItems swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row without a ViewHolder tag yields null here and is replaced below.
        ViewHolder holder = convertView == null ? null
                : (ViewHolder) convertView.getTag();

        // Runs before rebinding so the recycled row stops reacting to the previous section's
        // download state.
        cancelLoad(holder);

        if (convertView == null || holder == null) {
            holder = new ViewHolder();
            convertView = createView(parent, holder);
        }

        // no right padding for hero items with a cover and for the last item
        ContentSection section = items.get(position);
        // Example: with 5 items, position 4 gets no padding, and a hero section with a non-blank
        // cover gets none at any position.
        if (section.layout != null && section.layout.equalsIgnoreCase("hero")
                && section.cover != null && section.cover.trim().length() > 0) {
            convertView.setPadding(0, 0, 0, 0);
        } else if (position == items.size() - 1) {
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setPadding(0, 0, rightPadding, 0);
        }

        bindView(holder, position);

        return convertView;
    }

    /**
     * Detaches the holder's progress listener from the download and hides
     * its progress bar.
     */
    private void cancelLoad(final ViewHolder holder) {
        if (itemManager != null && holder != null) {
            // The listener is held weakly and may already be gone; in that case nothing is removed
            // and the bar keeps its visibility.
            if (holder.progressCallback != null && holder.progressCallback.get() != null) {
                itemManager.removeListenerFromAll(holder.progressCallback.get());
                holder.progressBar.get().setVisibility(View.GONE);
            }
        }
    }

    private View createView(ViewGroup parent, ViewHolder holder) {

        final View result = inflater.inflate(R.layout.section_list_item, parent,
                false);

        holder.thumbnail = new WeakReference<>((ImageView) result
                .findViewById(R.id.section_thumbnail));

        holder.textContainer = new WeakReference<>((LinearLayout) result
                .findViewById(R.id.section_text_container));

        holder.titleView = new WeakReference<>((TextView) result
                .findViewById(R.id.section_title));

        holder.titleView.get().setTypeface(titleTypeface);

        holder.subtitleView = new WeakReference<>((TextView) result
                .findViewById(R.id.section_subtitle));

        holder.subtitleView.get().setTypeface(bodyTypeface);

        holder.lockIcon = new WeakReference<>((ImageView) result
                .findViewById(R.id.section_lock));

        holder.selectedIcon = new WeakReference<>((ImageView) result
                .findViewById(R.id.section_selected));

        holder.progressBar = new WeakReference<>((ProgressBar) result
                .findViewById(R.id.section_progress));

        // Storing the holder as the tag lets later getView calls skip these lookups.
        result.setTag(holder);

        return result;
    }

    private void bindView(final ViewHolder holder, final int position) {

        final ContentSection item = items.get(position);

        if (session.refreshPermission() <= 0 && !item.type.equals("public")) {
            holder.lockIcon.get().setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.get().setVisibility(View.GONE);
        }

        if (session.currentPosition != position) {
            holder.selectedIcon.get().setVisibility(View.GONE);
        } else {
            holder.selectedIcon.get().setVisibility(View.VISIBLE);
        }

        bindReadingProgress(holder, item);

        final ImageView image = holder.thumbnail.get();

        // Scale type, bitmap, height and background are reset because onSuccess changes them for
        // whichever section this row showed before.
        image.setScaleType(ImageView.ScaleType.FIT_START);

        image.setImageBitmap(null);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();

        // reset height to full height
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        image.setLayoutParams(params);


        final LinearLayout textContainer = holder.textContainer.get();

        // A hidden container still reaches onSuccess, which treats it like overflowing text.
        if (item.title == null || item.title.trim().length() == 0
                || item.hasVisualCover()) {

            textContainer.setVisibility(View.GONE);

        } else {
            textContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams containerParams =
                    (RelativeLayout.LayoutParams) textContainer
                            .getLayoutParams();

            // A value of 0 removes the rule, clearing bottom alignment or a below-anchor left by
            // an earlier bind.
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            containerParams.addRule(RelativeLayout.BELOW, 0);

            containerParams.topMargin = 0;

            containerParams.bottomMargin = 0;

            textContainer.setLayoutParams(containerParams);

            final TextView titleView = holder.titleView.get();

            titleView.setText(item.title);

            // Top padding goes back to 10dp because the overflow branch of onSuccess lowers it to
            // 5dp.
            titleView.setPadding(titleView.getPaddingLeft(),
                    AppUtils.dpToPx(10.0F),
                    titleView.getPaddingRight(),
                    titleView.getPaddingBottom());

            final TextView subtitleView = holder.subtitleView.get();

            subtitleView.setText(item.subtitle);

            // Shown again because the overflow branch of onSuccess hides it.
            subtitleView.setVisibility(View.VISIBLE);
        }

        // Example: path "/data/lane" and cover "c1.jpg" give "/data/lane/c1.jpg"; the URL below
        // appends the cover to session.url with no separator added.
        final String cachedImage = session.path + "/" + item.cover;

        final String url = session.url + item.cover;

        image.setBackgroundResource(R.drawable.section_cover_background);

        // The network is used only when no cached file exists and the cover is non-blank; every
        // other case, a blank cover included, loads the file URI.
        if (!new File(cachedImage).isFile()
                && (item.cover != null && item.cover.trim().length() != 0)) {

            Picasso.with(context)
                    .load(url)
                    .transform(new FixedWidthTransformation(itemWidth))
                    .into(image, new ImageLoadCallback(holder));
        } else {

            Picasso.with(context)
                    .load("file://" + cachedImage)
                    .transform(new FixedWidthTransformation(itemWidth))
                    .into(image, new ImageLoadCallback(holder));
        }
    }

    private void setProgressVisible(final ViewHolder holder, final int state) {
        // The bar is held weakly and handler messages arrive later, so a missing holder or bar is
        // silently ignored.
        if (holder == null || holder.progressBar == null || holder.progressBar.get() == null) return;
        // only state 1 shows the progress bar
        if (state == 1) {
            holder.progressBar.get().setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.get().setVisibility(View.GONE);
        }
    }

    private void bindReadingProgress(final ViewHolder holder, final ContentSection item) {

        // Looked up on every bind; with a null isbn the field keeps whatever an earlier bind
        // stored.
        if (session.isbn != null) {
            itemManager = LaneDownloadManager.getInstance().getLane(session.isbn);
        }

        if (itemManager == null) {
            // nothing to display
            holder.progressBar.get().setVisibility(View.GONE);
        } else {
            // existing item manger
            int state = itemManager.getSectionState(item.name);

            // Shows the state at bind time; later changes arrive through the listener below.
            setProgressVisible(holder, state);

            // Only onStateChanged drives the bar; onStart and onFinish just log, and onProgress is
            // ignored.
            holder.progressCallback = new WeakReference<>(new LaneDownload.SectionListener() {

                @Override
                public void onStart() {
                    Logger.error(TAG, "Read permission not allowed");
                }

                @Override
                public void onFinish() {
                    Logger.error(TAG, "Reach limited memebership items exception");
                }

                @Override
                public void onProgress(float progess) {
                    // DO nothing
                }

                @Override
                public void onStateChanged(int state) {
                    // Posts to the main looper so the bar changes on the UI thread, whatever
                    // thread reports the state; the state travels boxed in msg.obj.
                    new ProgressHandler(holder, item).obtainMessage(ProgressHandler.MSG_PROGRESS, state).sendToTarget();
                }
            });

            // Registered under the section name; cancelLoad removes it from all sections when the
            // row is recycled.
            itemManager.addSectionListener(holder.progressCallback.get(), item.name);
        }
    }

    /**
     * Replaces the list without notifying; callers must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItems(ArrayList<ContentSection> items) {
        this.items = items;
    }

    /**
     * Holds the views of one item. Use a holder to save unnecessary findViews
     * calls on scrolling.
     */
    public static class ViewHolder {

        public WeakReference<ImageView> thumbnail;

        public WeakReference<LinearLayout> textContainer;

        public WeakReference<TextView> titleView;

        public WeakReference<TextView> subtitleView;

        public WeakReference<ImageView> lockIcon;

        public WeakReference<ImageView> selectedIcon;

        public WeakReference<ProgressBar> progressBar;

        /**
         * Kept so cancelLoad can find and remove the listener registered for this row.
         */
        public WeakReference<LaneDownload.SectionListener> progressCallback;
    }

    /**
     * A new handler is made for each state change and bound to the main looper; as an inner class
     * it can call setProgressVisible.
     */
    class ProgressHandler extends Handler {

        public static final int MSG_PROGRESS = 1;

        private ViewHolder holder;

        private ContentSection item;

        public ProgressHandler(ViewHolder holder, ContentSection item) {
            super(Looper.getMainLooper());
            this.holder = holder;
            this.item = item;
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS: {
                    // Unboxes the Integer state posted by onStateChanged; a non-Integer obj would
                    // throw ClassCastException.
                    int progress = (int) msg.obj;
                    setProgressVisible(holder, progress);
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Picasso callback that, once a cover loads, chooses the image scaling and where the text
     * block sits relative to the cover.
     */
    public class ImageLoadCallback implements Callback {

        private ViewHolder holder;

        public ImageLoadCallback(ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Returns true when the subtitle is empty or when the cover and the
         * text together are taller than the maximum image height.
         */
        private boolean isTextOverflowing(ImageView image, TextView titleView,
                                          TextView subTitleView) {

            if (subTitleView.getText().length() == 0) {
                return true;
            } else {
                int coverHeight = image.getDrawable().getIntrinsicHeight();

                // Example: with max 300, cover 220, title 40, one subtitle line of 30 and
                // dpToPx(10) as 20, the total is 310, so the text overflows.
                int textContainerHeight = titleView.getMeasuredHeight()
                        + subTitleView.getLineHeight()
                        + AppUtils.dpToPx(10.0F);

                int totalHeight = coverHeight + textContainerHeight;

                return maxImageHeight - totalHeight < 0;
            }
        }

        /**
         * Places the text under the cover when cover, text and 10dp fit within maxImageHeight;
         * otherwise it pins the text 5dp above the row's bottom.
         */
        private void positionText(LinearLayout textLayout, int coverHeight, int textContainerHeight) {

            final RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) textLayout
                    .getLayoutParams();

            int totalHeight = coverHeight
                    + textContainerHeight
                    + AppUtils.dpToPx(10.0F);

            // Example: max 300, cover 200, text 60 and 10dp as 20 give 280; diff 20 is positive,
            // so topMargin becomes 200 and the text starts right under the cover.
            int diff = maxImageHeight - totalHeight;

            if (diff <= 0) {
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.bottomMargin = AppUtils.dpToPx(5.0F);
            } else {
                containerParams.topMargin = coverHeight;
            }
            textLayout.setLayoutParams(containerParams);
        }

        @Override
        public void onSuccess() {
            final LinearLayout textLayout = holder.textContainer.get();

            // The text block is measured at the exact item width with unbounded height to get its
            // natural height before layout; isTextOverflowing reads the title's measured height,
            // so this must come first.
            int width = View.MeasureSpec.makeMeasureSpec(itemWidth,
                    View.MeasureSpec.EXACTLY);

            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            textLayout.measure(width, height);

            final int textHeight = textLayout.getMeasuredHeight();

            final ImageView image = holder.thumbnail.get();

            final TextView titleView = holder.titleView.get();

            final TextView subtitleView = holder.subtitleView.get();

            // factor is width over height; e.g. 400 wide by 200 high gives 2.0.
            int intrinsicHeight = image.getDrawable().getIntrinsicHeight();

            int intrinsicWidth = image.getDrawable().getIntrinsicWidth();
            // The integer sizes are divided as doubles, so a zero height gives Infinity or NaN
            // rather than an exception.
            double factor = (intrinsicWidth * 1.0) / (intrinsicHeight * 1.0);

            if (isTextOverflowing(image, titleView, subtitleView)
                    || textLayout.getVisibility() != View.VISIBLE) {

                // Example: a 400 by 200 cover has factor 2.0; if 200 is below maxImageHeight it
                // gets FIT_CENTER and the wide background.
                boolean isWideImage = factor > 1.3;

                // Covers with a factor of 1.3 or less, or at least maxImageHeight tall, are
                // centered without being scaled up.
                if (!(intrinsicHeight < maxImageHeight && isWideImage)) {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    image.setBackgroundResource(R.drawable.section_cover_background);

                } else {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setBackgroundResource(R.drawable.section_wide_cover_background);
                }

                titleView.setPadding(titleView.getPaddingLeft(),
                        AppUtils.dpToPx(5.0F),
                        titleView.getPaddingRight(),
                        titleView.getPaddingBottom());

                // In the overflow case only the title remains, pinned 10dp above the row's bottom.
                subtitleView.setVisibility(View.GONE);

                final RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) textLayout
                        .getLayoutParams();

                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.bottomMargin = AppUtils.dpToPx(10.0F);

                textLayout.setLayoutParams(containerParams);
            } else {
                // The text fits, so it is placed from the cover's intrinsic height and the
                // measured text height.
                positionText(textLayout, intrinsicHeight, textHeight);
            }
        }

        /**
         * On failure nothing changes; the row keeps the cleared bitmap and the default background
         * set in bindView.
         */
        @Override
        public void onError() {
            // DO NOTHING
        }
    }
}
