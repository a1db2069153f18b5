/*
 * Runs a GET on the URL given at construction and decodes the body into ItemListResponse; no token
 * is set in this class.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioDetailRequest2 extends BaseRestSpiceRequest<ItemListResponse> {

	public AudioDetailRequest2(String url) {
		super(url, ItemListResponse.class);
	}

	@Override
	public ItemListResponse loadDataFromNetwork() throws Exception {
		
        return getCustomHeaderRest().getForObject(getUrl(), ItemListResponse.class);
		
	}
}
