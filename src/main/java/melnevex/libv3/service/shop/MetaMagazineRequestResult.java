/*
 * Binds the GetMetaMagazineInfosResult list, typed as MetaMagazineIssueInfo, as the wrapper's
 * result. The list starts empty, so an absent key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class MetaMagazineRequestResult extends ApiResultWrapper<List<MetaMagazineIssueInfo>> {

    @JsonProperty("GetMetaMagazineInfosResult")
    private List<MetaMagazineIssueInfo> _result = new ArrayList<>();

    @Override
    public List<MetaMagazineIssueInfo> getResult() {
        return _result;
    }
}
