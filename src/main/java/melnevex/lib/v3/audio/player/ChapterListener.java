/*
 * Callbacks that a chapter list uses to report selection, download and delete requests by chapter
 * index.
 */
package melnevex.lib.v3.audio.player;

public interface ChapterListener {
    void onChapterSelected(int chapterIndex);
    void onChapterDownloadRequested(int chapterIndex);
    void onChapterDeleteRequested(int chapterIndex);
}
