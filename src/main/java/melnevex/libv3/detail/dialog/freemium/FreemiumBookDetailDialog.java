/*
 * Shows freemium book details. The content comes from FreemiumDetailFragment.newBookInstance2, and
 * the dialog is shown under the FREEMIUM_BOOK_DETAILS tag. Header, search button and the
 * tab-readiness check come from BaseDetailDialog.
 */
package melnevex.libv3.detail.dialog.freemium;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.detail.dialog.BaseDetailDialog;
import melnevex.libv3.freemium.detail.FreemiumDetailFragment;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

public class FreemiumBookDetailDialog extends BaseDetailDialog<BookDetailInfo> {
    /**
     * Leaves content unset, because only the five-argument constructor reaches createContent.
     */
    public FreemiumBookDetailDialog() {
    }

    public FreemiumBookDetailDialog(FragmentActivity activity, ContentType contentType, String eazyProductId, String shopId, BookDetailInfo info) {
        super(activity, contentType, eazyProductId, shopId, info);
    }

    @Override
    public void showDetails(FragmentManager manager) {
        super.show(manager, "FREEMIUM_BOOK_DETAILS");
    }

    @Override
    protected void createContent(ContentType contentType, String productCode, BookDetailInfo info) {
        content = FreemiumDetailFragment.newBookInstance2(contentType, productCode, info);
    }
}
