/*
 * Payload of a registered-card lookup. Jackson fills the nested CreditCard together with the
 * server's resultCode and message.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreditCardResult {
	
	@JsonProperty("creditCard")
	private CreditCard creditCard;
	
	@JsonProperty("message")
	private String message;
	
	@JsonProperty("resultCode")
	private String resultCode;
	
	public CreditCard getCreditCard() {
		return creditCard;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getResultCode() {
		return resultCode;
	}
	
}
