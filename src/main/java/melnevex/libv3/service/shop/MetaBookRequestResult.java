/*
 * Binds the GetMetaBookInfosResult list with element type MetaMagazineIssueInfo, whose fields
 * match MetaBookInfo's. An absent key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class MetaBookRequestResult extends ApiResultWrapper<List<MetaMagazineIssueInfo>> {

    @JsonProperty("GetMetaBookInfosResult")
    private List<MetaMagazineIssueInfo> _result = new ArrayList<>();

    @Override
    public List<MetaMagazineIssueInfo> getResult() {
        return _result;
    }
}
