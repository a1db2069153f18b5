/*
 * Shows a book's table of contents or its bookmarks in one list inside a dialog, switching between
 * them with a segmented tab group. initViews builds either a spine-based or a TOC-based adapter,
 * depending on a reading setting, and sets it on the list. onCheckedChanged later swaps the list
 * between that adapter and the bookmark adapter. Row taps go to the TocListener: a chapter
 * position, a chosen bookmark, or a removed bookmark in edit mode. Edit mode, the list view, the
 * mode group and the colour config are inherited from TocDialog and shared by the click handlers.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import melnevex.lib.AppResources;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings;
import melnevex.lib.data.BookMarkEpubInfo;

/**
 * A dialog that displays the book's table of contents (TOC) and bookmarks.
 * It lets the user navigate through the book by selecting a chapter title or a bookmark.
 */
public class ReaderTocDialog extends TocDialog implements RadioGroup.OnCheckedChangeListener {

    /**
     * Adapters for the book's spine and table of contents entries.
     */
    private ArrayAdapter<SpineReference> spineAdapter;
    /**
     * createAdapter builds only one of these two adapters; the other stays null, and
     * onCheckedChanged uses that to decide which one to restore on the contents tab.
     */
    private ArrayAdapter<TOCReference> tocAdapter2;

    /**
     * initViews uses getBook(), config and the listener, so it runs only after the base
     * constructor has received them.
     */
    public ReaderTocDialog(Context context, int theme, Book book,
						   TocListener tocListener, boolean isExpanded) {
        super(context, theme, book, tocListener, isExpanded);
        initViews();
    }

	public ReaderTocDialog(Context context, int theme, int style, String title, Book book,
						   List<BookMarkEpubInfo> bookmarks, int mode, TocListener tocListener, boolean isExpanded) {
        super(context, theme, style, title, book, bookmarks, mode, tocListener, isExpanded);
        initViews();
    }


    /**
     * A true KEY_ENABLE_TOC flag lists spine references (reading order); a false flag lists
     * top-level TOC references. The adapter is also stored in its field for later tab switches.
     */
    private ArrayAdapter<?> createAdapter() {
        boolean useSpine = ReadingSettings.getReadingFlag(getContext(), ReadingSettings.ReadingKey.KEY_ENABLE_TOC);
        if (useSpine) {
            spineAdapter = new ArrayAdapter<SpineReference>(getContext(), 0, getBook().getSpine().getSpineReferences()) {
                @Override
                public View getView(int position, View old, ViewGroup parent) {
                    ViewHolder holder;

                    View result = old;
                    if (old == null) {
                        holder = new ViewHolder();
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with a null parent and no attach; ListView adds the returned
                        // row itself.
                        result = inflater.inflate(AppResources.LayoutIds.toc_list_item, null, false);
                        holder.titleView = (TextView) result.findViewById(AppResources.ViewIds.toc_item_title);
                        // The holder is kept in the row's tag so a reused row skips findViewById.
                        result.setTag(holder);
                    } else {
                        holder = (ViewHolder) old.getTag();
                    }

                    // Colours are applied on every bind, not only on inflate, so reused rows
                    // always follow the current config.
                    holder.titleView.setTextColor(config.getColor());
                    holder.titleView.setBackgroundColor(config.getBackgroundColor());

                    holder.titleView.setText(getItem(position).getResource().getTitle());
                    return result;
                }

            };
            return spineAdapter;
        } else {
            tocAdapter2 = new ArrayAdapter<TOCReference>(getContext(), 0,
                    getBook().getTableOfContents().getTocReferences()) {

                @Override
                public int getCount() {
                    // Lists with zero or one TOC entry report no rows. For example, 1 entry gives
                    // 0 rows and 5 entries give 5.
                    int realCount = super.getCount();
                    // a single entry is shown as an empty list
                    if (realCount < 2) {
                        return 0;
                    } else {
                        return realCount;
                    }
                }

                @Override
                public View getView(int position, View old, ViewGroup parent) {
                    ViewHolder holder;

                    View result = old;
                    if (old == null) {
                        holder = new ViewHolder();
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        result = inflater.inflate(AppResources.LayoutIds.toc_list_item, null, false);
                        holder.titleView = (TextView) result.findViewById(AppResources.ViewIds.toc_item_title);
                        result.setTag(holder);
                    } else {
                        holder = (ViewHolder) old.getTag();
                    }

                    holder.titleView.setTextColor(config.getColor());
                    holder.titleView.setBackgroundColor(config.getBackgroundColor());

                    holder.titleView.setText(getItem(position).getResource().getTitle());
                    return result;
                }

            };
            return tocAdapter2;
        }
    }



