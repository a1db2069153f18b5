package melnevex.lib.magazine.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.service.shop.MetaMagazineIssueInfo;

/**
 * Response wrapper: the book metadata entries sit under the GetMetaBookInfosResult key; the list is empty when the key is absent.
 */
public class MetaBookInfosResponse {
    @JsonProperty("GetMetaBookInfosResult")
    private List<MetaMagazineIssueInfo> result = new ArrayList<MetaMagazineIssueInfo>();

    public List<MetaMagazineIssueInfo> getResult() {
        return result;
    }
}
