package melnevex.lib.ookbeeme.service.account2;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.lane.AssetUrlResponse;
import melnevex.lib.ookbeeme.service.lane.LaneAssetResponse;

/**
 * Builds the requests of an Ixvavel lane: its index and the private URL of one of its assets.
 */
public abstract class IxvavelRequestFactory {

    public abstract SpringAndroidSpiceRequest<LaneAssetResponse> requestIxvavelIndex(int userId, String appId, String contentId, ContentType contentType);

    public abstract SpringAndroidSpiceRequest<AssetUrlResponse> requestIxvavelPrivateUrl(int userId, String appId, String contentId, String assetId, ContentType contentType);
}
