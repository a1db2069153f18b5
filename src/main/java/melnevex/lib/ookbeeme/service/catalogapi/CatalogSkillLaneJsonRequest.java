/*
 * Fetches the skill-lane catalog with one GET to the given URL through the skill-lane header
 * client, and maps the body to CatalogSkillLaneCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class CatalogSkillLaneJsonRequest extends BaseRestSpiceRequest<CatalogSkillLaneCore> {
    private String _code;
    public CatalogSkillLaneJsonRequest(String url, String code) {
        super(url, CatalogSkillLaneCore.class);
        _code = code;
    }

    @Override
    public CatalogSkillLaneCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRestSkillLane().getForObject(getUrl(), CatalogSkillLaneCore.class);
    }
}
