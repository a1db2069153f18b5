/*
 * Fetches a widget response by GET from the given URL and maps it to the caller-supplied class.
 * The hide-mature flag is handed to the base class.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObGetWidgetV2<T> extends BaseRestRequest<T> {

    private Class<T> clazz;
    /**
     * The raw Class parameter is stored as Class<T> unchecked, so the caller must pass the class
     * that T stands for.
     */
    public ObGetWidgetV2(String tag, Class clazz, String url, boolean isHideMatureContent) {
        super(tag, clazz, url);

        this.clazz = clazz;
        setHideMature(isHideMatureContent);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {

        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", dataTokenContext);

        return getCustomHeaderRest().getForObject(getUrl(), clazz);
    }
}
