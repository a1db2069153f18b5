/*
 * Request listener for the catalog package whose failure and success callbacks both do nothing, so
 * results passed to it are dropped.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CatalogPackageRequestListener implements RequestListener<CatalogPackageCore> {
    @Override
    public void onRequestFailure(SpiceException exception) {

    }

    @Override
    public void onRequestSuccess(CatalogPackageCore result) {
    }
}
