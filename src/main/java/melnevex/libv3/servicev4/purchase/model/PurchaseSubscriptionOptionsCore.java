package melnevex.libv3.servicev4.purchase.model;

import melnevex.lib.network.response.BaseCoreResponse;

/**
 * Response wrapper whose payload type is PurchaseSubscriptionOptionsInfo.
 */
public class PurchaseSubscriptionOptionsCore extends BaseCoreResponse<PurchaseSubscriptionOptionsInfo>
{
}
