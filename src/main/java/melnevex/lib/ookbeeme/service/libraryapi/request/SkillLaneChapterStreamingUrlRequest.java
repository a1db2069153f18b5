/*
 * Fetches chapter streaming URL data with a GET through the alternate custom-header client. The
 * call is authorized with the session token read at construction and carries the hide-mature flag
 * set on the base request.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;

public class SkillLaneChapterStreamingUrlRequest extends BaseRestRequest<SkillLaneChapterStreamingUrlResult> {
    public SkillLaneChapterStreamingUrlRequest(String TAG,String pVersionUrl, boolean isHideMature) {
        super(TAG,SkillLaneChapterStreamingUrlResult.class, pVersionUrl);

        setHideMature(isHideMature);

        // The session must have an account with a token at this point, because the getter chain is
        // followed without null checks.
        setAuthorzieToken(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken()
        );
    }
    @Override
    public SkillLaneChapterStreamingUrlResult loadDataFromNetwork() throws Exception {
        SkillLaneChapterStreamingUrlResult resultObject = getCustomHeaderRestSkillLane().getForObject(getUrl(),SkillLaneChapterStreamingUrlResult.class);
        return resultObject;

    }
}
