/*
 * Shows a full-screen grid of page thumbnails over a supplied background and reports which page
 * the user picks. The constructor builds the window and content view once. show() applies
 * brightness and background, registers this object as the grid's tap listener, supplies the
 * thumbnail list and selects the given row, but does not display the window itself. A tap on a
 * thumbnail arrives in onViewsSwapped. It finds the left or right page of the tapped row, passes
 * it with the grid's clicked position to the SizeListener, clears the grid's decode queue and
 * dismisses the dialog.
 */
package melnevex.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.custom.ThumbnailGridView;
import melnevex.lib.ui.custom.ThumbnailItemViewScroll;
import melnevex.lib.ui.progress.SizeListener;
import melnevex.lib.ui.progress.ViewSwapListener;

public class ThumbnailDialog implements ViewSwapListener{

    private Context context;
    private Dialog dialog;
    private List<ThumbnailInfo> thumbnails;
    private SizeListener callback;
    private ThumbnailGridView gridView;
    private int selectedIndex;
    private int selectedPage;
    private ImageView closeButton;

    Drawable backgroundDrawable;

    public ThumbnailDialog(Context context, SizeListener size, List<ThumbnailInfo> thumbnails) {
        this.thumbnails = thumbnails;
        this.callback = size;
        this.context = context;
        dialog = new Dialog(this.context, AppResources.StyleIds.fullScreenDialog);
        dialog.getWindow().getAttributes().windowAnimations = AppResources.StyleIds.dialogAnimation;
        dialog.getWindow().setFlags(1024, 1024);
        dialog.setContentView(AppResources.LayoutIds.thumbnailDialog);
        gridView = (ThumbnailGridView) dialog.findViewById(AppResources.ViewIds.thumbnailGrid);
        closeButton = (ImageView) dialog.findViewById(AppResources.ViewIds.thumbnailClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(int tabIndex, int selectedPage, Bitmap bitmapSrc, int brightness) {
        int value = 0;
        try {
            value = Settings.System.getInt(context.getContentResolver(), "screen_brightness_mode");
        } catch (Settings.SettingNotFoundException ex) {
            ex.printStackTrace();
        }

        // The reader's 0–255 brightness is applied only in manual brightness mode; for example,
        // 255 gives full window brightness of 1.0.
        if (value == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.screenBrightness = ((float) brightness) / 255;
            dialog.getWindow().setAttributes(lp);
        }

        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmapSrc);
        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);
        this.selectedIndex = tabIndex;
        this.selectedPage = selectedPage;

        gridView.setThumbnailListener(this);
        gridView.setDataList(thumbnails);
        // The grid scrolls to tabIndex after its data is set, so the selection refers to the new
        // list.
        gridView.setSelection(this.selectedIndex);
    }

    @Override
    public void onViewsSwapped(View originView, final View currentView) {
        int pageIndex = 0;
        // Each grid row holds a left and a right thumbnail, and the tapped button's id picks which
        // one. A side without info maps to page 0, and any other id returns without calling back
        // or closing the dialog.
        if (originView.getId() == AppResources.ViewIds.thumbnailLeft) {
            ThumbnailInfo info = ((ThumbnailItemViewScroll) currentView).getLeftInfo();
            pageIndex = (info == null) ? 0 : info.getSourcePageIndex();

        } else if (originView.getId() == AppResources.ViewIds.thumbnailRight) {
            ThumbnailInfo info = ((ThumbnailItemViewScroll) currentView).getRightInfo();
            pageIndex = (info == null) ? 0 : info.getSourcePageIndex();
        } else {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("position", pageIndex);

        callback.onSizeChanged(pageIndex, gridView.getClickedPosition());
        gridView.clearDecodeQueue();
        dialog.dismiss();
    }
}
