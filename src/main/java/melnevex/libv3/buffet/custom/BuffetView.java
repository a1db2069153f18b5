package melnevex.libv3.buffet.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;

/**
 * The buffet menu of a library item: the shop item actions, rebuilt with the user's latest buffet
 * purchase data each time it is refreshed.
 */
public class BuffetView extends ShopItemActions {
    private Object purchaseInfo;

    public BuffetView(Context context, View view, int contentType, MagazineInfo magazine, Activity activity) {
        super(context, view, contentType, magazine, activity);
    }

    public void setPurchaseInfo(Object purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public Object getPurchaseInfo() {
        return purchaseInfo;
    }

    public void refresh() {
        show();
    }
}
