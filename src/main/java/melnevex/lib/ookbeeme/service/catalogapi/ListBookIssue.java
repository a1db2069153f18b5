/*
 * List wrapper for book issues read from the JSON "items" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListBookIssue implements ListWrapper<BookIssueInfo> {

    @JsonProperty("items")
    private List<BookIssueInfo> _list;

    /**
     * Starts with an empty list, so callers can iterate without a null check unless setList is
     * given null.
     */
    public ListBookIssue() {
        _list = new ArrayList<BookIssueInfo>();
    }

    @Override
    public List<BookIssueInfo> getList() {
        return _list;
    }

    @Override
    public void setList(List<BookIssueInfo> list) {
        _list = list;
    }

}
