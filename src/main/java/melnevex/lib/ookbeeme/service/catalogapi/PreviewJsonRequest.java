/*
 * RoboSpice request that GETs the given URL through BaseRestSpiceRequest's custom-header REST
 * template and maps the JSON into a PreviewCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PreviewJsonRequest extends BaseRestSpiceRequest<PreviewCore> {
    public PreviewJsonRequest(String urlPath) {
        super(urlPath, PreviewCore.class);
    }

    @Override
    public PreviewCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl() , PreviewCore.class);
    }
}
