/*
 * One payment channel, bound from JSON as a name, an image URL and a payment URL. The no-argument
 * constructor leaves all three null for Jackson to fill, while the three-argument one builds a
 * channel directly in code.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentChannel {
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("imageUrl")
	private String imageUrl;
	
	@JsonProperty("paymentUrl")
	private String paymentUrl;

	public PaymentChannel() {
		super();
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPaymentUrl() {
		return paymentUrl;
	}
	
	public PaymentChannel(String name, String imageUrl, String paymentUrl) {
		super();
		this.name = name;
		this.imageUrl = imageUrl;
		this.paymentUrl = paymentUrl;
	}
	
}
