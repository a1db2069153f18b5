/*
 * Wraps the JSON items array of PurchasableItem behind ListWrapper. The list starts empty, so
 * getList returns an empty list when the key is absent, unless setList was given null.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class PurchasableItemList implements ListWrapper<PurchasableItem>{
	
	@JsonProperty("items")
	private List<PurchasableItem> items = new ArrayList<>();
	
	@Override
	public List<PurchasableItem> getList() {
		return items;
	}
	
	@Override
	public void setList(List<PurchasableItem> list) {
		this.items = list;
	}
	
}
