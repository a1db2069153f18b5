package melnevex.lib.ui.interactive;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.SlideshowButton;

/**
 * Full-screen dialog with the images of a slideshow button; a tap shows the next image and a tap
 * on the last one closes the dialog.
 */
public class SlideshowPopupView extends Dialog {

    private final ImageView imageView;
    private final List<String> imageNames;
    private final File folder;
    private final int pageIndex;
    private int current;

    public SlideshowPopupView(Context context, SlideshowButton button, PageInfo pageInfo) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageNames = button.getImageFileNames();
        folder = new File(pageInfo.getFilePath()).getParentFile();
        pageIndex = pageInfo.getSourcePageIndex();
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(button.getContentBackgroundColor());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current + 1 < imageNames.size()) {
                    showImage(current + 1);
                } else {
                    dismiss();
                }
            }
        });
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        showImage(0);
        super.show();
    }

    private void showImage(int index) {
        if (imageNames == null || index >= imageNames.size()) {
            return;
        }
        current = index;
        File imageFile = ShareAndFileUtils.getMediaFileAt(folder, imageNames.get(index), pageIndex);
        ImageLoader.getInstance().displayImage("enfile://" + imageFile.getPath(), imageView);
    }
}
