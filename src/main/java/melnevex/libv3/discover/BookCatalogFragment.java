/*
 * Shows the book section of the catalog selected in CatalogStore. showLoading passes the book
 * sub-catalog's item URL and the selected catalog's name to the inherited loadCatalog, and
 * getCatalogKey returns that sub-catalog's banner URL. When the selected catalog or its book entry
 * is missing, the refresh is stopped and nothing loads. The force-reload flag goes from
 * newInstance into the arguments and back out in onCreate.
 */
package melnevex.libv3.discover;

import android.os.Bundle;
import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.libv3.catalog.CatalogStore;

public class BookCatalogFragment extends CatalogFragment {

    public static BookCatalogFragment newInstance(boolean forceReload) {
        BookCatalogFragment fragment = new BookCatalogFragment();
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
    protected void showLoading(boolean forceReload) {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        if (catalogInfo == null) {
            stopRefresh();
            return;
        }
        CatalogInfo catalogBook = catalogInfo.getCatalogBook();
        if (catalogBook == null) {
            stopRefresh();
            return;
        }
        // The name comes from the selected catalog; the URL comes from its book entry.
        loadCatalog(catalogInfo.getName(), catalogBook.getItemResponseUrl(), getContentType(), forceReload);
    }

    @Override
    protected String getCatalogKey() {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        if (catalogInfo != null && catalogInfo.getCatalogBook() != null) {
            // A null or empty banner URL gives null, as a missing catalog does.
            if (!TextUtils.isEmpty(catalogInfo.getCatalogBook().getBannerResponseUrl()))
                return catalogInfo.getCatalogBook().getBannerResponseUrl();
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
        return ContentType.BOOK;
    }
}
