/*
 * Shows freemium magazine details. The content comes from
 * FreemiumDetailFragment.newMagazineInstance2, and the dialog is shown under the
 * FREEMIUM_MAGAZINE_DETAILS tag. Header, search button and the tab-readiness check come from
 * BaseDetailDialog.
 */
package melnevex.libv3.detail.dialog.freemium;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.detail.dialog.BaseDetailDialog;
import melnevex.libv3.freemium.detail.FreemiumDetailFragment;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

public class FreemiumMagazineDetailDialog extends BaseDetailDialog<MagazineDetailInfo> {
    public FreemiumMagazineDetailDialog() {
    }

    public FreemiumMagazineDetailDialog(FragmentActivity activity, ContentType contentType, String eazyProductId, String shopId, MagazineDetailInfo info) {
        super(activity, contentType, eazyProductId, shopId, info);
    }

    @Override
    public void showDetails(FragmentManager manager) {
        // This tag differs from the shop MAGAZINE_DETAILS tag, so a tag lookup in the fragment
        // manager can tell the two dialogs apart.
        super.show(manager, "FREEMIUM_MAGAZINE_DETAILS");
    }

    @Override
    protected void createContent(ContentType contentType, String productCode, MagazineDetailInfo info) {
        content = FreemiumDetailFragment.newMagazineInstance2(contentType, productCode, info);
    }
}
