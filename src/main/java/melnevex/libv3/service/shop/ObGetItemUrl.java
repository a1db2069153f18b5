package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

/**
 * Looks up the URL of one item; the numeric content type is mapped to a string item type.
 */
public class ObGetItemUrl extends BaseRestRequest<ZItemListRequest> {

    private String _itemCode;
    private int _itemType;

    public ObGetItemUrl(String tag, String url, int type, String code) {
        super(tag, ZItemListRequest.class, url);
        _itemType = type;
        _itemCode = code;
    }

    @Override
    public ZItemListRequest loadDataFromNetwork() throws Exception {
        Map<String, Object> map = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> map2 = new HashMap<>();
        map2.put("tokenContext", map);


        // Newspapers are sent under the same "Magazine" item type as magazines.
        if (_itemType == ContentType.MAGAZINE.getIntValue() || _itemType == ContentType.NEWSPAPER.getIntValue()) {
            map2.put("itemType", "Magazine");
        } else if (_itemType == ContentType.SKILLLANE.getIntValue()) {
            map2.put("itemType", "Skilllane");
        } else if (_itemType == ContentType.AUDIO.getIntValue()) {
            map2.put("itemType", "Audio");
        } else {
            // Any type not matched above, including unknown values, is sent as "Book".
            map2.put("itemType", "Book");
        }
        map2.put("itemCode", _itemCode);

        return getCustomHeaderRest().postForObject(getUrl(), map2, ZItemListRequest.class);
    }
}
