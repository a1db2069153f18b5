/*
 * Reply for LikeRequest carrying a LikeResult; getData only delegates to the parent.
 */
package melnevex.lib.shop.bookstore.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LikeResponse extends ApiResponse<LikeResult> {

    @Override
    public LikeResult getData() {
        return super.getData();
    }

}
