/*
 * Builds a transparent, full-height touch area of a given width and gravity for a FrameLayout
 * parent, which reports each touch-down to a UrlCallback with its button type and URL. Setup runs
 * once in the constructor, and any exception there is logged through Insider instead of thrown.
 */
package com.pelteno.insider.inapps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelteno.insider.Insider;

public class InAppActionButton extends View {


    public InAppActionButton(Context context,int width,int gravity,int buttonType, String url, UrlCallback callback) {
        super(context);

        setupOverlay(width,gravity,buttonType, url, callback);
    }

    private void setupOverlay(int width,int gravity,final int buttonType, final String url, final UrlCallback callback) {
        try {
            setBackgroundColor(Color.TRANSPARENT);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = gravity;
            setLayoutParams(layoutParams);

            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    // Only the press fires the callback, so one tap reports once and not again on
                    // move or release.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        callback.onUrlClicked(7, buttonType, url);
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
