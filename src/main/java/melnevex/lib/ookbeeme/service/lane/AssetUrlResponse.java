/*
 * Fixes ApiResponse's type argument to AssetUrl, giving a plain class literal for deserialization.
 */
package melnevex.lib.ookbeeme.service.lane;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AssetUrlResponse extends ApiResponse<AssetUrl> {
}
