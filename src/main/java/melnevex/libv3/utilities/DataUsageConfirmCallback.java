/*
 * Continues a borrow after the data-usage prompt: on confirmation it runs the handler's account
 * check and borrow for the item held by the parent config callback.
 */
package melnevex.libv3.utilities;

import melnevex.libv3.listener.BooleanListener;

/**
 * Callback for data usage confirmation.
 */
class DataUsageConfirmCallback implements BooleanListener {

    final FreemiumConfigCallback parent;

    DataUsageConfirmCallback(FreemiumConfigCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onToggle(boolean confirmed) {
        if (confirmed) {
            parent.handler.verifyAccountAndBorrow(parent.info);
        }
    }
}
