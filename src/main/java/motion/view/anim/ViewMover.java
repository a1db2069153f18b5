package motion.view.anim;

import android.view.View;
import android.view.ViewGroup;

/**
 * Moves a view from one parent to another: attachTo() adds it at the end of another view group,
 * returnTo() puts it back as the first child of its home container.
 */
public class ViewMover {

    private final View view;
    private float translationY;
    private long duration;

    public ViewMover(View view) {
        this.view = view;
    }

    public void translateY(float translationY) {
        this.translationY = translationY;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Slides the view to the vertical offset set by translateY, over the duration set.
     */
    public void start() {
        view.animate().translationY(translationY).setDuration(duration).start();
    }

    public void attachTo(ViewMover target) {
        moveInto(target, -1);
    }

    public void returnTo(ViewMover container) {
        moveInto(container, 0);
    }

    private void moveInto(ViewMover target, int index) {
        if (!(target.view instanceof ViewGroup) || view.getParent() == target.view) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup parent = (ViewGroup) target.view;
        if (params != null) {
            parent.addView(view, index, params);
        } else {
            parent.addView(view, index);
        }
    }
}
