/*
 * Holds AudioWidget entries bound from the JSON array under subCate, and exposes them through the
 * ListWrapper getter and setter. The list starts empty when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class SubCategoryList implements ListWrapper<AudioWidget>{
	
	
	@JsonProperty("subCate")
	private List<AudioWidget> subCategories = new ArrayList<AudioWidget>();


	@Override
	public List<AudioWidget> getList() {
		return subCategories;
	}

	@Override
	public void setList(List<AudioWidget> subCategories) {
		this.subCategories = subCategories;
	}
}
