/*
 * Shows the store's discovery screen as a pager of catalog tabs and routes every action taken on a
 * catalog item to a network request, a dialog or another screen. CatalogManager reports when a
 * catalog is selected, and that listener rebuilds the tabs through reloadCatalog,
 * setBannerAutoPlayOnLoad and setupTabs. Item rows call back through magazineActions, and content
 * links report progress through pageListener. The pending* fields carry state between pageListener
 * callbacks. All requests go through spiceManager, which onStart starts and onStop stops. Library
 * membership is read from the local per-user database, while subscription state is read from the
 * session's entitlements.
 */
package melnevex.libv3.discover;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.analytic.LaunchItem;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ResultWrapper;
import melnevex.lib.ookbeeme.service.magazine.MagazineSubscriptionList;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.account.permission.SkillLaneResponse;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineDetail;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineDetailCore;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.tabs.FragmentTabAdapter;
import melnevex.libv3.analytics.ItemClickTracker;
import melnevex.libv3.audio.library.BuffetAudioLauncher;
import melnevex.libv3.audio.library.UserLibraryRemover;
import melnevex.libv3.catalog.CatalogManager;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.download.LibraryItemOpener;
import melnevex.libv3.download.callback.DownloadCallback;
import melnevex.libv3.download.callback.DownloadCallbackAdapter;
import melnevex.libv3.download.callback.DownloadController;
import melnevex.libv3.download.callback.DownloadListenerHolder;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.library.action.ContentActions;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.library.action.ItemViewCallback;
import melnevex.libv3.service.account.CorpUserLoader;
import melnevex.libv3.service.account.ListLoader;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicemanager.DeepLinkHandler;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.explore.ExploreDialogFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment.FeatureTab;
import melnevex.libv3.ui.feature.book.FeatureBookInfoAdapter;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.LibraryItemFactory;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * The host activity must be a FragmentTabs, or onCreate throws. The Observer side reacts to
 * AnalyticEvent refresh events, and the ItemViewCallback side lets the host move or query pages by
 * position.
 */
public class DiscoverMainTabFragment extends BaseAnalyticsFragment implements Observer, ItemViewCallback {

    /**
     * Every request made here goes through this manager, so it has to be started in onStart before
     * any action fires. It is stopped again in onStop.
     */
    private ServiceObserveManager spiceManager = new ServiceObserveManager();

    /**
     * Created anew on each setBannerAutoPlayOnLoad call, which first runs during the first
     * onCreateView. onStart and buildTabs use it, so the view must exist before either runs.
     */
    private RefreshHelper swipeRefresh;
    /**
     * Created in onCreate. It is shown while a corporate or event-driven catalog refresh runs, and
     * the CatalogManager listener dismisses it once a catalog is selected.
     */
    private AutoDismissDialog progressDialog;
    private FragmentTabs tabActivity;
    private View rootView;

    private CatalogManager catalogLoader;

    /**
     * Becomes true when the selection listener fires or when onStart finds a catalog already
     * stored. While it is false, onStart triggers a catalog load or a tab reload.
     */
    private boolean catalogLoaded;
    /**
     * Stops the corporate branch of setBannerAutoPlayOnLoad from starting a second catalog
     * refresh. onStart clears it, so one refresh can start per start cycle.
     */
    private boolean isLoading;
    /**
     * When true, onStop leaves spiceManager running with its pending requests. When false, onStop
     * cancels them and stops it.
     */
    private boolean keepServiceAlive;

    // Tabs
    private String[] tabTitles;
    /**
     * Runs in parallel with tabTitles. setupTabs applies these as accessibility descriptions only
     * when their count equals the adapter's page count.
     */
    private String[] tabDescriptions;
    /**
     * Set to the title count by setupTabs. It bounds the offscreen page limit and the label search
     * in selectTabByType.
     */
    private int tabCount;
    /**
     * A new adapter is built on each setupTabs call. The fragment instances it receives are the
     * cached ones below.
     */
    private FragmentTabAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Shared by the library, subscription and audio-sample flows, and created lazily by whichever
     * runs first. Each request dismisses a dialog that is still showing before it reuses the
     * dialog.
     */
    private AutoDismissDialog loadingDialog;

    //Fragments
    private CatalogFragment bookFragment;
    /**
     * Each catalog fragment is created once by its get*Tab method and reused on later tab
     * rebuilds. A null value means that tab has never been built.
     */
    private CatalogFragment magazineFragment;
    private CatalogFragment audioFragment;
    private CatalogFragment disneyFragment;
    /**
     * Used only when the account's corporate info enables the course catalog.
     */
    private CatalogFragment courseFragment;

    /**
     * Changed by page selection and by setPageAdapter. refreshTabs selects it again after asking
     * for a catalog update.
     */
    private FeatureTab currentTab = FeatureTab.MAGAZINE_TAB;
    /**
     * Read from the "TAB" argument in onCreate.
     */
    private FeatureTab initialTab = FeatureTab.BOOK_TAB;

    /**
     * Only the first catalog fragment that a get*Tab call creates is told it is visible at once.
     * buildTabs tries magazine first, so that tab usually takes this flag.
     */
    private boolean firstLoad = true;
    // Tab Data
    private List<FeatureTab> tabTypes = new ArrayList<>();

    /**
     * Handed to every catalog fragment as its scroll listener by setFragmentCallbacks, but only
     * when it is non-null.
     */
    private com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener eventCallback;

    /**
     * Created in onCreate with the SHOP click type. Each item action records its event here before
     * doing its work.
     */
    private ItemClickTracker analyticsTracker;

    /**
     * Remembered by playAudioSample so that a later stop can report the pause against the sample
     * that was playing.
     */
    private MagazineInfo lastPlayedMagazine;

