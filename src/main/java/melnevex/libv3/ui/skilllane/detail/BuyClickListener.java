/*
 * Handles taps on the SkillLane detail buy button, choosing a path from the user session and the
 * adapter's state. A registered user with access opens the course behind a progress dialog that a
 * result callback dismisses: corporate accounts go through openCorpSkillLane and the rest through
 * openSkillLaneOrWarn. A free item goes to the adapter's purchase, and a paid one shows purchase
 * options through SkillLanePurchaseFlow. An unregistered tap finishes the host activity.
 */
package melnevex.libv3.ui.skilllane.detail;

import android.app.ProgressDialog;
import android.view.View;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.purchase.options.content.SkillLaneContentInfo;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.LibraryUtils;

class BuyClickListener implements View.OnClickListener {
    /**
     * Gives the item, the host activity and the purchased flag, all read at tap time, so purchased
     * must be current before the tap.
     */
    final SkillLaneDetailAdapter adapter;
    /**
     * Row whose button text SkillLanePurchaseFlow refreshes once a purchase completes.
     */
    final SkillLaneDetailAdapter.ViewHolder holder;

    BuyClickListener(SkillLaneDetailAdapter adapter, SkillLaneDetailAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            if (adapter.purchased) {
                if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
                    // Cancelable by back press, and the result callback dismisses it when the open
                    // finishes.
                    ProgressDialog dialog = ProgressDialog.show(adapter.activity, "",
                            adapter.activity.getString(R.string.opening), false, true);
                    LibraryUtils.getInstance2().openCorpSkillLane(adapter.skillLane, adapter.activity,
                            AppConfig.getInstance().getNetworkConfig().getSpiceManager(),
                            new PurchaseDismissCallback(BuyClickListener.this, dialog));
                } else {
                    ProgressDialog dialog = ProgressDialog.show(adapter.activity, "",
                            adapter.activity.getString(R.string.opening), false, true);
                    LibraryUtils.getInstance2().openSkillLaneOrWarn(adapter.skillLane.getId(),
                            adapter.skillLane.getName(), adapter.activity,
                            AppConfig.getInstance().getNetworkConfig().getSpiceManager(),
                            new UnlockDismissCallback(BuyClickListener.this, dialog));
                }
            } else if (adapter.skillLane.isFree()) {
                // On success purchase taps this button again, and that second tap lands in the
                // purchased branch and opens the course.
                adapter.purchase(holder);
            } else {
                ContentInfo contentInfo = new SkillLaneContentInfo(adapter.skillLane);
                SkillLanePurchaseFlow flow = new SkillLanePurchaseFlow(BuyClickListener.this,
                        contentInfo, adapter.activity,
                        AppConfig.getInstance().getNetworkConfig().getSpiceManager());
                flow.showOptions(adapter.activity.getSupportFragmentManager());
            }
        } else {
            adapter.activity.finish();
            // Clears the shared loading indicator after the screen closes for the unregistered
            // user.
            SettingManager.getInstance().getListener().setLoading(false);
        }
    }
}
