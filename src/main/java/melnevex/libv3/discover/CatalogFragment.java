/*
 * Loads one content type's discover catalog and banner through cached network requests, and shows
 * them as a list of horizontal gallery rows under an optional banner header. Loading starts at
 * onVisible or ensureLoaded, which call loadData; subclasses supply the catalog key, and
 * loadCatalog chains an explore request before applyCatalog rebuilds displayGroups. The inner
 * adapter reads displayGroups directly: the first exploreGroups.size() entries are explore rows
 * and the rest are shop rows. startRefresh and stopRefresh toggle the refreshing flag, the
 * progress bar and the pull-to-refresh indicator. A deep-link code is matched against the loaded
 * rows or requested from the server, then passes a mature-content check before it opens by content
 * type.
 */
package melnevex.libv3.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.event.InsiderTracker;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.list.SectionedAdapter;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.BannerCore;
import melnevex.lib.ookbeeme.service.catalogapi.BannerInfo;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogCore;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreCore;
import melnevex.lib.ookbeeme.service.catalogapi.ListBanner;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazineIssueCore;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineDetail;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineDetailCore;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineGroupInfo;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.AppUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.custom.BannerGallery;
import melnevex.libv3.buffet.custom.GalleryExploreFeature;
import melnevex.libv3.buffet.custom.GalleryShopFeature;
import melnevex.libv3.download.callback.DownloadCallback;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.download.callback.MagazineGroupCallback;
import melnevex.libv3.servicemanager.DeepLinkHandler;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.explore.ExploreDialogFragment;

import org.lucasr.twowayview.TwoWayView;

/**
 * Subclasses supply the content type, the catalog key, showLoading and bindCatalogInfo; the
 * inherited item-click callback is left empty here.
 */
