/*
 * Binds ApiResponse's type parameter to SkillLaneChapterStreamingUrlInfo as a concrete response
 * class.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SkillLaneChapterStreamingUrlResult extends ApiResponse<SkillLaneChapterStreamingUrlInfo>{	
	
}
