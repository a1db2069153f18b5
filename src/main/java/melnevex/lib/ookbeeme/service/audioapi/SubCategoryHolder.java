/*
 * Wraps the JSON "subCate" array as a list of AudioSubCategory exposed through the ListWrapper
 * pair; it starts as an empty ArrayList, so an absent key still yields a non-null list.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class SubCategoryHolder implements ListWrapper<AudioSubCategory> {
    @JsonProperty("subCate")
    private List<AudioSubCategory> subCategories = new ArrayList<AudioSubCategory>();   
    
    
    @Override
    public List<AudioSubCategory> getList() {
        return subCategories;
    }
    @Override
    public void setList(List<AudioSubCategory> subCategories) {
        this.subCategories = subCategories;
    }   
}
