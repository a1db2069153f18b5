/*
 * Fetches the URL with a GET through getCustomHeaderRest() and maps the reply body to an
 * AudioSubCategoryList. Exceptions go to the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioSubCategoryListLoader extends BaseRestSpiceRequest<AudioSubCategoryList> {
    public AudioSubCategoryListLoader(String url) {
        super(url, AudioSubCategoryList.class);
    }


    @Override
    public AudioSubCategoryList loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioSubCategoryList.class);
    }
}
