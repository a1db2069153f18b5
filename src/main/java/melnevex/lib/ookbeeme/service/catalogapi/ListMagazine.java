/*
 * Serializable holder for a list of any MagazineInfo subtype read from the JSON "magazines" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class ListMagazine implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as the field layout
     * stays the same.
     */
    private static final long serialVersionUID = -230119143318852023L;
    /**
     * No initializer, so the list is null until it is deserialized or set.
     */
    @JsonProperty("magazines")
    private List<? extends MagazineInfo> list;


    public List<? extends MagazineInfo> getList() {
        return list;
    }

    public void setList(List<? extends MagazineInfo> list) {
        this.list = list;
    }

}
