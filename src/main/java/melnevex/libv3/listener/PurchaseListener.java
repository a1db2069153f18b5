/*
 * Purchase callbacks: a request step given ErrorData, a result given AuthorRest, and a cancel
 * call.
 */
package melnevex.libv3.listener;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;

public interface PurchaseListener {
	void onPurchaseRequest(ErrorData error);
	void onPurchaseResult(AuthorRest result);
	void onPurchaseCancel();
}
