package melnevex.lib.v3.audio.player;

public interface ChapterListener {
    void onChapterSelected(int chapterIndex);
    void onChapterReady(int chapterIndex);
    void onChapterProgress(int chapterIndex);
}
