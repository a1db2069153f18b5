/*
 * Wraps the "items" array of collections; the list starts empty, so getList returns an empty list
 * when the key is absent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CollectionLibraryListInfos {
    @JsonProperty("items")
    private List<CollectionLibraryInfo> _list = new ArrayList<>();

    public List<CollectionLibraryInfo> getList() {
        return _list;
    }

    /**
     * Replaces the list reference rather than copying its elements.
     */
    public void setList(List<CollectionLibraryInfo> mList) {
        this._list = mList;
    }
}
