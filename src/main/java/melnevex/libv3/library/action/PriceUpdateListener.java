/*
 * Receives a loaded price string together with the item view it belongs to.
 */
package melnevex.libv3.library.action;

import melnevex.libv3.buffet.itemview.PriceIItemView;

public interface PriceUpdateListener {
    void onPriceLoaded(String priceString, PriceIItemView view);
}
