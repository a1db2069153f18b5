/*
 * Binds ApiResponse's type parameter to SkillLaneCourseInfo as a concrete response class.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SkillLaneCourseResult extends ApiResponse<SkillLaneCourseInfo>{	
	
}