public abstract class CatalogFragment extends BaseContentFragment implements
        Serializable,
        AdapterView.OnItemClickListener {

  private static final long SERIAL_VERSION_UID = -3668664368012918372L;
  public static final String KEY_CATALOG = "key_catalog";
  /**
   * Prefix of buildBannerCacheKey, which uses it both as the banner request's cache key and as the
   * preference key of the offline banner JSON.
   */
  private static final String KEY_BANNER = "key_banner";
  public static final String MAGAZINE_CODE_MELNEVEX_RED = "magazineCodeMelnevexRed";
  /**
   * Used as the log tag when a cached catalog or banner is read back from preferences while
   * offline.
   */
  protected static final String ETAG_KEY = "etag";

  /**
   * refreshRowsKeepPosition does nothing while this is null.
   */
  private SectionedAdapter rowAdapter;
  /**
   * Created in initViews and added as the list's only header; startRefresh removes it and
   * showBanners adds it back when banners arrive.
   */
  private BannerGallery bannerGallery;
  private ListView listView;
  protected ProgressBar progressBar;
  private View rootView;

  /**
   * Current banner list; replaced by showBanners and pushed into the gallery by showBanners and
   * removeBannerHeader.
   */
  private List<BannerInfo> banners = new ArrayList<>();
  /**
   * Rows searched by the deep-link lookup; startRefresh, applyCatalog and a successful explore
   * load all clear it.
   */
  protected List<MagazineGroupInfo> groups = new ArrayList<>();
  /**
   * Explore rows; their count is the boundary the adapter uses between explore and shop view
   * types.
   */
  protected List<MagazineGroupInfo> exploreGroups = new ArrayList<>();
  /**
   * The list the adapter displays: explore rows first, then catalog rows appended by applyCatalog.
   */
  protected List<MagazineGroupInfo> displayGroups = new ArrayList<>();
  /**
   * Same text as the prefix of the explore cache key that loadCatalog builds from a literal.
   */
  protected final String stackExploreKey = "KEY_STACK_EXPLORE";
  protected MagazineGroupAdapter adapter;
  /**
   * Receives the pending deep-link action in applyCatalog and is handed to DeepLinkHandler on
   * banner clicks; while it is null, applyCatalog skips all deep-link handling.
   */
  private DownloadCallback actionListener;
  private RefreshHelper pullToRefresh;
  protected MagazineActions dataSource;
  /**
   * Passed to loadData by onVisible and ensureLoaded; only setForceReload changes it.
   */
  private boolean forceReload;
  private com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener scrollListener;
  private CatalogInfo catalogInfo;
  /**
   * popFragment reads it and reports a pop whenever it holds any entry.
   */
  private List<Fragment> fragmentStack;
  /**
   * Gate for onVisible and ensureLoaded, so loadData runs once until startRefresh or resetLoaded
   * clears it. It is set when the requests start, not when they finish.
   */
  private boolean catalogLoaded;
  /**
   * True from startRefresh until stopRefresh; reported by isRefreshing.
   */
  private boolean refreshing;
  /**
   * onSkillLaneLoaded sets this and onCatalogCoreLoaded clears it; onCatalogLoaded leaves it as it
   * is. When it is true, applyCatalog builds rows from widgets, and shop rows get the SKILLLANE
   * content type and the skill-lane flag.
   */
  private boolean skillLaneMode;
  private int fragmentCount;
  /**
   * Code awaiting a deep-link lookup; null or empty means nothing is pending, and
   * findMagazineByScheme resets it to "" after each search.
   */
  private String pendingScheme;

  public CatalogFragment() {
    fragmentStack = new ArrayList<>();
    fragmentCount = 0;
  }

  protected abstract ContentType getContentType();

  @Override protected String getScreenName() {
    return "discover";
  }

  @Override
  public void update(Observable observable, Object data) {
  }

  /**
   * Stores the relative path of the item's link as its issue code; this is the whole action that
   * checkMatureAndOpen takes to open an item.
   */
  private void assignIssueCode(MagazineInfo info) {
    String issueCode = BookFileStorage.extractRelativePath(info.getLink());
    info.setIssueCode(issueCode);
  }

  @Override protected void onRootLayoutCreated() {
  }

  /**
   * Pull-to-refresh entry point: startRefresh clears the rows and the banner header, then a
   * CATALOG_REFRESHED event is published. No request is started here.
   */
  private void onRefresh() {
    TaggedLog.debug("refresh", "refresh catalog");
    startRefresh();
    AnalyticsNotifier.getInstance().publish(
        new AnalyticEvent(AnalyticEvent.CATALOG_REFRESHED, null));
  }

  protected abstract void bindCatalogInfo(CatalogInfo info);

  /**
   * Handles three cases. If the root view exists but the list or gallery doesn't, initViews builds
   * them first. If there is no root view and the views are missing, it only creates or notifies
   * the adapter and returns. Otherwise it loads the current banners into the gallery, detaches it
   * from the list and notifies the adapter, creating the adapter from dataSource if needed.
   */
  private void removeBannerHeader() {
    if (rootView != null) {
      if (listView == null || bannerGallery == null) {
        initViews();
      }
    } else {
      if (listView == null || bannerGallery == null) {
        if (adapter == null) {
          adapter = new MagazineGroupAdapter(dataSource);
        }
        adapter.notifyDataSetChanged();
        return;
      }
    }
    bannerGallery.setInfo(banners);
    listView.removeHeaderView(bannerGallery);

    if (adapter == null) {
      adapter = new MagazineGroupAdapter(dataSource);
    }
    adapter.notifyDataSetChanged();
  }

  private void trackCatalog(CatalogInfo info) {
  }

  /**
   * Needs no further request: every field comes from the detail, the code is the numeric id as a
   * string, and the link takes the form "<extraKey>://au/<id>".
   */
  private void showAudioDetail(MagazineDetail data, final int contentType) {

    MagazineInfo info = new MagazineInfo();
    info.setSubTitle(data.getAuthor());
    info.setCode(data.getId() + "");
    info.setAudioId(data.getId());
    info.setMatureContent(data.isMatureContent());
    info.set_permissionLevel(data.getPermissionLevel());
    info.setImageUrl(data.getCoverUrl());
    info.setTitle(data.getTitle());
    info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://au/" + data.getId());
    openMagazine(info, contentType);
  }

  /**
   * Requests the first 8 books (offset 0) by the detail's author for the selected catalog's
   * country, honouring parental control, and caches them for 7200000 ms (two hours) per author. On
   * success, author and title come from the first entry, so at least one entry is expected; the
   * other fields come from the detail. Failure is ignored silently.
   */
  private void showBookDetail(final MagazineDetail data, final int contentType) {

    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance()
        .getUserClient().getCatalogApi().requestListBookByAuthor(0, 8,
            CatalogStore.getInstance().getSelectedCatalog().getCountryCode(),
            AppPreferences.isParentalControlOn(getActivity()), data.getAuthor());
    getHostActivity().getSpiceManager().loadWithCache(request,
        "key_backissie_" + data.getAuthor(), 7200000L,
        new ResultCallback<MetaBookCore>() {
          @Override public void onRequestFailure(ErrorData errorData) {
          }

          @Override public void onRequestSuccess(MetaBookCore metaBookCore) {
            MagazineInfo info = new MagazineInfo();
            MetaBookInfo dataMagazine = metaBookCore.getData().getList().get(0);
            info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://b/" + data.getAuthor());
            info.setSubTitle(dataMagazine.getAuthor());
            info.setCode(data.getCode());
            info.setMatureContent(data.isMatureContent());
            info.set_permissionLevel(data.getPermissionLevel());
            info.setImageUrl(data.getCoverImageUrl());
            info.setTitle(dataMagazine.getTitle());
            openMagazine(info, contentType);
          }
        });
  }

  /**
   * Requests the issue list for the code and caches it for two hours under the same
   * "key_backissie_" prefix the book path uses. The first issue supplies subtitle, code and title,
   * while cover, mature flag and permission level come from the detail; the link takes the form
   * "<extraKey>://mi/<code>".
   */
  private void showMagazineIssue(final String code, final MagazineDetail data,
      final int contentType) {

    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest req = UserSessionManager.getInstance()
        .getUserClient().getCatalogApi().requestListMagazineIssues(code);
    getHostActivity().getSpiceManager().loadWithCache(req,
        "key_backissie_" + code, 7200000L,
        new ResultCallback<ListMagazineIssueCore>() {
          @Override public void onRequestFailure(ErrorData errorData) {
            Toast.makeText(AppConfig.getInstance().getContext(),
                "connection fail request backissue", Toast.LENGTH_SHORT).show();
          }

          @Override public void onRequestSuccess(ListMagazineIssueCore listMagazineIssueCore) {
            MagazineInfo info = new MagazineInfo();
            MagazineIssueInfo dataMagazine =
                listMagazineIssueCore.getData().getList().get(0);
            info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://mi/" + code);
            info.setSubTitle(dataMagazine.getName());
            info.setCode(dataMagazine.getMagazineCode());
            info.setMatureContent(data.isMatureContent());
            info.set_permissionLevel(data.getPermissionLevel());
            info.setImageUrl(data.getCoverImageUrl());
            info.setTitle(dataMagazine.getMagazineName());
            openMagazine(info, contentType);
          }
        });
  }

  /**
   * Dispatches on the integer content type: magazines and newspapers go to the issue list, books
   * to the author list, audio straight to its info. Any other type, such as DISNEYBOOK or
   * SKILLLANE, does nothing.
   */
  private void showDetailByType(final String code, final MagazineDetail data,
      final int contentType) {

    if (contentType == ContentType.MAGAZINE.getIntValue()
        || contentType == ContentType.NEWSPAPER.getIntValue()) {
      showMagazineIssue(code, data, contentType);
    } else if (contentType == ContentType.BOOK.getIntValue()) {
      showBookDetail(data, contentType);
    } else if (contentType == ContentType.AUDIO.getIntValue()) {
      showAudioDetail(data, contentType);
    }
  }

  /**
   * Maps this fragment's content type to a dimension value and returns without sending for any
   * other type. It also returns when there is no selected catalog or it lacks a country code or
   * item response URL. The screen view carries dimension 10 = country code, 6 = type and 11 = item
   * response URL.
   */
  private void trackContentView(String pageName) {

    String discoverType = "";
    if (getContentType() == ContentType.MAGAZINE) {
      discoverType = "magazine";
    } else if (getContentType() == ContentType.BOOK) {
      discoverType = "book";
    } else if (getContentType() == ContentType.AUDIO) {
      discoverType = "audio";
    } else if (getContentType() == ContentType.DISNEYBOOK) {
      discoverType = "disney";
    } else {
      return;
    }

    CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
    if (catalogInfo == null
        || catalogInfo.getCountryCode() == null
        || catalogInfo.getItemResponseUrl() == null) {
      return;
    }

    Tracker tracker =
        ((AnalyticsApplication) getActivity().getApplication()).getTracker(
            AnalyticsApplication.TrackerId.APP_TRACKER);
    tracker.setScreenName(pageName);
    // Send a screen view.
    tracker.send(
        new HitBuilders.ScreenViewBuilder().setCustomDimension(10,
            CatalogStore.getInstance().getSelectedCatalog().getCountryCode())
            .setCustomDimension(6, discoverType)
            .setCustomDimension(11,
                CatalogStore.getInstance().getSelectedCatalog().getItemResponseUrl())
            .build());
  }

  /**
   * A usable payload is stored in CatalogStore and then shown. A null payload or null data only
   * ends the refresh indicator. The success path leaves the indicator to whoever called
   * stopRefresh earlier.
   */
  private void onBannerLoaded(BannerCore data) {

    if (data != null && data.getData() != null) {
      ListBanner lists = data.getData();
      CatalogStore.getInstance().setBanner(lists);
      showBanners(lists);
    } else {
      stopRefresh();
    }
  }

  /**
   * progressBar exists only after initViews, so every caller goes through this null check.
   */
  private void setProgressVisibility(int visibility) {

    if (progressBar != null) {
      progressBar.setVisibility(visibility);
    }
  }

  /**
   * Turns the content-warning preference off; called when the user ticks the checkbox in either
   * mature-content dialog.
   */
  private void updateMatureSetting(Context context) {
    AppPreferences.setContentWarning(context, false);
  }

  /**
   * Without a catalog key the banner header is removed and showLoading runs. With one, the banner
   * is requested for that key, and the catalog is used for the banner's cache key.
   */
  private void loadCatalogData(CatalogInfo selectedCatalog, final boolean forceReload) {

    String catalogKey = getCatalogKey();
    if (catalogKey == null) {
      removeBannerHeader();
      showLoading(forceReload);
    } else {
      loadBanner(catalogKey, selectedCatalog, forceReload);
    }
  }

  /**
   * Parental-control notice with two buttons; confirming does nothing and the negative button has
   * no listener, so nothing opens after it.
   */
  private void showAgeRestrictedDialog() {
    DialogHelper.showTwoButtonDialog(getActivity(), true,
        getResources().getString(ResourceIds.StringIds.parental_control_title),
        getResources().getString(ResourceIds.StringIds.parental_control_message),
        getResources().getString(ResourceIds.StringIds.parental_control_positive),
        getResources().getString(ResourceIds.StringIds.parental_control_negative), false, false,
        new DialogHelper.OnConfirmListener() {
          @Override public void onConfirmClick() {
          }
        }, null);
  }

  /**
   * Non-mature items open at once. Mature items show a checkbox dialog only while content warnings
   * are enabled. Its confirm path can turn warnings off and then opens the item. Its
   * parental-control path can turn warnings off, then switches parental control on and publishes
   * PARENTAL_CONTROL_ENABLED without opening anything. With warnings off, the item opens directly.
   */
  private void checkMatureAndOpen(final MagazineInfo magazineInfo) {

    if (!magazineInfo.isMatureContent()) {
      assignIssueCode(magazineInfo);
    } else {
      if (AppPreferences.shouldShowContentWarning(getActivity())) {

        Resources res = getResources();

        DialogHelper.getInstance().showCheckboxDialog(getActivity(),
            true,
            res.getString(ResourceIds.StringIds.mature_content_title),
            res.getString(ResourceIds.StringIds.mature_content_message),
            res.getString(ResourceIds.StringIds.mature_content_confirm),
            res.getString(ResourceIds.StringIds.mature_content_parental_control),
            new DialogHelper.OnCheckedListener() {
              @Override public void onChecked(boolean checked) {
                if (checked) {
                  updateMatureSetting(getActivity());
                }
                assignIssueCode(magazineInfo);
              }
            },
            new DialogHelper.OnCheckedConfirmListener() {
              @Override public void onCheckedConfirm(boolean check) {
                if (check) {
                  updateMatureSetting(getActivity());
                }
                AppPreferences.setParentalControl(getActivity(), true);
                AnalyticsNotifier.getInstance().publish(
                    new AnalyticEvent(AnalyticEvent.PARENTAL_CONTROL_ENABLED, null));
              }
            });
      } else {
        assignIssueCode(magazineInfo);
      }
    }
  }

  /**
   * Only stores the data source; the adapter picks it up when initViews, bindAdapter or a lazy
   * adapter creation runs later.
   */
  public void setDataSource(MagazineActions dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Expects listView to exist, which initViews ensures by calling this last. A null source keeps
   * the existing adapter; otherwise a new adapter is wrapped in the quick-return adapter so the
   * scroll listener can drive it.
   */
  private void bindAdapter(MagazineActions dataSource) {

    this.dataSource = dataSource;
    if (dataSource != null) {
      adapter = new MagazineGroupAdapter(dataSource);
      listView.setAdapter(new com.felipecsl.quickreturn.library.widget.QuickReturnAdapter(adapter));
    }
  }

  /**
   * Matches the pending code against row item codes without regard to case, so "abc12" finds
   * "ABC12". The first match opens through checkMatureAndOpen. With no match the detail is
   * requested from the server in the code's original case. Either way the code is cleared so the
   * search runs once, but an empty groups list returns early and keeps it pending.
   */
  private void findMagazineByScheme(int contentType) {

    TaggedLog.debug("scheme", "findMagazine scheme is " + pendingScheme);
    if (pendingScheme == null || pendingScheme.isEmpty()) {
      return;
    }

    if (groups.isEmpty()) {
      TaggedLog.debug("scheme", "Empty data");
      return;
    }

    String searchCode = pendingScheme.toUpperCase();
    TaggedLog.debug("scheme", searchCode);
    for (MagazineGroupInfo groupInfo : groups) {
      for (MagazineInfo magazineInfo : groupInfo.getListMagazine()) {
        if (magazineInfo.getCode().toUpperCase().equals(searchCode)) {
          checkMatureAndOpen(magazineInfo);
          pendingScheme = "";
          return;
        }
      }
    }

    // Not in the loaded rows, look it up on the server
    requestMagazineDetail(pendingScheme, contentType);

    pendingScheme = "";
  }

  /**
   * Requires rootView. Finds the progress bar and shows it, registers the list with the tab scroll
   * handling and reapplies any scroll listener set before the list existed. It then creates the
   * refresh helper and the banner gallery, which shares that helper. The gallery header is added
   * before bindAdapter sets the adapter, which older platform versions require for ListView
   * headers.
   */
  private void initViews() {

    progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.progress_bar);
    setProgressVisibility(View.VISIBLE);

    listView = (ListView) rootView.findViewById(ResourceIds.ViewIds.list_view);
    FragmentTabs.getInstance().addScrollListener(listView, null);

    if (scrollListener != null) {
      listView.setOnScrollListener(scrollListener);
    }

    SwipeRefreshLayout swipeRefreshLayout =
        (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipe_refresh_layout);
    pullToRefresh = new RefreshHelper(getActivity(), swipeRefreshLayout, refreshListener);
    bannerGallery = new BannerGallery(getActivity());
    bannerGallery.setPullToRefresh(pullToRefresh);
    bannerGallery.setOnItemClickListener(bannerClickListener);
    bannerGallery.setOnBannerChangeListener(bannerChangeListener);

    // A transparent selector and a cache colour hint of 0 remove row highlighting and the
    // scrolling background fill; disallowing intercept asks parents not to steal the list's
    // touches.
    ColorDrawable gradeHeight = new ColorDrawable(Color.TRANSPARENT);
    listView.setSelector(gradeHeight);
    listView.addHeaderView(bannerGallery);
    listView.setCacheColorHint(0);
    listView.requestDisallowInterceptTouchEvent(true);

    int x = listView.getLeft();
    int y = listView.getTop();
    listView.scrollTo(x, y);
    bindAdapter(dataSource);
  }

  /**
   * Same dialog flow as checkMatureAndOpen, but each opening path continues with showDetailByType
   * instead of assigning an issue code.
   */
  private void checkMatureThenShowDetail(final String code, final MagazineDetail data,
      final int contentType) {

    if (!data.isMatureContent()) {
      showDetailByType(code, data, contentType);
    } else {
      if (AppPreferences.shouldShowContentWarning(getActivity())) {

        Resources res = getResources();
        DialogHelper.getInstance().showCheckboxDialog(getActivity(),
            true,
            res.getString(ResourceIds.StringIds.mature_content_title),
            res.getString(ResourceIds.StringIds.mature_content_message),
            res.getString(ResourceIds.StringIds.mature_content_confirm),
            res.getString(ResourceIds.StringIds.mature_content_parental_control),
            new DialogHelper.OnCheckedListener() {
              @Override public void onChecked(boolean checked) {
                if (checked) {
                  updateMatureSetting(getActivity());
                }
                showDetailByType(code, data, contentType);
              }
            },
            new DialogHelper.OnCheckedConfirmListener() {
              @Override public void onCheckedConfirm(boolean check) {
                if (check) {
                  updateMatureSetting(getActivity());
                }
                AppPreferences.setParentalControl(getActivity(), true);
                AnalyticsNotifier.getInstance().publish(
                    new AnalyticEvent(AnalyticEvent.PARENTAL_CONTROL_ENABLED, null));
              }
            });
      } else {
        showDetailByType(code, data, contentType);
      }
    }
  }

  /**
   * trackCatalog has an empty body, so this loads the catalog data and then calls showLoading.
   */
  public void setCatalogInfo(CatalogInfo info, boolean forceReload) {

    trackCatalog(info);
    loadCatalogData(info, forceReload);
    showLoading(forceReload);
  }

  /**
   * Requests the detail by code, content type and data file name, cached for two hours per code.
   * On failure it logs and shows a toast. On success, parental control blocks everything with the
   * age-restricted dialog; otherwise the mature check decides whether the detail opens.
   */
  public void requestMagazineDetail(final String code, final int contentType) {

    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest req = UserSessionManager.getInstance()
        .getUserClient()
        .getCatalogApi()
        .requestMagazineDetail(code, contentType, AppConfig.getInstance().getDataFileName());
    getHostActivity().getSpiceManager().loadWithCache(req,
        "key_magazine_detail_" + code, 7200000L,
        new ResultCallback<MagazineDetailCore>() {
          @Override public void onRequestFailure(ErrorData errorData) {
            TaggedLog.debug("requestError", errorData.getMessage());
            Toast.makeText(AppConfig.getInstance().getContext(), "not found magazine",
                Toast.LENGTH_LONG).show();
          }

          @Override public void onRequestSuccess(MagazineDetailCore magazineDetailCore) {

            MagazineDetail data = magazineDetailCore.getData();
            if (AppPreferences.isParentalControlOn(getActivity())) {
              showAgeRestrictedDialog();
            } else {
              checkMatureThenShowDetail(code, data, contentType);
            }
          }
        });
  }

  /**
   * A null list only hides the progress bar. A non-empty list re-adds the gallery when the list
   * has no header, since startRefresh removes it, then fills the gallery. An empty list goes to
   * removeBannerHeader. For non-null data, listView must already exist and getList must not return
   * null.
   */
  public void showBanners(ListBanner data) {

    if (data == null) {
      setProgressVisibility(View.GONE);
      return;
    }
    banners = data.getList();
    if (banners.size() > 0) {
      if (listView.getHeaderViewsCount() == 0) {
        listView.addHeaderView(bannerGallery);
        if (adapter == null) {
          adapter = new MagazineGroupAdapter(dataSource);
        }
        adapter.notifyDataSetChanged();
      }
      bannerGallery.setInfo(banners);
    } else {
      removeBannerHeader();
    }
  }

  protected abstract void showLoading(boolean forceReload);

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

  protected void onPageShown() {
  }

  protected void onSeeAllOpened() {
  }

  /**
   * Each detail path (audio, book, issue) ends here with its assembled info and content type.
   */
  private void openMagazine(MagazineInfo info, int contentType) {
  }

  /**
   * Given to the refresh helper in initViews. The call is qualified with the outer class because
   * an unqualified onRefresh here would call this same method and recurse.
   */
  private RefreshCallback refreshListener = new RefreshCallback() {
    @Override public void onRefresh() {
      CatalogFragment.this.onRefresh();
    }
  };

  private RefreshCallback emptyCallback = new RefreshCallback() {
    @Override public void onRefresh() {
    }
  };

  /**
   * The row's "see all" action: tracks the event, derives a filter from the row link for book,
   * audio and Disney catalogs, opens the explore dialog with dataSource as its listener, then runs
   * the onSeeAllOpened hook.
   */
  protected MagazineGroupCallback groupActionListener = new MagazineGroupCallback() {
    @Override public void onGroupLoaded(MagazineGroupInfo info, ListMagazine magazine,
        String title, int position) {
      ((AnalyticsApplication) AppConfig.getInstance().getContext())
          .trackEventNoValue("discover-group", "see-all", title, getActivity());
      String linkUrl = info.getLinkUrl();
      String filterKey;
      String filterValue;
      // Only book-like catalogs pass a filter taken from the link query
      if ((getContentType() == ContentType.BOOK || getContentType() == ContentType.AUDIO
          || getContentType() == ContentType.DISNEYBOOK) && linkUrl != null && !linkUrl.isEmpty()) {
        // Checks run in order: "free" anywhere wins with no key; then "?cat=" gives categoryId;
        // then a link without "?pub=" gets no filter; otherwise publisherId. The value is
        // everything after the 5-character marker, so "x?cat=12" yields "12" and "x?pub=7&y=1"
        // yields "7&y=1".
        if (linkUrl.contains("free")) {
          filterKey = "";
          filterValue = "free";
        } else if (linkUrl.contains("?cat=")) {
          filterValue = linkUrl.substring(linkUrl.indexOf("?cat=") + 5);
          filterKey = "categoryId";
        } else if (!linkUrl.contains("?pub=")) {
          filterValue = "";
          filterKey = "";
        } else {
          filterValue = linkUrl.substring(linkUrl.indexOf("?pub=") + 5);
          filterKey = "publisherId";
        }
      } else {
        filterValue = "";
        filterKey = "";
      }
      ExploreDialogFragment dialog = ExploreDialogFragment.newInstance(title, position, linkUrl,
          filterValue, filterKey, getContentType(), magazine);
      dialog.setListener(dataSource);
      dialog.show(getActivity().getSupportFragmentManager(), FragmentTabs.EXPLORE_DIALOG_TAG);
      onSeeAllOpened();
    }
  };

  private AdapterView.OnItemClickListener bannerClickListener =
      new AdapterView.OnItemClickListener() {
        // Creating the handler with the clicked banner's link is the whole action; no reference to
        // it is kept.
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          new DeepLinkHandler(getHostActivity(), getActivity(),
              ((BannerInfo) parent.getItemAtPosition(position)).getLinkUrl(), actionListener);
        }
      };

  private BannerGallery.BannerChangeListener bannerChangeListener =
      new BannerGallery.BannerChangeListener() {
        @Override public void onBannerChanged() {
        }
      };

  /**
   * A core payload always means a regular catalog, so skill-lane mode is cleared before anything
   * is applied.
   */
  protected void onCatalogCoreLoaded(CatalogCore core) {

    skillLaneMode = false;
    if (core != null && core.getData() != null) {
      applyCatalog(core.getData());
    } else {
      stopRefresh();
    }
  }

  /**
   * Keeps the current skillLaneMode, unlike the core and skill-lane variants.
   */
  protected void onCatalogLoaded(CatalogInfo info) {

    if (info == null) {
      stopRefresh();
    } else {
      applyCatalog(info);
    }
  }

  /**
   * Sets skill-lane mode before applying, so applyCatalog reads widgets and the shop rows use the
   * SKILLLANE type.
   */
  protected void onSkillLaneLoaded(CatalogInfo info) {

    skillLaneMode = true;
    if (info == null) {
      stopRefresh();
    } else {
      applyCatalog(info);
    }
  }

  /**
   * Clearing catalogLoaded lets the next onVisible or ensureLoaded reload. Any exception from the
   * progress call triggers initViews. groups is cleared, but displayGroups is not, so old rows
   * stay visible until applyCatalog. Without a list and a root view it returns before the header
   * removal and the spinner.
   */
  public void startRefresh() {

    refreshing = true;
    catalogLoaded = false;
    try {
      setProgressVisibility(View.VISIBLE);
    } catch (Exception e) {
      initViews();
    }
    groups.clear();
    if (listView == null) {
      if (rootView != null) {
        initViews();
      }

      if (listView == null) {
        return;
      }
    }
    listView.removeHeaderView(bannerGallery);
    if (pullToRefresh != null) {
      pullToRefresh.updateRefreshing(true);
      TaggedLog.debug("refresh", "refresh start");
    }
  }

  /**
   * Leaves catalogLoaded alone; it only ends the refreshing state and the visible indicators,
   * rebuilding the views if the progress call throws.
   */
  protected void stopRefresh() {

    refreshing = false;
    try {
      setProgressVisibility(View.GONE);
    } catch (Exception e) {
      initViews();
    }
    if (pullToRefresh != null) {
      pullToRefresh.finishRefresh(true);
      TaggedLog.debug("refresh", "refresh finish");
    }
  }

  /**
   * Makes the next onVisible or ensureLoaded call run loadData again.
   */
  public void resetLoaded() {
    catalogLoaded = false;
  }

  @Override public void onVisible() {
    if (!catalogLoaded) {
      loadData(forceReload);
      catalogLoaded = true;
    }
  }

  /**
   * Stored so initViews can attach it when the list is created after this call.
   */
  public void setScrollListener(com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener scrollListener) {
    this.scrollListener = scrollListener;
    if (listView != null) {
      listView.setOnScrollListener(scrollListener);
    }
  }

  /**
   * Saves the first visible row and its pixel offset, invalidates, then restores both; with index
   * 3 and top -40 the list returns to row 3 shifted 40 px up.
   */
  public void refreshRowsKeepPosition() {
    if (rowAdapter != null) {
      int index = listView.getFirstVisiblePosition();
      View v = listView.getChildAt(0);
      int top = (v == null) ? 0 : v.getTop();
      rowAdapter.notifyDataSetInvalidated();
      listView.setSelectionFromTop(index, top);
    }
  }

  public void setItemClickListener(DownloadCallback actionListener) {
    this.actionListener = actionListener;
  }

  public void setDataSourceOnly(MagazineActions dataSource) {
    this.dataSource = dataSource;
  }

  protected void setForceReload(boolean forceReload) {
    this.forceReload = forceReload;
  }

  /**
   * Stops refreshing and truncates displayGroups to its explore prefix; with 1 explore row and 5
   * shown, subList(1, 5) is cleared. Math.min keeps the range valid when fewer rows are shown than
   * exploreGroups holds. Catalog rows come from widgets in skill-lane mode and from magazine
   * groups otherwise. bindCatalogInfo runs after the rows are in place.
   */
  public void applyCatalog(CatalogInfo info) {

    stopRefresh();
    catalogInfo = info;
    // displayGroups keeps only its leading explore entries, placed first by the caller, and the
    // catalog rows are appended after them.
    groups.clear();
    displayGroups.subList(Math.min(exploreGroups.size(), displayGroups.size()),
        displayGroups.size()).clear();

    if (skillLaneMode) {
      for (int i = 0; i < info.getWidgets().size(); i++) {
        displayGroups.add(info.getWidgets().get(i).toMagazineGroupInfo());
      }
    } else {
      displayGroups.addAll(info.getMagazineGroup());
    }
    bindCatalogInfo(info);

    // Catalog from Deeplink
    if (actionListener != null) {

      // The pending deep-link action is forwarded once and then cleared, so a later catalog load
      // doesn't repeat it.
      if (!DeepLinkHandler.currentAction.isEmpty()) {
        actionListener.onProgress(DeepLinkHandler.currentAction, DeepLinkHandler.currentContentType);
        DeepLinkHandler.currentAction = "";
      }
      // groups was cleared above, so the scheme search runs only if bindCatalogInfo refilled it.
      if (groups.size() != 0) {
        findMagazineByScheme(DeepLinkHandler.currentContentType);
      }
    }  // End Catalog from Deeplink

    // Before the views exist, the rows are stored but no adapter is notified and CATALOG_LOADED is
    // not published.
    if (listView == null) return;

    if (adapter != null) {
      TaggedLog.debug("adapter", "notify adapter");
      adapter.notifyDataSetInvalidated();
    }
    AnalyticsNotifier.getInstance().publish(
        new AnalyticEvent(AnalyticEvent.CATALOG_LOADED, null));
  }

  public void setBannerAutoPlay(boolean autoPlay) {
    if (bannerGallery != null) {
      bannerGallery.setStartOrStopBanner(autoPlay);
    }
  }

  /**
   * Sends the banner request with the banner cache key, the eTag and the force flag; the request
   * is cached per catalog name and content type. On failure while offline it parses the banner
   * JSON stored under buildBannerCacheKey. If no JSON is stored it returns before the toast; a
   * parse error ends the refresh. Online failures show the error toast.
   */
  protected void loadBanner(final String catalogSelected, CatalogInfo catalog,
      final boolean forceReload) {

    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
        UserSessionManager.getInstance().getUserClient()
            .getCatalogApi()
            .requestBanner(catalogSelected, buildBannerCacheKey(), buildETag(), forceReload,
                null);
    getHostActivity().getSpiceManager().loadWithCache(request,
        "key_banner_" + catalog.getName() + "_" + getContentType().name(), -1L,
        new ResultCallback<BannerCore>() {
          @Override public void onRequestFailure(ErrorData errorData) {
            stopRefresh();
            // Offline: fall back to the cached banner json
            if (!AppUtils.isNetworkAvailable(getActivity())) {
              try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String value = ShareAndFileUtils.getPreference(
                    CatalogFragment.this.buildBannerCacheKey(), null);
                if (value == null) {
                  stopRefresh();
                  return;
                }
                BannerCore catalogCore = gson.fromJson(value, BannerCore.class);
                TaggedLog.debug(ETAG_KEY, "cannot connect network return cache banner from gson");
                onBannerLoaded(catalogCore);
              } catch (Exception e) {
                stopRefresh();
                e.printStackTrace();
              }
            }
            Toast.makeText(AppConfig.getInstance().getContext(), errorData.getMessage(),
                Toast.LENGTH_SHORT).show();
          }

          @Override public void onRequestSuccess(BannerCore data) {
            onBannerLoaded(data);
          }
        });
  }

  /**
   * Returns true whenever fragmentStack has any entry, after removing its last fragment;
   * commitAllowingStateLoss lets the removal go through even after the state has been saved.
   */
  public boolean popFragment() {

    boolean isPopFragment = false;

    if (!fragmentStack.isEmpty()) {
      FragmentTransaction trans =
          getFragmentManager().beginTransaction();
      trans.remove(fragmentStack.get(fragmentStack.size() - 1));
      trans.commitAllowingStateLoss();

      Fragment poppedFragment = fragmentStack.get(fragmentStack.size() - 1);
      if (poppedFragment != null) {
        trans = getFragmentManager().beginTransaction();
        trans.remove(poppedFragment);
        trans.commitAllowingStateLoss();
      }
      isPopFragment = true;
    }

    return isPopFragment;
  }

  /**
   * Requests the catalog with the given eTag and force flag, cached under
   * "key_catalog_<catalog>_<type int>". The explore request runs only after the catalog succeeds,
   * so explore rows are set before the catalog rows are appended.
   */
  protected void loadCatalog(final String selectedCatalog, final String etag,
      final ContentType contentType, final boolean forceReload) {

    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance()
        .getUserClient().getCatalogApi().requestCatalog(etag, forceReload);
    getHostActivity().getSpiceManager().loadWithCache(request,
        "key_catalog_" + selectedCatalog + "_" + contentType.getIntValue(),
        -1L, new ResultCallback<CatalogCore>() {
          @Override public void onRequestFailure(ErrorData errorData) {
            stopRefresh();
            // Offline: fall back to the cached catalog json of the current user
            if (!AppUtils.isNetworkAvailable(getActivity())) {
              // The offline key appends "-1" for unregistered users and the user id otherwise;
              // eTag "eTag_X_BOOK" with user 42 gives "eTag_X_BOOK42".
              String key = etag;
              if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                key += "-1";
              } else {
                key += "" + UserSessionManager.getInstance().getUserSession().getAccount()
                    .getProfile().getUserId();
              }

              try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String value = ShareAndFileUtils.getPreference(key, null);
                if (value == null) {
                  stopRefresh();
                  return;
                }
                CatalogCore catalogCore = gson.fromJson(value, CatalogCore.class);
                TaggedLog.debug(ETAG_KEY, "cannot connect network return cache catalogList from gson");
                onCatalogCoreLoaded(catalogCore);
              } catch (Exception e) {
                stopRefresh();
                e.printStackTrace();
              }
            }

            Toast.makeText(AppConfig.getInstance().getContext(), errorData.getMessage(),
                Toast.LENGTH_SHORT).show();
          }

          // The catalog is applied after the explore request finishes; if explore fails the
          // catalog is applied without a new explore row.
          @Override public void onRequestSuccess(final CatalogCore data) {

            // Request Explore
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest req =
                UserSessionManager.getInstance().getUserClient().getCatalogApi()
                    .requestExplore(contentType.getIntValue());

            getHostActivity().getSpiceManager().loadWithCache(req,
                "KEY_STACK_EXPLORE_" + contentType.getIntValue(),
                -1L, new ResultCallback<ExploreCore>() {
                  // All three lists are cleared so that the new explore row is the only prefix.
                  // Separate conversions put it at index 0 in both exploreGroups and displayGroups
                  // before the catalog is applied.
                  @Override public void onRequestSuccess(ExploreCore mainExplore) {

                    displayGroups.clear();
                    exploreGroups.clear();
                    groups.clear();

                    exploreGroups.add(mainExplore.getData().toMagazineGroupInfo());
                    displayGroups.add(0, mainExplore.getData().toMagazineGroupInfo());
                    if (adapter != null) {
                      TaggedLog.debug("adapter", "notify adapter");
                      adapter.notifyDataSetInvalidated();
                    }
                    onCatalogCoreLoaded(data);
                  }

                  // exploreGroups is not cleared here, so applyCatalog keeps whatever explore
                  // prefix displayGroups already had.
                  @Override public void onRequestFailure(ErrorData errorData) {
                    onCatalogCoreLoaded(data);
                  }
                });
          }
        });
  }

  /**
   * Returning null skips the banner request and removes the banner header.
   */
  protected abstract String getCatalogKey();

  /**
   * Shows progress, loads banners for the currently selected catalog, then lets the subclass start
   * its own loading through showLoading.
   */
  protected void loadData(boolean forceReload) {
    setProgressVisibility(View.VISIBLE);
    loadCatalogData(CatalogStore.getInstance().getSelectedCatalog(), forceReload);
    showLoading(forceReload);
  }

  protected View createShopFeature() {
    return new GalleryShopFeature(getActivity(), groupActionListener, dataSource, getContentType(),
        this);
  }

  /**
   * Explore rows always use the fragment's type; shop rows use SKILLLANE in skill-lane mode so
   * their galleries treat items as courses.
   */
  protected View createFeature(boolean isExplore) {
    if (isExplore) {
      return new GalleryExploreFeature(getActivity(), groupActionListener, dataSource,
          getContentType(), this);
    } else {
      if (skillLaneMode) {
        return new GalleryShopFeature(getActivity(), groupActionListener, dataSource,
            ContentType.SKILLLANE,
            this);
      } else {
        return new GalleryShopFeature(getActivity(), groupActionListener, dataSource,
            getContentType(), this);
      }
    }
  }

  /**
   * With selected catalog "main" and type BOOK this gives "key_banner_main_BOOK"; a selected
   * catalog is required.
   */
  public String buildBannerCacheKey() {
    return KEY_BANNER
        + "_"
        + CatalogStore.getInstance().getSelectedCatalog().getName()
        + "_"
        + getContentType().name();
  }

  /**
   * Same shape with an "eTag_" prefix, for example "eTag_main_BOOK"; loadBanner passes it to the
   * banner request.
   */
  public String buildETag() {
    return "eTag_"
        + CatalogStore.getInstance().getSelectedCatalog().getName()
        + "_"
        + getContentType().name();
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  /**
   * Same one-time load as onVisible, for callers that aren't driven by visibility.
   */
  public void ensureLoaded() {
    if (!catalogLoaded) {
      loadData(forceReload);
      catalogLoaded = true;
    }
  }

  protected void notifyAdapterChanged() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A successful result for request 9999 publishes MAGAZINE_RESULT with the "TEST" extra; a null
    // data intent here would throw.
    if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
      String magazineLink = data.getStringExtra("TEST");
      AnalyticsNotifier.getInstance()
          .publish(new AnalyticEvent(AnalyticEvent.MAGAZINE_RESULT, magazineLink));
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
    if (adapter != null) {
      // getGroups returns displayGroups itself, so the rows are copied first; clearing
      // displayGroups before the copy would lose them.
      List<MagazineGroupInfo> array = new ArrayList<MagazineGroupInfo>();
      array.addAll(adapter.getGroups());

      displayGroups.clear();
      displayGroups.addAll(array);

      if (adapter != null) {
        TaggedLog.debug("adapter", "notify adapter");
        adapter.notifyDataSetInvalidated();
      }
      adapter.notifyDataSetChanged();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // The root view is inflated once and reused when the view is recreated, so initViews runs only
    // for the first inflate.
    if (rootView == null) {
      rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_catalog, container, false);
      initViews();
    }
    return rootView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  @Override public void onPause() {

    // Pausing the image loader while the fragment isn't in front stops gallery image work until
    // onResume resumes it.
    ImageLoader.getInstance().pause();
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();

    ImageLoader.getInstance().resume();
    // Each content type has its own screen name for both trackers; any other type sends nothing.
    if (getContentType() == ContentType.MAGAZINE) {
      getActivityTracker().trackScreen("Discover:Magazines");
      InsiderTracker.getInstance().trackTag(getActivity(), "Discover:Magazines");
    } else if (getContentType() == ContentType.BOOK) {
      getActivityTracker().trackScreen("Discover:Books");
      InsiderTracker.getInstance().trackTag(getActivity(), "Discover:Books");
    } else if (getContentType() == ContentType.AUDIO) {
      getActivityTracker().trackScreen("Discover:Audios");
      InsiderTracker.getInstance().trackTag(getActivity(), "Discover:Audios");
    } else if (getContentType() == ContentType.DISNEYBOOK) {
      getActivityTracker().trackScreen("Discover:Disney");
      InsiderTracker.getInstance().trackTag(getActivity(), "Discover:Disney");
    } else if (getContentType() == ContentType.SKILLLANE) {
      getActivityTracker().trackScreen("Discover:Online Course");
      InsiderTracker.getInstance().trackTag(getActivity(), "Discover:Online Course");
    }
  }

  @Override public void onStart() {
    super.onStart();
    Crashlytics.setString("Current_Screen", "Discover");
  }

  /**
   * Reads the outer displayGroups and exploreGroups directly, so the outer lists must be changed
   * before notify is called. Its constructor also replaces the outer dataSource.
   */
  class MagazineGroupAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

    public MagazineGroupAdapter(MagazineActions dataSource2) {
      dataSource = dataSource2;
    }

    @Override public void onScrollStateChanged(TwoWayView view, int scrollState) {

      if (scrollState != SCROLL_STATE_FLING) {
        int lastPosition = view.getFirstVisiblePosition();
        View firstChild = view.getChildAt(0);
        if (firstChild != null) {
          int lastScrollX = firstChild.getLeft();
        }
      }
    }

    public List<MagazineGroupInfo> getGroups() {
      return displayGroups;
    }

    @Override public MagazineGroupInfo getItem(int position) {
      return displayGroups.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public int getCount() {
      return displayGroups.size();
    }

    @Override public int getViewTypeCount() {
      return 2;
    }

    /**
     * With one explore row, position 0 is type 0 (explore) and positions 1 and later are type 1
     * (shop).
     */
    @Override public int getItemViewType(int position) {
      // Explore rows come first, shop rows after them
      if (position < exploreGroups.size()) {
        return 0;
      }
      return 1;
    }

    /**
     * Creates a row view when none is given or when the recycled view is of the wrong class for
     * the position's type, registering this adapter as the gallery scroll listener. It then always
     * rebinds the position and the group data, because recycled views still hold the previous row.
     */
    @Override public View getView(final int position, View convertView, final ViewGroup parent) {

      if (convertView == null) {
        if (getItemViewType(position) == 0) {
          convertView = createFeature(true);
          GalleryExploreFeature feature = (GalleryExploreFeature) convertView;
          feature.setCurrentRowGallery(position);
          feature.initHeader().setOnScrollListener(this);
        } else {
          convertView = createFeature(false);
          GalleryShopFeature feature = (GalleryShopFeature) convertView;
          feature.setCurrentRowGallery(position);
          feature.getMagazineList().setOnScrollListener(this);
        }
      } else {
        if (getItemViewType(position) == 0) {
          if (!(convertView instanceof GalleryExploreFeature)) {
            convertView = createFeature(true);
            GalleryExploreFeature feature = (GalleryExploreFeature) convertView;
            feature.setCurrentRowGallery(position);
            feature.initHeader().setOnScrollListener(this);
          }
        } else {
          if (!(convertView instanceof GalleryShopFeature)) {
            convertView = createFeature(false);
            GalleryShopFeature feature = (GalleryShopFeature) convertView;
            feature.setCurrentRowGallery(position);
            feature.getMagazineList().setOnScrollListener(this);
          }
        }
      }

      if (getItemViewType(position) == 0) {
        MagazineGroupInfo groupInfo = getItem(position);
        GalleryExploreFeature feature = (GalleryExploreFeature) convertView;
        feature.setCurrentRowGallery(position);
        feature.setList(groupInfo);
        if (UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig()
            == null) {
          feature.setLayoutShopFeature(false);
        } else {
          if (groupInfo.getList().isEmpty()) {
            feature.setLayoutShopFeature(false);
          } else {
            feature.setLayoutShopFeature(false);
          }
        }
      } else {
        MagazineGroupInfo groupInfo = getItem(position);

        GalleryShopFeature feature = (GalleryShopFeature) convertView;
        feature.setCurrentRowGallery(position);
        // The skill-lane flag is written on every bind because the same group objects can be shown
        // again after the mode changes.
        if (skillLaneMode) {
          groupInfo.setSkillLane(true);
        } else {
          groupInfo.setSkillLane(false);
        }
        feature.setList(groupInfo);

        // Shop rows show their layout only when the group has magazines, so empty groups keep
        // their space collapsed.
        if (groupInfo.getListMagazine().isEmpty()) {
          feature.setLayoutShopFeature(false);
        } else {
          feature.setLayoutShopFeature(true);
        }
      }
      return convertView;
    }

    @Override
    public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
    }

    class EmptyHolder {
    }
  }
}
