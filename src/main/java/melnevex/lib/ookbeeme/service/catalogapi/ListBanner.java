/*
 * List wrapper for banners read from the JSON "items" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListBanner implements ListWrapper<BannerInfo> {

    @JsonProperty("items")
    private List<BannerInfo> _list;

    /**
     * Starts with an empty list, so getList is non-null until setList is given null.
     */
    public ListBanner() {
        _list = new ArrayList<>();
    }

    @Override
    public List<BannerInfo> getList() {
        return _list;
    }

    @Override
    public void setList(List<BannerInfo> value) {
        _list = value;
    }
}
