/*
 * Fetches one item's detail with a GET on the base URL plus its code, and deserializes the reply
 * into MagazineDetailCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class MagazineDetailJsonRequest extends BaseRestSpiceRequest<MagazineDetailCore> {

    private String _code;

    public MagazineDetailJsonRequest(String baseUrl, String code){
        super(baseUrl, MagazineDetailCore.class);
        _code = code;
    }

    @Override
    public MagazineDetailCore loadDataFromNetwork() throws Exception {
        // Appends the code by plain concatenation with no encoding, so the base URL must already
        // end with the separator.
        return getCustomHeaderRest().getForObject(getUrl() + _code, MagazineDetailCore.class);
    }
}
