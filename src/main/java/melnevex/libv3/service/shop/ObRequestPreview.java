/*
 * Requests a preview image for one page of a magazine issue. The constructor fixes the asset
 * settings and switches the base request to token version 2 with the given authorize token.
 * loadDataFromNetwork then nests one asset request inside the body, posts it and returns
 * PreviewRequestResult. Unlike the other shop requests here, it sends no tokenContext.
 */
package melnevex.libv3.service.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObRequestPreview extends BaseRestRequest<PreviewRequestResult> {
    private int height;
    private String[] mArray;
    private String mFileIdType;
    private String mMagazineIssueCode;
    private String mRequestId;
    private String mType;
    private int width;

    /**
     * The int fileId is converted to text and wrapped in a one-element array; for example, fileId
     * 7 becomes fileIds ["7"].
     */
    public ObRequestPreview(String url, String appCode, int fileId, String magazineIssueCode, String authorizeToken) {
        super(url, PreviewRequestResult.class, appCode);
        this.mFileIdType = "PAGEPREVIEW";
        this.mType = "JPG";
        this.mRequestId = "";
        // Width and height are always 240 and 320; no constructor parameter changes them.
        this.width = 240;
        this.height = 320;
        setTokenVersion(2);
        setAuthorzieToken(authorizeToken);
        this.mMagazineIssueCode = magazineIssueCode;
        this.mArray = new String[]{String.valueOf(fileId)};
    }

    @Override
    public PreviewRequestResult loadDataFromNetwork() throws Exception {
        Map assetRequest = new HashMap();
        assetRequest.put("fileIdType", this.mFileIdType);
        assetRequest.put("Type", this.mType);
        assetRequest.put("requestId", this.mRequestId);
        assetRequest.put("width", this.width);
        assetRequest.put("fileIds", this.mArray);
        assetRequest.put("height", this.height);
        // optionalParams is put explicitly as null at both levels, so the key is present in the
        // map with a null value rather than absent.
        assetRequest.put("optionalParams", null);
        // The list holds only the single asset request built above.
        ArrayList assetRequests = new ArrayList();
        assetRequests.add(assetRequest);
        Map params = new HashMap();
        params.put("assetRequests", assetRequests);
        params.put("magazineIssueCode", this.mMagazineIssueCode);
        params.put("optionalParams", null);
        return getCustomHeaderRest().postForObject(getUrl(), params, PreviewRequestResult.class);
    }
}
