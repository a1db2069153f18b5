/*
 * Builds and at once shows a popup action menu for one library issue, anchored to a view, and
 * sends the chosen item to an ActionListener after logging an analytics event. The constructor
 * stores the issue and the download flag, then buildMenu creates the menu, shows it and fills its
 * item list. Read always comes first, then possibly download or stop-download, and view detail
 * always comes last. Which items appear, and how they look, depend on how many of PDF, EPUB and
 * Ixvavel the issue offers, on storage state from LibraryStorageManager and on whether
 * DownloadQueueManager already holds the issue.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;

public class LibraryItemMenu {
    private Activity activity;
    private View anchorView;
    private Context context;
    private ActionMenu menu;
    /**
     * Issue the menu describes; read while the menu is built and for analytics labels.
     */
    private ReadableIssueInfo issue;

    /**
     * When false, the download item is never added, whatever the storage state.
     */
    private boolean showDownloadOption = true;

    // Menu item ids: 13 read, 16 download, 17 view detail, 20 stop download
    private ActionMenu.ActionMenuItemListener itemListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int index, int id, List<ActionMenuItem> items) {
            // Each known id first sends a library-item-option event labelled with the issue title,
            // then calls the matching ActionListener method, so setActionListener must be called
            // before an item is chosen. Other ids return without doing either.
            if (id == 13) {

                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("library-item-option", "read", issue.getTitle(), activity);

                actionListener.onRead();
            } else if (id == 16) {

                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("library-item-option", "download", issue.getTitle(), activity);

                actionListener.onDownload();
            } else if (id == 17) {

                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("library-item-option", "view-detail", issue.getTitle(), activity);

                actionListener.onViewDetail();
            } else if (id == 20) {

                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("library-item-option", "stop-download", issue.getTitle(), activity);

                actionListener.onStopDownload();
            } else {
                return;
            }
        }
    };
    private LibraryItemMenu.ActionListener actionListener;

    public LibraryItemMenu(Activity activity, View anchorView, ReadableIssueInfo issue) {
        this(activity, anchorView, issue, true);
    }

    /**
     * Building the menu also displays it, so a caller gets a menu that is already visible.
     */
    public LibraryItemMenu(Activity activity, View anchorView, ReadableIssueInfo issue, boolean showDownloadOption) {
        this.anchorView = anchorView;
        this.context = activity;
        this.issue = issue;
        setShowDownloadOption(showDownloadOption);
        this.buildMenu();
    }

    private void buildMenu() {
        Resources res = this.context.getResources();
        this.menu = new ActionMenu(this.context, 1, AppResources.LayoutIds.LIBRARY_ITEM_MENU);
        List<ActionMenuItem> items = new ArrayList<>();
        this.menu.setCancelable(false);
        this.menu.setItemClickListener(this.itemListener);
        this.menu.setRootItems(items);
        // The menu is shown with the item list before any item is added; items are then appended
        // to that same list object.
        this.menu.showAtAnchor(this.anchorView);
        // The read label follows the content type: audio, Skilllane, or the plain read text for
        // anything else.
        String buttonTitle = this.issue.getContentType() == ContentType.AUDIO ? this.context.getResources().getString(AppResources.StringIds.MENU_READ_AUDIO) : (this.issue.getContentType() == ContentType.SKILLLANE ? this.context.getResources().getString(AppResources.StringIds.MENU_READ_SKILLLANE) : this.context.getResources().getString(AppResources.StringIds.MENU_READ));
        ActionMenuItem read = new ActionMenuItem(13, buttonTitle, null);
        // Subtitle is the active format's display name, made visible only when hasAlternateFormats
        // holds.
        read.setSubtitle(this.issue.getActiveFormat().getDisplayName());
        // Expandable when the issue offers two or more of PDF, EPUB and Ixvavel; switchable
        // additionally needs a known active format.
        read.setShowArrow(this.hasMultipleFormats(this.issue));
        read.setSubtitleVisible(this.hasAlternateFormats());
        ActionMenuItem view_detail = new ActionMenuItem(17, res.getString(AppResources.StringIds.MENU_VIEW_DETAIL), null);
        ActionMenuItem download = new ActionMenuItem(16, res.getString(AppResources.StringIds.MENU_DOWNLOAD), null);
        download.setShowArrow(this.hasMultipleFormats(this.issue));
        items.add(read);
        // Storage manager's readability check, used only in the multi-format download rule below.
        boolean active = LibraryStorageManager.getInstance().canRead(this.issue);
        // A single-format issue already in the download queue gets a red "stop" item (id 20) in
        // place of download, except for Ixvavel.
        if (!this.hasMultipleFormats(this.issue)) {
            if (this.isQueued(this.issue) && this.issue.getActiveFormat() != ContentFormat2.IXVAVEL) {
                // The label joins the stop text and its target with one space.
                download = new ActionMenuItem(20, res.getString(AppResources.StringIds.MENU_STOP) + " " + res.getString(AppResources.StringIds.MENU_STOP_TARGET), null);
                download.setTextColor(res.getColor(android.R.color.holo_red_light));
            }
        }

        // Multi-format issues offer download only while the storage manager reports the issue as
        // not readable; single-format ones only while the active format's data is incomplete.
        // Ixvavel and Skilllane single-format issues never show it.
        if (this.hasMultipleFormats(this.issue)) {
            if (!active && this.showDownloadOption) {
                items.add(download);
            }
        } else if (this.issue.getActiveFormat() != ContentFormat2.IXVAVEL && this.issue.getContentType() != ContentType.SKILLLANE) {
            if (!LibraryStorageManager.getInstance().isCompleteInfo(this.issue, this.issue.getActiveFormat()) && this.showDownloadOption) {
                items.add(download);
            }
        }

        // View detail is always added last.
        items.add(view_detail);
    }

    /**
     * Walks the download queue and returns true at the first item whose viewer's issue code equals
     * this issue's code. Items with no issue info or no code are skipped, and an empty queue gives
     * false.
     */
    private boolean isQueued(IssueInfo issueInfo) {
        Iterator iterator = DownloadQueueManager.getInstance().getQueueList().iterator();

        IssueQueueItem item;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            item = (IssueQueueItem) iterator.next();
        } while (item.getViewer().getIssueInfo() == null || item.getViewer().getIssueInfo().getIssueCode() == null || !item.getViewer().getIssueInfo().getIssueCode().equals(issueInfo.getIssueCode()));

        return true;
    }

    /**
     * Counts the offered formats as hasMultipleFormats does and also needs an active format that
     * is non-empty and not NONE. For example, PDF and EPUB with EPUB active gives true, while the
     * same issue with NONE active gives false.
     */
    private boolean hasAlternateFormats() {
        boolean pdf = this.issue.isPDFFormat();
        boolean epub = this.issue.isEpubFormat();
        boolean ixvavel = this.issue.isIxvavelFormat();
        byte formats = 0;
        int count = formats + (pdf ? 1 : 0);
        count += epub ? 1 : 0;
        count += ixvavel ? 1 : 0;
        String activeFormat = this.issue.getActiveFormat().toString();
        return count > 1 && !TextUtils.isEmpty(activeFormat) && !activeFormat.equals(ContentFormat2.NONE.toString());
    }

    /**
     * Counts which of PDF, EPUB and Ixvavel the issue offers and returns true for two or more: PDF
     * alone counts 1 and gives false, PDF plus Ixvavel counts 2 and gives true.
     */
    private boolean hasMultipleFormats(ReadableIssueInfo issueInfo) {
        boolean pdf = issueInfo.isPDFFormat();
        boolean epub = issueInfo.isEpubFormat();
        boolean ixvavel = issueInfo.isIxvavelFormat();
        byte formats = 0;
        int count = formats + (pdf ? 1 : 0);

        count += epub ? 1 : 0;

        count += ixvavel ? 1 : 0;

        return count > 1;
    }

    public void dismiss() {
        // Safe to call at any time; does nothing if no menu was built.
        if (this.menu != null) {
            this.menu.dismiss();
        }

    }

    public void setActionListener(LibraryItemMenu.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setShowDownloadOption(boolean showDownloadOption) {
        this.showDownloadOption = showDownloadOption;
    }

    public interface ActionListener {
        void onDownload();

        void onRead();

        void onViewDetail();

        void onStopDownload();
    }

}
