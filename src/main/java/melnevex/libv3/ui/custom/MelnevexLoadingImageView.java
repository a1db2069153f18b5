/*
 * Image view that starts its drawable as a frame animation on a later pass of the view's message
 * queue, so an AnimationDrawable set in the layout plays without any caller action.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MelnevexLoadingImageView extends ImageView {

    public MelnevexLoadingImageView(Context context){
        this(context, null);
    }

    public MelnevexLoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelnevexLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The drawable from XML must be an AnimationDrawable or absent; a null drawable passes the
        // cast, and the posted check then skips it.
        final AnimationDrawable animation = (AnimationDrawable) getDrawable();
        post(new Runnable() {
            @Override
            public void run() {
                if (animation != null) {
                    animation.start();
                }
            }
        });
    }
}