    /**
     * The action sink for catalog rows. It is given to each catalog fragment through
     * setDataSource, to the explore dialog and to DownloadListenerHolder, and each override
     * forwards to one private method of this fragment.
     */
    private melnevex.libv3.download.callback.MagazineActions magazineActions = new MagazineActions() {

        @Override
        public void downloadMagazine(MagazineInfo magazineInfo, Runnable runnable) {
            // Records a listen-now event, then opens the item's audio library entry through
            // toggleAudioLibrary.
            analyticsTracker.withMagazine(magazineInfo).trackListenNow(getActivity());
            toggleAudioLibrary(magazineInfo);
        }

        @Override
        public void resumeDownload(ServiceObserveManager spiceManager, String code) {
            // The handler gets pageListener, so its content-link events come back into the
            // pending-code logic below.
            new DeepLinkHandler(spiceManager, getActivity(), code, pageListener);
        }

        @Override
        public boolean isDownloaded(MagazineInfo magazineInfo) {
            // Answers from the session's entitlements, not from downloaded files.
            return isSubscribed(magazineInfo);
        }

        @Override
        public void setDownloadState(MagazineInfo magazineInfo, int position) {
            // Storage permission comes first. If it is missing, the request starts and this call
            // ends, so the user has to trigger the action again after granting it.
            analyticsTracker.withMagazine(magazineInfo).trackReadNow(getActivity());
            PermissionRequest permissionRequest = new PermissionRequest(getActivity(),
                    getString(AppResources.StringIds.permission_rationale), PermissionRequest.STORAGE_PERMISSIONS);
            if (!permissionRequest.hasPermissions()) {
                permissionRequest.start();
                return;
            }
            // A false result from the screen check stops the action before any library lookup.
            if (!AppConfig.getInstance().checkScreenConfig(getActivity(), -1)) {
                return;
            }
            // Reaches addOrEditLibrary only after both checks pass.
            addOrEditLibrary(magazineInfo, position);
        }

        @Override
        public void setPageProgress(MagazineInfo magazineInfo, int position) {
            // Subscribes or unsubscribes, depending on the current entitlement.
            toggleSubscription(magazineInfo);
        }

        @Override
        public void removeMagazine(MagazineInfo magazineInfo) {
            analyticsTracker.withMagazine(magazineInfo).trackPreview(getActivity());
            // Records a preview and opens the issue dialog, always typed as MAGAZINE.
            openBookIssue(magazineInfo, ContentType.MAGAZINE);
        }

        @Override
        public void refreshView(MagazineInfo magazineInfo, BaseAdapter baseAdapter) {
            analyticsTracker.withMagazine(magazineInfo).trackPlaySample(getActivity());
            // Records a sample play and starts the audio sample, so that the adapter can redraw
            // its play state.
            playAudioSample(magazineInfo, baseAdapter);
        }

        @Override
        public boolean canDownload(MagazineInfo magazineInfo, int type) {
            // True only when the issue is stored locally as a buffet entry. The type argument
            // plays no part.
            return isInLibrary(magazineInfo.getIssueCode());
        }

        @Override
        public boolean isNetworkAvailable() {
            // Reports a pause for the last sample played, if there was one, and stops the player.
            // It always returns true.
            if (lastPlayedMagazine != null)
                analyticsTracker.withMagazine(lastPlayedMagazine).trackPauseSample(getActivity());
            AppUtilities.getInstance().stopAndClear();
            return true;
        }

        @Override
        public void openMagazine(int contentType, String content, MagazineInfo magazineInfo) {
            // For MAGAZINE the content argument is replaced with the item's issue code. For
            // SKILLLANE the code comes from the item's link. Every other type keeps the content
            // argument as the code.
            if (contentType == ContentType.MAGAZINE.getIntValue()) content = magazineInfo.getIssueCode();
            if (contentType == ContentType.SKILLLANE.getIntValue()) {
                ContentActions2.ContentActionsBuilder builder = ContentActions2.builder(spiceManager.getSpiceManager(), getActivity());
                BookInfo bookInfo = new BookInfo();
                bookInfo.setCoverUrl(magazineInfo.getImageUrl());
                bookInfo.setMagazineName(magazineInfo.getTitle());
                bookInfo.setIssueName(magazineInfo.getSubTitle());
                bookInfo.setMagazineType(contentType);
                bookInfo.setCode(magazineInfo.getLink());
                bookInfo.setMatureContent(magazineInfo.isMatureContent());
                // The course branch differs from the else branch only in where BookInfo's code
                // comes from.
                builder.onLinkOpened(new FeatureBookInfoAdapter(bookInfo), magazineInfo.getTitle());
            } else {
                ContentActions2.ContentActionsBuilder builder = ContentActions2.builder(spiceManager.getSpiceManager(), getActivity());
                BookInfo bookInfo = new BookInfo();
                bookInfo.setCoverUrl(magazineInfo.getImageUrl());
                bookInfo.setMagazineName(magazineInfo.getTitle());
                bookInfo.setIssueName(magazineInfo.getSubTitle());
                bookInfo.setMagazineType(contentType);
                bookInfo.setCode(content);
                bookInfo.setMatureContent(magazineInfo.isMatureContent());
                builder.onLinkOpened(new FeatureBookInfoAdapter(bookInfo), magazineInfo.getTitle());
            }
        }

        @Override
        public void setDownloadFlag(MagazineInfo magazineInfo, int contentType, boolean libraryFlag) {
            // The libraryFlag argument is not read. The direction is chosen from the local
            // database state inside toggleLibrary.
            toggleLibrary(magazineInfo, contentType);
        }

        @Override
        public void setPriority(MagazineInfo magazineInfo, int contentType) {
            analyticsTracker.withMagazine(magazineInfo).trackTrySample(getActivity());
            // Records a try-sample event, then opens the issue through LibraryItemOpener.
            showIssueOptions(magazineInfo, contentType);
        }

        @Override
        public void cancelAllDownloads() {

        }
    };

