/*
 * Shows audio product details. The base constructor calls createContent, which builds a
 * ShopDetailFragment from the AudioDetailJson.AudioDetailInfo, and showDetails shows the dialog
 * under the AUDIO_DETAILS tag.
 */
package melnevex.libv3.detail.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.shop.detail.ShopDetailFragment;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class AudioDetailDialog extends BaseDetailDialog<AudioDetailJson.AudioDetailInfo> {

    public AudioDetailDialog() {
    }

    public AudioDetailDialog(FragmentActivity activity, ContentType contentType, String eazyProductId, String shopId, AudioDetailJson.AudioDetailInfo info) {
        super(activity, contentType, eazyProductId, shopId, info);
    }

    @Override
    public void showDetails(FragmentManager manager) {
        // Goes through the base show, which shows nothing unless the activity is a FragmentTabs
        // whose tabs are ready.
        super.show(manager, "AUDIO_DETAILS");
    }

    @Override
    protected void createContent(ContentType contentType, String productCode, AudioDetailJson.AudioDetailInfo info) {
        // Fills the inherited content field, which createContentFragment later hands to the
        // dialog.
        content = ShopDetailFragment.newAudioInstance(contentType, productCode, info);
    }
}
