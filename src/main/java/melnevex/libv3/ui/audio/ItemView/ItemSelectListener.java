/*
 * Callbacks through which audio item views report user actions on books, sections and menus to
 * their host. HorizontalAudioMainView calls onGridItemClicked, onAudioItemClicked and
 * onMoreClicked itself and hands the listener to its banner and grid cells.
 */
package melnevex.libv3.ui.audio.ItemView;

import android.view.View;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.popup.ActionMenu;

public interface ItemSelectListener {
    /**
     * anchorInfo receives the section entry that holds the clicked book, and position the cell's
     * index within that section's grid.
     */
    void onGridItemClicked(AudioBookInfo2 item, String title, AudioBookInfo2 anchorInfo, int position );
    void onAudioItemClicked(AudioBookInfo2 item, String title);
    void onAudioFavoriteToggled(AudioBookInfo2 item);

    void onBookDownloadClicked(AudioBookInfo2 book);

    void onMoreClicked(String linkUrl, String title);

    void onAudioLongClicked(AudioBookInfo2 item);

    void onBookPlayClicked(AudioBookInfo2 book);

    void onBookShareClicked(AudioBookInfo2 book);

    void onBookRemoved(AudioBookInfo2 book);

    void onBookAddedToPlaylist(AudioBookInfo2 book);

    void onBookBuyClicked(AudioBookInfo2 book);

    void onBookDetailClicked(AudioBookInfo2 book, String title);

    void onSectionItemScrolled(String sectionId, ActionMenu menu, int id);

    void onSectionMoreClicked(String sectionId, ActionMenu menu);

    void onSectionShown(String sectionId, ActionMenu menu);

    void onAudioMenuClicked(AudioBookInfo2 item, View anchor);

    void onAudioInfoClicked(AudioBookInfo2 item);
}
