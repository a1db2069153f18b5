/*
 * Holds the views of one library row and fills them in two stages. bind, called with an adapter
 * position, shows or hides the progress bar, loads the cover with Glide and copies the item's
 * display values into plain fields through bindDetails. scheduleUpdate then posts an
 * UpdateViewRunnable to the activity's UI thread, which writes those fields into the views and
 * attaches the listeners. setupView must run before bind, because the view fields it looks up are
 * used there. The position field, shared with every listener through the runnable, holds the last
 * position that passed bind's checks.
 */
package melnevex.lib.ui.library;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import app.support.TaggedLog;

import melnevex.lib.AppResources;
import melnevex.lib.ui.custom.ObLibraryImageView;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

class ItemViewHolder extends LibraryFragment.LibraryViewHolder {
    /**
     * The display strings below start empty. bindDetails fills them and UpdateViewRunnable reads
     * them on the UI thread.
     */
    TextView titleView;
    String title = "";

    TextView badgeView;
    String badgeText = "";

    TextView subtitleView;
    String subtitle = "";

    TextView dateView;
    String dateText = "";

    private ImageView coverView;
    private ProgressBar progressBar;

    ImageButton moreButton;

    // status icon
    ImageView statusIcon;
    /**
     * -1 means no icon. UpdateViewRunnable then tries fallbackIconResId.
     */
    int iconResId = -1;
    /**
     * Filled from the fragment's getDepth result and shown only when iconResId is -1.
     */
    int fallbackIconResId = -1;

    View moreContainer;
    CheckBox checkBox;

    private ImageView sampleBadge;
    private ImageView completeBadge;
    private ImageView buffetBadge;

    /**
     * Adapter index of the item shown. bind sets it, and the click, check, long-click and menu
     * listeners read it through UpdateViewRunnable.
     */
    int position;
    boolean isAvailable = true;
    /**
     * True only for items the fragment can expand while navigationStack has at most one entry.
     * Such rows open their children instead of being selected.
     */
    boolean hasChild = false;
    private boolean canDownload = true;

    final LibraryFragment.ItemAdapter adapter;

    ItemViewHolder(LibraryFragment.ItemAdapter adapter, View view) {
        // The base view holder is an inner class of LibraryFragment, so it is constructed with the
        // adapter's fragment as its enclosing instance.
        adapter.fragment.super(view);
        this.adapter = adapter;
    }

    // schedule showing the item's data on the UI thread
    private void scheduleUpdate() {
        // If the activity is missing or finishing, no update is posted and the views keep their
        // previous values.
        if (adapter.fragment.getActivity() != null && !adapter.fragment.getActivity().isFinishing())
            adapter.fragment.getActivity().runOnUiThread(new UpdateViewRunnable(this));
    }

    // dim the cover image unless strongly colorized
    final void setCoverAlpha(boolean strongColorized) {
        // true gives full opacity and false gives 0.4.
        coverView.setAlpha(strongColorized ? 1.f : 0.4f);
    }

    // load the cover image from url into an image view
    private void loadCover(ImageView imageView, final String url) {
        // Column width is the list width divided by grid_columns using integer division. For
        // example, 1080 px over 3 columns gives 360, and 1000 over 3 gives 333.
        int spacing = adapter.fragment.recyclerView.getWidth();
        spacing /= adapter.fragment.getResources().getInteger(AppResources.IntegerIds.grid_columns);

        // The placeholder drawable is shown until Glide delivers the image.
        final DrawableRequestBuilder<String> request = Glide
                .with(adapter.fragment.getContext())
                .load(url)
                .placeholder(AppResources.DrawableIds.cover_placeholder);

        // Only staggered grids resize to the column width; the height keeps the image's own.
        if (adapter.fragment.recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager)
            request.override(spacing, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);

        request.into(imageView);
    }

