/*
 * Shows a full-screen bookmark list over a supplied background bitmap and lets the user open,
 * save, delete or select bookmarks for editing. The constructor builds the dialog window. show()
 * stores the caller's bookmark list and index map, applies brightness and background, builds the
 * views, sorts the list and attaches an adapter that reads that list directly. show() does not
 * display the window; that happens when dialog.show() is called on getDialog(). Item views report
 * button taps to buttonListener, which changes the shared list and map, and report edit selection
 * to bookmarkListener; opening a bookmark moves scrollPager to its page and dismisses the dialog.
 */
package melnevex.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;
import reader.page.PageCallback;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.data.BookMarksInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.progress.ViewSwapListener;

public class BookmarkDialog {
    private Context context;
    private List<PageInfo> pages;
    private PageCallback callback;
    private ScrollPager scrollPager;
    private Drawable backgroundDrawable;
    private ListView listView;
    /**
     * The bookmark most recently passed to onEdit; it is compared by reference with
     * editingBookmark to detect a change of selection.
     */
    private BookMarksInfo selectedBookmark;
    /**
     * The bookmark whose edit flag is currently set; when the selection moves, its flag is cleared
     * before the new one is set.
     */
    private BookMarksInfo editingBookmark;
    /**
     * The same list object the caller passes to show(), not a copy, so sorting and deletions here
     * are visible to the caller.
     */
    private ArrayList<BookMarksInfo> bookmarks;
    /**
     * The caller's map from a bookmark's source index to the bookmark; save puts into it and
     * delete removes from it, so there is at most one entry per index.
     */
    private Map<Integer, BookMarksInfo> bookmarkMap;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    private RelativeLayout contentLayout;
    private RelativeLayout titleLayout;
    /**
     * Set by the adapter to whichever view was last bound at position 0.
     */
    BookMarkItemViewNew_BeforeSyncBookmark firstItemView;
    ArrayAdapter<BookMarksInfo> adapter;
    /**
     * Held in a field because the confirm callback runs later, after the confirmation dialog is
     * answered; a second delete tap before confirming overwrites it.
     */
    private BookMarksInfo pendingDeleteBookmark;
    private String logTag = "BookmarkDialog";
    private Dialog dialog;
    /**
     * One-shot flag: when it is true, the next time the window is shown the first row gets the
     * entry animation, and then the flag is cleared.
     */
    private boolean scrollOnShow = false;
    public BookmarkListener bookmarkListener = new BookmarkListener() {
        @Override
        public void onEdit(BookMarksInfo selectedBookmarkInfo) {
            // On the first call the selection and the edited bookmark become the same object, so
            // the swap below is skipped.
            if (selectedBookmark == null) {
                selectedBookmark = selectedBookmarkInfo;
                editingBookmark = selectedBookmark;
            } else {
                selectedBookmark = selectedBookmarkInfo;
            }
            // This is a reference comparison. Re-selecting the same object does nothing; selecting
            // another moves the edit flag to it and redraws the list so both rows update.
            if (selectedBookmark != editingBookmark) {
                editingBookmark.setIsedit(false);
                selectedBookmark.setIsedit(true);
                adapter.notifyDataSetChanged();
                editingBookmark = selectedBookmark;
            }
            if (selectedBookmarkInfo != null) {
                TaggedLog.info(logTag + " edit", selectedBookmarkInfo.toString());
            }
        }

        @Override
        public void onDisable(BookMarksInfo selectedBookmarkInfo) {
            if (selectedBookmarkInfo != null) {
                TaggedLog.info(logTag + " disable", selectedBookmarkInfo.toString());
            }
        }
    };
    private ViewSwapListener buttonListener = new ViewSwapListener() {
        @Override
        public void onViewsSwapped(View originView, final View view) {
            int id = originView.getId();
            // Delete asks for confirmation first; nothing is removed if the user cancels.
            if (id == AppResources.ViewIds.bookmarkDeleteButton) {
                pendingDeleteBookmark = ((BookMarkItemViewNew_BeforeSyncBookmark) view).getBookmarkInfo();
                Resources resources = context.getResources();
                DialogHelper.showTwoButtonDialog(context, true, resources.getString(AppResources.StringIds.deleteTitle), resources.getString(AppResources.StringIds.deleteMessage), resources.getString(AppResources.StringIds.confirm), resources.getString(AppResources.StringIds.cancel), true, true,
                        new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                // Removes the bookmark by source index from the map and by object
                                // from the list; because the adapter's count reads the same list,
                                // notifying it drops the row.
                                bookmarkMap.remove(pendingDeleteBookmark.getSourceIndex());
                                bookmarks.remove(pendingDeleteBookmark);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        },
                        new DialogHelper.OnPositiveListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
            } else if (id == AppResources.ViewIds.bookmarkOpenButton || id == AppResources.ViewIds.bookmarkOpenArea) {
                // The bookmark's source page index is converted to a pager position by jumpToPage
                // before the dialog closes.
                int pageIndex = ((BookMarkItemViewNew_BeforeSyncBookmark) view).getBookmarkInfo().getSourceIndex();
                jumpToPage(pageIndex);
                dialog.dismiss();
            } else if (id == AppResources.ViewIds.bookmarkSaveButton) {
                BookMarksInfo bookMarksInfo = ((BookMarkItemViewNew_BeforeSyncBookmark) view).getBookmarkInfo();
                // Map.put replaces any bookmark already stored under the same source index.
                bookmarkMap.put(bookMarksInfo.getSourceIndex(), bookMarksInfo);
            }
        }
    };

