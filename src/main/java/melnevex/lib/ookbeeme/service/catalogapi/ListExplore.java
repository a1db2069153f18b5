/*
 * List wrapper for explore entries read from the JSON "items" array, with a conversion to a
 * magazine group.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListExplore implements ListWrapper<ExploreItems> {

    @JsonProperty("items")
    private List<ExploreItems> exploreitems;

    public  ListExplore() {
        exploreitems = new ArrayList<>();
    }
    @Override
    public List<ExploreItems> getList() {
        return exploreitems;
    }

    @Override
    public void setList(List<ExploreItems> list) {
        exploreitems = list;
    }

    /**
     * Copies the entries into a new list, so later changes to this wrapper's list do not change
     * the group. The copy is shallow, so both lists share the same ExploreItems objects. The group
     * is labelled "Explore", and if setList was given null, addAll throws.
     */
    public MagazineGroupInfo toMagazineGroupInfo() {
        MagazineGroupInfo magazineGroupInfo = new MagazineGroupInfo();
        List<ExploreItems> exploreItemsList = new ArrayList<>();
        exploreItemsList.addAll(getList());
        magazineGroupInfo.setList(exploreItemsList);
        magazineGroupInfo.setDisplayText("Explore");
        return magazineGroupInfo;
    }

}
