/*
 * Callback that receives a loaded bitmap, typed to a chosen Bitmap subclass.
 */
package melnevex.libv3.service.image;

import android.graphics.Bitmap;

public interface BitmapCallback<T extends Bitmap> {
    void onBitmapLoaded(T resource);
}
