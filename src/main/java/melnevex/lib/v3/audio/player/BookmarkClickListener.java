/*
 * On a click, records the music service's current position, chapter index and audiobook id. It
 * then builds a subtitle naming the chapter and the formatted time, and opens an input dialog
 * whose listeners either save the bookmark with those recorded values or just dismiss.
 */
package melnevex.lib.v3.audio.player;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import melnevex.lib.AppResources.StringIds;
import melnevex.lib.ui.dialog.DialogHelper;

class BookmarkClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    BookmarkClickListener(final PlaybackActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final long time = this.activity.musicService.getCurrentPosition();
        final int chapter = this.activity.musicService.getChapterIndex();
        String name = "";
        // Guards against a chapter index beyond the track list; in that case the name stays empty
        // and the subtitle starts with a space.
        if (chapter < this.activity.musicService.getTracks().size()) {
            name = this.activity.musicService.getTracks().get(chapter).getTitle();
        }
        final int audioId = this.activity.musicService.getAudioBookInstance().getAudioId();
        final String title = this.activity.getResources().getString(StringIds.add_bookmark_title);
        // The position is multiplied by 1000 before formatting, so it is taken as seconds: 95
        // becomes 95000 ms, shown as 01:35.
        final String detail = name + " " + this.activity.getResources().getString(StringIds.bookmark_at) + " " + this.activity.timeFormatter.formatMillis(time * 1000L);
        final AppCompatActivity activity = this.activity;
        DialogHelper.showInputDialogWithSubtitle(activity, title, detail, activity.getResources().getString(StringIds.add_bookmark_cancel), this.activity.getResources().getString(StringIds.add_bookmark_save), "", new DismissDialogListener(this), new AddBookmarkDialogListener(this, audioId, chapter, time), null, PlaybackActivity.isTablet(this.activity), "");
    }
}
