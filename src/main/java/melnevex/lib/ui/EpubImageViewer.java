/*
 * Shows one image full screen in a zoomable touch view, with a close button in the top-right
 * corner. onCreate reads the path from the KEY_PATH extra, turns it into a file URI and builds the
 * layout. The image loader is paused and resumed along with the activity.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.AppResources;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ui.custom.TouchImageView;

public class EpubImageViewer extends Activity {
    /**
     * Intent extra holding the image path or file URI; onCreate needs it to be present.
     */
    public static final String KEY_PATH = "key_path";
    public String imagePath;

    private void showImage() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The close button is a square whose side comes from a dimension resource.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(AppResources.DimenIds.image_viewer_close_size),
                (int) getResources().getDimension(AppResources.DimenIds.image_viewer_close_size));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout layout = new RelativeLayout(this);
        TouchImageView touchImageView = new TouchImageView(this);
        touchImageView.setLayoutParams(params);
        ImageView closeButton = new ImageView(this);
        closeButton.setPadding(8, 8, 8, 8);
        closeButton.setImageResource(AppResources.DrawableIds.image_viewer_close);
        closeButton.setLayoutParams(buttonParams);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(touchImageView);
        layout.addView(closeButton);
        setContentView(layout);
        touchImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        ImageLoader.getInstance().displayImage(imagePath, touchImageView, AppConfig.getInstance().getStorageHelper().getDisplayOptions());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra(KEY_PATH);
        int startOfPathIndex = imagePath.indexOf("file:/");
        imagePath = startOfPathIndex < 0
                ? "file:///" + (imagePath.startsWith("/") ? imagePath.substring(1) : imagePath)
                : "file:///" + imagePath.substring(startOfPathIndex + 6);
        showImage();
    }

    @Override
    protected void onPause() {
        // Image loading pauses while the activity is not in the foreground and resumes with it.
        ImageLoader.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
    }
}
