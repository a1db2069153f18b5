/*
 * Lists saved audio bookmarks with each one's chapter title, description and formatted time, and
 * reports delete taps by position. The adapter is typed to AudioInfo but its rows come from its
 * own ObAudioBookmark list: getCount and getView read that list instead of ArrayAdapter's storage.
 * setBookmarks swaps in a given list and refreshes. notifyDataSetChanged instead reloads every
 * bookmark with ObAudioBookmark.findAll before refreshing.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.v3.audio.model.ObAudioBookmark;
import melnevex.lib.v3.audio.player.info.AudioInfo;

public class BookmarkListAdapter extends ArrayAdapter<AudioInfo> {
    private LayoutInflater inflater;
    private List<ObAudioBookmark> bookmarks = new ArrayList<>();
    public Context context;
    private TimeFormatter timeFormatter;

    private String tag = "ListAdapter";

    public BookmarkActionListener getListener() {
        return listener;
    }

    /**
     * The default listener does nothing, so delete taps before setListener are simply dropped;
     * notifyDeleteClick still checks for null in case null is set later.
     */
    private BookmarkActionListener listener = new BookmarkActionListener() {
        @Override
        public void onDeleteClick(int i) {

        }

        @Override
        public void onItemClick(int i) {

        }
    };

    interface BookmarkActionListener {
        void onDeleteClick(int position);

        void onItemClick(int position);
    }

    public BookmarkListAdapter(Context ctx, int resourceId, List<ObAudioBookmark> bookmarks) {
        // ArrayAdapter is given no items; row count and content come only from the bookmarks
        // field.
        super(ctx, resourceId);
        inflater = LayoutInflater.from(ctx);
        this.bookmarks = bookmarks;
        context = ctx;
        timeFormatter = new TimeFormatter();
    }

    public void setBookmarks(List<ObAudioBookmark> bookmarks) {
        this.bookmarks = bookmarks;

        // Calls the super version directly, because the overridden notifyDataSetChanged would
        // replace the list just passed in with a fresh findAll result.
        super.notifyDataSetChanged();
    }

    public void notifyDeleteClick(int position) {
        if (listener != null)
            listener.onDeleteClick(position);
    }

    public void setListener(BookmarkActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ObAudioBookmark bookmark = bookmarks.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(melnevex.lib.AppResources.LayoutIds.bookmarkListItem, parent, false);
        }

        TextView descText = (TextView) convertView.findViewById(melnevex.lib.AppResources.ViewIds.bookmarkDescription);
        TextView timeText = (TextView) convertView.findViewById(melnevex.lib.AppResources.ViewIds.bookmarkTime);
        TextView titleText = (TextView) convertView.findViewById(melnevex.lib.AppResources.ViewIds.bookmarkChapterTitle);
        AudioBook book = AudioBook.getInstance();
        // getChapter() is used as an index into the AudioBook singleton's chapter list, so a
        // bookmark pointing past that list throws here.
        String title = book.getChapters().get(bookmark.getChapter()).getTitle();
        titleText.setText(title);
        descText.setText(bookmark.getDescription());
        // Bookmark times are in seconds and the formatter takes milliseconds: 90 becomes 90000 ms.
        String time = timeFormatter.formatMillis(bookmark.getTime() * 1000L);

        timeText.setText(time);

        ImageView deleteButton = (ImageView) convertView.findViewById(melnevex.lib.AppResources.ViewIds.bookmarkDeleteButton);
        // The click listener is set again on every bind so a recycled row reports its current
        // position, not the one it was first built for.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkListAdapter.this.notifyDeleteClick(position);
            }
        });
        return convertView;
    }

    public class BookmarkViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public TextView timeView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads bookmarks from storage before redrawing, so any caller that only notifies still
        // sees additions and deletions made elsewhere.
        bookmarks = ObAudioBookmark.findAll(this.getContext());

        super.notifyDataSetChanged();
    }

}