    /**
     * Adds or removes an issue from the user's library, choosing the direction from local state.
     * When access is denied it returns with no request and no event. A missing local record is
     * replaced by a freshly built one, so both requests always have an issue code. A record that
     * exists without the buffet flag counts as not in the library, so the add path runs for it.
     */
    private void toggleLibrary(MagazineInfo magazineInfo, int contentType) {
        UserLibraryInfo libraryInfo;
        if (!LibraryUtils.isAccessAllowed(tabActivity, magazineInfo.getPermissionLevel(), magazineInfo.isDisney())) {
            return;
        }

        // The local library database is opened per user, keyed by the user id turned into a
        // string.
        libraryInfo = OrmUserLibraryDatabaseManager.getInstance(
                getContext(),
                String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfoByIssueCode(magazineInfo.getIssueCode());

        if (libraryInfo == null) {
            libraryInfo = buildUserLibraryInfo(magazineInfo, contentType);
        }

        if (this.isInLibrary(magazineInfo.getIssueCode())) {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(
                    "discover-item-option",
                    "remove-from-library",
                    magazineInfo.getTitle() + " | " + magazineInfo.getSubTitle(),
                    getActivity());

            removeFromLibrary(libraryInfo, contentType);
        } else {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(
                    "discover-item-option",
                    "add-to-library",
                    magazineInfo.getTitle() + " | " + magazineInfo.getSubTitle(),
                    getActivity());

            addToLibrary(libraryInfo, contentType);
        }
    }

    /**
     * Sends a PUT library request for the issue. On success the record is marked buffet and saved
     * locally, which makes isInLibrary return true for it from then on. On failure only the dialog
     * is closed, and local state is left as it was.
     */
    private void addToLibrary(UserLibraryInfo libraryInfo, int contentType) {
        analyticsTracker.withUserLibrary(libraryInfo).trackAddToLibrary(getActivity());
        // Lazily creates the shared dialog, or closes one left open by an earlier request so that
        // only one wait message shows.
        if (loadingDialog == null)
            loadingDialog = new AutoDismissDialog(getActivity());
        else if (loadingDialog.isDialogShowing())
            loadingDialog.dismissDialog();

        loadingDialog.show(true, getString(ResourceIds.StringIds.please_wait));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserSession()
                .getState().getAuthApi2().createLibraryRequest(org.springframework.http.HttpMethod.PUT,
                        libraryInfo.getIssueCode(),
                        contentType,
                        AppConfig.getInstance().getDeviceId());

        spiceManager.getSpiceManager().execute(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                SettingManager.getInstance().getListener().refreshAll();
                // Buffet is set before saving, because isInLibrary counts only buffet records.
                libraryInfo.setIsBuffet(true);
                LibrarySync.saveUserLibraryInfo(getActivity(), libraryInfo, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey());
                loadingDialog.dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadingDialog.dismissDialog();
            }
        });
    }

    /**
     * Sends a DELETE library request for the issue. Only on success is the local record removed,
     * so a failed call leaves the item shown as in the library.
     */
    private void removeFromLibrary(UserLibraryInfo libraryInfo, int contentType) {
        analyticsTracker.withUserLibrary(libraryInfo).trackRemoveFromLibrary(getActivity());
        if (loadingDialog == null)
            loadingDialog = new AutoDismissDialog(getActivity());
        else if (loadingDialog.isDialogShowing())
            loadingDialog.dismissDialog();

        loadingDialog.show(true, getString(ResourceIds.StringIds.please_wait));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserSession()
                .getState().getAuthApi2().createLibraryRequest(org.springframework.http.HttpMethod.DELETE,
                        libraryInfo.getIssueCode(),
                        contentType,
                        AppConfig.getInstance().getDeviceId());

        spiceManager.getSpiceManager().execute(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                SettingManager.getInstance().getListener().refreshAll();
                LibrarySync.removeUserLibraryInfo(getActivity(),
                        libraryInfo,
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey());
                loadingDialog.dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadingDialog.dismissDialog();
            }
        });
    }

    /**
     * When access is denied it does nothing and records no event. Otherwise the current
     * entitlement decides between unsubscribe and subscribe.
     */
    private void toggleSubscription(MagazineInfo magazineInfo) {
        if (LibraryUtils.isAccessAllowed(tabActivity, magazineInfo.getPermissionLevel(), magazineInfo.isDisney())) {
            if (isSubscribed(magazineInfo)) {
                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(
                        "discover-item-option",
                        "unsubscribe",
                        magazineInfo.getTitle() + " | " + magazineInfo.getSubTitle(),
                        getActivity());

                unsubscribe(magazineInfo);
            } else {
                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(
                        "discover-item-option",
                        "subscribe",
                        magazineInfo.getTitle() + " | " + magazineInfo.getSubTitle(),
                        getActivity());

                subscribe(magazineInfo);
            }
        }
    }

    /**
     * Subscribes using the user id and the magazine code. On success it reloads the account lists
     * through refreshSubscriptions instead of editing entitlements here.
     */
    private void subscribe(MagazineInfo magazineInfo) {
        analyticsTracker.withMagazine(magazineInfo).trackSubscribe(getActivity());
        if (loadingDialog == null)
            loadingDialog = new AutoDismissDialog(getActivity());
        else if (loadingDialog.isDialogShowing())
            loadingDialog.dismissDialog();

        loadingDialog.show(true, getString(ResourceIds.StringIds.please_wait));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserSession()
                .getState().getAuthApi2().createSubscribeRequest(
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(),
                        magazineInfo.getCode(),
                        true,
                        AppConfig.getInstance().getDeviceId());

        spiceManager.getSpiceManager().execute(request, new RequestListener<MagazineSubscriptionList>() {
            @Override
            public void onRequestSuccess(MagazineSubscriptionList subscriptionList) {
                refreshSubscriptions();
                loadingDialog.dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadingDialog.dismissDialog();
            }
        });
    }

    /**
     * Unsubscribes the magazine code. On success it removes the entitlement from the in-memory
     * account at once, so isSubscribed turns false without a reload.
     */
    private void unsubscribe(MagazineInfo magazineInfo) {
        analyticsTracker.withMagazine(magazineInfo).trackUnsubscribe(getActivity());
        if (loadingDialog == null)
            loadingDialog = new AutoDismissDialog(getActivity());
        else if (loadingDialog.isDialogShowing())
            loadingDialog.dismissDialog();

        loadingDialog.show(true, getString(ResourceIds.StringIds.please_wait));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserSession()
                .getState().getAuthApi2().createUnsubscribeRequest(
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(),
                        magazineInfo.getCode(),
                        AppConfig.getInstance().getDeviceId());

        spiceManager.getSpiceManager().execute(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                UserSessionManager.getInstance().getUserSession().getAccount().removeEntitlement(magazineInfo.getCode());
                loadingDialog.dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();
                loadingDialog.dismissDialog();
            }
        });
    }

    /**
     * Loads the account lists again after a subscribe. Only a failure is surfaced, as a short
     * toast with the error message.
     */
    private void refreshSubscriptions() {
        ListLoader.create().setSpiceManager(spiceManager.getSpiceManager()).setListener(new ResultCallback<ResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(ResultWrapper response) {

            }
        }).load(getActivity());
    }

    /**
     * Set by onFinished (issue code) and onFailed (magazine code), then read and cleared by the
     * next matching onProgress event.
     */
    private String pendingIssueCode;
    private String pendingMagazineCode;
    private String buyPackageId;
    private String buyPackageType;
    /**
     * Armed by onReset and consumed by the first "shelf" progress event after it.
     */
    private boolean shelfPending;

    /**
     * Passed to every catalog fragment by setPageListener and to DeepLinkHandler. It turns link
     * events into detail loads, dialogs and settings-listener calls.
     */
    private melnevex.libv3.download.callback.DownloadCallback pageListener = new DownloadCallbackAdapter() {
        @Override
        public void onStart() {
            SettingManager.getInstance().getListener().setRefreshing(true);
        }

        @Override
        public void onProgress(final String code, final int nameId) {
            // An "m", "b" or "au" event with a magazine code but no issue code replays onFailed,
            // which loads the detail by code again. For example, after onFailed("X"), a "b" event
            // loads X again and then clears both fields. Any other combination just clears them.
            if (code.equals("m") || code.equals("b") || code.equals("au")) {
                if (pendingIssueCode == null && pendingMagazineCode != null) {
                    onFailed(pendingMagazineCode, nameId);
                }
                pendingMagazineCode = null;
                pendingIssueCode = null;
            } else if (code.equals("mi")) {
                if (pendingMagazineCode != null) {
                    onFinished(pendingMagazineCode, pendingIssueCode, nameId);
                }
                pendingMagazineCode = null;
                pendingIssueCode = null;
            } else if (code.equals("shelf")) {
                // A shelf message appears only after onReset has set shelfPending. The
                // flag is reset so that a second "shelf" progress event shows nothing.
                if (shelfPending) {
                    SettingManager.getInstance().getListener().showAlert(getActivity().getString(ResourceIds.StringIds.shelf_message), "");
                    shelfPending = false;
                }
            } else if (code.equals("buypack")) {
                // Opens the detail for the id and type stored by the latest onMessage. Until
                // onMessage runs, both values are null.
                SettingManager.getInstance().getListener().openDetail(buyPackageId, buyPackageType);
            }
        }

        @Override
        public void onFinished(String code, String issueCode, int nameId) {
            // Stores the pair so that a later "mi" progress event can replay this load.
            pendingIssueCode = issueCode;
            pendingMagazineCode = code;
            loadMagazineDetail(issueCode, code, nameId);
        }

        @Override
        public void onFailed(String code, int type) {
            // A null code is ignored and leaves the pending fields as they were.
            if (code == null) return;

            pendingMagazineCode = code;
            loadMagazineByCode(code, type);
        }

        @Override
        public void onReset() {
            shelfPending = true;
        }

        @Override
        public void onControllerReady(DownloadController downloadController) {
            SettingManager.getInstance().getListener().setLoading(false);
        }

        @Override
        public void onClear() {
            SettingManager.getInstance().getListener().setRefreshing(false);
        }

        @Override
        public void onMessage(String id, String type) {
            buyPackageId = id;
            buyPackageType = type;
        }

        @Override
        public void onPaused(boolean pause) {

        }

        @Override
        public void onIssueSelected(String urlName) {

        }

        @Override
        public void onRemoved(String treeId) {
            // For an unregistered session this behaves as if the controller were ready, which
            // clears the loading state.
            if (!UserSessionManager.getInstance().getUserSession().isRegistered())
                onControllerReady(null);
        }

        @Override
        public void onTypeChanged(ContentType contentType) {

        }

        @Override
        public void onListLoaded(String event, String category, String actionId, List<LaunchItem> auth) {
            getActivityTracker().trackPurchase(event, category, actionId, auth, "Protocol Handler");
        }

        @Override
        public void onTypeRemoved(ContentType contentType) {
            SettingManager.getInstance().getListener().openContentType(contentType);
        }

        @Override
        public void onTypeUpdated(ContentType contentType, String path) {
            // Builds filter arguments for the explore dialog, but only for BOOK, AUDIO and
            // DISNEYBOOK. Other types, or a null or empty path, keep the blank title, id 0 and
            // empty key. The branches are checked in order, so "x/free?cat=3" takes the free
            // branch. "new" gives the title "New arrival" and id 0, and "free" gives key "free"
            // and id -1.
            String filter_title = "";
            String filter_cat_name = "";
            String filter_key = "";
            int filter_cat_id = 0;
            if (contentType == ContentType.BOOK || contentType == ContentType.AUDIO || contentType == ContentType.DISNEYBOOK) {
                if (path != null && !path.isEmpty()) {
                    if (path.equals("new")) {
                        filter_title = "New arrival";
                        filter_cat_id = 0;
                        filter_cat_name = "";
                        filter_key = "";
                    } else if (path.contains("free")) {
                        filter_title = "";
                        filter_cat_id = -1;
                        filter_cat_name = "";
                        filter_key = "free";
                    } else {
                        // Example: "list?cat=12" gives key "12" with name "categoryId". The key is
                        // everything after the marker, so "?cat=12&s=1" gives "12&s=1". A path
                        // with neither marker gets id -1 and blank fields.
                        if (path.contains("?cat=")) {
                            filter_title = "";
                            filter_cat_id = -1;
                            filter_key = path.substring(path.indexOf("?cat=") + "?cat=".length());
                            filter_cat_name = "categoryId";
                        } else if (path.contains("?pub=")) {
                            filter_title = "";
                            filter_cat_id = -1;
                            filter_key = path.substring(path.indexOf("?pub=") + "?pub=".length());
                            filter_cat_name = "publisherId";
                        } else {
                            filter_cat_id = -1;
                        }
                    }
                }

            }

            // The dialog starts from an empty ListMagazine and reports its item actions to the
            // same magazineActions as the tabs do.
            ExploreDialogFragment dialogFragment = ExploreDialogFragment.newInstance(filter_title, filter_cat_id, path, filter_key, filter_cat_name, contentType, new ListMagazine());
            dialogFragment.setListener(magazineActions);
            dialogFragment.show(getActivity().getSupportFragmentManager(), DiscoverMainTabFragment.BROWSE_TAG);
        }

    };

    /**
     * An empty issue code makes loadMagazineDetail pick the issue from the content type.
     */
    private void loadMagazineByCode(String code, int type) {
        loadMagazineDetail("", code, type);
    }

    /**
     * Fetches a content detail by code and opens it through magazineActions.openMagazine. On
     * success the issue code is chosen as follows: a non-empty issueCode wins, MAGAZINE uses the
     * latest issue, AUDIO uses the code itself, and other types use the code. For example, audio
     * code "123" sets the audio id to 123, while "abc" logs the parse error and leaves the id at
     * 0.
     */
    private void loadMagazineDetail(final String issueCode, final String code, int type) {
        spiceManager.requestMagazineDetail3(code, type, new ResultCallback<MagazineDetailCore>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                app.util.Logger.debug("requestError", error.getMessage());
                // A failure ends here with a toast, so nothing opens.
                Toast.makeText(getActivity(), "not found magazine", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(MagazineDetailCore issue) {
                MagazineDetail magazineDetail = issue.getData();
                if (!TextUtils.isEmpty(issueCode)) {
                    magazineDetail.setIssueCode(issueCode);
                } else {
                    if (type == ContentType.MAGAZINE.getIntValue()) {
                        magazineDetail.setIssueCode(magazineDetail.getLatestIssueCode());
                    } else if (type == ContentType.AUDIO.getIntValue()) {
                        magazineDetail.setIssueCode(code);
                        int audioId = 0;
                        try {
                            audioId = Integer.parseInt(code);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        magazineDetail.setAudioId(audioId);
                    } else {
                        magazineDetail.setIssueCode(code);
                    }
                }
                String imageUrl;
                // Audio details keep their image under a different getter. An empty URL leaves the
                // detail's own image untouched, but it is still copied into the MagazineInfo.
                if (type == ContentType.AUDIO.getIntValue()) {
                    imageUrl = magazineDetail.getCoverUrl();
                } else {
                    imageUrl = magazineDetail.getCoverImageUrl();
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    magazineDetail.setImageUrl(imageUrl);
                }

                MagazineInfo magazineInfo = new MagazineInfo();
                magazineInfo.setIssueCode(magazineDetail.getIssueCode());
                magazineInfo.setImageUrl(imageUrl);
                magazineInfo.setTitle(magazineDetail.getTitle());
                magazineInfo.setSubTitle(magazineDetail.getSubTitle());
                magazineActions.openMagazine(type, magazineDetail.getIssueCode(), magazineInfo);
            }
        });
    }

    private boolean isSubscribed(MagazineInfo magazineInfo) {
        // The code is upper-cased before the entitlement lookup.
        return UserSessionManager.getInstance().getUserSession().getAccount().hasEntitlement(magazineInfo.getCode().toUpperCase());
    }

    /**
     * Without an adapter this does nothing. Otherwise the page change is posted, so it runs after
     * the current layout pass and any adapter change still pending.
     */
    private void selectTab(FeatureTab featureTab) {
        if (viewPager == null || viewPager.getAdapter() == null) return;

        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(getTabPosition(featureTab));
            }
        });
    }

    public static final String ME_URL_PREFIX = "me://";
    public static final String MI_PREFIX = "mi/";
    public static final String B_PREFIX = "b/";
    public static final String AU_PREFIX = "au/";
    public static final String COMIC_PREFIX = "comic/";

    /**
     * The fragment-manager tag for the explore dialog opened by onTypeUpdated.
     */
    public static final String BROWSE_TAG = "BROWSE";

    /**
     * Collects the tabs the selected catalog supports, always in the order magazine, book, audio,
     * disney and course, and rewrites tabTypes, tabTitles and tabDescriptions to match. Example: a
     * catalog with only magazine and audio sections gives titles [magazine, audio] and types
     * [MAGAZINE_TAB, AUDIO_TAB]. The selected catalog must be non-null, because its sections are
     * read directly. Fragments come from the get*Tab caches, so repeat calls return the same
     * instances.
     */
    private Fragment[] buildTabs(boolean reload) {
        swipeRefresh.updateRefreshing(false);
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        tabTypes.clear();
        if (catalogInfo.getCatalogMagazine() != null) {
            fragments.add(getMagazineTab(reload));
            titles.add(getString(ResourceIds.StringIds.magazine));
            tabTypes.add(FeatureTab.MAGAZINE_TAB);
            descriptions.add(getString(ResourceIds.StringIds.magazine_tab_description));
        }
        if (catalogInfo.getCatalogBook() != null) {
            fragments.add(getBookTab(reload));
            titles.add(getString(ResourceIds.StringIds.book));
            tabTypes.add(FeatureTab.BOOK_TAB);
            descriptions.add(getString(ResourceIds.StringIds.book_tab_description));
        }
        if (catalogInfo.getCatalogAudio() != null) {
            fragments.add(getAudioTab(reload));
            titles.add(getString(ResourceIds.StringIds.audio));
            tabTypes.add(FeatureTab.AUDIO_TAB);
            descriptions.add(getString(ResourceIds.StringIds.audio_tab_description));
        }
        // The fourth tab also needs a registered session whose token grants that content access.
        if (catalogInfo.getCatalogDisneyBooks() != null && UserSessionManager.getInstance().getUserSession().isRegistered()
                && UserSessionManager.getInstance().getUserSession().getAccount().getToken().hasDisneyContentAccess()) {
            fragments.add(getDisneyTab(reload));
            titles.add(getString(ResourceIds.StringIds.disney));
            tabTypes.add(FeatureTab.DISNEY_TAB);
            descriptions.add(getString(ResourceIds.StringIds.disney_tab_description));
        }
        // The course tab also needs corporate info with its course flag set.
        if (catalogInfo.getCatalogSkillLane() != null
                && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null
                && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isSkillLaneEnabled()) {
            fragments.add(getCourseTab(reload));
            titles.add(getString(ResourceIds.StringIds.courses_online));
            tabTypes.add(FeatureTab.COURSES_ONLINE_TAB);
            descriptions.add(getString(ResourceIds.StringIds.courses_online_tab_description));
        }
        tabTitles = titles.toArray(new String[titles.size()]);
        tabDescriptions = descriptions.toArray(new String[descriptions.size()]);
        return fragments.toArray(new Fragment[fragments.size()]);
    }

    /**
     * Opens the issue with the context held by ObServiceContext, which must be a FragmentActivity,
     * rather than with this fragment's activity.
     */
    private void showIssueOptions(MagazineInfo magazineInfo, final int contentType) {
        LibraryItemOpener itemOpener = new LibraryItemOpener();
        itemOpener.openMagazine((FragmentActivity) ObServiceContext.getInstance().getContext(),
                magazineInfo.getIssueCode(), magazineInfo, contentType);
    }

    /**
     * True only when a local record exists for the issue and carries the buffet flag. An issue
     * that is not stored gives false.
     */
    private boolean isInLibrary(final String issueCode) {
        UserLibraryInfo libraryInfo = null;
        libraryInfo = OrmUserLibraryDatabaseManager.getInstance(
                getContext(),
                String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfoByIssueCode(issueCode);

        return libraryInfo != null && libraryInfo.isBuffet();
    }


    /**
     * Finds a page by matching its localized title instead of its index, because the set of tabs
     * varies by catalog and account. An enum value with no label, no matching page, or a missing
     * adapter all give 0. NEWSPAPER_TAB and NOVEL_TAB are never built by buildTabs, so they always
     * resolve to 0.
     */
    private int getTabPosition(FeatureTab tabType) {
        String label = "";

        switch (tabType) {
            case BOOK_TAB:
                label = getString(ResourceIds.StringIds.book);
                break;
            case MAGAZINE_TAB:
                label = getString(ResourceIds.StringIds.magazine);
                break;
            case NEWSPAPER_TAB:
                label = getString(ResourceIds.StringIds.newspaper);
                break;
            case AUDIO_TAB:
                label = getString(ResourceIds.StringIds.audio);
                break;
            case COURSES_ONLINE_TAB:
                label = getString(ResourceIds.StringIds.courses_online);
                break;
            case NOVEL_TAB:
                label = getString(ResourceIds.StringIds.novel);
                break;
            case DISNEY_TAB:
                label = getString(ResourceIds.StringIds.disney);
                break;
            default:
                break;
        }

        if (viewPager != null && viewPager.getAdapter() != null)
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                if (viewPager.getAdapter().getPageTitle(i).equals(label)) {
                    return i;
                }
            }

        return 0;
    }

    // Build Tracking event on each tab selection

    private void handleTabSelected(int newTabPosition) {
        // Compares the selected page's title with each known label. The first match records a
        // screen view and tells that catalog fragment it is visible. The course tab is reported as
        // "video". Newspaper and novel titles are only tracked, because buildTabs creates no
        // fragment for them.
        if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getString(ResourceIds.StringIds.magazine))) {
            this.trackTabEvent("magazine");
            magazineFragment.onVisible();

        } else if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.book))) {
            this.trackTabEvent("book");
            bookFragment.onVisible();

        } else if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.newspaper))) {
            this.trackTabEvent("newspaper");

        } else if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.audio))) {
            this.trackTabEvent("audio");
            audioFragment.onVisible();

        } else if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.disney))) {
            this.trackTabEvent("disney");
            disneyFragment.onVisible();

        } else if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.courses_online))) {
            this.trackTabEvent("video");
            courseFragment.onVisible();

        } else if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.novel))) {
            this.trackTabEvent("novel");

        } else if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.courses_online))) {
            this.trackTabEvent("video");

        }
    }

    /**
     * Sends one screen view under this fragment's screen name, with the tab name in custom
     * dimension 6 next to fixed values in the other dimensions.
     */
    private void trackTabEvent(String tabName) {
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication())
                .getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, "buffet-mode")
                .setCustomDimension(15, "featured")
                .setCustomDimension(6, tabName)
                .setCustomDimension(10, "")
                .build());
    }

    /**
     * Rebuilds the whole pager from the current catalog. It stops early if the activity is
     * finishing or this fragment is detached, because views and resources may be gone. Each call
     * makes a new adapter and page listener, resets the pager to the first page, and hides the
     * strip when there are zero or one tabs.
     */
    private void setupTabs(final boolean reload) {
        if (getActivity().isFinishing()) {
            return;
        }

        if (isDetached()) {
            return;
        }

        final Fragment fragments[] = this.buildTabs(reload);

        // Applies the listener again, so fragments that buildTabs has just created also receive
        // it.
        if (pageListener != null)
            setPageListener(pageListener);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.tabs);
        viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.pager);
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabCount = tabTitles.length;
        // Keeping every page offscreen-alive means the cached catalog fragments are not destroyed
        // when the user swipes away from them.
        viewPager.setOffscreenPageLimit(tabCount);
        tabStrip.setIndicatorColor(getActivity().getResources().getColor(ResourceIds.ColorIds.tab_indicator));
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
        tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
        tabStrip.setTextSize((int) getContext().getResources().getDimension(ResourceIds.DimenIds.tab_text_size));
        tabStrip.setViewPager(viewPager);
        // Always starts on the first page. Callers such as refreshTabs and setPageAdapter move it
        // afterwards through selectTab.
        viewPager.setCurrentItem(0);
        this.setFragmentCallbacks(fragments);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Informs the host first, then records analytics, then updates currentTab, so
                // getTabTypeAt reads the adapter that is now installed.
                FragmentTabs.getInstance().onTabPageChanged();
                // called when a new tab is selected
                handleTabSelected(position);

                currentTab = getTabTypeAt(position);

                // Every page comes from a get*Tab method, so the cast to CatalogFragment holds.
                CatalogFragment fragment = (CatalogFragment) fragments[position];
                if (fragment != null) {
                    // On page selected so need to enable auto play on banner
                    fragment.setBannerAutoPlay(true);
                }
                //Disable Other banner playback on view change
                for (int i = 0; i < fragments.length; i++) {
                    CatalogFragment catalogFragment = (CatalogFragment) fragments[i];
                    if (catalogFragment != null && !catalogFragment.equals(fragment)) {
                        catalogFragment.setBannerAutoPlay(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (tabTitles.length <= 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }

        // Reaches the tab views through the strip's first child layout. Any failure is swallowed,
        // so the only effect is that the accessibility descriptions are missing.
        try {
            int tabLength = viewPager.getAdapter().getCount();

            if (tabDescriptions.length == tabLength) {
                for (int i = 0; i < tabLength; i++) {
                    TextView textView = (TextView) ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(i).findViewById(AppResources.ViewIds.tab_title);
                    if (textView != null) {
                        textView.setContentDescription(tabDescriptions[i]);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Gives every built fragment the shared scroll listener. Nothing is set while eventCallback is
     * null.
     */
    private void setFragmentCallbacks(Fragment[] fragments) {
        for (int i = 0; i < fragments.length; i++) {
            CatalogFragment fragment = (CatalogFragment) fragments[i];
            if (fragment != null && eventCallback != null) {
                fragment.setScrollListener(eventCallback);
            }
        }
    }

    // ____ Tab Life Cycle

    /*
        Tab Fragment Life Cycle
        Constructor
        onCreate()
            onCreateView()
                onViewCreated()
                    onActivityCreated()
                        onStart()
                            onResume()


        onPause() -> onStop() -> onSaveInstanceState()
        onStop() -> onDestroyView() -> onDestroy()
        onDestroy() -> onDetach()

    */

    public static DiscoverMainTabFragment newInstance(FeatureTab initialTab) {
        // The initial tab travels in the arguments under "TAB", so it survives fragment
        // recreation.
        DiscoverMainTabFragment fragment = new DiscoverMainTabFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAB", initialTab);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("20210424", "DiscovetMainTabFragment onCreate");

        // Throws an Error instead of running without the host, because toggleLibrary, onStop and
        // other methods call tabActivity directly.
        if (getActivity() instanceof FragmentTabs) {
            tabActivity = (FragmentTabs) getActivity();
        } else {
            throw new Error("DiscoverMainTabFragment must start on FragmentTab");
        }

        Bundle bundle = getArguments();

        if (bundle != null) {
            initialTab = (FeatureTab) bundle.getSerializable("TAB");
        }

        progressDialog = new AutoDismissDialog(getActivity());
        analyticsTracker = new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP);

        // When a catalog is selected, the listener marks it loaded, restarts the existing
        // fragments, rebuilds the tabs through reloadCatalog, and then closes the progress dialog
        // opened by a refresh.
        catalogLoader = new CatalogManager();
        catalogLoader.setContext(getContext()).setService(this.spiceManager).setListener(new CatalogManager.CatalogSelectionListener() {
            @Override
            public void onSelected(boolean reload) {
                catalogLoaded = true;
                reloadTabs();
                reloadCatalog(reload);
                progressDialog.dismissDialog();
            }
        });

        // Registers magazineActions with the process-wide holder, replacing whatever listener it
        // held before.
        DownloadListenerHolder.getInstance().setListener(magazineActions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept and returned again when the view is recreated, so tab setup
        // runs from here only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_discover_main_tab, container, false);
            setBannerAutoPlayOnLoad(false);
        }

        return rootView;
    }

    /**
     * Prepares the refresh helper and then either starts a catalog refresh or builds the tabs.
     * With corporate info present and no refresh in progress, it shows progress and asks for a
     * catalog update, which reaches this method again through the listener. Once isLoading is
     * true, later calls before the next onStart take the else branch. That branch does nothing
     * without a selected catalog. Corporate accounts reload their corporate user first, and
     * setupTabs runs on either outcome.
     */
    public void setBannerAutoPlayOnLoad(final boolean reload) {
        swipeRefresh = new RefreshHelper(getActivity(), (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipe_refresh), null);
        swipeRefresh.getSwipeLayout().setEnabled(false);

        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null && !isLoading) {
            progressDialog.show(false, "Loading");

            this.refreshTabs(false);

            isLoading = true;
        } else {
            if (CatalogStore.getInstance().getSelectedCatalog() != null) {
                if (UserSessionManager.getInstance().getUserSession().getAccount().isCorporate()) {
                    CorpUserLoader.create()
                            .configure(
                                    UserSessionManager.getInstance().getUserSession().getAccount().getToken(),
                                    spiceManager.getSpiceManager()
                            ).setListener(new ResultCallback<AuthorInfoResponse>() {
                        @Override
                        public void onRequestFailure(ErrorData error) {
                            setupTabs(reload);
                        }

                        @Override
                        public void onRequestSuccess(AuthorInfoResponse response) {
                            // The corporate info is stored before setupTabs, so that buildTabs'
                            // course-tab check sees the fresh value.
                            UserSessionManager.getInstance().getUserSession().getAccount().setCorporateInfo(response.getData());

                            if (response.getData() != null) {
                                // This follow-up request only logs its outcome. setupTabs below
                                // runs without waiting for it.
                                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi2().newCorpDataRequest();
                                spiceManager.getSpiceManager().execute(request, new RequestListener<SkillLaneResponse>() {
                                    @Override
                                    public void onRequestSuccess(SkillLaneResponse skillLane) {
                                        app.util.Logger.info("pzd40", "set corp data update success");
                                    }

                                    @Override
                                    public void onRequestFailure(SpiceException spiceException) {
                                        app.util.Logger.info("pzd40", "set corp data update failed");
                                    }
                                });
                            }

                            setupTabs(reload);
                        }
                    }).load(getActivity());
                } else {
                    setupTabs(reload);
                }
            }
        }
    }

    /**
     * Jumps to the last page without animation, then animates to the requested position 800 ms
     * later through a Handler on the calling thread's looper.
     */
    @Override
    public void onPositionChanged(final int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(position, true);
                }
            }, 800);
        }
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected String getScreenName() {
        // The screen name that trackTabEvent reports with every tab view.
        return "shop";
    }

    /**
     * Always stores the tab. It is applied at once only when the pager exists; otherwise a later
     * refreshTabs selects it.
     */
    @Override
    public void setPageAdapter(FeatureTab tab) {
        currentTab = tab;

        if (viewPager != null)
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    selectTab(currentTab);
                }
            });
    }

    @Override
    public void onPause() {
        // Pausing image loading here pairs with the resume in onResume.
        ImageLoader.getInstance().pause();
        super.onPause();
    }

    public int getCurrentTabIndex() {
        // Gives 0 before setupTabs has created the pager.
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
    }

    /**
     * Clears isLoading so a new start cycle may run one refresh, and starts spiceManager before
     * any request can be issued. A catalog that is already stored but not yet marked loaded is
     * applied to the fragment registered under the discover tag. With no catalog, a load is
     * requested and the refresh indicator is shown from the main looper. Once loaded, the
     * indicator shows whenever the store has no catalog.
     */
    @Override
    public void onStart() {
        super.onStart();

        isLoading = false;

        this.sendScreenToTracker();

        FragmentTabs.setDebugEnabled(true);
        this.spiceManager.start(getActivity());

        if (!catalogLoaded) {
            if (CatalogStore.getInstance().getSelectedCatalog() != null) {
                swipeRefresh.updateRefreshing(false);
                catalogLoaded = true;

                // The fragment found under the discover tag is cast to this class, so that tag
                // must belong to a DiscoverMainTabFragment.
                Fragment mainFragment = getFragmentManager().findFragmentByTag(getResources().getString(ResourceIds.StringIds.discover_tab_tag));
                if (mainFragment != null) {
                    DiscoverMainTabFragment fragment = (DiscoverMainTabFragment) mainFragment;
                    fragment.reloadTabs();
                    fragment.reloadCatalog(false);
                }

            } else {
                catalogLoader.updateCatalogPackage(false);

                final Handler handler = new Handler(getActivity().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.updateRefreshing(true);
                    }
                });

            }
        } else if (CatalogStore.getInstance().getSelectedCatalog() != null) {
            swipeRefresh.updateRefreshing(false);
        } else {
            swipeRefresh.updateRefreshing(true);
        }
    }

    @Override
    public void onStop() {
        // Clears the image memory cache and hides the host header before the service stops, so
        // nothing shown keeps cached bitmaps.
        FragmentTabs.setDebugEnabled(false);

        ImageLoader.getInstance().clearMemoryCache();

        tabActivity.hideHeader();

        // Pending requests are cancelled before the manager stops, so their listeners do not run
        // after the fragment has stopped.
        if (!keepServiceAlive) {
            spiceManager.cancelPendingRequests();
            spiceManager.stop();
        }
        super.onStop();
    }

    /**
     * Restarts loading in every fragment that exists. Tabs never built are skipped.
     */
    public void reloadTabs() {
        if (bookFragment != null)
            bookFragment.startRefresh();

        if (magazineFragment != null)
            magazineFragment.startRefresh();

        if (audioFragment != null)
            audioFragment.startRefresh();

        if (disneyFragment != null)
            disneyFragment.startRefresh();

        if (courseFragment != null)
            courseFragment.startRefresh();

    }

    public void notifyTabsVisible() {
        if (bookFragment != null)
            bookFragment.onVisible();

        if (magazineFragment != null)
            magazineFragment.onVisible();

        if (audioFragment != null)
            audioFragment.onVisible();

        if (disneyFragment != null)
            disneyFragment.onVisible();

        if (courseFragment != null)
            courseFragment.onVisible();
    }

    /**
     * Does nothing before onCreateView has inflated the root view, because setBannerAutoPlayOnLoad
     * needs it.
     */
    public void reloadCatalog(boolean reload) {
        if (rootView != null) {
            setBannerAutoPlayOnLoad(reload);
        }
    }

    /**
     * Acts only on AnalyticEvent data. REFRESH and RELOAD run the same refresh. RESET_APP first
     * shows progress and sets the effective app code back to AppConfig.defaultName.
     * RELOAD_WITH_PROGRESS adds the progress dialog before refreshing.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            AnalyticEvent event = (AnalyticEvent) data;

            if (event.getType() == AnalyticEvent.TYPE_REFRESH) {
                this.refreshTabs(false);
            } else if (event.getType() == AnalyticEvent.TYPE_RELOAD) {
                this.refreshTabs(false);
            } else if (event.getType() == AnalyticEvent.TYPE_RESET_APP) {
                progressDialog.show(false, "Loading");
                SharedPreferenceUtils.setEffectiveAppCode(getActivity(), AppConfig.defaultName);
                this.refreshTabs(false);
            } else if (event.getType() == AnalyticEvent.TYPE_RELOAD_WITH_PROGRESS) {
                progressDialog.show(false, "Loading");
                this.refreshTabs(false);
            }
        }
    }

    /**
     * With reload true, fragments restart before the catalog update is requested. selectTab only
     * re-selects currentTab if a pager adapter already exists.
     */
    private void refreshTabs(boolean reload) {
        if (reload) {
            this.reloadTabs();
        }

        catalogLoader.updateCatalogPackage(true);
        selectTab(currentTab);
    }

    private void showNotice() {
        // The footer action asks for a catalog update with the false flag, the same call onStart
        // makes when no catalog is stored.
        tabActivity.showFooterAction(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                catalogLoader.updateCatalogPackage(false);
            }
        });
    }

    // ---- Call from Manually
    public void selectTabByType(final ContentType contentType) {
        // Only MAGAZINE, AUDIO, BOOK and DISNEYBOOK have labels. Any other type keeps an empty
        // label, which matches no page. The loop reads the pager's adapter directly and is bounded
        // by tabCount, so setupTabs must have run first.
        String label = "";

        if (contentType.equals(ContentType.MAGAZINE))
            label = getString(ResourceIds.StringIds.magazine);
        else if (contentType.equals(ContentType.AUDIO))
            label = getString(ResourceIds.StringIds.audio);
        else if (contentType.equals(ContentType.BOOK))
            label = getString(ResourceIds.StringIds.book);
        else if (contentType.equals(ContentType.DISNEYBOOK))
            label = getString(ResourceIds.StringIds.disney);

        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(label)) {
                if (viewPager != null) viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Asks each existing fragment to reload its rows while keeping its scroll position.
     */
    public void refreshTabData() {
        if (bookFragment != null)
            bookFragment.refreshRowsKeepPosition();

        if (magazineFragment != null)
            magazineFragment.refreshRowsKeepPosition();

        if (audioFragment != null)
            audioFragment.refreshRowsKeepPosition();

        if (disneyFragment != null)
            disneyFragment.refreshRowsKeepPosition();

        if (courseFragment != null)
            courseFragment.refreshRowsKeepPosition();
    }

    /**
     * Stores the listener and hands it to every fragment that exists now. setupTabs calls this
     * again after buildTabs so that new fragments get it too.
     */
    public void setPageListener(DownloadCallback listener) {
        pageListener = listener;

        if (bookFragment != null)
            bookFragment.setItemClickListener(listener);

        if (magazineFragment != null)
            magazineFragment.setItemClickListener(listener);

        if (audioFragment != null)
            audioFragment.setItemClickListener(listener);

        if (disneyFragment != null)
            disneyFragment.setItemClickListener(listener);

        if (courseFragment != null)
            courseFragment.setItemClickListener(listener);

    }

    /**
     * Creates the audio fragment once. The reload flag matters only at creation. A later call
     * while the fragment is refreshing clears its loaded state and marks it visible again.
     */
    public Fragment getAudioTab(boolean reload) {
        if (audioFragment == null) {
            audioFragment = AudioCatalogFragment.newInstance(reload);
            audioFragment.setDataSource(magazineActions);
            if (firstLoad) {
                firstLoad = false;
                audioFragment.onVisible();
            }
        } else if (audioFragment.isRefreshing()) {
            audioFragment.resetLoaded();
            audioFragment.onVisible();
        }

        return audioFragment;
    }

    /**
     * Same pattern as getAudioTab, for the book catalog.
     */
    public Fragment getBookTab(boolean reload) {
        if (bookFragment == null) {
            bookFragment = BookCatalogFragment.newInstance(reload);
            bookFragment.setDataSource(magazineActions);
            if (firstLoad) {
                firstLoad = false;
                bookFragment.onVisible();
            }
        } else if (bookFragment.isRefreshing()) {
            bookFragment.resetLoaded();
            bookFragment.onVisible();
        }

        return bookFragment;
    }

    /**
     * Same pattern as getAudioTab, using the catalog fragment built by DisneyBookCatalogFragment.
     */
    public Fragment getDisneyTab(boolean reload) {
        if (disneyFragment == null) {
            disneyFragment = DisneyBookCatalogFragment.newInstance(reload);
            disneyFragment.setDataSource(magazineActions);
            if (firstLoad) {
                firstLoad = false;
                disneyFragment.onVisible();
            }
        } else if (disneyFragment.isRefreshing()) {
            disneyFragment.resetLoaded();
            disneyFragment.onVisible();
        }

        return disneyFragment;
    }

    /**
     * Same pattern as getAudioTab, for the course catalog.
     */
    public Fragment getCourseTab(boolean reload) {
        if (courseFragment == null) {
            courseFragment = SkillLaneCatalogFragment.newInstance(reload);
            courseFragment.setDataSource(magazineActions);
            if (firstLoad) {
                firstLoad = false;
                courseFragment.onVisible();
            }
        } else if (courseFragment.isRefreshing()) {
            courseFragment.resetLoaded();
            courseFragment.onVisible();
        }

        return courseFragment;
    }

    /**
     * Same pattern as getAudioTab. buildTabs calls this first, so the magazine tab normally takes
     * the firstLoad flag.
     */
    public Fragment getMagazineTab(boolean reload) {
        if (magazineFragment == null) {
            magazineFragment = MagazineCatalogFragment.newInstance(reload);
            magazineFragment.setDataSource(magazineActions);
            if (firstLoad) {
                firstLoad = false;
                magazineFragment.onVisible();
            }
        } else if (magazineFragment.isRefreshing()) {
            magazineFragment.resetLoaded();
            magazineFragment.onVisible();
        }

        return magazineFragment;
    }

    public void showLibraryDetails(UserLibraryInfo info, boolean openAsBuffet) {
        new BuffetAudioLauncher(getActivity()).openLibraryBook(info, openAsBuffet);
    }

    public void openBookIssue(MagazineInfo magazineInfo, ContentType type) {
        // An empty code returns before any dialog is shown. The request itself uses the issue
        // code.
        if (TextUtils.isEmpty(magazineInfo.getCode())) {
            return;
        }

        final AutoDismissDialog dialog = new AutoDismissDialog(getActivity());
        dialog.show(true, getActivity().getString(ResourceIds.StringIds.loading));

        ContentActions.create(spiceManager.getSpiceManager(), getActivity(), type).requestMagazineIssueInfo(magazineInfo.getIssueCode(), new common.concurrent.task.BackgroundTask.ResultCallback<MagazineIssueRequestResult>() {
            @Override
            public void onResult(MagazineIssueRequestResult result) {
                // The dialog closes on any result. A null or empty result shows nothing more, and
                // otherwise the first entry is shown as a BookInfo.
                dialog.dismissDialog();
                if (result != null) {
                    if (!org.springframework.util.CollectionUtils.isEmpty(result.getResult())) {
                        final BookInfo bookInfo = (BookInfo) result.getResult().get(0);
                        ContentActions.create(spiceManager.getSpiceManager(), getActivity(), type).showBookDialog(bookInfo);
                    }
                }
            }
        });
    }

    /**
     * An existing local record opens with the buffet flag false. A missing one is built as an
     * AUDIO entry and opens with the flag true. An unregistered session only clears the loading
     * state.
     */
    public void toggleAudioLibrary(MagazineInfo magazineInfo) {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {

            UserLibraryInfo libraryInfo = OrmUserLibraryDatabaseManager.
                    getInstance(getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfoByIssueCode(magazineInfo.getIssueCode());

            if (libraryInfo != null) {
                libraryInfo.setIsFromActionPoint(true);
                this.showLibraryDetails(libraryInfo, false);
            } else {
                libraryInfo = buildUserLibraryInfo(magazineInfo, ContentType.AUDIO.getIntValue());
                libraryInfo.setIsFromActionPoint(true);
                this.showLibraryDetails(libraryInfo, true);
            }

        } else { // Not Logged In
            SettingManager.getInstance().getListener().setLoading(false);
        }
    }

    /**
     * Stores the catalog first, then pushes it to each built fragment with the false flag.
     */
    public void applyCatalog(CatalogInfo catalogInfo) {
        CatalogStore.getInstance().setSelectedCatalog(catalogInfo);

        if (bookFragment != null) {
            bookFragment.setCatalogInfo(catalogInfo, false);
        }
        if (magazineFragment != null) {
            magazineFragment.setCatalogInfo(catalogInfo, false);
        }
        if (audioFragment != null) {
            audioFragment.setCatalogInfo(catalogInfo, false);
        }
        if (disneyFragment != null) {
            disneyFragment.setCatalogInfo(catalogInfo, false);
        }
        if (courseFragment != null) {
            courseFragment.setCatalogInfo(catalogInfo, false);
        }
    }


    /**
     * Mirrors toggleAudioLibrary, but keeps the caller's content type and goes through
     * showLibraryActions. A stored record opens as an edit; a missing one is built and opens as an
     * add.
     */
    public void addOrEditLibrary(MagazineInfo magazineInfo, int contentType) {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            UserLibraryInfo libraryInfo = OrmUserLibraryDatabaseManager.getInstance(getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfoByIssueCode(magazineInfo.getIssueCode());

            if (libraryInfo != null) {
                libraryInfo.setIsFromActionPoint(true);
                showLibraryActions(libraryInfo, false);
            } else {
                libraryInfo = this.buildUserLibraryInfo(magazineInfo, contentType);
                libraryInfo.setIsFromActionPoint(true);
                showLibraryActions(libraryInfo, true);
            }

        } else {
            SettingManager.getInstance().getListener().setLoading(false);
        }
    }

    public UserLibraryInfo buildUserLibraryInfo(MagazineInfo magazineInfo, int contentType) {
        LibraryItemFactory itemFactory = new LibraryItemFactory();
        return itemFactory.getMagazineLibraryInfo(getActivity(), magazineInfo, contentType);
    }

    /**
     * With valid access it opens the item's loading view. UserLibraryRemover holds the entry only
     * when it is being added, and temporary files are deleted on exit only in that case. Without
     * valid access, only accounts with the corporate course flag get the item view.
     */
    private void showLibraryActions(final UserLibraryInfo info, final boolean isAddLibrary) {
        if (LibraryUtils.hasValidAccess(info, tabActivity)) {
            // The dialog is created before the screen check, so a failed check returns with the
            // dialog never shown.
            LoadingDialog loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!AppConfig.getInstance().checkScreenConfig(getActivity(), -1)) {
                return;
            }
            if (isAddLibrary) {
                UserLibraryRemover.getInstance().setLibraryInfo(info);
            } else { // edit library
                UserLibraryRemover.getInstance().setLibraryInfo(null);
            }

            loadingDialog.setDeleteTempFileOnExit(isAddLibrary);
            // Course items open through the library-item variant; all other types use startView.
            if (info.getContentType() == ContentType.SKILLLANE) {
                loadingDialog.startViewWithLibraryItem(AppConfig.getInstance().getCurrentActivity(), info, info.isMatureContent());
            } else {
                loadingDialog.startView(AppConfig.getInstance().getCurrentActivity(), info, info.isMatureContent());
            }
        } else {
            if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null
                    && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isSkillLaneEnabled()) {
                LoadingDialog loadingDialog = new LoadingDialog(getContext());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.startViewWithLibraryItem(AppConfig.getInstance().getCurrentActivity(), info, info.isMatureContent());
            }
        }
    }

    /**
     * Maps a page back to its tab type by comparing its title with each localized label. No
     * adapter, a null title, or an unknown title all give MAGAZINE_TAB.
     */
    public FeatureTab getTabTypeAt(int position) {

        if (viewPager == null || viewPager.getAdapter() == null) return FeatureTab.MAGAZINE_TAB;

        CharSequence pageTitle = viewPager.getAdapter().getPageTitle(position);

        if (pageTitle == null) return FeatureTab.MAGAZINE_TAB;

        if (pageTitle.toString().equals(getString(ResourceIds.StringIds.book))) {
            return FeatureTab.BOOK_TAB;
        } else if (pageTitle.toString().equals(getString(ResourceIds.StringIds.magazine))) {
            return FeatureTab.MAGAZINE_TAB;
        } else if (pageTitle.toString().equals(getString(ResourceIds.StringIds.newspaper))) {
            return FeatureTab.NEWSPAPER_TAB;
        } else if (pageTitle.toString().equals(getString(ResourceIds.StringIds.audio))) {
            return FeatureTab.AUDIO_TAB;
        } else if (pageTitle.toString().equals(getString(ResourceIds.StringIds.courses_online))) {
            return FeatureTab.COURSES_ONLINE_TAB;
        } else if (pageTitle.toString().equals(getString(ResourceIds.StringIds.novel))) {
            return FeatureTab.NOVEL_TAB;
        } else if (pageTitle.toString().equals(getString(ResourceIds.StringIds.disney))) {
            return FeatureTab.DISNEY_TAB;
        } else
            return FeatureTab.MAGAZINE_TAB;
    }

    /**
     * Calls buildTabs again so tabTypes reflects the current catalog, which also rewrites the
     * title arrays and sets the refresh indicator off. A position past the end gives MAGAZINE_TAB.
     */
    @Override
    public melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment.FeatureTab getPageAt(int position) {
        this.buildTabs(false);
        if (tabTypes.size() > position) {
            return tabTypes.get(position);
        }

        return FeatureTab.MAGAZINE_TAB;
    }

    @Override
    public void update() {

    }

    /*
        Get Audio Sample
    */

    private void playAudioSample(final MagazineInfo magazineInfo, final BaseAdapter baseAdapter) {
        // Plays one sample at a time: the shared player is stopped and cleared before the new URL
        // and audio id start. The player's callbacks set the item's active-sample flag, redraw the
        // adapter when one was given, and close the wait dialog.
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
        lastPlayedMagazine = magazineInfo;
        AppUtilities.getInstance().stopAndClear();
        AppUtilities.getInstance().play(magazineInfo.getAudioSampleUrl(), magazineInfo.getAudioId(), new AppUtilities.SamplePlayerCallback() {

            @Override
            public void onReady() {
                // The flag set here lets the adapter draw this row as playing. onFinished clears
                // it.
                magazineInfo.setIsActivePlaySample(true);
                if (null != baseAdapter) {
                    baseAdapter.notifyDataSetChanged();
                }
                if (loadingDialog.isDialogShowing()) {
                    loadingDialog.dismissDialog();
                }
            }

            @Override
            public void onFinished() {
                magazineInfo.setIsActivePlaySample(false);
                if (null != baseAdapter)
                    baseAdapter.notifyDataSetChanged();
                if (loadingDialog.isDialogShowing()) {
                    loadingDialog.dismissDialog();
                }
            }

            @Override
            public void onLoading() {
                // Loading shows the wait dialog without dismissing it. It is closed by a later
                // onReady or onFinished callback.
                loadingDialog.show(false, getString(ResourceIds.StringIds.please_wait));
            }

        });
    }
}
