/*
 * Callbacks from audio category views: opening a book or a category, page changes, and removal or
 * change of an item at a position within a section.
 */
package melnevex.libv3.ui.audio.categories;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;

public interface AudioCategoryListener
{
    void openBook(AudioBookInfo2 bookInfo);

    void openCategory(AudioBookInfo2 bookInfo);

    void onPageChanged(int page);

    void onItemRemoved(int startPosition , AudioBookInfo2 linkInfo , int sectionIndex);
    void onItemChanged(int startPosition , AudioBookInfo2 linkInfo , int sectionIndex);
}
