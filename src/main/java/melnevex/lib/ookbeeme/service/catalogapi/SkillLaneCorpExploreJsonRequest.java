/*
 * Fetches the SkillLane corp explore list with a GET to getUrl() through the SkillLane-specific
 * REST client, passing the given URL and a null third argument to AuthorizedRequest.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class SkillLaneCorpExploreJsonRequest  extends AuthorizedRequest<SkillLaneCorpExploreCore> {

    public SkillLaneCorpExploreJsonRequest(String url) {
        super(SkillLaneCorpExploreCore.class, url, null);
    }


    @Override
    public SkillLaneCorpExploreCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRestSkillLane().getForObject( getUrl(), SkillLaneCorpExploreCore.class);
    }
}
