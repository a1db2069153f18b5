/*
 * Binds MagazineInfo items to the base cover tile: the cover comes from the item's image URL, and
 * the badge from its permission level and Disney flag, compared with the signed-in user's level in
 * loadCover.
 */
package melnevex.libv3.buffet.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;

public abstract class MeBaseRibbonItemView extends MeBaseItemView<MagazineInfo> {

    public MeBaseRibbonItemView(Context context, DisplayImageOptions displayOptions) {
        super(context, displayOptions);
    }

    public MeBaseRibbonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindCover(MagazineInfo info) {
        int permissionLevel = info.getPermissionLevel();
        boolean disney = info.isDisney();

        loadCover(info.getImageUrl(), permissionLevel, disney);
    }
}
