/*
 * Fetches the URL with a GET through getCustomHeaderRest() and maps the reply body to a
 * WidgetListResponse. Exceptions go to the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioListLoader extends BaseRestSpiceRequest<WidgetListResponse> {
    public AudioListLoader(String url) {
        super(url, WidgetListResponse.class);
    }


    @Override
    public WidgetListResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), WidgetListResponse.class);
    }
}
