/*
 * Loads course information into a SkillLaneCourseResult with a GET through the alternate
 * custom-header client, using the session token and the hide-mature flag.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;

public class SkillLaneCourseInfoRequest extends BaseRestRequest<SkillLaneCourseResult> {
    public SkillLaneCourseInfoRequest(String TAG,String pVersionUrl, boolean isHideMature) {
        super(TAG,SkillLaneCourseResult.class, pVersionUrl);

        setHideMature(isHideMature);

        setAuthorzieToken(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken()
        );
    }
    /**
     * The object returned by getForObject is passed through unchanged; all mapping of the response
     * is left to the client.
     */
    @Override
    public SkillLaneCourseResult loadDataFromNetwork() throws Exception {
        SkillLaneCourseResult resultObject = getCustomHeaderRestSkillLane().getForObject(getUrl(),SkillLaneCourseResult.class);
        return resultObject;

    }
}
