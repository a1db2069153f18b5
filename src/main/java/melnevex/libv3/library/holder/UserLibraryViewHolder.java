/*
 * Binds one user-library entry into a RecyclerView row and turns row taps and popup-menu choices
 * into open, download, detail and stop-download actions. bind stores the FeatureItem and its
 * UserLibraryInfo data, which every later handler reads, so it must run before any click. A row
 * tap rereads the entry from the per-user library database and opens it, while the menu's Read
 * opens the bound copy. Downloads go through a network check and a format chooser, after which a
 * loader chosen by format is queued with DownloadQueueManager; the two callback fields then record
 * completion or the active format.
 */
package melnevex.libv3.library.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioBookCallback;
import melnevex.lib.audio.download.AudioBookController;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.list.FormatItemAdapter;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.LibraryItemMenu;
import melnevex.lib.ui.library.ItemViewBitmapTransform;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.progress.ThrottledClickListener;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicemanager.ApiUrls;
import melnevex.libv3.download.EpubLoader;
import melnevex.libv3.download.PdfViewerController;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * Holder for user library item.
 */

public class UserLibraryViewHolder extends RecyclerView.ViewHolder {

    protected ImageView cover;
    protected View rootView;
    protected int position;
    private View menuButton;
    private TextView titleView;
    private TextView descriptionView;

