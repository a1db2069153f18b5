/*
 * Builds cart tracking requests as raw query-string URLs. Each create method appends its
 * parameters to the prefix from getKey(), inherited from CompositeKey, and wraps the result in a
 * RawJsonRequest. CartSession.configure creates the instance with the base URL, an empty key part
 * and the etc5 tag that the add and item URLs carry.
 */
package melnevex.lib.ookbeeme.service.cart;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.apache.commons.lang3.StringUtils;

import melnevex.lib.ookbeeme.service.CompositeKey;
import melnevex.lib.ookbeeme.service.RawJsonRequest;

public class CartUrlBuilder extends CompositeKey {

    private String etc5Tag;

    public CartUrlBuilder(String baseUrl, String keyPart, String etc5Tag) {
        super(baseUrl, keyPart);
        this.etc5Tag = etc5Tag;
    }

    /*
     * Returns the item ids joined by forward slashes, URL-encoded.
     */
    private String encodeItemIds(String[] itemIds) {
        String joined = StringUtils.join(itemIds, "/");
        // Uri.encode also escapes the slash. Ids {"a1","b2"} join to "a1/b2" and leave as
        // "a1%2Fb2", a single query value rather than path segments.
        joined = Uri.encode(joined);
        return joined;
    }

    /*
     * Returns a request for adding multiple items to the cart.
     */
    public SpringAndroidSpiceRequest<Object> createAddItemsRequest(String[] itemIds, String userId) {
        if (itemIds == null || itemIds.length == 0) {
            new IllegalArgumentException("itemIds must be item");
        }

        // With ids {"7","9"} and user "u", the URL continues
        // "cid=ookbeecom&fc=c&cart_item=7%2F9&etc2=2&uid=u&etc5=" followed by the tag. userId is
        // appended without encoding.
        String encodedItemIds = encodeItemIds(itemIds);

        //note the etc2 parameter is the number of item ids.
        String uri = getKey() + "cid=ookbeecom&fc=c&cart_item=" + encodedItemIds + "&etc2=" + itemIds.length + "&uid=" + userId
                + "&etc5=" + etc5Tag;

        RawJsonRequest request = new RawJsonRequest(uri);
        return request;
    }

    public SpringAndroidSpiceRequest<Object> createNoOpRequest(String clientId, String masterId, String[] itemIds, String appName) {
        // Always requests an empty URL.
        RawJsonRequest request = new RawJsonRequest("");
        return request;
    }

    public SpringAndroidSpiceRequest<Object> createItemRequest(String iid, String inflow, String uid) {
        String uri;
        // A null inflow drops the inflow parameter entirely instead of sending the text "null". In
        // both branches alt repeats iid, and iid, uid and inflow are all inserted unencoded.
        if (inflow == null) {
            uri = getKey() + "cid=ookbeecom&fc=i&iid=" + iid + "&uid=" + uid + "&etc5=" + etc5Tag + "&alt=" + iid;
        } else {
            uri = getKey() + "cid=ookbeecom&fc=i&iid=" + iid + "&uid=" + uid + "&etc5=" + etc5Tag + "&inflow=" + inflow + "&alt=" + iid;
        }
        RawJsonRequest request = new RawJsonRequest(uri);
        return request;
    }
}
