/*
 * Callbacks a package row fires: header or name taps pass the row index, and price taps also pass
 * the package.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package;

import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;

public interface BuffetPackageItemListener {
    void onDetailClicked(int index);

    void onSecondPriceClicked(BuffetPackageInfo info, int position);

    void onFirstPriceClicked(BuffetPackageInfo info, int position);
}
