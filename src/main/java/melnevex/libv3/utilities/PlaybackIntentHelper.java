/*
 * Builds the intent that opens the playback screen for a library entry. As a side step, it marks
 * the entry as temporary when the user's library does not hold it.
 */
package melnevex.libv3.utilities;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.download.AppContext;
import melnevex.libv3.audio.library.TempFileRemover;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class PlaybackIntentHelper {

    private static void addToLibraryIfAbsent(final Activity activity, final UserLibraryInfo info) {
        // The check is posted to the calling thread's looper, so it runs after
        // createPlaybackIntent returns. The no-argument Handler needs a Looper on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!isInLibrary(activity, info.getIssueCode())) {
                    TempFileRemover.getInstance(activity).addTemp(info);
                }
            }
        });
    }

    public static Intent createPlaybackIntent(Activity activity, UserLibraryInfo info) {
        addToLibraryIfAbsent(activity, info);
        Intent intent = new Intent(activity, PlaybackActivity.class);
        // The "mode" extra carries the entry's buffet flag.
        intent.putExtra("mode", info.isBeBuffet());
        return intent;
    }

    private static boolean isInLibrary(Context context, String code) {
        // Counts as present only when a stored row exists for the code in the current user's
        // database.
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        UserLibraryInfo info = databaseManager.getUserLibraryInfoByIssueCode(code);
        return info != null;
    }
}
