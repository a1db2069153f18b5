/*
 * Fetches the URL with a GET through getCustomHeaderRest() and maps the reply body to an
 * AudioBookDetailList. Any request or mapping exception goes to the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioBookDetailListLoader extends BaseRestSpiceRequest<AudioBookDetailList> {

    public AudioBookDetailListLoader(String url) {
        super(url, AudioBookDetailList.class);
    }

    @Override
    public AudioBookDetailList loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioBookDetailList.class);
    }
}
