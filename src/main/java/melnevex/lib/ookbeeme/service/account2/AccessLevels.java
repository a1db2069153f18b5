package melnevex.lib.ookbeeme.service.account2;

import java.util.HashMap;

/**
 * The user's purchase availability per package code, as the subscription status reply maps them.
 */
public class AccessLevels extends HashMap<String, PurchaseAvailability> {
    public static final String TOP_FULL = "dsny-topf";
    public static final String TOP_PREMIUM = "dsny-topp";

    public PurchaseAvailability getByKey(String code) {
        return get(code);
    }

    public PurchaseAvailability getTopFullOffer() {
        return get(TOP_FULL);
    }

    public PurchaseAvailability getTopPremiumOffer() {
        return get(TOP_PREMIUM);
    }
}
