/*
 * Posts a user's review of an item. The constructor captures reviewer, text, rating, subject and
 * content type. loadDataFromNetwork reads the signed-in user's id from UserSessionManager, nests
 * all of these under "review", adds a prefixed itemId and posts the body. It returns the response
 * as an untyped Object.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSubmitReview extends BaseRestRequest<Object> {

    private int _type;
    private String _itemCode, _reviewer, _reviewtext, _subject;
    private int _rating;

    public ObSubmitReview(String url, String appCode, int type, String itemCode, String reviewer, String reviewText, int rating, String subject) {
        super(url, Object.class, appCode);
        this._type = type;
        this._itemCode = itemCode;
        this._reviewer = reviewer;
        this._reviewtext = reviewText;
        this._rating = rating;
        this._subject = subject;

    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // This needs a session with an account token. Without one the call throws before anything
        // is sent.
        String localPath = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());

        // UserId comes from the session and is turned into text by String.valueOf. The Reviewer
        // value is separate and comes from the caller.
        Map<String, Object> mapReview = new HashMap<>();
        mapReview.put("Reviewer", _reviewer);
        mapReview.put("ReviewText", _reviewtext);
        mapReview.put("Rating", _rating);
        mapReview.put("UserId", localPath);
        mapReview.put("Subject", _subject);

        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("review", mapReview);

        // Book, Disney book and novel types use the "bookcode_" prefix, and all others use
        // "magazinecode_". For example, a magazine with item code 55 sends "magazinecode_55",
        // whereas the chat request would send "issuecode_55".
        if (_type == ContentType.BOOK.getIntValue() || _type == ContentType.DISNEYBOOK.getIntValue() || _type == ContentType.NOVEL.getIntValue()) {
            reqParams.put("itemId", "bookcode_" + _itemCode);
        } else {
            reqParams.put("itemId", "magazinecode_" + _itemCode);
        }

        return getCustomHeaderRest().postForObject(getUrl(), reqParams, Object.class);
    }

}
