/*
 * List wrapper for magazine issues read from the JSON "items" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListMagazineIssue implements ListWrapper<MagazineIssueInfo> {

    @JsonProperty("items")
    private List<MagazineIssueInfo> _list;

    /**
     * Starts with an empty list, so getList is non-null unless setList is given null.
     */
    public ListMagazineIssue() {
        _list = new ArrayList<MagazineIssueInfo>();
    }

    @Override
    public List<MagazineIssueInfo> getList() {
        return _list;
    }

    @Override
    public void setList(List<MagazineIssueInfo> list) {
        _list = list;
    }

}
