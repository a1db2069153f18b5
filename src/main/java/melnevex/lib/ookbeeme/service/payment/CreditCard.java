/*
 * Read-only card details filled by Jackson from JSON. Each field is bound by its @JsonProperty
 * name and can only be read through its getter, so an instance gets its values from
 * deserialization rather than from code.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreditCard {
	
	/**
	 * The last four digits arrive as a separate field from cardNumber, and nothing here derives
	 * one from the other.
	 */
	@JsonProperty("cardAccountLast4Number")
	private String cardAccountLast4Number;
	
	@JsonProperty("cardExpiryMonth")
	private String cardExpiryMonth;
	
	@JsonProperty("cardExpiryYear")
	private String cardExpiryYear;
	
	@JsonProperty("cardHolderName")
	private String cardHolderName;
	
	@JsonProperty("cardNumber")
	private String cardNumber;
	
	@JsonProperty("cardType")
	private String cardType;
	
	@JsonProperty("tokenId")
	private String tokenId;
	
	public String getCardAccountLast4Number() {
		return cardAccountLast4Number;
	}
	
	public String getCardExpiryMonth() {
		return cardExpiryMonth;
	}
	
	public String getCardExpiryYear() {
		return cardExpiryYear;
	}
	
	public String getCardHolderName() {
		return cardHolderName;
	}
	
	public String getCardNumber() {
		return cardNumber;
	}
	
	public String getCardType() {
		return cardType;
	}
	
	public String getTokenId() {
		return tokenId;
	}
	
}
