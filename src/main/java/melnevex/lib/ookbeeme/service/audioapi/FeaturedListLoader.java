/*
 * Response body type: an ApiResponse whose items are AudioChapterList objects.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FeaturedListLoader extends ApiResponse<AudioChapterList> {
}
