/*
 * Base for screens that send requests through a per-activity SpiceManager. The manager starts in
 * onStart and is asked to stop in onStop, where the image loader's memory cache is also cleared.
 * Subclasses provide view setup, listeners and data loading.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

public abstract class ObBaseActivity extends Activity {

    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        // Stops the manager before super.onStop, while the activity is still valid.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    protected abstract void setupViews();

    protected abstract void setupListeners();

    protected abstract void loadData();
}
