/*
 * Wraps search results read from the JSON field "SearchMagazineInfoResult". getResult returns
 * null, not an empty list, when that field is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class SearchMagazineInfoResult extends ApiResultWrapper<List<SearchInfo>> {

    @JsonProperty("SearchMagazineInfoResult")
    private List<SearchInfo> _result;

    @Override
    public List<SearchInfo> getResult() {
        return _result;
    }

}
