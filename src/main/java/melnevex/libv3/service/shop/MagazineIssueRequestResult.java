/*
 * Binds the GetMagazineIssueInfosResult list of BookInfo issues as the wrapper's result. The list
 * starts empty, so an absent key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class MagazineIssueRequestResult extends ApiResultWrapper<List<BookInfo>> {

    @JsonProperty("GetMagazineIssueInfosResult")
    private List<BookInfo> _result = new ArrayList<>();

    @Override
    public List<BookInfo> getResult() {
        return _result;
    }
}
