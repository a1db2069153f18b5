/*
 * Feeds an Android list of audio books that groups rows under sticky letter headers and supports
 * fast-scroll sections. Rows and headers come from each book's title: getHeaderId and
 * getHeaderView use its uppercased first character, while the section arrays mark where the raw
 * first character changes. updateItems swaps in a new list and rebuilds sectionPositions and then
 * sectionLetters, in that order, because the letters are read at those positions. The section
 * arrays stay null until updateItems receives a non-empty list, so the SectionIndexer methods rely
 * on such a call having happened.
 */
package melnevex.libv3.audiowidget.list;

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

import app.config.AppFeatureFlags;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.WidgetActionListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AudioListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private List<AudioBookInfo2> items = new ArrayList<AudioBookInfo2>();

    private final Context context;

    private LayoutInflater inflater;
    private WidgetActionListener callback;

    private int mode;
    private int limit;

    private boolean hasHeaders = false;

    /**
     * Index of the first row of each section, ascending and starting at 0; sectionLetters holds
     * the matching first characters and has the same length.
     */
    private int[] sectionPositions;
    private Character[] sectionLetters;


    public AudioListAdapter(Context context, List<AudioBookInfo2> items, WidgetActionListener callback, final int mode, final int limit, final boolean hasHeaders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.callback = callback;
        this.mode = mode;
        this.limit = limit;
        this.hasHeaders = hasHeaders;
    }

    /**
     * Walks the list once and records each index whose title's first character differs from the
     * previous row's, e.g. titles Apple, Avocado, Banana, Cherry, Crab give [0, 2, 3]. Needs a
     * non-empty list with non-empty titles; the comparison is exact, so "apple" after "Avocado"
     * starts a new section.
     */
    private int[] computeSectionPositions() {
        ArrayList<Integer> posList = new ArrayList<Integer>();

        char curChar = items.get(0).getTitle().charAt(0);
        posList.add(0);
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).getTitle().charAt(0) != curChar) {
                curChar = items.get(i).getTitle().charAt(0);
                posList.add(i);
            }
        }

        int[] retList = new int[posList.size()];
        for (int i = 0; i < posList.size(); i++) {
            retList[i] = posList.get(i);
        }

        return retList;
    }

    /**
     * Reads the first character at each section start, so [0, 2, 3] above gives A, B, C; must run
     * after sectionPositions is set.
     */
    private Character[] computeSectionLetters() {
        Character[] letters = new Character[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            letters[i] = items.get(sectionPositions[i]).getTitle().charAt(0);
        }
        return letters;
    }

    /**
     * Picks setBackground on API 16 and later and the older setBackgroundDrawable below that.
     */
    private void setBackgroundCompat(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }


    /**
     * Reuses a recycled header view through the holder in its tag, or inflates a new one, and
     * shows the row's first title character uppercased with a trailing newline.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(ResourceIds.LayoutIds.audio_list_header, parent, false);
            holder.letter = (TextView) view.findViewById(ResourceIds.ViewIds.header_letter);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }

        char headChar = items.get(position).getTitle().subSequence(0, 1).charAt(0);
        String heading = null;
        if (headChar % 2 == 0) {
            //EVEN
            heading = headChar + "" + "\n";
        } else {
            heading = headChar + "" + "\n";
        }

        heading = heading.toUpperCase();

        holder.letter.setText(heading);

        return view;
    }

    /**
     * Rows whose titles start with the same letter in either case share an id, e.g. "apple" and
     * "Avocado" both give 65 ('A'), so the sticky list groups them under one header.
     */
    @Override
    public long getHeaderId(int position) {
        return Character.toUpperCase(items.get(position).getTitle().subSequence(0, 1).charAt(0));
    }

    class HeaderViewHolder {
        TextView letter;
    }

    /**
     * Update items with sticky way.
     */
    public void updateItems(List<AudioBookInfo2> audioBookList, final int mode, final int limit) {
        // The list is replaced even when empty, but mode, limit and the section arrays are then
        // left as before; the change is still notified.
        this.items = audioBookList;

        if (this.items.isEmpty()) {
            this.notifyDataSetChanged();
            return;
        }

        this.mode = mode;
        this.limit = limit;

        this.sectionPositions = computeSectionPositions();
        this.sectionLetters = computeSectionLetters();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Clamps the section into range before the lookup: with positions [0, 2, 3], section 5 gives 3
     * and section -1 gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    /**
     * Returns the section before the first start that lies beyond the position: with [0, 2, 3],
     * position 1 stops at start 2 and returns 0, and position 4 passes every start and returns 2.
     * Because the first start is 0, a non-negative position never yields -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    class ItemViewHolder {
        TextView title;
        TextView subtitle;
        RelativeLayout container;
        ProgressBar progress;
    }

    /**
     * Binds a recycled row through its holder or inflates a new one; the progress bar is hidden on
     * each bind so a reused row does not keep an earlier state, and only the title is filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ItemViewHolder();
            view = inflater.inflate(ResourceIds.LayoutIds.audio_list_item, parent, false);
            holder.title = (TextView) view.findViewById(ResourceIds.ViewIds.item_title);
            holder.subtitle = (TextView) view.findViewById(ResourceIds.ViewIds.item_subtitle);
            holder.container = (RelativeLayout) view.findViewById(ResourceIds.ViewIds.item_container);
            holder.progress = (ProgressBar) view.findViewById(ResourceIds.ViewIds.item_progress);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        holder.progress.setVisibility(View.GONE);

        if (AppFeatureFlags.FEATURED_HIGHLIGHT_ENABLED && mode == 2) {
            int currentLimit = this.limit;
        }

        if (this.items.size() != 0) {
            holder.title.setText(this.items.get(position).getTitle());
        }

        return view;
    }

    /**
     * Uses the row position as its id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
