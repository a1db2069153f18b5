/*
 * Fetches the SkillLane explore list with a GET to getUrl() through the SkillLane-specific REST
 * client and converts the body into SkillLaneExploreCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class SkillLaneExploreJsonRequest  extends AuthorizedRequest<SkillLaneExploreCore> {

    public SkillLaneExploreJsonRequest(String url) {
        super(SkillLaneExploreCore.class, url, null);
    }


    @Override
    public SkillLaneExploreCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRestSkillLane().getForObject( getUrl(), SkillLaneExploreCore.class);
    }
}
