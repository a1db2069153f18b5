package melnevex.libv3.service.play.billing.helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the details (price, title) of the asked products and the
 * products the user owns.
 */
public class BillingInventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final List<String> ownedSkus = new ArrayList<String>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public boolean hasPurchase(String sku) {
		return ownedSkus.contains(sku);
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}

	void addOwnedSku(String sku) {
		ownedSkus.add(sku);
	}

	/**
	 * One product as the billing service describes it.
	 */
	public static class SkuDetails {
		private final String sku;
		private final String type;
		private final String price;
		private final String title;
		private final String description;

		public SkuDetails(String itemType, String json) throws JSONException {
			JSONObject object = new JSONObject(json);
			type = itemType;
			sku = object.optString("productId");
			price = object.optString("price");
			title = object.optString("title");
			description = object.optString("description");
		}

		public String getSku() {
			return sku;
		}

		public String getType() {
			return type;
		}

		public String getPrice() {
			return price;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}
	}
}