    @Override
    protected void initViews() {

        // The content view must be set before any findViewById below, or every lookup fails.
        setContentView(AppResources.LayoutIds.dialog_reader_toc);

        modeGroup = (SegmentedGroup) findViewById(AppResources.ViewIds.toc_mode_group);
        modeGroup.setOnCheckedChangeListener(this);

        editToggle = (Button) findViewById(AppResources.ViewIds.edit_button);
        editToggle.setVisibility(View.INVISIBLE);

        // Flips edit mode and swaps the label between "Edit" and "Close". It then invalidates the
        // bookmark adapter so its rows are rebuilt for the new mode.
        editToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    editMode = false;
                    editToggle.setText("Edit");
                } else {
                    editToggle.setText("Close");
                    editMode = true;
                }
                getBookmarkAdapter().notifyDataSetInvalidated();

            }
        });

        tocListView = (ListView) findViewById(AppResources.ViewIds.toc_list);

        ArrayAdapter<?> tocAdapter = createAdapter();
        createBookmarkAdapter();

        tocListView.setAdapter(tocAdapter);
        tocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is read against whichever adapter the checked tab put on the
                // list, so the tab decides how it is interpreted.
                if (modeGroup.getCheckedRadioButtonId() == AppResources.ViewIds.tab_bookmarks) {
                    if (editMode) {
                        // in edit mode a tap removes the bookmark and keeps the dialog open
                        BookMarkEpubInfo mark = getBookmarkAdapter().getItem(position);
                        // The entry is removed from the adapter before the listener is told, and
                        // the early return skips dismiss() so several bookmarks can be deleted in
                        // a row.
                        getBookmarkAdapter().remove(mark);
                        getListener().onBookmarkRemoved(mark);
                        return;
                    } else {
                        BookMarkEpubInfo mark = getBookmarkAdapter().getItem(position);
                        getListener().onBookmarkSelected(mark);
                    }
                } else {
                    // On the contents tab, position indexes the spine or TOC list that
                    // createAdapter chose.
                    getListener().onTocItemSelected(position, 1);
                }
                dismiss();
            }
        });

        // The cache colour hint matches the row background, so scrolling edges are drawn in the
        // same colour as the rows.
        tocListView.setCacheColorHint(config.getBackgroundColor());

        TextView titleView = (TextView) findViewById(AppResources.ViewIds.book_title);
        titleView.setText(getBook().getTitle());

        // Runs last, after the list and both adapters exist, because any tab change it triggers
        // reaches onCheckedChanged, which needs them.
        applyInitialMode();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any tab change leaves edit mode, so returning to bookmarks always starts in normal
        // tap-to-open mode.
        if (group == modeGroup) {
            editMode = false;
            if (getListener() != null) {
                getListener().onModeChanged(checkedId);
            }
            if (checkedId == AppResources.ViewIds.tab_contents) {
                editToggle.setVisibility(View.INVISIBLE);
                // Spine takes precedence when both adapters are set. Normally only one is built.
                tocListView.setAdapter(spineAdapter != null ? spineAdapter : tocAdapter2);
                tocListView.invalidate();
            } else if (checkedId == AppResources.ViewIds.tab_bookmarks) {
                editToggle.setVisibility(View.VISIBLE);
                editToggle.setText("Edit");
                tocListView.setAdapter(getBookmarkAdapter());
                tocListView.invalidate();
            } else if (checkedId == AppResources.ViewIds.tab_close) {
                editToggle.setVisibility(View.GONE);
                this.dismiss();
            }
        }

    }

    /**
     * Per-row cache of the title view, stored in the row's tag by both adapters' getView.
     */
    private static class ViewHolder {
        public TextView titleView;


    }

}
