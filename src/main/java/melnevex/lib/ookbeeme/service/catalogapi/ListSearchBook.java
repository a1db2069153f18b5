/*
 * List wrapper for book search results read from the JSON "items" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListSearchBook implements ListWrapper<SearchBookInfo> {

    @JsonProperty("items")
    private List<SearchBookInfo> _list;

    /**
     * Starts with an empty list, so getList is non-null unless setList is given null.
     */
    public ListSearchBook() {
        _list = new ArrayList<SearchBookInfo>();
    }

    @Override
    public List<SearchBookInfo> getList() {
        return _list;
    }

    @Override
    public void setList(List<SearchBookInfo> list) {
        _list = list;
    }

}
