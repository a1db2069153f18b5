/*
 * Fixes ApiResponse's type parameter to iPayPaymentInfo so the iPay reply has a concrete class.
 */
package melnevex.libv3.service.shop.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class iPayPaymentCore extends ApiResponse<iPayPaymentInfo> {
}
