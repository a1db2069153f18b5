/*
 * Request typed for payment-info results, whose start and cancel hooks do nothing.
 */
package melnevex.lib.download;

import melnevex.lib.data.BuquPaymentInfo;

public class BuquPaymentRequest extends TaskRequest<BuquPaymentInfo> {

	@Override
	protected void onStart() {
	}

	@Override
	protected void onCancel() {
	}
}
