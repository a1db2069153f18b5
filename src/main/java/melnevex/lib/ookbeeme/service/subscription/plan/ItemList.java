/*
 * Fixes the ApiResponse payload type to ItemListData so ItemListRequest can name a concrete class.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ItemList extends ApiResponse<ItemListData>
{
    public ItemList() {
        super();
    }
}
