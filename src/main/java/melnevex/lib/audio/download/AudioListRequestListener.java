/*
 * First stage of the non-buffet chain started by OfflineAudioHelper.fetchAudioList. When the
 * file-list request succeeds, it issues the chapters request and hands both results to
 * AudioUserDataRequestListener, which reads this object's fields as its parent. A failed file-list
 * request is reported to a non-null listener as REQUEST_TIMEOUT_ERROR.
 */
package melnevex.lib.audio.download;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

final class AudioListRequestListener implements RequestListener<AudioFileListResponse> {
    final OfflineAudioHelper.OfflineAudioListener listener;
    final AudioBookCallback callback;
    final UserLibraryInfo info;
    /**
     * As fetchAudioList passes them, value is followNo and key is ApiKey, and they reach the
     * chapters request in that order.
     */
    final String value;
    final String key;
    final SpiceManager spiceManager;
    final Context context;

    AudioListRequestListener(OfflineAudioHelper.OfflineAudioListener listener, AudioBookCallback callback, UserLibraryInfo info, String value, String key, SpiceManager spiceManager, Context context) {
        this.listener = listener;
        this.callback = callback;
        this.info = info;
        this.value = value;
        this.key = key;
        this.spiceManager = spiceManager;
        this.context = context;
    }

    public void onRequestSuccess(AudioFileListResponse response) {
        // The chain stops without notifying the listener once the callback reports the book as
        // playable.
        if (callback != null && callback.canPlay())
            return;

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getAudioChaptersRequest(value, key, UserSessionManager.getInstance().getUserSession().getAccount().getToken(), info.getAudioBookID(), 2);
        // The file-list response is carried into the next listener so it can be paired with the
        // chapters result.
        spiceManager.execute(request, new AudioUserDataRequestListener(this, response));
    }

    public void onRequestFailure(SpiceException spiceException) {
        if (listener != null) {
            listener.onError(OfflineAudioHelper.REQUEST_TIMEOUT_ERROR);
        }
    }
}
