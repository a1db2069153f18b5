/*
 * Typed ApiResponse carrying a single SkillLaneInfoServiceV4 as its payload.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DetailSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneInfoServiceV4> {
}
