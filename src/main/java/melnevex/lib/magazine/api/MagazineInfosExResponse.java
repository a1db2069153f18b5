package melnevex.lib.magazine.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.service.shop.MagazineInfo;

/**
 * Response wrapper: the magazines sit under the GetMagazineInfosExResult key; the list is empty when the key is absent.
 */
public class MagazineInfosExResponse {
    @JsonProperty("GetMagazineInfosExResult")
    private List<MagazineInfo> result = new ArrayList<MagazineInfo>();

    public List<MagazineInfo> getResult() {
        return result;
    }
}
