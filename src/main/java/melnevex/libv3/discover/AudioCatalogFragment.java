/*
 * Shows the audio section of the catalog the user selected in CatalogStore, as a CatalogFragment
 * subclass. showLoading finds the audio sub-catalog and passes its item URL, with the selected
 * catalog's name, to the inherited loadCatalog. getCatalogKey gives that sub-catalog's banner URL.
 * When the selected catalog or its audio entry is missing, the refresh is stopped and nothing
 * loads. The force-reload flag travels from newInstance through the arguments into onCreate, and
 * closing the explore view redraws the list.
 */
package melnevex.libv3.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.libv3.buffet.custom.GalleryShopFeature;
import melnevex.libv3.catalog.CatalogStore;

public class AudioCatalogFragment extends CatalogFragment {

    /**
     * The flag is stored under the "etag" key, the same key onCreate reads, so it survives the
     * system re-creating the fragment from its arguments.
     */
    public static AudioCatalogFragment newInstance(boolean forceReload) {
        AudioCatalogFragment fragment = new AudioCatalogFragment();
        Bundle args = new Bundle();
        args.putBoolean("etag", forceReload);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing while dataSource is still null; otherwise it tells the adapter to redraw from
     * the current data without starting a new load.
     */
    private void reloadCatalog() {
        if (dataSource != null) {
            dataSource.isNetworkAvailable();
            notifyAdapterChanged();
        }
    }

    @Override
    protected void showLoading(boolean forceReload) {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        // Stopping the refresh here keeps the pull-to-refresh spinner from staying on when there
        // is nothing to load.
        if (catalogInfo == null) {
            stopRefresh();
            return;
        }
        CatalogInfo catalogAudio = catalogInfo.getCatalogAudio();
        if (catalogAudio == null) {
            stopRefresh();
            return;
        }
        loadCatalog(catalogInfo.getName(), catalogAudio.getItemResponseUrl(), getContentType(), forceReload);
    }

    @Override
    protected View createShopFeature() {
        return new GalleryShopFeature(getActivity(), groupActionListener, dataSource, getContentType());
    }

    @Override
    protected String getCatalogKey() {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        if (catalogInfo != null && catalogInfo.getCatalogAudio() != null) {
            // A null or empty banner URL yields null, the same result as a missing catalog or
            // audio entry.
            if (!TextUtils.isEmpty(catalogInfo.getCatalogAudio().getBannerResponseUrl()))
                return catalogInfo.getCatalogAudio().getBannerResponseUrl();
        }
        return null;
    }

    @Override
    protected void bindCatalogInfo(CatalogInfo catalogInfo) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Relies on the arguments set by newInstance; a fragment built without them gets null from
        // getArguments and this line throws.
        setForceReload(arguments.getBoolean("etag"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected ContentType getContentType() {
        return ContentType.AUDIO;
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
    }

    @Override
    protected void onExploreDismissed() {
        super.onExploreDismissed();
        // The base class handles the dismissal first, then the list is redrawn.
        reloadCatalog();
    }
}
