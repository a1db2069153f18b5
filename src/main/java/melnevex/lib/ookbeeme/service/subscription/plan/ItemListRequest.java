/*
 * Fetches an item list with an authorized GET of the request URL.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

/**
 * Request to get an Item List
 */
public class ItemListRequest extends AuthorizedRequest<ItemList>
{
    public ItemListRequest(String url, AuthorizeInfo authorizeInfo) {
        super(ItemList.class, url, authorizeInfo);
    }

    @Override
    public ItemList loadDataFromNetwork() throws Exception {
        // The reply body is mapped directly to ItemList; errors from the call reach the caller as
        // exceptions.
        return getAuthorRest().getForObject(getUrl(), ItemList.class);
    }
}
