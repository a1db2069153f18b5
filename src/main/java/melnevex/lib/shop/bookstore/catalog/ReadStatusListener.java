/*
 * Listener for ReadStatusResponse with empty success and failure callbacks, so neither outcome
 * triggers any action.
 */
package melnevex.lib.shop.bookstore.catalog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ReadStatusListener implements RequestListener<ReadStatusResponse> {
    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    @Override
    public void onRequestSuccess(ReadStatusResponse spiceResponse) {

    }
}
