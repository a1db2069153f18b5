/*
 * Fetches the URL with a GET through getCustomHeaderRest() and maps the reply body to an
 * AudioWidgetList. Exceptions go to the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioWidgetListLoader extends BaseRestSpiceRequest<AudioWidgetList> {
    public AudioWidgetListLoader(String url) {
        super(url, AudioWidgetList.class);
    }


    @Override
    public AudioWidgetList loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioWidgetList.class);
    }
}