    private String sourceId;
    /**
     * Turns on refreshing through SettingManager, then loads a fresh UserLibraryInfo for the
     * item's issue code from the database keyed by the current user id. The open step therefore
     * sees the stored state rather than the copy held since bind.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingManager.getInstance().getListener().setRefreshing(true);
            UserLibraryInfo info = OrmUserLibraryDatabaseManager.getInstance(v.getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfo(item.getIssueCode());
            openItem(info);
        }
    };

    private LibraryItemMenu popupMenu;
    private UserLibraryInfo libraryInfo;
    private FeatureItem item;
    /**
     * A tap on the action button anchors the popup at the menu button, so both buttons show it in
     * the same place.
     */
    private ThrottledClickListener menuClickListener = new ThrottledClickListener() {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == ResourceIds.ViewIds.library_menu_button) {
                showPopupMenu(view);
            } else if (view.getId() == ResourceIds.ViewIds.library_action_button) {
                showPopupMenu(menuButton);
            }
        }
    };
    private Context context;
    private JsonErrorSpiceRequest session;
    private ContentType contentType;
    private FragmentActivity activity;
    private View actionButton;
    private Activity hostActivity;
    /**
     * Only onComplete acts: it marks the info complete and records completion for that issue code
     * and format in shared preferences. The cast requires the loader to report a UserLibraryInfo.
     */
    protected ReaderCallback downloadCallback = new ReaderCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinished(boolean success) {

        }

        @Override
        public void onComplete(IssueInfo info, ContentFormat2 format) {
            ((UserLibraryInfo) info).setComplete(true);
            SharedPreferenceUtils.setDownloadComplete(context, info.getIssueCode(), format, true);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Listener callback for AudioBook.
     */
    private AudioBookCallback audioListener = new AudioBookCallback() {
        @Override
        public boolean canPlay() {
            return false;
        }

        @Override
        public void onPrepared(AudioBook audioBook) {

        }

        @Override
        public void onLoading(AudioBook audioBook) {

        }

        // After an audio download finishes, clears the loading state, saves Audio as the issue's
        // active format and asks the list to refresh, so the row can redraw with its new state.
        @Override
        public void onFinished(AudioBook audioBook) {
            LibraryUtils.getInstance2().setLoading(false);
            LibraryUtils.getInstance2().saveIssueActiveFormat(audioBook.getIssueCode(), ContentFormat2.Audio, true);
            SettingManager.getInstance().getListener().setRefreshing(true);
        }

        @Override
        public void onFailed(int errorMessage) {

        }
    };

    /**
     * The row listener comes from getClickListener, so a subclass can supply another one; the
     * activity is kept both as a FragmentActivity and as a plain Activity.
     */
    public UserLibraryViewHolder(View itemView, FragmentActivity activity, JsonErrorSpiceRequest session, ContentType contentType) {
        super(itemView);
        this.rootView = itemView;
        this.rootView.setOnClickListener(getClickListener());
        this.context = itemView.getContext();
        this.session = session;
        this.contentType = contentType;
        this.activity = activity;
        this.hostActivity = activity;
        bindViews(itemView);
    }

    /**
     * Does nothing unless LibraryUtils.hasValidAccess passes. Audio goes to OfflineAudioHelper
     * with CDN and server URLs chosen by the entry's buffet flag. Other types first need
     * checkScreenConfig to pass for the current activity; the info is then marked as opened from
     * an action point, and LoadingDialog starts the viewer with the mature-content flag.
     */
    private void openItem(UserLibraryInfo info) {
        if (LibraryUtils.hasValidAccess(info, activity)) {
            if (info.getContentType() == ContentType.AUDIO){
                OfflineAudioHelper.openAudioBook(activity, ApiUrls.getCdnUrl(info.isBeBuffet()), ApiUrls.getServerUrl(info.isBeBuffet()), info, session, new LoadingDialog(itemView.getContext()));
            } else {
                if (!AppConfig.getInstance().checkScreenConfig(AppConfig.getInstance().getCurrentActivity(), -1))
                    return;
                LoadingDialog loadingDialog = new LoadingDialog(itemView.getContext());
                info.setIsFromActionPoint(true);
                loadingDialog.startView(activity, info, info.isMatureContent());
            }
        }
    }

    /**
     * All the work happens in onShow of the network check; cancel and hide do nothing. The chosen
     * format picks the loader: Audio builds an AudioBookController that reports to audioListener,
     * Epub builds an EpubLoader, and any other format builds a PdfViewerController. Both of the
     * last two report to downloadCallback.
     */
    private void openIssue() {
        LibraryUtils.getInstance2().runWithNetworkCheck(new ConfirmListener() {
            @Override
            public void onShow() {
                LibraryUtils.getInstance2().selectFormatForMagazine(activity, libraryInfo, new LibraryUtils.FormatSelectionListener() {
                    @Override
                    public void onFormatSelected(ContentFormat2 openFormat) {
                        BaseLoader loader;
                        if (openFormat.equals(ContentFormat2.Audio)) {
                            loader = new AudioBookController(itemView.getContext(), libraryInfo, audioListener);
                        } else if (openFormat.equals(ContentFormat2.Epub)) {
                            loader = new EpubLoader(AppConfig.getInstance().getCurrentActivity(), libraryInfo, downloadCallback);
                        } else {
                            loader = new PdfViewerController(AppConfig.getInstance().getCurrentActivity(), libraryInfo, session, downloadCallback, false);
                        }

                        // The queue item is keyed by the issue code the loader reports and carries
                        // the bound entry's content type, the loader and the chosen format.
                        IssueQueueItem issueQueueItem = new IssueQueueItem(loader.getIssueInfo().getIssueCode(), libraryInfo.getContentType(), loader, openFormat);
                        DownloadQueueManager.getInstance().enqueue(issueQueueItem, false);
                    }
                }, FormatItemAdapter.MODE_ISSUE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onHide() {

            }
        });
    }

    /**
     * True only when two or more of PDF, Epub and Ixvavel are present; one format gives false.
     */
    private boolean hasReadableFormat(UserLibraryInfo info) {
        int readableFormat = 0;
        boolean pdfFormat = info.isPDFFormat();
        boolean epubFormat = info.isEpubFormat();
        boolean ixvavelFormat = info.isIxvavelFormat();

        if (pdfFormat) {
            readableFormat += 1;
        }

        if (epubFormat) {
            readableFormat += 1;
        }

        if (ixvavelFormat) {
            readableFormat += 1;
        }

        if (readableFormat > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Item data is cast to UserLibraryInfo. The cover transform receives the sample flag and
     * whether the active format is fully downloaded, so the image reflects the download state. The
     * cover is cleared before loading so that a recycled row does not keep its old image, and the
     * button listeners are reattached on every bind.
     */
    public void bind(FeatureItem featureItem) {
        item = featureItem;
        menuButton.setOnClickListener(menuClickListener);
        actionButton.setOnClickListener(menuClickListener);
        libraryInfo = (UserLibraryInfo) item.getData();
        // Replaces the constructor's contentType; onViewDetail passes this value to the deep link.
        this.contentType = featureItem.getContentType();
        this.sourceId = item.getId2();

        titleView.setText(item.getTitle());
        descriptionView.setText(item.getDescription());
        cover.setImageBitmap(null);
        Glide.with(context)
                .load(item.getImageUrl())
                .transform(new ItemViewBitmapTransform(context, libraryInfo.isSample(), LibraryUtils.getInstance2().isCompleteInfo(libraryInfo, libraryInfo.getActiveFormat())))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(cover);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Builds a new LibraryItemMenu from the bound libraryInfo on every tap. Read opens that bound
     * copy without rereading the database, Download goes through openIssue, and Stop download
     * removes the issue record from storage.
     */
    protected void showPopupMenu(View view) {
        OrmUserLibraryDatabaseManager.getInstance(view.getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        popupMenu = new LibraryItemMenu(activity, view, libraryInfo, true);
        popupMenu.setActionListener(new LibraryItemMenu.ActionListener() {
            @Override
            public void onRead() {
                openItem(libraryInfo);
            }

            @Override
            public void onViewDetail() {
                // SkillLane items open their content only when the data is a UserLibraryInfo, and
                // nothing happens otherwise. Every other type opens a deep link by id2, with the
                // bound content type and the item's free flag.
                if (item.getContentType() == ContentType.SKILLLANE) {
                    if (item.getData() instanceof UserLibraryInfo) {
                        UserLibraryInfo info = (UserLibraryInfo) item.getData();
                        LibraryUtils.getInstance2().openSkillLaneContent(info, activity, session);
                    }
                } else {
                    DeepLinkHandler.openDeepLink(item.getId2(), context.getResources().getString(ResourceIds.StringIds.deep_link_title), null, 0, activity, session, contentType.getIntValue(), item.isFree());
                }
            }

            @Override
            public void onStopDownload() {
                LibraryStorageManager.removeIssueRecord(libraryInfo.getIssueCode());
            }

            @Override
            public void onDownload() {
                openIssue();
            }
        });
    }

    public ImageView getCoverView() {
        return cover;
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected View.OnClickListener getClickListener() {
        return defaultClickListener;
    }

    /**
     * The layout must contain all five ids, because each view found here is used without a null
     * check.
     */
    protected void bindViews(View parent) {
        cover = (ImageView) parent.findViewById(ResourceIds.ViewIds.library_cover);
        titleView = (TextView) parent.findViewById(ResourceIds.ViewIds.library_title);
        descriptionView = (TextView) parent.findViewById(ResourceIds.ViewIds.library_description);
        actionButton = parent.findViewById(ResourceIds.ViewIds.library_action_button);
        menuButton = parent.findViewById(ResourceIds.ViewIds.library_menu_button);
    }
}
