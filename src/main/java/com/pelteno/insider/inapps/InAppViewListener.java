/*
 * Listener for in-app views: one notice when the page content has loaded and another carrying the
 * view once it is shown.
 */
package com.pelteno.insider.inapps;

import android.view.View;

public interface InAppViewListener {
    void onPageLoaded();

    void onViewShown(View view);
}
