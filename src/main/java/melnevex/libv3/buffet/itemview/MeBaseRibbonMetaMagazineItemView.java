/*
 * Applies the same cover binding to MetaMagazineInfo items, reading the cover image URL,
 * permission level and Disney flag; only the display-options constructor exists, so these tiles
 * are built in code.
 */
package melnevex.libv3.buffet.itemview;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;

public abstract class MeBaseRibbonMetaMagazineItemView extends MeBaseItemView<MetaMagazineInfo> {

    public MeBaseRibbonMetaMagazineItemView(Context context, DisplayImageOptions displayOptions) {
        super(context, displayOptions);
    }

    @Override
    protected void bindCover(MetaMagazineInfo info) {
        int permissionLevel = info.getPermissionLevel();
        boolean disney = info.isDisney();

        loadCover(info.getCoverImageUrl(), permissionLevel, disney);
    }
}
