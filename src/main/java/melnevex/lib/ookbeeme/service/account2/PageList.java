/*
 * Wraps the PageInfo entries under the JSON "items" key as a ListWrapper. The list starts empty,
 * and setList stores the given list reference itself.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.ListWrapper;

public class PageList implements ListWrapper<PageInfo> {

    @JsonProperty("items")
    private List<PageInfo> mItems = new ArrayList<>();

    @Override
    public List<PageInfo> getList() {
        return mItems;
    }

    @Override
    public void setList(List<PageInfo> list) {
        this.mItems = list;
    }
}
