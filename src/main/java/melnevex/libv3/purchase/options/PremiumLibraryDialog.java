/*
 * Premium purchase options built on PurchaseOptionsDialog2. The title and subtitle come from
 * premium string resources, the monthly and yearly product codes are the same for every layout
 * index, and no banner is shown.
 */
package melnevex.libv3.purchase.options;

import melnevex.libv3.ResourceIds;

public class PremiumLibraryDialog extends PurchaseOptionsDialog2 {

    @Override
    public String getTitleText() {
        return getString(ResourceIds.StringIds.premiumTitle);
    }

    @Override
    public String getSubtitleText() {
        return getString(ResourceIds.StringIds.premiumSubtitle);
    }

    @Override
    public String getMonthlyProductCode(int layoutIndex) {
        return "prem.1m";
    }

    @Override
    public String getYearlyProductCode(int layoutIndex) {
        return "prem.1y";
    }

    @Override
    protected boolean shouldShowBanner() {
        return false;
    }

}
