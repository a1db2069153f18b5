/*
 * Magazine group whose items are DisneyBooksInfo entries read from the JSON "items" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DisneyBooksGroupInfo extends MagazineGroupInfo {
    @JsonProperty("items")
    private List<DisneyBooksInfo> listDisney;

    /**
     * The list starts empty, so getListMagazine returns an empty list rather than null when
     * "items" is missing.
     */
    public DisneyBooksGroupInfo() {
        listDisney = new ArrayList<>();
    }

    @Override
    public List<DisneyBooksInfo> getListMagazine() {
        return listDisney;
    }

}
