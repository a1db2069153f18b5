/*
 * Listener for LikeResponse whose success and failure callbacks are both empty, so results and
 * errors are dropped.
 */
package melnevex.lib.shop.bookstore.catalog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class LikeListener implements RequestListener<LikeResponse> {
    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    @Override
    public void onRequestSuccess(LikeResponse spiceResponse) {

    }
}
