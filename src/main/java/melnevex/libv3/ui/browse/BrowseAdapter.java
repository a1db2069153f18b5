/*
 * Feeds an alphabetical sticky-header list of widgets. Each row shows a title and a Follow or
 * Unfollow button, each header shows the uppercased first letter of a title, and a section index
 * lets the list jump by first character. setItems replaces the list and rebuilds two parallel
 * arrays that the SectionIndexer methods read: the start position of each run of equal first
 * characters, and that character. Button taps go to the WidgetActionListener through
 * notifyFollowChanged and show the row's progress bar until the row is next bound. Titles must be
 * non-empty, since headers and sections all read their first character.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BrowseAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private List<WidgetInfo> items = new ArrayList<WidgetInfo>();
    private melnevex.libv3.listener.WidgetActionListener actionListener;
    private int contentType;
    private int categoryId;
    private boolean enabled;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Start index of each section in items, ascending, with 0 as its first entry; it stays null
     * until the first setItems call, so section queries need setItems to have run.
     */
    private int[] sectionPositions;
    /**
     * First title character at each matching entry of sectionPositions, with the same length and
     * order.
     */
    private Character[] sectionTitles;

    public BrowseAdapter(Context context, List<WidgetInfo> items, melnevex.libv3.listener.WidgetActionListener actionListener, int contentType, int categoryId, boolean enabled) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.actionListener = actionListener;
        this.contentType = contentType;
        this.categoryId = categoryId;
        this.enabled = enabled;
    }

    /**
     * Scans items once and records index 0 plus every index whose first title character differs
     * from the previous row's; titles Apple, Axe, Bee, Cat, Cow give [0, 2, 3]. The comparison is
     * case-sensitive and only looks at neighbours, so a letter that reappears after another starts
     * a new section. It needs a non-empty list, which setItems checks before calling it.
     */
    private int[] computeSectionPositions() {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        char lastTitle = items.get(0).getTitle().charAt(0);
        positions.add(0);
        for (int i = 1; i < items.size(); ++i) {
            if (items.get(i).getTitle().charAt(0) != lastTitle) {
                lastTitle = items.get(i).getTitle().charAt(0);
                positions.add(i);
            }
        }

        int[] sectionPositions = new int[positions.size()];
        for (int i = 0; i < positions.size(); ++i)
            sectionPositions[i] = positions.get(i);

        return sectionPositions;
    }

    /**
     * Reads sectionPositions, so it must run after computeSectionPositions; for the [0, 2, 3]
     * example it yields A, B, C.
     */
    private Character[] computeSectionTitles() {
        Character[] sectionTitles = new Character[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; ++i)
            sectionTitles[i] = items.get(sectionPositions[i]).getTitle().charAt(0);

        return sectionTitles;
    }

    /**
     * Followed widgets report onWidgetOpened and unfollowed ones onWidgetLongPressed, each with
     * the adapter's current content type, category and the row position.
     */
    private void notifyFollowChanged(WidgetInfo widget, int position) {
        if (widget.getIsFollow()) {
            actionListener.onWidgetOpened(contentType, categoryId, widget, position);
        } else {
            actionListener.onWidgetLongPressed(contentType, categoryId, widget, position);
        }
    }

    /**
     * View.setBackground exists only from API 16 (Jelly Bean), so older releases fall back to the
     * deprecated setBackgroundDrawable.
     */
    private void setBackgroundCompat(View view, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * Reuses a recycled header and its holder when one is given; otherwise it inflates
     * browse_header and caches the text view in the tag.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(ResourceIds.LayoutIds.browse_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(ResourceIds.ViewIds.browse_header_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as first char in name
        char headerChar = items.get(position).getTitle().subSequence(0, 1).charAt(0);
        String headerText = "";
        if ((int) headerChar % 2 == 0)
            headerText += headerChar + "\n";
        else
            headerText += headerChar + "\n";
        // The text is the title's first character followed by a newline, uppercased, so a
        // lowercase title still shows a capital letter.
        headerText = headerText.toUpperCase();
        holder.headerText.setText(headerText);
        return convertView;
    }

    /**
     * Rows share a header exactly when their first title characters match ignoring case, so apple
     * and Axe get one header even though the section index splits them.
     */
    @Override
    public long getHeaderId(int position) {
        return Character.toUpperCase(items.get(position).getTitle().subSequence(0, 1).charAt(0));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getPositionForSection(int i) {
        // Clamps the requested section into range: with positions [0, 2, 3], section 7 becomes 2
        // and returns 3, and section -1 becomes 0 and returns 0.
        if (i >= sectionPositions.length) i = sectionPositions.length - 1;
        else if (i < 0) i = 0;

        return sectionPositions[i];
    }

    @Override
    public int getSectionForPosition(int i) {
        // Finds the first section that starts after the position and returns the one before it.
        // With [0, 2, 3], position 1 stops at j = 1 and returns 0, while position 4 passes every
        // start and falls through to the last section, 2.
        for (int j = 0; j < sectionPositions.length; j++) {
            if (i < sectionPositions[j])
                return j - 1;
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Uses the position as the id, so an id follows the row index rather than the widget when
     * setItems replaces the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(ResourceIds.LayoutIds.browse_row, parent, false);
            holder.titleText = (TextView) convertView.findViewById(ResourceIds.ViewIds.browse_row_title);
            holder.followText = (TextView) convertView.findViewById(ResourceIds.ViewIds.browse_row_follow_text);
            holder.followLayout = (RelativeLayout) convertView.findViewById(ResourceIds.ViewIds.browse_row_follow_layout);
            holder.progressBar = (ProgressBar) convertView.findViewById(ResourceIds.ViewIds.browse_row_progress);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // A recycled row may still show a progress bar from an earlier tap, so each bind hides it.
        holder.progressBar.setVisibility(View.GONE);

        if (app.config.AppFeatureFlags.sortingEnabled && contentType == 2) {
            int currentCategoryId = this.categoryId;
        }

        // Followed widgets get the unfollow background and label, and all others get the follow
        // ones.
        if (items.get(position).getIsFollow()) {
            this.setBackgroundCompat(holder.followLayout, context.getResources().getDrawable(ResourceIds.DrawableIds.bg_unfollow));
            holder.followText.setText("Unfollow");
        } else {
            this.setBackgroundCompat(holder.followLayout, context.getResources().getDrawable(ResourceIds.DrawableIds.bg_follow));
            holder.followText.setText("Follow");
        }

        if (items.size() != 0)
            holder.titleText.setText(items.get(position).getTitle());
        final ItemViewHolder finalHolder = holder;
        // The listener is set on every bind because the captured position changes when a row is
        // recycled. A tap reports the widget and shows this row's progress bar, which stays until
        // the list is rebound, as after BrowseMobile.setButtonFollow notifies a change.
        convertView.findViewById(ResourceIds.ViewIds.browse_row_follow_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyFollowChanged(items.get(position), position);
                        finalHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                });
        return convertView;
    }

    /**
     * On an empty list, section arrays are cleared and the change is notified; content type and
     * category id keep their previous values.
     */
    public void setItems(List<WidgetInfo> items, int contentType, int categoryId) {
        this.items = items;
        if (items.isEmpty()) {
            sectionPositions = new int[0];
            sectionTitles = new Character[0];
            notifyDataSetChanged();
            return;
        }
        this.contentType = contentType;
        this.categoryId = categoryId;
        // Positions are computed first because computeSectionTitles reads the new
        // sectionPositions.
        sectionPositions = computeSectionPositions();
        sectionTitles = computeSectionTitles();
        notifyDataSetChanged();
    }

    /**
     * Caches the header's text view in the header's tag so recycled headers skip findViewById.
     */
    class HeaderViewHolder {
        TextView headerText;
    }

    /**
     * Row views that getView looks up once and stores in the row's tag.
     */
    class ItemViewHolder {
        TextView titleText;
        TextView followText;
        RelativeLayout followLayout;
        ProgressBar progressBar;
    }
}
