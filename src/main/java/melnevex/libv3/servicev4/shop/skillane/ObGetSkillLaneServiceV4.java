/*
 * A REST request that fetches getUrl() with GET into DetailSkillLaneRequestResultServiceV4. Its
 * construction is identical to ObGetSkillLaneServiceBuffet: the url, result class and device id go
 * to BaseRestRequest, then the hide-mature flag is applied.
 */
package melnevex.libv3.servicev4.shop.skillane;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;

public class ObGetSkillLaneServiceV4 extends BaseRestRequest<DetailSkillLaneRequestResultServiceV4> {

    public ObGetSkillLaneServiceV4(String url, String deviceId, boolean hideMature) {
        super(url, DetailSkillLaneRequestResultServiceV4.class, deviceId);
        setHideMature(hideMature);
    }

    @Override
    public DetailSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
        // Uses getCustomHeaderRest rather than the SkillLane-specific client used by
        // ObGetSkillLaneServiceBuffet.
        return getCustomHeaderRest().getForObject(getUrl(), DetailSkillLaneRequestResultServiceV4.class);
    }
}
