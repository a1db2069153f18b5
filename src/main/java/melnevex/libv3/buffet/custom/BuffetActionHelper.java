package melnevex.libv3.buffet.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.libv3.download.callback.MagazineActions;

/**
 * The action menu of a discover item: the shop item actions with the item's link taken from its
 * meta info, the item view's download actions, and the sample actions passed to the view.
 */
public class BuffetActionHelper extends ShopItemActions {

    public interface OnActionListener {
        void onAction(String action, MagazineInfo info);
    }

    public BuffetActionHelper(Context context, View view, int contentType, MagazineInfo magazine, Activity activity) {
        super(context, view, contentType, magazine, activity);
    }

    public void setMetaInfo(MetaBookInfo bookInfo, MetaMagazineInfo magazineInfo) {
        updateLinkUrl(bookInfo, magazineInfo);
    }

    public void setQuickActionListener(MagazineActions listener) {
        setOwnershipChecker(listener);
    }

    public void setOnActionListener(final OnActionListener listener) {
        setSampleCallback(listener == null ? null : new SampleCallback() {
            @Override
            public void onSampleAction(String action, MagazineInfo magazine) {
                listener.onAction(action, magazine);
            }
        });
    }
}
