/*
 * Shows a feature catalog loaded from a URL built from the device id. It uses the same two-step
 * flow as the Disney-books fragment, but with SkillLane requests and result types. The catalog
 * request goes first. On success the SkillLane explore request follows, its group becomes the
 * single leading row, and the catalog data goes to onCatalogLoaded, which this class routes to the
 * inherited onSkillLaneLoaded. Failures while offline fall back to a catalog cached as JSON in
 * preferences. showLoading only needs a selected catalog, not a SkillLane entry in it.
 */
package melnevex.libv3.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogCore;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogSkillLaneCore;
import melnevex.lib.ookbeeme.service.catalogapi.SkillLaneExploreCore;
import melnevex.lib.storage.AppUtils;
import melnevex.libv3.catalog.CatalogStore;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class SkillLaneCatalogFragment extends CatalogFragment {

    public static SkillLaneCatalogFragment newInstance(boolean forceReload) {
        SkillLaneCatalogFragment fragment = new SkillLaneCatalogFragment();
        Bundle args = new Bundle();
        // Stored under "etag", the key onCreate reads back.
        args.putBoolean("etag", forceReload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindCatalogInfo(CatalogInfo catalogInfo) {

    }

    @Override
    protected void onCatalogLoaded(CatalogInfo catalogInfo) {
        // Both explore outcomes call onCatalogLoaded, so every loaded catalog here goes to
        // onSkillLaneLoaded instead of the base handling.
        super.onSkillLaneLoaded(catalogInfo);
    }

    @Override
    protected void loadCatalog(String catalogName, final String itemUrl, final ContentType contentType, boolean forceReload) {
        SpringAndroidSpiceRequest catalogRequest = UserSessionManager.getInstance().getUserClient()
            .getCatalogApi().requestCatalogSkillLane(itemUrl, forceReload);
        final ResultCallback<CatalogSkillLaneCore> catalogArticleRequestListener = new ResultCallback<CatalogSkillLaneCore>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                // The progress bar is hidden first on every failure path.
                progressBar.setVisibility(View.GONE);
                // Offline: fall back to the catalog cached for this url and user
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    String key;
                    // Registered users get their user id appended and guests get "-1": itemUrl "u"
                    // gives "u42" for user id 42 and "u-1" for a guest.
                    if(UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        key = itemUrl + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId();
                    } else {
                        key = itemUrl + "-1";
                    }
                    try {
                        CatalogCore catalogList;
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String catalogListStr = ShareAndFileUtils.getPreference(key, null);
                        // With nothing cached the method returns early and skips the toast below.
                        if (catalogListStr == null) {
                            stopRefresh();
                            return;
                        }
                        // The cache is read as a plain CatalogCore and goes to
                        // onCatalogCoreLoaded, not through onSkillLaneLoaded.
                        catalogList = gson.fromJson(catalogListStr, CatalogCore.class);
                        app.util.Logger.debug("etag", "cannot connect network return cache catalogList from gson");
                        onCatalogCoreLoaded(catalogList);

                    } catch (Exception e) {
                        // Malformed JSON or any other error stops the refresh; the toast below
                        // still shows.
                        stopRefresh();
                        e.printStackTrace();
                    }
                }
                // Reached when online, after a cached catalog was loaded, and after a parse error.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(final CatalogSkillLaneCore catalogCore) {

                SpringAndroidSpiceRequest exploreRequest = UserSessionManager.getInstance().getUserClient()
                        .getCatalogApi().requestSkillLaneExplore(contentType.getIntValue());

                // This key uses only the content type's int value, so the cached explore result is
                // shared by all catalogs of that type.
                getHostActivity().getSpiceManager().loadWithCache(exploreRequest, "KEY_STACK_EXPLORE_" + contentType.getIntValue(), -1L, new ResultCallback<SkillLaneExploreCore>() {

                    @Override
                    public void onRequestSuccess(final SkillLaneExploreCore exploreCore) {
                        // All three lists are cleared so the new explore group is the only entry
                        // left in exploreGroups and displayGroups.
                        displayGroups.clear();
                        exploreGroups.clear();
                        groups.clear();

                        exploreGroups.add(exploreCore.getData().toMagazineGroupInfo());
                        // After the clear, index 0 makes the explore group the first displayed
                        // row.
                        displayGroups.add(0, exploreCore.getData().toMagazineGroupInfo());
                        if (adapter != null) {
                            app.util.Logger.debug("adapter", "notify adapter");
                            // Notified only if an adapter exists; the lists change either way.
                            adapter.notifyDataSetInvalidated();
                        }
                        SkillLaneCatalogFragment.this.onCatalogLoaded(catalogCore.getData());
                    }

                    @Override
                    public void onRequestFailure(ErrorData error) {
                        // The catalog is shown without a new explore row; loading it stops the
                        // refresh.
                        SkillLaneCatalogFragment.this.onCatalogLoaded(catalogCore.getData());
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }


        };
        // Here the key appends the ContentType constant in its string form, not the int value used
        // by the explore key, together with the catalog name.
        getHostActivity().getSpiceManager().loadWithCache(catalogRequest, "key_catalog_" + catalogName + "_" + ContentType.SKILLLANE, -1L, catalogArticleRequestListener);

    }
    /**
     * The last URL built by showLoading.
     */
    private String skillLaneUrl;

    @Override
    protected void showLoading(boolean forceReload) {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        if (catalogInfo == null) {
            stopRefresh();
            return;
        }

        // The SkillLane entry is read but not used; the URL below is built instead.
        CatalogInfo catalogSkillLane = catalogInfo.getCatalogSkillLane();
        // Picks https when ServiceUrls.useHttps is true and http otherwise.
        boolean debug = ServiceUrls.useHttps;
        skillLaneUrl = (debug ? "https://" : "http://") + "learning.example/app/" + AppConfig.getInstance().getDeviceId() + "/widgets/feature";

        // The device-id URL replaces any item URL from the catalog, so only a missing selected
        // catalog stops the load.
        loadCatalog(catalogInfo.getName(), skillLaneUrl, getContentType(), forceReload);
    }

    @Override
    protected String getCatalogKey() {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        // Returns the banner URL of the selected catalog's Disney-books entry, or null when the
        // catalog, that entry or the URL is missing or empty.
        if (catalogInfo != null && catalogInfo.getCatalogDisneyBooks() != null) {
            if (!TextUtils.isEmpty(catalogInfo.getCatalogDisneyBooks().getBannerResponseUrl()))
                return catalogInfo.getCatalogDisneyBooks().getBannerResponseUrl();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Needs the arguments from newInstance; without them getArguments is null and this throws.
        setForceReload(arguments.getBoolean("etag"));
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.SKILLLANE;
    }
}
