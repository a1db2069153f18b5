/*
 * CatalogInfo whose "itemGroups" parse into DisneyBooksGroupInfo; getMagazineGroup is overridden
 * to return that list, which its covariant return type allows because DisneyBooksGroupInfo is a
 * MagazineGroupInfo subtype.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CatalogDisneyInfo extends CatalogInfo {


    /**
     * Starts empty, so getMagazineGroup returns an empty list rather than null when the key is
     * absent.
     */
    @JsonProperty("itemGroups")
    private List<DisneyBooksGroupInfo> listDisneyGroup = new ArrayList<DisneyBooksGroupInfo>();

    @Override
    public List<DisneyBooksGroupInfo> getMagazineGroup() {
        return listDisneyGroup;
    }
}
