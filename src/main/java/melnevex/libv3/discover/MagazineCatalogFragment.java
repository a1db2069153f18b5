/*
 * Shows the magazine section of the catalog selected in CatalogStore. showLoading passes the
 * magazine sub-catalog's item URL and the selected catalog's name to the inherited loadCatalog,
 * and getCatalogKey returns that sub-catalog's banner URL, or null. A missing catalog or magazine
 * entry stops the refresh instead. Unlike the other catalog fragments in this package,
 * bindCatalogInfo writes the catalog it receives back to CatalogStore as the default.
 */
package melnevex.libv3.discover;

import android.os.Bundle;
import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.libv3.catalog.CatalogStore;

public class MagazineCatalogFragment extends CatalogFragment {

    public static MagazineCatalogFragment newInstance(boolean forceReload) {
        MagazineCatalogFragment fragment = new MagazineCatalogFragment();
        Bundle args = new Bundle();
        // Stored under "etag", the key onCreate reads back.
        args.putBoolean("etag", forceReload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindCatalogInfo(CatalogInfo catalogInfo) {
        // Makes the bound catalog CatalogStore's default catalog.
        CatalogStore.getInstance().setDefaultCatalog(catalogInfo);
    }

    @Override
    protected void showLoading(boolean forceReload) {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        if (catalogInfo == null) {
            stopRefresh();
            return;
        }
        CatalogInfo catalogMagazine = catalogInfo.getCatalogMagazine();
        // A selected catalog without a magazine entry stops the refresh and loads nothing.
        if (catalogMagazine == null) {
            stopRefresh();
            return;
        }
        loadCatalog(catalogInfo.getName(), catalogMagazine.getItemResponseUrl(), getContentType(), forceReload);
    }

    @Override
    protected String getCatalogKey() {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        if (catalogInfo != null && catalogInfo.getCatalogMagazine() != null) {
            // A null or empty banner URL gives null.
            if (!TextUtils.isEmpty(catalogInfo.getCatalogMagazine().getBannerResponseUrl()))
                return catalogInfo.getCatalogMagazine().getBannerResponseUrl();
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
        return ContentType.MAGAZINE;
    }
}
