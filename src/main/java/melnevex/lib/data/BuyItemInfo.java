/*
 * Pairs a subscription with its price so both travel together as one item to buy; the two
 * references are stored as given and never changed.
 */
package melnevex.lib.data;

public class BuyItemInfo {

	private SubscriptionInfo _subscriptionInfo;

	private PriceInfo _priceInfo;

	public BuyItemInfo(SubscriptionInfo aSubscriptionInfo, PriceInfo aPriceInfo) {

		_subscriptionInfo = aSubscriptionInfo;

		_priceInfo = aPriceInfo;
	}

	public PriceInfo getPriceInfo() {
		return _priceInfo;
	}

	public SubscriptionInfo getSubscription() {
		return _subscriptionInfo;
	}

}
