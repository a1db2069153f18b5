/*
 * Adapts a JSON object whose items array holds magazine metadata to the ListWrapper interface, so
 * callers read and replace the list through getList and setList.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListMetaMagazineInfo implements ListWrapper<MetaMagazineInfo> {
    /**
     * Starts empty, so a response without the items key yields an empty list; setList can still
     * store null.
     */
    @JsonProperty("items")
    private List<MetaMagazineInfo> _list = new ArrayList<>();

    @Override
    public List<MetaMagazineInfo> getList() {
        return _list;
    }

    @Override
    public void setList(List<MetaMagazineInfo> list) {
        this._list = list;
    }
}
