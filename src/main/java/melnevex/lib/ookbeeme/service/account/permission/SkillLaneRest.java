/*
 * POSTs to the URL through the client from getCustomHeaderRestSkillLane and maps the reply to
 * SkillLaneResponse. The constructor sets the hide-mature flag and the current session's access
 * token, so a session with a token must exist when it is built.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public class SkillLaneRest extends BaseRestRequest<SkillLaneResponse> {
    public SkillLaneRest(String url, String appCode, boolean hideMature) {
        super(url, SkillLaneResponse.class, appCode);
        setHideMature(hideMature);
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public SkillLaneResponse loadDataFromNetwork() throws Exception {
        // The map is left empty, so the body carries no fields.
        HashMap<String, Object> params = new HashMap<>();
        return getCustomHeaderRestSkillLane().postForObject(getUrl(), params, SkillLaneResponse.class);
    }
}
