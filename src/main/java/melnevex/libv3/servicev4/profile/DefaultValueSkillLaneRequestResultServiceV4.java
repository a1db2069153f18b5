/*
 * Response type whose payload is a SkillLaneDefalutValueInfoServiceV4 holding a single value.
 */
package melnevex.libv3.servicev4.profile;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.libv3.servicev4.profile.model.SkillLaneDefalutValueInfoServiceV4;

public class DefaultValueSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneDefalutValueInfoServiceV4> {
}
