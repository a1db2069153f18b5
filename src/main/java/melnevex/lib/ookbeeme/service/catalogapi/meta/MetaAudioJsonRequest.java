/*
 * Catalog request for audio metadata. loadDataFromNetwork fetches the URL passed at construction
 * through the base class's header-carrying REST client and binds the response body to
 * MetaAudioCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class MetaAudioJsonRequest extends BaseRestSpiceRequest<MetaAudioCore> {

    public MetaAudioJsonRequest(String url) {
        super(url, MetaAudioCore.class);
    }

    @Override
    public MetaAudioCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), MetaAudioCore.class);
    }
}
