/*
 * Asks the server what the user follows, filtered by a list of type bytes. The public constants
 * pair each follow kind with a display key, a byte code from 1 to 4, and request-key suffixes for
 * callers to use. loadDataFromNetwork posts the chosen codes with the shared token context.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObserviceGetUserFollowInfo extends BaseRestRequest<GetUserFollowRequestResult> {

    public final static String StrBookCategory = "BookCategory";
    public final static String StrMagazineCategory = "MagazineCategory";
    public final static String StrAuthor = "Author";
    public final static String StrPublisher = "Publisher";

    /**
     * Callers put these byte codes into the type list. The request sends them as given, with no
     * check that they fall in 1..4.
     */
    public final static byte BookCategory = 1;
    public final static byte MagazineCategory = 2;
    public final static byte Author = 3;
    public final static byte Publisher = 4;

    public final static String StrAuthor_Request =".item_of_categories_fake.author.sub";
    public final static String StrPublisherBook_Request =".item_of_categories_fake.publisherbook.sub";
    public final static String StrPublisherMagazine_Request =".item_of_categories_fake.publishermagazine.sub";
    public final static String StrMagazineCategory_Request =".item_of_categories_magazine";
    public final static String StrBookCategory_Request =".item_of_categories_book";

    private List<Byte> _type;

    public ObserviceGetUserFollowInfo(String url, String appCode, List<Byte> type) {
        super(url, GetUserFollowRequestResult.class, appCode);
        this._type = type;
    }

    @Override
    public GetUserFollowRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("tokenContext", dataTokenContext);
        // optionalParams is always sent, with a null value.
        reqParams.put("optionalParams", null);
        // toArray turns the List<Byte> into an Object array so it is written as a JSON array. For
        // example, book categories plus authors give [1, 3]. A null list throws here, before
        // anything is posted.
        reqParams.put("type", _type.toArray());
        return getCustomHeaderRest().postForObject(getUrl(), reqParams, GetUserFollowRequestResult.class);
    }
}
