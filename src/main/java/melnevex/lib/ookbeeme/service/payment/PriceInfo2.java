package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Either entry can be null when the server leaves it out.
 */
public class PriceInfo2 {
	
	// Price for buy item with no recurring
	@JsonProperty("price")
	private PurchasableItem price;

	// Price for auto-recurring item
	@JsonProperty("priceRecurring")
	private PurchasableItem priceRecurring;
	
	public PurchasableItem getPrice() {
		return price;
	}
	
	public PurchasableItem getPriceRecurring() {
		return priceRecurring;
	}
	
}
