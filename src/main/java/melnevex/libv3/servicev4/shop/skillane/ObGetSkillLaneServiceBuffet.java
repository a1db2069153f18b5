/*
 * A REST request that fetches getUrl() with GET and maps the response to
 * DetailSkillLaneRequestResultServiceV4. The constructor passes the url, result class and device
 * id to BaseRestRequest, then sets the hide-mature flag before any load.
 */
package melnevex.libv3.servicev4.shop.skillane;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;

public class ObGetSkillLaneServiceBuffet extends BaseRestRequest<DetailSkillLaneRequestResultServiceV4> {

    public ObGetSkillLaneServiceBuffet(String url, String deviceId, boolean hideMature) {
        super(url, DetailSkillLaneRequestResultServiceV4.class, deviceId);
        setHideMature(hideMature);
    }

    @Override
    public DetailSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
        // Uses the client from getCustomHeaderRestSkillLane. This is the only difference from
        // ObGetSkillLaneServiceV4.
        return getCustomHeaderRestSkillLane().getForObject(getUrl(), DetailSkillLaneRequestResultServiceV4.class);
    }
}
