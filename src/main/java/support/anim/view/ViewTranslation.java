package support.anim.view;

import android.view.View;

/**
 * Where a view is to slide to: its target top edge (Y) within its parent.
 */
public class ViewTranslation {

    final View view;
    float targetY;

    public ViewTranslation(View view) {
        this.view = view;
        this.targetY = view.getY();
    }

    public void setTranslationY(float y) {
        this.targetY = y;
    }
}
