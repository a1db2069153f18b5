/*
 * Makes CreditCardResult the payload type of the ApiResponse envelope that CreditCardTask
 * deserializes.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CreditCardResultRequest extends ApiResponse<CreditCardResult> {
	
}
