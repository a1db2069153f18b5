/*
 * Receives the outcome of the freemium config fetch for one item: success leads to the data-usage
 * prompt through DataUsageConfirmCallback, and failure reports a false result through the handler.
 */
package melnevex.libv3.utilities;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.listener.BooleanListener;

/**
 * Callback for freemium config fetch result.
 */
class FreemiumConfigCallback implements BooleanListener {

    final FreemiumBorrowHandler handler;
    final UserLibraryInfo info;

    FreemiumConfigCallback(FreemiumBorrowHandler handler, UserLibraryInfo info) {
        this.handler = handler;
        this.info = info;
    }

    @Override
    public void onToggle(boolean configured) {
        if (configured) {
            handler.showDataUsageConfirm(new DataUsageConfirmCallback(this));
        } else {
            handler.notifyResult(false);
        }
    }
}
