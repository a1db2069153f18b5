/*
 * Single callback that receives the user's subscriptions once they are loaded.
 */
package melnevex.lib.download;

import java.util.List;

import melnevex.lib.data.UserSubscriptionInfo;

public interface SubscriptionCallback
{
	void onSubscriptionsLoaded(List<UserSubscriptionInfo> userSubs);
}
