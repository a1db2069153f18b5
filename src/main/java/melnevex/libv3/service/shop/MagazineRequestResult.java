/*
 * Binds the GetMagazineInfosExResult list of MagazineInfo records as the wrapper's result. The
 * list starts empty, so an absent key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class MagazineRequestResult extends ApiResultWrapper<List<MagazineInfo>> {

    @JsonProperty("GetMagazineInfosExResult")
    private List<MagazineInfo> _result = new ArrayList<>();

    @Override
    public List<MagazineInfo> getResult() {
        return _result;
    }
}
