/*
 * Posts the shared token context, an item code and a type label derived from the numeric item
 * type, then maps the reply to ZItemListRequest.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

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
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", dataTokenContext);


        // Maps the numeric content type to the itemType label sent in the body. MAGAZINE and
        // NEWSPAPER both send Magazine, SKILLLANE sends Skilllane and AUDIO sends Audio. Any other
        // value, including an unknown number, falls back to Book. For example, a newspaper item
        // goes out as itemType Magazine.
        if (_itemType == ContentType.MAGAZINE.getIntValue() || _itemType == ContentType.NEWSPAPER.getIntValue()) {
            params.put("itemType", "Magazine");
        } else if (_itemType == ContentType.SKILLLANE.getIntValue()) {
            params.put("itemType", "Skilllane");
        } else if (_itemType == ContentType.AUDIO.getIntValue()) {
            params.put("itemType", "Audio");
        } else {
            params.put("itemType", "Book");
        }
        params.put("itemCode", _itemCode);

        return getCustomHeaderRest().postForObject(getUrl(), params, ZItemListRequest.class);
    }
}
