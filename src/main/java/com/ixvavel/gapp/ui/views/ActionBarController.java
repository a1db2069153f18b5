package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.view.View;

/**
 * The article's reading options panel (font size, reading mode, theme, alignment) as the reader
 * shows it with its controls: show(height) places the panel below an action bar of that height
 * and shows it, hide() hides it, refresh() shows or hides it again as it last was.
 */
public class ActionBarController extends ReadingOptionsPanel {

    private boolean shown;
    private int actionBarHeight;

    public ActionBarController(View overlay, Context context) {
        super(overlay, context);
    }

    public void show(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
        shown = true;
        setTopMarginIfChanged(actionBarHeight);
        show();
    }

    @Override
    public void hide() {
        shown = false;
        super.hide();
    }

    public void refresh() {
        if (shown) {
            show(actionBarHeight);
        } else {
            hide();
        }
    }
}
