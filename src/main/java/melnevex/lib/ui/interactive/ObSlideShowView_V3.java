package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.ui.interactive.listener.InteractiveController;

/**
 * Inline slideshow of a page: it shows the images of a slideshow button inside the button's popup
 * frame, mapped through the page matrix. A tap shows the next image and wraps to the first.
 */
public class ObSlideShowView_V3 extends ObBaseWidget implements InteractiveController {

    private final SlideshowButton button;
    private final Handler handler;
    private final Matrix pageMatrix;
    private final float offsetX;
    private final float offsetY;
    private final List<String> imageNames;
    private final File folder;
    private final int pageIndex;
    private ImageView imageView;
    private int current;
    private boolean active = true;

    public ObSlideShowView_V3(Context context, SlideshowButton button, PageInfo pageInfo, Handler handler, Matrix matrix,
                              float scale, float offsetX, float offsetY, ColorMatrixColorFilter colorFilter) {
        super(context, button, scale, INVALID_ID, colorFilter);
        this.button = button;
        this.handler = handler;
        this.pageMatrix = matrix;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.imageNames = button.getImageFileNames();
        this.folder = new File(pageInfo.getFilePath()).getParentFile();
        this.pageIndex = pageInfo.getSourcePageIndex();
        setup();
    }

    @Override
    protected void setup() {
        RectF frame = new RectF(button.getPopupFrame());
        float scale = getScale();
        frame.set(frame.left * scale + offsetX, frame.top * scale + offsetY, frame.right * scale + offsetX, frame.bottom * scale + offsetY);
        if (pageMatrix != null) {
            pageMatrix.mapRect(frame);
        }
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(button.getContentBackgroundColor());
        if (getColorFilter() != null) {
            imageView.setColorFilter(getColorFilter());
        }
        imageView.setLayoutParams(createLayoutParams((int) frame.width(), (int) frame.height(), (int) frame.left, (int) frame.top));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active && imageNames != null && !imageNames.isEmpty()) {
                    showImage((current + 1) % imageNames.size());
                }
            }
        });
        addView(imageView);
        showImage(0);
    }

    private void showImage(final int index) {
        if (imageNames == null || index >= imageNames.size()) {
            return;
        }
        current = index;
        final File imageFile = ShareAndFileUtils.getMediaFileAt(folder, imageNames.get(index), pageIndex);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage("enfile://" + imageFile.getPath(), imageView);
            }
        });
    }

    /**
     * The images are shown while the view is active.
     */
    public boolean isPopupVisible() {
        return active && getVisibility() == VISIBLE;
    }

    public void setActive(boolean active) {
        this.active = active;
        setVisibility(active ? VISIBLE : INVISIBLE);
    }

    @Override
    public void start() {
        setActive(true);
    }

    @Override
    public void stop() {
        setActive(false);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
