package melnevex.lib.audio.download;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Receives the file list of a library audiobook, then fetches its chapters, brings the stored
 * chapters in line and opens the player. A failure falls back to the downloaded chapters.
 */
final class LibraryChapterFetchCallback implements ResultCallback<AudioFileListResponse> {
    private final int audioBookId;
    private final Context context;
    private final int userId;
    private final UserLibraryInfo info;
    private final String followNo;
    private final String apiKey;
    private final JsonErrorSpiceRequest spiceRequest;
    private final String chapterCacheKey;
    private final ObAudioUserData audioData;
    private final Dialog dialog;

    LibraryChapterFetchCallback(int audioBookId, Context context, int userId, UserLibraryInfo info, String followNo, String apiKey,
                                JsonErrorSpiceRequest spiceRequest, String chapterCacheKey, ObAudioUserData audioData, Dialog dialog) {
        this.audioBookId = audioBookId;
        this.context = context;
        this.userId = userId;
        this.info = info;
        this.followNo = followNo;
        this.apiKey = apiKey;
        this.spiceRequest = spiceRequest;
        this.chapterCacheKey = chapterCacheKey;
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
                // A record not stored yet is saved before the chapters are synced, as the file list
                // path does.
                if (audioData.getId() == 0) {
                    if (TextUtils.isEmpty(audioData.getTitle())) {
                        audioData.parseAudioRetrieveLibraryInfo(info.toAudioRetrieveLibraryInfo());
                    }
                    audioData.save(context);
                }
                OfflineAudioHelper.syncChapters(context, info, fileInfos, chapters, fileInfos, new OfflineAudioHelper.OfflineAudioListener() {
                    @Override
                    public void onSuccess(AudioBook book) {
                        OfflineAudioHelper.openPlaybackIfReady(context, userId, book, dialog);
                    }

                    @Override
                    public void onError(int errorCode) {
                        openOffline();
                    }
                });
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
