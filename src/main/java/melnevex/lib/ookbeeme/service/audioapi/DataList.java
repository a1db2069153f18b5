/*
 * Holds PurchasedPackageInfo entries bound from the JSON array under the key data, not items, and
 * exposes them through the ListWrapper getter and setter.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class DataList implements ListWrapper<PurchasedPackageInfo> {

	@JsonProperty("data")
	private List<PurchasedPackageInfo> dataItems = new ArrayList<PurchasedPackageInfo>();

	@Override
	public List<PurchasedPackageInfo> getList() {
		return dataItems;
	}

	@Override
	public void setList(List<PurchasedPackageInfo> dataItems) {
		this.dataItems = dataItems;
	}
}
