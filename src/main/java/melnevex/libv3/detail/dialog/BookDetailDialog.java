/*
 * Shows book product details. The base constructor calls createContent, which builds a
 * ShopDetailFragment from the BookDetailInfo, and showDetails shows the dialog under the
 * BOOK_DETAILS tag.
 */
package melnevex.libv3.detail.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.shop.detail.ShopDetailFragment;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

public class BookDetailDialog extends BaseDetailDialog<BookDetailInfo> {
    /**
     * Used when the system re-creates the dialog; the no-argument base constructor never calls
     * createContent.
     */
    public BookDetailDialog() {
    }

    public BookDetailDialog(FragmentActivity activity, ContentType contentType, String eazyProductId, String shopId, BookDetailInfo info) {
        super(activity, contentType, eazyProductId, shopId, info);
    }

    @Override
    public void showDetails(FragmentManager manager) {
        super.show(manager, "BOOK_DETAILS");
    }

    @Override
    protected void createContent(ContentType contentType, String productCode, BookDetailInfo info) {
        content = ShopDetailFragment.newBookInstance(contentType, productCode, info);
    }
}
