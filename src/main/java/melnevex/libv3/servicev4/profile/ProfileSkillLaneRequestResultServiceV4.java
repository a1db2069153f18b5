/*
 * Response type whose payload is a SkillLaneProfileInfoServiceV4 with an email and a connected
 * flag.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.libv3.servicev4.profile.model.SkillLaneProfileInfoServiceV4;

public class ProfileSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneProfileInfoServiceV4> {
}
