/*
 * Purchase options for Disney content. The monthly and yearly product codes depend on the layout
 * index and on which top offers the billing price response marks visible. Labels come from Disney
 * string resources, and the buffet is reported as available.
 */
package melnevex.libv3.purchase.options;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.account2.SubscriptionStatus;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;

public class DisneyLibraryDialog extends PurchaseOptionsDialog {

    public DisneyLibraryDialog(UserLibraryInfo info) {
        super(info);
    }

    @Override
    public String getMonthlyProductCode(int layoutIndex) {
        ApiResponse response = billingManager.getPriceResponse();

        // The price data is read only for layout 3, or for layouts 1 and 2, and it must then be a
        // SubscriptionStatus. For example, layout 2 with the top full offer visible gives
        // "dsny-topf.1m", while layout 3 with the top premium offer hidden falls to "dsny.1m" and
        // never checks the full offer.
        if (layoutIndex == 3 && ((SubscriptionStatus) response.getData()).getProductMap().getTopPremiumOffer().isVisible()) {
            return "dsny-topp.1m";
        } else if ((layoutIndex == 1 || layoutIndex == 2) && ((SubscriptionStatus) response.getData()).getProductMap().getTopFullOffer().isVisible()) {
            return "dsny-topf.1m";
        } else {
            return "dsny.1m";
        }
    }

    @Override
    public String getYearlyProductCode(int layoutIndex) {
        ApiResponse response = billingManager.getPriceResponse();

        // Same choice as the monthly code, but it returns the yearly codes.
        if (layoutIndex == 3 && ((SubscriptionStatus) response.getData()).getProductMap().getTopPremiumOffer().isVisible()) {
            return "dsny-topp.1y";
        } else if ((layoutIndex == 1 || layoutIndex == 2) && ((SubscriptionStatus) response.getData()).getProductMap().getTopFullOffer().isVisible()) {
            return "dsny-topf.1y";
        } else {
            return "dsny.1y";
        }
    }

    @Override
    public String getMonthlyLabel() {
        return getString(ResourceIds.StringIds.disneyMonthlyLabel);
    }

    @Override
    public String getYearlyLabel() {
        return getString(ResourceIds.StringIds.disneyYearlyLabel);
    }

    @Override
    protected boolean isBuffetAvailable() {
        return true;
    }
}
