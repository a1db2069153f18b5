/*
 * A concrete ResponseEnvelope subclass whose payload type is fixed to PurchaseOptionsInfo.
 */
package melnevex.libv3.servicev4.purchase.model;

import melnevex.lib.data.response.ResponseEnvelope;

public class PurchaseOptionsCore extends ResponseEnvelope<PurchaseOptionsInfo>
{
}
