/*
 * Purchase options for full-access content. The monthly and yearly product codes are fixed and
 * ignore the layout index, the labels come from full-access string resources, and there is no
 * buffet option.
 */
package melnevex.libv3.purchase.options;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;

public class FullAccessLibraryDialog extends PurchaseOptionsDialog {

    public FullAccessLibraryDialog(UserLibraryInfo info) {
        super(info);
    }

    @Override
    public String getMonthlyLabel() {
        return getString(ResourceIds.StringIds.fullAccessMonthlyLabel);
    }

    @Override
    public String getYearlyLabel() {
        return getString(ResourceIds.StringIds.fullAccessYearlyLabel);
    }

    /**
     * Unlike the Disney options, this reports the buffet as unavailable.
     */
    @Override
    protected boolean isBuffetAvailable() {
        return false;
    }

    @Override
    public String getMonthlyProductCode(int layoutIndex) {
        return "full.1m";
    }

    @Override
    public String getYearlyProductCode(int layoutIndex) {
        return "full.1y";
    }
}