    public BookmarkDialog(Context context, ScrollPager panelView, PageCallback callback, List<PageInfo> pages) {
        this.pages = pages;
        this.callback = callback;
        this.context = context;
        dialog = new Dialog(this.context, AppResources.StyleIds.fullScreenDialog);
        dialog.getWindow().setFlags(1024, 1024);
        dialog.getWindow().getAttributes().windowAnimations = AppResources.StyleIds.dialogAnimation;
        scrollPager = panelView;

        // Clears the edit flag on dismissal, so the last selected bookmark is not still in edit
        // mode when the list is shown again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (selectedBookmark != null) {
                    selectedBookmark.setIsedit(false);
                }
            }
        });
    }

    private void setupView(final String bookTitle) {
        // The content view is set on every show() call, so each show rebuilds the header and list
        // views from the layout.
        dialog.setContentView(AppResources.LayoutIds.bookmarkDialog);
        listView = (ListView) dialog.findViewById(AppResources.ViewIds.bookmarkList);
        TextView title = (TextView) dialog.findViewById(AppResources.ViewIds.bookmarkTitle);
        title.setText(bookTitle);
        ImageView close = (ImageView) dialog.findViewById(AppResources.ViewIds.bookmarkClose);
        titleLayout = (RelativeLayout) dialog.findViewById(AppResources.ViewIds.bookmarkHeader);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Narrows the list on larger screens; a width that matches no branch keeps the layout's
        // own width. Example: portrait with screen width 600 takes the 550 branch, so the list is
        // 0.8 of the converted width; landscape at 1200 takes 0.55.
        if (DisplayUtils.getScreenSize(context) > 400) {
            if (!DisplayUtils.isPortrait(context)) {
                if (DisplayUtils.getScreenWidth(context) > 1000) {
                    listView.getLayoutParams().width = (int) (DisplayUtils.convertSize(DisplayUtils.getScreenWidth(context), context) * 0.55);
                } else if (DisplayUtils.getScreenWidth(context) > 800) {
                    listView.getLayoutParams().width = (int) (DisplayUtils.convertSize(DisplayUtils.getScreenWidth(context), context) * 0.7);
                }
            } else {
                if (DisplayUtils.getScreenWidth(context) > 650) {
                    listView.getLayoutParams().width = (int) (DisplayUtils.convertSize(DisplayUtils.getScreenWidth(context), context) * 0.65);
                } else if (DisplayUtils.getScreenWidth(context) > 550) {
                    listView.getLayoutParams().width = (int) (DisplayUtils.convertSize(DisplayUtils.getScreenWidth(context), context) * 0.8);
                }
            }
        }
    }

    private void jumpToPage(int pageIndex) {
        if (!DisplayUtils.isPortrait(context)) {
            // in landscape two pages form one spread: spread index = page index / 2, rounded up
            int offset = pageIndex % 2;
            // Example: page 5 in landscape gives 5/2 + 1 = 3, and page 4 gives 4/2 + 0 = 2.
            // Portrait uses the page index unchanged.
            scrollPager.setCurrentItem((pageIndex / 2) + offset);
        } else {
            scrollPager.setCurrentItem(pageIndex);
        }
    }

    /**
     * Needs the list to already have a laid-out child at the first visible position. It hides that
     * row, then makes it visible and slides it in 100 ms earlier than the fade-in animation's
     * duration, counted from the post.
     */
    public void animateFirstItem() {
        final View firstItem = listView.getChildAt(listView.getFirstVisiblePosition());
        firstItem.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstItem.setVisibility(View.VISIBLE);
                new AnimationUtils();
                firstItem.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
            }
        }, anim.getDuration() - 100L);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Prepares state and views but never calls dialog.show(), so it must run before the dialog is
     * displayed. brightness is on the 0–255 scale and is divided by 255 for the window; for
     * example, 128 becomes about 0.50.
     */
    public void show(String bookTitle, ArrayList<BookMarksInfo> bookmarkList, Bitmap bitmapSrc, Map<Integer, BookMarksInfo> bookmarkMap, int brightness, boolean scrollOnShow) {
        this.scrollOnShow = scrollOnShow;
        this.bookmarks = bookmarkList;
        this.bookmarkMap = bookmarkMap;
        int value = 0;
        try {
            value = Settings.System.getInt(context.getContentResolver(), "screen_brightness_mode");
        } catch (Settings.SettingNotFoundException ex) {
            ex.printStackTrace();
        }
        // apply the reader's brightness only when the system brightness mode is manual
        if (value == 0) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.screenBrightness = ((float) brightness) / 255;
            dialog.getWindow().setAttributes(lp);
        }
        // The bitmap becomes the window background, so the list is drawn over it.
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmapSrc);
        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);

        setupView(bookTitle);
        // Sorts newest first by comparing o2 to o1; this reorders the caller's list in place
        // before the adapter reads it.
        Collections.sort(this.bookmarks, new Comparator<BookMarksInfo>() {
            @Override
            public int compare(BookMarksInfo o1, BookMarksInfo o2) {
                return o2.getDate().compareTo(o1.getDate());
            }
        });

        // Built with no backing items and resource 0; getItem and getCount are overridden to read
        // the bookmarks field, so the ArrayAdapter's own storage is not used.
        this.adapter = new ArrayAdapter<BookMarksInfo>(context, 0) {

            private static final int VIEW_TYPE_FIRST = 0;
            private static final int VIEW_TYPE_OTHER = 1;

            @Override
            public BookMarksInfo getItem(int index) {
                return bookmarks.get(index);
            }

            @Override
            public int getCount() {
                return bookmarks.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookMarkItemViewNew_BeforeSyncBookmark bookMarkItemViewNew;
                // Recycled rows are rebound in full: the listener, the data and the button handler
                // are set on every call.
                if (convertView == null) {
                    bookMarkItemViewNew = new BookMarkItemViewNew_BeforeSyncBookmark(getContext(), bookTitle, callback, pages);
                } else {
                    bookMarkItemViewNew = (BookMarkItemViewNew_BeforeSyncBookmark) convertView;
                }
                bookMarkItemViewNew.setBookmarkListener(bookmarkListener);
                BookMarksInfo bookMarksInfo = getItem(position);
                bookMarkItemViewNew.setInfo(bookMarksInfo);
                bookMarkItemViewNew.setOnButtonListener(buttonListener);
                // Position 0 has its own view type, so its recycled view is kept apart from the
                // views of the other rows.
                if (position == 0) {
                    firstItemView = bookMarkItemViewNew;
                }
                return bookMarkItemViewNew;
            }

            @Override
            public void setNotifyOnChange(boolean notifyOnChange) {
                super.setNotifyOnChange(notifyOnChange);
            }
            
            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? VIEW_TYPE_FIRST : VIEW_TYPE_OTHER;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        listView.setAdapter(adapter);
        // Registered in show() rather than in the constructor; it reads the outer field, so it
        // sees the flag set by the latest show() call.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (BookmarkDialog.this.scrollOnShow) {
                    animateFirstItem();
                    BookmarkDialog.this.scrollOnShow = false;
                }
            }
        });
    }

    public interface BookmarkListener {
        void onEdit(BookMarksInfo item);
        void onDisable(BookMarksInfo item);
    }
}
