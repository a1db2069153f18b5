package melnevex.lib.ookbeeme.service.lane;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope whose payload is a LaneAsset.
 */
public class LaneAssetResponse extends ApiResponse<LaneAsset> {
}
