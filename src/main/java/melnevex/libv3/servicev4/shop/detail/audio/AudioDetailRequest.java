/*
 * Authorized GET that loads an AudioDetailJson from the given URL, using the token with version 2
 * and the custom-header REST client; it follows the same flow as DetailInfoRequest with the
 * response type fixed.
 */
package melnevex.libv3.servicev4.shop.detail.audio;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class AudioDetailRequest extends BaseRestRequest<AudioDetailJson> {
    public AudioDetailRequest(String url, String requestTag, String token) {
        super(url, AudioDetailJson.class, requestTag);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public AudioDetailJson loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioDetailJson.class);
    }
}
