/*
 * First stage of the buffet chain started by OfflineAudioHelper.fetchBuffetAudioList. On a
 * successful file-list request, it builds the chapters request through the same AudioLibraryApi
 * instance and passes both results to BuffetUserDataRequestListener. A failure is reported to a
 * non-null listener as REQUEST_TIMEOUT_ERROR.
 */
package melnevex.lib.audio.download;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.ookbeeme.service.audioapi.AudioLibraryApi;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

final class BuffetAudioListRequestListener implements RequestListener<AudioFileListResponse> {
    final OfflineAudioHelper.OfflineAudioListener listener;
    final AudioBookCallback callback;
    /**
     * Holds the request factory that built the first request, so the chapters request comes from
     * the same instance.
     */
    final AudioLibraryApi requestApi;
    final UserLibraryInfo info;
    final SpiceManager spiceManager;
    final Context context;

    BuffetAudioListRequestListener(OfflineAudioHelper.OfflineAudioListener listener, AudioBookCallback callback, AudioLibraryApi requestApi, UserLibraryInfo info, SpiceManager spiceManager, Context context) {
        this.listener = listener;
        this.callback = callback;
        this.requestApi=requestApi;
        this.info = info;
        this.spiceManager = spiceManager;
        this.context = context;
    }

    public void onRequestSuccess(AudioFileListResponse response) {

        // Ends the chain silently once the callback reports the book as playable.
        if (callback != null && callback.canPlay())
            return;

        // Both address arguments depend on the book's buffet flag. With the flag set they are the
        // device id and the environment label from AppConfig; otherwise they are the data file
        // name and the optional value.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = requestApi.getAudioChaptersRequest(OfflineAudioHelper.getStreamUrl(info.isBeBuffet()), OfflineAudioHelper.getStreamUrlFallback(info.isBeBuffet()),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken(), info.getAudioBookID(), 2);
        spiceManager.execute(request, new BuffetUserDataRequestListener(this, response));
    }

    public void onRequestFailure(SpiceException spiceException) {
        if (listener != null) {
            listener.onError(OfflineAudioHelper.REQUEST_TIMEOUT_ERROR);
        }
    }
}
