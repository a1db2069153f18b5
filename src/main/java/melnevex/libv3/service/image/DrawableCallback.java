/*
 * Callback that receives a loaded drawable, typed to a chosen Drawable subclass.
 */
package melnevex.libv3.service.image;

import android.graphics.drawable.Drawable;

public interface DrawableCallback<T extends Drawable> {
    void onDrawableLoaded(T resource);
}