    // read the display values of the current item
    private void bindDetails() {
        if (position >= adapter.items.size()) // index out of bound
            return;

        final ListItem item = (ListItem) adapter.items.get(position);
        final Object obj = item.getData();

        // Field and getter names differ here: badgeText takes getTitle, dateText takes getIconUrl,
        // isAvailable takes isChecked, canDownload takes isExpanded and fallbackIconResId takes
        // getDepth. Follow the getter when changing what a field shows.
        title = adapter.fragment.getLabel(obj);
        badgeText = adapter.fragment.getTitle(obj);
        subtitle = adapter.fragment.getSubtitle(obj);
        dateText = adapter.fragment.getIconUrl(obj);
        iconResId = item.getIconResId();    // icon with higher priority
        isAvailable = adapter.fragment.isChecked(obj);
        canDownload = adapter.fragment.isExpanded(obj);
        // With two or more entries in navigationStack, hasChild stays false even for an expandable
        // item, so the row is selected like a plain one.
        hasChild = adapter.fragment.canExpand(obj) && adapter.fragment.navigationStack.size() <= 1;
        fallbackIconResId = adapter.fragment.getDepth(obj);

        // Grid layout index 0 uses separate sample and complete badge views. Other layouts pass
        // the same two flags to the cover view, which must then be an ObLibraryImageView.
        if (adapter.fragment.gridViewEnabled && adapter.fragment.layoutIndex == 0) {
            if (adapter.fragment.isLeaf(obj)) {
                sampleBadge.setVisibility(View.VISIBLE);
            } else sampleBadge.setVisibility(View.INVISIBLE);
            if (adapter.fragment.canDrag(obj)) {
                completeBadge.setVisibility(View.VISIBLE);
            } else completeBadge.setVisibility(View.INVISIBLE);
        } else {
            ((ObLibraryImageView) coverView).setIsSample(adapter.fragment.isLeaf(obj));
            ((ObLibraryImageView) coverView).setIsComplete(adapter.fragment.canDrag(obj));
        }

        //if it is buffet book
        final ListItemEvent evt = (ListItemEvent) obj;
        // Only a UserLibraryInfo payload changes the buffet badge. For any other payload its
        // visibility is left unchanged from the last time this holder set it.
        if (evt.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) evt.getData();
            if (info.isBeBuffet()) {
                buffetBadge.setVisibility(View.VISIBLE);
            } else {
                buffetBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    // bind the item at the given position
    @Override
    public void bind(int position) {
        // These three guards leave the holder, including position, untouched for an empty list, an
        // out-of-range position or an item with no data.
        if (adapter.items.size() == 0)
            return;

        if ((adapter.items.size() - 1) < position)
            return;

        if (((ListItem) adapter.items.get(position)).getData() == null)
            return;

        this.position = position;

        final LibraryFragment fragment = adapter.fragment;
        // If the fragment's selectedItem sits at this position, equals the stored item and shows
        // progress, it replaces the stored entry. The progress values below then come from the
        // fragment's instance.
        if (fragment.selectedItem != null && fragment.selectedIndex == position) {
            final ListItem displayedItem = (ListItem) adapter.items.get(this.position);
            if (displayedItem.equals(fragment.selectedItem) && fragment.selectedItem.isProgressShown()) {
                adapter.items.set(this.position, fragment.selectedItem);
            }
        }

        final ListItem item = (ListItem) adapter.items.get(this.position);
        if (item.isProgressShown()) {   // show progress
            TaggedLog.debug("MyLibraryFragment", "bind: is show progress");
            progressBar.setVisibility(View.VISIBLE);
            TaggedLog.debug("MyLibraryFragment", "bind: show progress");
            // A progress of 0 shows an indeterminate bar. Otherwise max is set before progress so
            // that a value above the old maximum is not clamped; for example, max 100 with
            // progress 40 fills 40 percent.
            if (item.getProgress() == 0) {
                progressBar.setIndeterminate(true);
                TaggedLog.debug("MyLibraryFragment", "bind: set indeterminate true");
            } else {
                TaggedLog.debug("MyLibraryFragment", "bind: set indeterminate false");
                progressBar.setIndeterminate(false);
                progressBar.setMax(item.getMax());
                progressBar.setSecondaryProgress(item.getSecondaryProgress());
                progressBar.setProgress(item.getProgress());
            }
            // In both branches the cover URL comes from the fragment's getDescription.
            final String url = fragment.getDescription(item.getData());
            loadCover(coverView, url);
            TaggedLog.debug("MyLibraryFragment", "bind: load image");
        } else {   // hide progress
            TaggedLog.debug("MyLibraryFragment", "bind: is not show progress");
            progressBar.setVisibility(View.INVISIBLE);
            TaggedLog.debug("MyLibraryFragment", "bind: hide progress");
            final String url = fragment.getDescription(item.getData());
            loadCover(coverView, url);
            TaggedLog.debug("MyLibraryFragment", "bind: load image");
        }

        // bindDetails must run before scheduleUpdate, because the posted runnable reads the fields
        // it fills.
        bindDetails();
        scheduleUpdate();
    }

    // react on view is set up
    @Override
    public void setupView(View itemView) {
        titleView = itemView.findViewById(AppResources.ViewIds.item_title);
        subtitleView = itemView.findViewById(AppResources.ViewIds.item_subtitle);
        // For any layout other than grid index 0, this view must be an ObLibraryImageView, since
        // bindDetails casts it.
        coverView = itemView.findViewById(AppResources.ViewIds.item_cover);
        dateView = itemView.findViewById(AppResources.ViewIds.item_date);
        badgeView = itemView.findViewById(AppResources.ViewIds.item_badge);
        checkBox = itemView.findViewById(AppResources.ViewIds.item_checkbox);
        progressBar = itemView.findViewById(AppResources.ViewIds.item_progress);
        statusIcon = itemView.findViewById(AppResources.ViewIds.item_status_icon);

        // add buffet book badge
        buffetBadge = itemView.findViewById(AppResources.ViewIds.item_buffet_badge);

        moreButton = itemView.findViewById(AppResources.ViewIds.item_more_button);
        moreContainer = itemView.findViewById(AppResources.ViewIds.item_more_container);

        sampleBadge = itemView.findViewById(AppResources.ViewIds.item_sample_badge);
        completeBadge = itemView.findViewById(AppResources.ViewIds.item_complete_badge);
    }
}
