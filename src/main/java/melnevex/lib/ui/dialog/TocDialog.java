/*
 * Shows a book's table of contents and its bookmarks as a dialog that uses a single ListView,
 * swapping that list's adapter when the segmented tab changes. Each constructor stores its
 * arguments and then calls initViews. initViews builds both adapters, wires the tab, edit button
 * and item-click handlers, and opens on the bookmark tab when asked. The editMode field is shared
 * by the edit button, the options menu, the tab handler and the bookmark rows: it shows the delete
 * icons and makes a tap remove a bookmark instead of opening it. Picks, removals and tab changes
 * are reported to the TocListener, and every tap except a removal dismisses the dialog.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

import melnevex.lib.AppResources;
import melnevex.lib.data.BookMarkEpubInfo;
import melnevex.lib.data.EpubConfiguation;

public class TocDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {

    /**
     * onPrepareOptionsMenu finds these items by index 0 and 1, so they must be added in this
     * order.
     */
    private static final int MENU_EDIT = 13;
    private static final int MENU_CLOSE = 14;

    /**
     * TOC list and adapter
     */

    protected ListView tocListView;
    private ArrayAdapter<TOCReference> tocAdapter;

    /**
     * Bookmark list and adapter
     */

    private ArrayAdapter<BookMarkEpubInfo> bookmarkAdapter;

    private Book book;
    private List<BookMarkEpubInfo> bookmarks;
    protected EpubConfiguation config;
    private Context context;
    private TocListener listener;
    /**
     * When true, bookmark rows show a delete icon and tapping a bookmark removes it without
     * closing the dialog.
     */
    protected boolean editMode = false;
    /**
     * chapterTitle and fontSize decide whether a bookmark row shows its page number; the shorter
     * constructor leaves them null and 0.
     */
    private String chapterTitle;
    private String dialogTitle = "TOC Dialog";
    private int fontSize;
    protected SegmentedGroup modeGroup;
    private LinearLayout contentLayout;
    protected Button editToggle;
    protected boolean showBookmarks;

    /**
     * Keeps each recycled table-of-contents row's title view so getView does not look it up again.
     */
    private static class TocViewHolder {
        public TextView titleView;
    }

    /**
     * Receives the user's choices; the table-of-contents position is an index into the book's
     * top-level TOC references.
     */
    public interface TocListener {
        void onTocItemSelected(int position, int fontSize);

        void onBookmarkSelected(BookMarkEpubInfo bookMarkEpubInfo);

        void onBookmarkRemoved(BookMarkEpubInfo bookMarkEpubInfo);

        void onModeChanged(int mode);
    }

    /**
     * Leaves bookmarks null, so the bookmark tab shows an empty list. initViews is called last
     * because it reads book, config and showBookmarks.
     */
    public TocDialog(Context context, int theme, Book book, TocListener tocListener, boolean showBookmarks) {
        super(context, theme);
        this.context = context;
        config = EpubConfiguation.getInstant();
        this.listener = tocListener;
        this.book = book;

        this.showBookmarks = showBookmarks;
        initViews();
    }

    public TocDialog(Context context, int dialogTitleReference, int fontSize, String chapterTitle, Book book,
                     List<BookMarkEpubInfo> bookMarkEpubInfos, int themeResId, TocListener tocListener,
                     boolean showBookmarks) {
        super(context, themeResId);
        this.chapterTitle = chapterTitle;
        this.fontSize = fontSize;
        this.context = context;
        config = EpubConfiguation.getInstant();
        this.listener = tocListener;
        this.book = book;
        this.bookmarks = bookMarkEpubInfos;

        this.showBookmarks = showBookmarks;
        initViews();
    }

    /**
     * Create a list adapter for bookmarks
     */
    protected void createBookmarkAdapter() {
        bookmarkAdapter = new ArrayAdapter<BookMarkEpubInfo>(context, 0, bookmarks) {

            @Override
            public BookMarkEpubInfo getItem(int position) {
                return bookmarks.get(position);

            }

            // Removes the item from bookmarks before passing the call to the base adapter, which
            // also notifies the list.
            @Override
            public void remove(BookMarkEpubInfo object) {
                bookmarks.remove(object);
                super.remove(object);
            }

            @Override
            public int getCount() {
                if (bookmarks == null) {
                    return 0;
                }
                return bookmarks.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Text colours are set only when a row is first inflated, so a recycled row keeps
                // the colour it was created with.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(AppResources.LayoutIds.bookmarkItem, null, false);

                    int color = config.getColor();
                    ((TextView) convertView.findViewById(AppResources.ViewIds.titleText)).setTextColor(color);
                    ((TextView) convertView.findViewById(AppResources.ViewIds.pageText)).setTextColor(color);
                    ((TextView) convertView.findViewById(AppResources.ViewIds.dateText)).setTextColor(color);
                }

                BookMarkEpubInfo object = getItem(position);
                ((TextView) convertView.findViewById(AppResources.ViewIds.titleText)).setText(object
                        .getTitleChapter());
                TextView page = (TextView) convertView.findViewById(AppResources.ViewIds.pageText);
                // The page number is shown only if the bookmark's font size equals the current one
                // or its chapter title matches, ignoring case. For example, a bookmark made at
                // size 16 in another chapter shows "-" while the current size is 18.
                if (object.getFontSize() == fontSize
                        || object.getTitleChapter().equalsIgnoreCase(chapterTitle)) {
                    page.setText(object.getIndex() + "");
                } else {
                    page.setText("-");
                }
                ((TextView) convertView.findViewById(AppResources.ViewIds.dateText)).setText(object
                        .getModifiedDate());
                ImageView deleteImage = (ImageView) convertView.findViewById(AppResources.ViewIds.deleteImage);
                // Delete icons follow editMode; the edit toggle and menu call
                // notifyDataSetInvalidated so that visible rows redraw.
                deleteImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
    }

    protected Book getBook() {
        return book;
    }

    public ArrayAdapter<BookMarkEpubInfo> getBookmarkAdapter() {
        return bookmarkAdapter;
    }

    protected List<BookMarkEpubInfo> getBookmarks() {
        return bookmarks;
    }

    protected TocListener getListener() {
        return listener;
    }

    /**
     * Build interface
     */
    protected void initViews() {
        setContentView(AppResources.LayoutIds.tocDialog);

        // setup mode group
        modeGroup = (SegmentedGroup) findViewById(AppResources.ViewIds.modeGroup);
        modeGroup.setOnCheckedChangeListener(this);
        editToggle = (Button) findViewById(AppResources.ViewIds.editButton);
        // The edit button stays hidden until the bookmark tab is chosen.
        editToggle.setVisibility(View.GONE);
        editToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips editMode and the button label, then redraws the rows so the delete icons
                // appear or disappear.
                if (editMode) {
                    editMode = false;
                    editToggle.setText(context.getString(AppResources.StringIds.edit));
                } else {
                    editToggle.setText(context.getString(AppResources.StringIds.done));
                    editMode = true;
                }
                bookmarkAdapter.notifyDataSetInvalidated();
            }
        });

        // setup toc list
        tocListView = (ListView) findViewById(AppResources.ViewIds.tocList);

        // Only the top-level TOC references are listed, so nested entries do not get rows.
        tocAdapter = new ArrayAdapter<TOCReference>(context, 0, book.getTableOfContents()
                .getTocReferences()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TocViewHolder viewHolder = null;

                if (convertView == null) {
                    viewHolder = new TocViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(AppResources.LayoutIds.tocItem, null, false);
                    viewHolder.titleView = (TextView) convertView.findViewById(AppResources.ViewIds.tocItemTitle);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (TocViewHolder) convertView.getTag();
                }

                // Colours are reapplied from config on every bind, so recycled rows pick up the
                // current theme.
                viewHolder.titleView.setTextColor(config.getColor());
                viewHolder.titleView.setBackgroundColor(config.getBackgroundColor());
                viewHolder.titleView.setText(getItem(position).getTitle());

                return convertView;
            }
        };

        // setup bookmark list
        createBookmarkAdapter();

        tocListView.setAdapter(tocAdapter);
        tocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The same list holds either adapter, so the checked tab decides how the position
                // is read.
                if (modeGroup.getCheckedRadioButtonId() == AppResources.ViewIds.bookmarkTab) {

                    // The bookmark is removed from the adapter before the listener is told;
                    // returning early keeps the dialog open for more removals.
                    if (editMode) {
                        BookMarkEpubInfo bookmark = bookmarkAdapter.getItem(position);
                        bookmarkAdapter.remove(bookmark);
                        listener.onBookmarkRemoved(bookmark);
                        // stay open while removing bookmarks
                        return;
                    } else {
                        BookMarkEpubInfo bookmark = bookmarkAdapter.getItem(position);
                        listener.onBookmarkSelected(bookmark);
                    }
                } else {
                    listener.onTocItemSelected(position, 1);

                }
                // Reached after opening a bookmark or a TOC entry, never after a removal.
                dismiss();

            }
        });

        // Matching the cache colour hint to the background keeps the list's scroll fading in that
        // colour.
        tocListView.setCacheColorHint(config.getBackgroundColor());

        TextView title = (TextView) findViewById(AppResources.ViewIds.titleText);
        title.setText(book.getTitle());
        applyInitialMode();

    }

    /**
     * Only acts when showBookmarks is true, checking the bookmark tab and setting the toggle and
     * adapter to match; otherwise the layout's initial tab is kept.
     */
    protected void applyInitialMode() {
        if (showBookmarks) {
            modeGroup.check(AppResources.ViewIds.bookmarkTab);
            editToggle.setVisibility(View.VISIBLE);
            editToggle.setText(context.getString(AppResources.StringIds.edit));
            tocListView.setAdapter(bookmarkAdapter);
            tocListView.invalidate();
        }
    }

    /**
     * Any tab change leaves edit mode and is reported to the listener before the view changes;
     * picking the close tab dismisses the dialog.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == modeGroup) {
            editMode = false;
            if (listener != null) {
                listener.onModeChanged(checkedId);
            }
            if (checkedId == AppResources.ViewIds.tocTab) {
                // INVISIBLE rather than GONE keeps the button's space, so the header layout does
                // not shift between tabs.
                editToggle.setVisibility(View.INVISIBLE);
                tocListView.setAdapter(tocAdapter);
                tocListView.invalidate();
            } else if (checkedId == AppResources.ViewIds.bookmarkTab) {
                editToggle.setVisibility(View.VISIBLE);
                editToggle.setText(context.getString(AppResources.StringIds.edit));
                tocListView.setAdapter(bookmarkAdapter);
                tocListView.invalidate();
            } else if (checkedId == AppResources.ViewIds.closeTab) {
                editToggle.setVisibility(View.GONE);
                this.dismiss();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_EDIT, 0, "Edit");
        menu.add(0, MENU_CLOSE, 0, "Close");
        return true;
    }

    /**
     * "Close" only leaves edit mode; it does not dismiss the dialog.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()) {
            case MENU_EDIT:
                editMode = true;
                bookmarkAdapter.notifyDataSetInvalidated();
                return true;
            case MENU_CLOSE:
                editMode = false;
                bookmarkAdapter.notifyDataSetInvalidated();
                return true;
            default:
                return false;


        }
    }

    /**
     * Shows Edit or Close on the bookmark tab depending on editMode, and hides both on other tabs.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(modeGroup.getCheckedRadioButtonId() == AppResources.ViewIds.bookmarkTab) {
            if(editMode) {
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
            } else {
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);
            }
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
