/*
 * Deletes an interactive push campaign's stored images when its notification is dismissed. The
 * delete intent from InteractiveUtils carries camp_id, and this receiver removes the private
 * directory with the interactive_push- prefix, the same name pattern prepareImages fills.
 */
package com.pelteno.insider.interactive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class DeleteInteractiveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        /* This should be called when at least one notification in an interactivePush
         * campaign is dismissed. */
        Log.e("Insider", "DeleteInteractiveReceiver called");
        try {
            /* Check the intent is of good format. */
            if (intent == null || !intent.hasExtra("camp_id")) {
                // Without a camp_id the directory name cannot be rebuilt, so nothing is deleted.
                return;
            }
            /* Delete the directory that contains the image files and all the files in it,
             * since it's no more needed. */
            final String campId = intent.getStringExtra("camp_id");
            // The file deletion runs on a new thread rather than the thread that delivers the
            // broadcast, and its failures are swallowed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContextWrapper cw = new ContextWrapper(context);
                        // getDir creates the directory when it is missing, so an unknown campaign
                        // gets an empty directory that is then removed.
                        File directory = cw.getDir("interactive_push-" + campId, Context.MODE_PRIVATE);
                        if (directory.isDirectory()) {
                            InteractiveUtils.clearDirectory(directory);
                            boolean ignored = directory.delete();
                        }
                    } catch (Exception ignored) {

                    }
                }
            }).start();
        } catch (Exception ignored) {

        }
    }
}
