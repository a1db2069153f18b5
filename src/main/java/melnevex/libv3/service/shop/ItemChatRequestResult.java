/*
 * Binds the GetItemMessageResult list of ItemChatInfo messages as the wrapper's result. The list
 * starts empty, so an absent key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class ItemChatRequestResult extends ApiResultWrapper<List<ItemChatInfo>> {

    @JsonProperty("GetItemMessageResult")
    private List<ItemChatInfo> _result = new ArrayList<>();

    @Override
    public List<ItemChatInfo> getResult() {
        return _result;
    }
}
