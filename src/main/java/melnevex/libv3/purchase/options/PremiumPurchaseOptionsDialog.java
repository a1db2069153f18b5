/*
 * Supplies the premium package's fixed settings to the shared purchase options dialog: both labels
 * come from string resources, the buffet option is turned off, and the monthly and yearly product
 * codes are constants.
 */
package melnevex.libv3.purchase.options;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;

/**
 * Premium package dialog
 */
public class PremiumPurchaseOptionsDialog extends PurchaseOptionsDialog {

    public @Override String getMonthlyLabel() {
        return this.getString(ResourceIds.StringIds.premium_monthly_label);
    }

    public @Override String getYearlyLabel() {
        return this.getString(ResourceIds.StringIds.premium_yearly_label);
    }

    public PremiumPurchaseOptionsDialog(UserLibraryInfo userLibraryInfo) {
        super(userLibraryInfo);
    }

    @Override
    protected boolean isBuffetAvailable() {
        return false;
    }
    @Override
    public String getMonthlyProductCode(int packageIndex) {
        return "prem.1m";
    }

    @Override
    public String getYearlyProductCode(int packageIndex) {
        return "prem.1y";
    }
}
