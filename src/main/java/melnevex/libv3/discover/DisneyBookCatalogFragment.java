/*
 * Shows the Disney-books section of the selected catalog and replaces the inherited loadCatalog
 * with a two-step load. The Disney catalog request goes first. On success an explore request for
 * the same content type follows; its result replaces the group lists as the single leading explore
 * row, and the catalog data then goes to onCatalogLoaded whether or not that second request
 * worked. When the catalog request fails while offline, a catalog stored as JSON in preferences is
 * shown instead. showLoading and getCatalogKey read the Disney-books entry of the catalog selected
 * in CatalogStore.
 */
package melnevex.libv3.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogCore;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogDisneyCore;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreCore;
import melnevex.lib.storage.AppUtils;
import melnevex.libv3.catalog.CatalogStore;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class DisneyBookCatalogFragment extends CatalogFragment {

    public static DisneyBookCatalogFragment newInstance(boolean forceReload) {
        DisneyBookCatalogFragment fragment = new DisneyBookCatalogFragment();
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
        super.onCatalogLoaded(catalogInfo);
    }

    @Override
    protected void loadCatalog(String catalogName, final String itemUrl, final ContentType contentType, boolean forceReload) {
        // forceReload is passed into the request itself, not into the cache lookup below.
        SpringAndroidSpiceRequest catalogRequest = UserSessionManager.getInstance().getUserClient()
            .getCatalogApi().requestCatalogDisneyBooks(itemUrl, forceReload);
        final ResultCallback<CatalogDisneyCore> catalogArticleRequestListener = new ResultCallback<CatalogDisneyCore>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                // The progress bar is hidden first on every failure path, whether or not a cached
                // catalog is found.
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
                        // With nothing cached under this key the method returns early, so the
                        // toast below is not shown.
                        if (catalogListStr == null) {
                            stopRefresh();
                            return;
                        }
                        // The cache is parsed as CatalogCore, not CatalogDisneyCore, and goes to
                        // onCatalogCoreLoaded rather than onCatalogLoaded.
                        catalogList = gson.fromJson(catalogListStr, CatalogCore.class);
                        app.util.Logger.debug("etag", "cannot connect network return cache catalogList from gson");
                        onCatalogCoreLoaded(catalogList);

                    } catch (Exception e) {
                        // Malformed JSON or any other error while loading the cache stops the
                        // refresh; the toast below still shows.
                        stopRefresh();
                        e.printStackTrace();
                    }
                }
                // Reached when the device is online, after a cached catalog was loaded, and after
                // a parse error.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(final CatalogDisneyCore catalogCore) {

                SpringAndroidSpiceRequest exploreRequest = UserSessionManager.getInstance().getUserClient()
                        .getCatalogApi().requestExplore(contentType.getIntValue());
                // This cache key depends only on the content type, so every catalog with the same
                // type shares one cached explore result, while the catalog key below also includes
                // the catalog name.
                getHostActivity().getSpiceManager().loadWithCache(exploreRequest, "KEY_STACK_EXPLORE_" + contentType.getIntValue(), -1L, new ResultCallback<ExploreCore>() {

                    @Override
                    public void onRequestSuccess(final ExploreCore exploreCore) {
                        // All three lists are cleared so the new explore group is the only entry
                        // left in exploreGroups and displayGroups.
                        displayGroups.clear();
                        exploreGroups.clear();
                        groups.clear();

                        exploreGroups.add(exploreCore.getData().toMagazineGroupInfo());
                        // After the clear, index 0 places the explore group as the first displayed
                        // row.
                        displayGroups.add(0, exploreCore.getData().toMagazineGroupInfo());
                        if (adapter != null) {
                            app.util.Logger.debug("adapter", "notify adapter");
                            // The adapter is only notified if it exists; the lists change either
                            // way.
                            adapter.notifyDataSetInvalidated();
                        }
                        // Runs only after the lists are reset and the adapter is notified.
                        DisneyBookCatalogFragment.this.onCatalogLoaded(catalogCore.getData());
                    }

                    @Override
                    public void onRequestFailure(ErrorData error) {
                        // The catalog is shown without a new explore row; loading it stops the
                        // refresh.
                        DisneyBookCatalogFragment.this.onCatalogLoaded(catalogCore.getData());
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }


        };
        // The cache key joins the catalog name and the content type's int value: name "TH" with a
        // value of 5 gives "key_catalog_TH_5".
        getHostActivity().getSpiceManager().loadWithCache(catalogRequest, "key_catalog_" + catalogName + "_" + contentType.getIntValue(), -1L, catalogArticleRequestListener);
    }

    @Override
    protected void showLoading(boolean forceReload) {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        if (catalogInfo == null) {
            stopRefresh();
            return;
        }

        CatalogInfo catalogDisneyBook = catalogInfo.getCatalogDisneyBooks();
        // A selected catalog without a Disney-books entry stops the refresh and loads nothing.
        if (catalogDisneyBook == null) {
            stopRefresh();
            return;
        }

        loadCatalog(catalogInfo.getName(), catalogDisneyBook.getItemResponseUrl(), getContentType(), forceReload);
    }

    @Override
    protected String getCatalogKey() {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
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
        return ContentType.DISNEYBOOK;
    }
}
