/*
 * Binds ApiResponse to AudioSubCategory, giving a concrete class to name for deserialization.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioSubCategoryList extends ApiResponse<AudioSubCategory> {
}
