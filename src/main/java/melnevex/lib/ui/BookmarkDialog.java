/*
 * Shows a full-window dialog listing a book's synced bookmarks over a caller-supplied background
 * bitmap, and turns row actions into page jumps, deletions, renames and edit-state changes. show()
 * stores the list, applies brightness and background, builds the layout through setupView and
 * attaches an adapter that reads straight from the bookmarks field. It never displays the dialog
 * itself; callers reach the Dialog through getDialog(). Row views report back through two
 * listeners held here: buttonListener handles taps by view id, and bookmarkListener tracks which
 * bookmark is in edit mode. The BookmarkDialogListener given to setListener hears dismissal,
 * deletions and renames, and each call to it is guarded by a null check.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.app.Dialog;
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
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.BookMarksInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ui.custom.BookMarkItemViewNew;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.progress.ViewSwapListener;

public class BookmarkDialog {
    /**
     * Bookmark whose delete button was tapped, kept in a field because the confirmation callback
     * that removes it runs later, after the user answers.
     */
    private UserSyncBookMarkInfo selectedBookmark;
    /**
     * The adapter reads its count and rows from this field, so replacing it in show() or removing
     * from it changes what the list shows after the next refresh.
     */
    private ArrayList<UserSyncBookMarkInfo> bookmarks = new ArrayList<>();
    private List<PageInfo> pages;
    private PListInfo pListInfo;
    private Dialog dialog;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private RelativeLayout footerLayout;
    private RelativeLayout headerLayout;
    private ListView listView;
    private String title;
    private String subtitle;
    ArrayAdapter<UserSyncBookMarkInfo> adapter;
    private ObViewerMainView.BookmarkDialogListener listener;
    private String logTag = "BookmarkDialog";
    /**
     * Bookmark currently marked as being edited; null until the first onEdit, and cleared of its
     * edit flag when the dialog is dismissed.
     */
    private UserSyncBookMarkInfo editingBookmark;
    /**
     * Previously edited bookmark, kept so its edit flag can be turned off when another row starts
     * editing.
     */
    private UserSyncBookMarkInfo lastEditing;
    private Activity activity;

    private Drawable backgroundDrawable;
    private reader.page.PageCallback pageCallback;
    /**
     * Set by show() and reset by the show listener, so the entry animation runs at most once per
     * call to show().
     */
    private boolean shouldAnimate = false;
    private ScrollPager pager;
    /**
     * Row view last bound at position 0; refreshed each time the adapter binds that position.
     */
    BookMarkItemViewNew firstItemView;
    private ArrayList<UserSyncBookMarkInfo> extraBookmarks;

    public BookmarkDialog(Activity activity, ScrollPager pager, reader.page.PageCallback pageCallback, List<PageInfo> pages, PListInfo pListInfo) {
        this.pages = pages;
        this.pListInfo = pListInfo;
        this.pageCallback = pageCallback;
        this.activity = activity;
        // One Dialog serves every showing; show() replaces its content view each time.
        this.dialog = new Dialog(activity, AppResources.StyleIds.BOOKMARK_DIALOG);
        this.dialog.getWindow().setFlags(1024, 1024);
        this.dialog.getWindow().getAttributes().windowAnimations = AppResources.StyleIds.DIALOG_BOOKMARK_ANIMATION;
        this.pager = pager;
        // Clearing the edit flag on dismissal keeps a bookmark from reopening in edit mode the
        // next time the list is shown; the listener is told afterwards.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (BookmarkDialog.this.editingBookmark != null) {
                    BookmarkDialog.this.editingBookmark.setIsedit(false);
                }

                if (BookmarkDialog.this.listener != null) {
                    BookmarkDialog.this.listener.onDismiss();
                }

            }
        });
    }

    /**
     * Inflates the list layout into the dialog and caches the list and header views, so it must
     * run before show() attaches the adapter, since listView is null until then. On screens whose
     * smallest width exceeds 400 dp the list is widened: in landscape wider than 800 dp it becomes
     * 70% of the screen width in pixels, e.g. 1280 dp at density 2 gives 2560 px × 0.7 = 1792 px;
     * in portrait wider than 550 dp it takes the full screen width.
     */
    private void setupView(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.dialog.setContentView(AppResources.LayoutIds.BOOKMARK_LIST);
        this.listView = (ListView) this.dialog.findViewById(AppResources.ViewIds.BOOKMARK_LISTVIEW);
        TextView tv = (TextView) this.dialog.findViewById(AppResources.ViewIds.BOOKMARK_DIALOG_TEXTVIEW_TITLE);
        tv.setText(title);
        ImageView btnBack = (ImageView) this.dialog.findViewById(AppResources.ViewIds.BOOKMARK_BACK);
        this.headerLayout = (RelativeLayout) this.dialog.findViewById(AppResources.ViewIds.BOOKMARK_HEADER);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BookmarkDialog.this.dialog.dismiss();
            }
        });
        if (DisplayUtils.getSmallestWidthDp(this.activity) > 400) {
            if (!DisplayUtils.isPortrait(this.activity)) {
                if (DisplayUtils.getScreenWidthDp(this.activity) > 800) {
                    this.listView.getLayoutParams().width = (int) (DisplayUtils.dpToPx(DisplayUtils.getScreenWidthDp(this.activity), this.activity) * 0.7D);
                } else if (DisplayUtils.getScreenWidthDp(this.activity) > 1000) {
                    this.listView.getLayoutParams().width = (int) (DisplayUtils.dpToPx(DisplayUtils.getScreenWidthDp(this.activity), this.activity) * 0.55D);
                }
            } else if (DisplayUtils.getScreenWidthDp(this.activity) > 550) {
                this.listView.getLayoutParams().width = (int) (DisplayUtils.dpToPx(DisplayUtils.getScreenWidthDp(this.activity), this.activity) * 1.0D);
            } else if (DisplayUtils.getScreenWidthDp(this.activity) > 650) {
                this.listView.getLayoutParams().width = (int) (DisplayUtils.dpToPx(DisplayUtils.getScreenWidthDp(this.activity), this.activity) * 1.0D);
            }
        }

    }

    /**
     * Turns a bookmark's page index into a pager position. In landscape the index becomes
     * pageIndex % 2 + pageIndex / 2, so page 5 gives 1 + 2 = 3 and page 4 gives 0 + 2 = 2; in
     * portrait the index is used as is.
     */
    private void scrollToPage(int pageIndex) {
        if (!DisplayUtils.isPortrait(this.activity)) {
            pageIndex = pageIndex % 2 + pageIndex / 2;
            this.pager.setCurrentItem(pageIndex);
        } else {
            this.pager.setCurrentItem(pageIndex);
        }

    }

    /**
     * Hides the first visible row, then shows it again and slides it in from the left after the
     * platform fade-in duration minus 100 ms. The fade-in animation is loaded only to read that
     * duration. If no child is found, e.g. before the list has laid out its rows, nothing happens.
     */
    public void animateFirstVisible() {
        final View firstVisible = this.listView.getChildAt(this.listView.getFirstVisiblePosition());
        if (firstVisible != null) {
            firstVisible.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in);
            this.listView.postDelayed(new Runnable() {
                public void run() {
                    firstVisible.setVisibility(View.VISIBLE);
                    View target = firstVisible;
                    new AnimationUtils();
                    target.startAnimation(AnimationUtils.loadAnimation(BookmarkDialog.this.activity, android.R.anim.slide_in_left));
                }
            }, anim.getDuration() - 100L);
        }

    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public void setListener(ObViewerMainView.BookmarkDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Loads a new bookmark list and rebuilds the dialog's views; brightness is on a 0–255 scale,
     * and shouldAnimate requests the entry animation for the next time the dialog is shown.
     */
    public void show(String title, String subtitle, ArrayList<UserSyncBookMarkInfo> itms, Bitmap srcBitmap, ArrayList<UserSyncBookMarkInfo> extraBookmarks, int brightness, boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
        this.bookmarks = itms;
        this.extraBookmarks = extraBookmarks;
        int brightnessMode;

        // A missing brightness-mode setting falls back to 0, so the brightness override below
        // still applies in that case.
        try {
            brightnessMode = Settings.System.getInt(this.activity.getContentResolver(), "screen_brightness_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            brightnessMode = 0;
        }

        if (brightnessMode == 0) {
            WindowManager.LayoutParams layoutpars = this.dialog.getWindow().getAttributes();
            // Maps 0–255 onto the window's 0.0–1.0 scale, e.g. 128 / 255 ≈ 0.50; only this
            // dialog's window is affected.
            layoutpars.screenBrightness = brightness / 255.0F;
            this.dialog.getWindow().setAttributes(layoutpars);
        }

        this.backgroundDrawable = new BitmapDrawable(this.activity.getResources(), srcBitmap);
        this.dialog.getWindow().setBackgroundDrawable(this.backgroundDrawable);
        this.setupView(title, subtitle);
        // The adapter holds no items of its own: getItem and getCount read the bookmarks field, so
        // after that list changes, notifyDataSetChanged is what updates the rows.
        this.adapter = new ArrayAdapter<UserSyncBookMarkInfo>(this.activity, 0) {
            private static final int VIEW_TYPE_FIRST = 0;
            private static final int VIEW_TYPE_OTHER = 1;

            public UserSyncBookMarkInfo getItem(int position) {
                return BookmarkDialog.this.bookmarks.get(position);
            }

            public int getCount() {
                return BookmarkDialog.this.bookmarks.size();
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only if it is already a bookmark row; otherwise a new
                // row is built with the current title, subtitle, page callback and pages.
                if (!(convertView instanceof BookMarkItemViewNew)) {
                    convertView = new BookMarkItemViewNew(this.getContext(), title, subtitle, BookmarkDialog.this.pageCallback, BookmarkDialog.this.pages);
                }

                // A null entry is shown as an empty plain View, even if a row was just built for
                // it.
                if (this.getItem(position) == null) {
                    return new View(BookmarkDialog.this.activity);
                } else {
                    BookMarkItemViewNew itemViewNew = (BookMarkItemViewNew) convertView;
                    // Listeners and data are set again on every bind because a recycled row may
                    // still hold another bookmark.
                    itemViewNew.setBookmarkListener(BookmarkDialog.this.bookmarkListener);
                    itemViewNew.setInfo(this.getItem(position), BookmarkDialog.this.pListInfo);
                    itemViewNew.setOnButtonListener(BookmarkDialog.this.buttonListener);

                    if (position == 0) {
                        BookmarkDialog.this.firstItemView = itemViewNew;
                    }

                    return itemViewNew;
                }
            }

            public void setNotifyOnChange(boolean notifyOnChange) {
                super.setNotifyOnChange(notifyOnChange);
            }

            public long getItemId(int position) {
                return position;
            }

            // Position 0 has its own view type, so the ListView recycles the first row only with
            // itself.
            public int getItemViewType(int position) {
                return position == 0 ? 0 : 1;
            }

            public int getViewTypeCount() {
                return 2;
            }
        };
        this.listView.setAdapter(this.adapter);
        // Runs each time the dialog appears, but the flag is cleared after the first animation.
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                if (BookmarkDialog.this.shouldAnimate) {
                    BookmarkDialog.this.animateFirstVisible();
                    BookmarkDialog.this.shouldAnimate = false;
                }

            }
        });

    }

    /**
     * Dispatches row taps by the tapped view's id: the delete button asks for confirmation, the
     * open button or bookmark title jumps to the page and closes the dialog, and the name editor
     * reports a rename. Any other id does nothing.
     */
    private ViewSwapListener buttonListener = new ViewSwapListener() {
        public void onViewsSwapped(View button, View itemView) {
            int id = button.getId();
            if (id == AppResources.ViewIds.BOOKMARK_ITEM_SYNC_BTN_2) {
                BookmarkDialog.this.selectedBookmark = ((BookMarkItemViewNew) itemView).getBookMarkInfo();
                final Resources res = activity.getResources();
                DialogHelper.showTwoButtonDialog(activity, true,
                        res.getString(AppResources.StringIds.BOOKMARK_DELETE_TITLE),
                        res.getString(AppResources.StringIds.BOOKMARK_DELETE_MESSAGE),
                        res.getString(AppResources.StringIds.BOOKMARK_DELETE_CONFIRM),
                        res.getString(AppResources.StringIds.BOOKMARK_DELETE_CANCEL),
                        true,
                        true,
                        new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                // On confirmation the listener first receives the deleted
                                // bookmark's page index through onPageSelected. The bookmark is
                                // then removed from the shared list and the adapter refreshed so
                                // its row disappears.
                                if (BookmarkDialog.this.listener != null) {
                                    BookmarkDialog.this.listener.onPageSelected(selectedBookmark.getPageindex());
                                }

                                bookmarks.remove(selectedBookmark);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        },
                        new DialogHelper.OnPositiveListener() {
                            // Cancelling leaves the list and selectedBookmark as they are.
                            @Override
                            public void onConfirm() {

                            }
                        });


            } else if (id != AppResources.ViewIds.BOOKMARK_ITEM_OPENBTN_7 && id != AppResources.ViewIds.BOOKMARK_ITEM_TEXTVIEW_BOOKMARKTITLE_6) {
                if (id == AppResources.ViewIds.BOOKMARK_ITEM_EDITVIEW_BOOKMARKNAME) {
                    UserSyncBookMarkInfo bookMarkInfo = ((BookMarkItemViewNew) itemView).getBookMarkInfo();
                    if (BookmarkDialog.this.listener != null) {
                        BookmarkDialog.this.listener.onBookmarkRenamed(bookMarkInfo);
                    }
                }
            } else {
                // Sends an analytics event with the book title and page index before jumping; the
                // dialog is dismissed only after the pager has been moved.
                int pageIndex = ((BookMarkItemViewNew) itemView).getBookMarkInfo().getPageindex();

                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEvent("reader-bookmark", "jump-to-page", title, pageIndex, activity);

                BookmarkDialog.this.scrollToPage(pageIndex);
                BookmarkDialog.this.dialog.dismiss();
            }
        }
    };
    /**
     * Tracks which bookmark is in edit mode. The first onEdit only records the bookmark in both
     * fields and does not set its flag. A later onEdit with a different bookmark clears the
     * previous flag, sets the new one, refreshes the list and makes the new bookmark lastEditing.
     * Repeating the same bookmark changes nothing.
     */
    public BookmarkItemListener bookmarkListener = new BookmarkItemListener() {
        public void onEdit(UserSyncBookMarkInfo bookmark) {
            if (BookmarkDialog.this.editingBookmark == null) {
                BookmarkDialog.this.editingBookmark = bookmark;
                BookmarkDialog.this.lastEditing = BookmarkDialog.this.editingBookmark;
            } else if (BookmarkDialog.this.editingBookmark != null) {
                BookmarkDialog.this.editingBookmark = bookmark;
            }

            if (BookmarkDialog.this.editingBookmark != BookmarkDialog.this.lastEditing) {
                BookmarkDialog.this.lastEditing.setIsedit(false);
                BookmarkDialog.this.editingBookmark.setIsedit(true);
                BookmarkDialog.this.adapter.notifyDataSetChanged();
                BookmarkDialog.this.lastEditing = BookmarkDialog.this.editingBookmark;
            }

            if (bookmark != null) {
                TaggedLog.info(BookmarkDialog.this.logTag + " edit", bookmark.toString());
            }

        }

        // Disabling only logs the bookmark; no state here changes.
        public void onDisable(UserSyncBookMarkInfo bookmark) {
            if (bookmark != null) {
                TaggedLog.info(BookmarkDialog.this.logTag + " disable", bookmark.toString());
            }

        }
    };

    /**
     * Callbacks a bookmark row makes when editing starts or the row is disabled; bookmarkListener
     * is the implementation given to every row.
     */
    public interface BookmarkItemListener {
        void onEdit(UserSyncBookMarkInfo bookmark);

        void onDisable(UserSyncBookMarkInfo bookmark);
    }

    /**
     * Edit events of a row of the bookmark list kept before bookmarks were synced.
     */
    public interface BookmarkListener {
        void onEdit(BookMarksInfo item);

        void onDisable(BookMarksInfo item);
    }
}
