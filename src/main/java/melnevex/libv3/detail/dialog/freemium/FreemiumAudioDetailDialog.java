/*
 * Shows freemium audio details. The content comes from FreemiumDetailFragment.newAudioInstance2
 * instead of the shop factory, and the dialog is shown under the FREEMIUM_AUDIO_DETAILS tag.
 * Header, search button and the tab-readiness check come from BaseDetailDialog.
 */
package melnevex.libv3.detail.dialog.freemium;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.detail.dialog.BaseDetailDialog;
import melnevex.libv3.freemium.detail.FreemiumDetailFragment;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class FreemiumAudioDetailDialog extends BaseDetailDialog<AudioDetailJson.AudioDetailInfo> {
    public FreemiumAudioDetailDialog() {
    }

    public FreemiumAudioDetailDialog(FragmentActivity activity, ContentType contentType, String eazyProductId, String shopId, AudioDetailJson.AudioDetailInfo info) {
        super(activity, contentType, eazyProductId, shopId, info);
    }

    @Override
    public void showDetails(FragmentManager manager) {
        super.show(manager, "FREEMIUM_AUDIO_DETAILS");
    }

    @Override
    protected void createContent(ContentType contentType, String productCode, AudioDetailJson.AudioDetailInfo info) {
        // The content field is typed ShopDetailFragment, so this factory has to return a
        // ShopDetailFragment or a subclass of it.
        content = FreemiumDetailFragment.newAudioInstance2(contentType, productCode, info);
    }
}
