/*
 * Shows magazine product details. The base constructor calls createContent, which builds a
 * ShopDetailFragment from the MagazineDetailInfo, and showDetails shows the dialog under the
 * MAGAZINE_DETAILS tag.
 */
package melnevex.libv3.detail.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.shop.detail.ShopDetailFragment;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

public class MagazineDetailDialog extends BaseDetailDialog<MagazineDetailInfo> {

    public MagazineDetailDialog() {
    }

    public MagazineDetailDialog(FragmentActivity activity, ContentType contentType, String eazyProductId, String shopId, MagazineDetailInfo info) {
        super(activity, contentType, eazyProductId, shopId, info);
    }

    @Override
    public void showDetails(FragmentManager manager) {
        // Delegates to the base show, which does nothing unless the activity is a FragmentTabs
        // whose tabs are ready.
        super.show(manager, "MAGAZINE_DETAILS");
    }

    @Override
    protected void createContent(ContentType contentType, String productCode, MagazineDetailInfo info) {
        content = ShopDetailFragment.newMagazineInstance(contentType, productCode, info);
    }
}
