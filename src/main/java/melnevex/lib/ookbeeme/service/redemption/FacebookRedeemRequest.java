/*
 * Posts a Facebook-based redemption to an authorized endpoint and returns the parsed
 * RedeemResultResponse. The constructor chosen decides the body: the five-argument one leaves
 * redemptionType and redemptionCode null, which sends only a post id. The seven-argument one picks
 * the target key by FacebookShareType and adds the redemption code. Every body also carries the
 * app id, the access token and a machineId.
 */
package melnevex.lib.ookbeeme.service.redemption;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.account2.ApiEndpoints;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class FacebookRedeemRequest extends AuthorizedRequest<RedeemResultResponse> {
    private String facebookAppId;
    private String facebookTargetId;
    private String facebookAccessToken;
    /**
     * Stays null when the five-argument constructor is used; loadDataFromNetwork then treats the
     * call as a plain post-id redemption.
     */
    private ApiEndpoints.FacebookShareType redemptionType;
    private String redemptionCode;

    public FacebookRedeemRequest(String url, AuthorizeInfo authorizeInfo, String facebookAppId, String facebookTargetId, String facebookAccessToken) {
        super(RedeemResultResponse.class, url, authorizeInfo);
        this.facebookAppId = facebookAppId;
        this.facebookTargetId = facebookTargetId;
        this.facebookAccessToken = facebookAccessToken;
    }

    public FacebookRedeemRequest(String url, AuthorizeInfo authorizeInfo, String facebookAppId, ApiEndpoints.FacebookShareType redemptionType,
                                 String facebookTargetId, String facebookAccessToken, String redemptionCode) {
        super(RedeemResultResponse.class, url, authorizeInfo);
        this.facebookAppId = facebookAppId;
        this.redemptionType = redemptionType;
        this.facebookTargetId = facebookTargetId;
        this.facebookAccessToken = facebookAccessToken;
        this.redemptionCode = redemptionCode;
    }

    @Override
    public RedeemResultResponse loadDataFromNetwork() throws Exception {
        // The map is built fresh on each call, so nothing from an earlier attempt leaks into the
        // body.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("facebookAppId", facebookAppId);
        // Example: type FacebookFriendId with target 42 sends facebookFriendUserId=42 plus
        // redemptionCode and no facebookPostId. FacebookOfferCode sends no target key at all, so
        // facebookTargetId is ignored for it.
        if (redemptionType == null) {
            bodyMap.put("facebookPostId", facebookTargetId);
        } else if (redemptionType == ApiEndpoints.FacebookShareType.FacebookPostId) {
            bodyMap.put("facebookPostId", facebookTargetId);
            bodyMap.put("redemptionCode", redemptionCode);
        } else if (redemptionType == ApiEndpoints.FacebookShareType.FacebookFriendId) {
            bodyMap.put("facebookFriendUserId", facebookTargetId);
            bodyMap.put("redemptionCode", redemptionCode);
        } else if (redemptionType == ApiEndpoints.FacebookShareType.FacebookOfferCode) {
            bodyMap.put("redemptionCode", redemptionCode);
        }
        bodyMap.put("facebookAccessToken", facebookAccessToken);
        // machineId is taken from ShareAndFileUtils.getDevaPath at send time, not from a
        // constructor argument.
        bodyMap.put("machineId", ShareAndFileUtils.getDevaPath());
        return getAuthorRest().postForObject(getUrl(), bodyMap, RedeemResultResponse.class);
    }
}
