/*
 * Fetches the URL with a GET through getCustomHeaderRest() and maps the reply body to an
 * AudioBookInfoList. Exceptions go to the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioBookInfoListLoader extends BaseRestSpiceRequest<AudioBookInfoList> {

    public AudioBookInfoListLoader(String url) {
        super(url, AudioBookInfoList.class);
    }

    @Override
    public AudioBookInfoList loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioBookInfoList.class);
    }
}
