/*
 * Purchase-options flow for a paid SkillLane item, started from BuyClickListener. After a
 * completed purchase it recomputes the adapter's purchased flag and relabels the button of the row
 * that was tapped.
 */
package melnevex.libv3.ui.skilllane.detail;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.ContentInfo;

class SkillLanePurchaseFlow extends PurchaseFlow2 {
    final BuyClickListener buyClickListener;

    SkillLanePurchaseFlow(BuyClickListener buyClickListener, ContentInfo contentInfo, FragmentActivity activity, SpiceManager spiceManager) {
        super(contentInfo, activity, spiceManager);
        this.buyClickListener = buyClickListener;
    }

    @Override
    public void onPurchaseComplete() {
        // Must run before updateButtonText, because the label is chosen from the refreshed flag.
        buyClickListener.adapter.checkPurchased(buyClickListener.adapter.skillLane);
        buyClickListener.adapter.updateButtonText(buyClickListener.holder);
    }
}
