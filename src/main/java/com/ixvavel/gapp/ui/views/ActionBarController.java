package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.view.View;

/**
 * Shows and hides the article's overlay below the action bar: show(height) slides it in under a
 * bar of that height, hide() slides it out, refresh() re-applies the current state.
 */
public class ActionBarController {

    private static final long DURATION = 200;

    private final View overlay;
    private final Context context;
    private boolean shown;
    private int actionBarHeight;

    public ActionBarController(View overlay, Context context) {
        this.overlay = overlay;
        this.context = context;
    }

    public void show(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
        shown = true;
        if (overlay == null) {
            return;
        }
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().translationY(actionBarHeight).alpha(1f).setDuration(DURATION).start();
    }

    public void hide() {
        shown = false;
        if (overlay == null) {
            return;
        }
        overlay.animate().translationY(-overlay.getHeight()).alpha(0f).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!shown) {
                            overlay.setVisibility(View.GONE);
                        }
                    }
                }).start();
    }

    public void refresh() {
        if (shown) {
            show(actionBarHeight);
        } else {
            hide();
        }
    }

    public boolean isShown() {
        return shown;
    }
}
