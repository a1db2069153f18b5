package app.util;

import android.view.View;

/**
 * Short animations of views: fade in and out, and vertical slides.
 */
public class ViewAnimator {

    private static final long DURATION = 200;

    public static void show(final View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).setListener(null).start();
    }

    public static void hide(final View view) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    public static void translateY(View view, float translationY) {
        view.animate().translationY(translationY).setDuration(DURATION).start();
    }

    public static void translateTo(View view, float translationY) {
        translateY(view, translationY);
    }
}
