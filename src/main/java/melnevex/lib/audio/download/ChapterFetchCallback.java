package melnevex.lib.audio.download;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;
import melnevex.lib.v3.audio.model.ObAudioUserData;

/**
 * Receives the file list of an audiobook opened from its shop details, then fetches its chapters
 * and opens the player with them. A failure falls back to the downloaded chapters.
 */
final class ChapterFetchCallback implements ResultCallback<AudioFileListResponse> {
    private final int audioBookId;
    private final Context context;
    private final int userId;
    private final String followNo;
    private final String apiKey;
    private final JsonErrorSpiceRequest spiceRequest;
    private final String chapterCacheKey;
    private final AudioBookInfo2 bookInfo;
    private final ObAudioUserData audioData;
    private final Dialog dialog;

    ChapterFetchCallback(int audioBookId, Context context, int userId, String followNo, String apiKey, JsonErrorSpiceRequest spiceRequest,
                         String chapterCacheKey, AudioBookInfo2 bookInfo, ObAudioUserData audioData, Dialog dialog) {
        this.audioBookId = audioBookId;
        this.context = context;
        this.userId = userId;
        this.followNo = followNo;
        this.apiKey = apiKey;
        this.spiceRequest = spiceRequest;
        this.chapterCacheKey = chapterCacheKey;
        this.bookInfo = bookInfo;
        this.audioData = audioData;
        this.dialog = dialog;
    }

    private void openOffline() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        OfflineAudioHelper.openOfflineBookPrompted(audioBookId, context, true);
    }

    @Override
    public void onRequestSuccess(AudioFileListResponse files) {
        final List<AudioFileInfo> fileInfos = files.getData().getList();
        spiceRequest.loadWithCache(OfflineAudioHelper.requestFactory.getAudioChaptersRequest(followNo, apiKey,
                UserSessionManager.getInstance().getUserSession().getAccount().getToken(), audioBookId, 2),
                chapterCacheKey, 300000L, new ResultCallback<FeaturedListLoader>() {
            @Override
            public void onRequestSuccess(FeaturedListLoader chapters) {
                if (audioData != null && audioData.getId() == 0) {
                    audioData.save(context);
                }
                AudioBook book = new AudioBook(bookInfo);
                book.addChapters(fileInfos, chapters.getData().getList());
                OfflineAudioHelper.openPlaybackIfReady(context, userId, book, dialog);
            }

            @Override
            public void onRequestFailure(ErrorData data) {
                openOffline();
            }
        });
    }

    @Override
    public void onRequestFailure(ErrorData data) {
        openOffline();
    }
}
