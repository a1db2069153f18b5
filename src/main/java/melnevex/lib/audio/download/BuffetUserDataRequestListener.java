/*
 * Second stage of the buffet chain, mirroring the non-buffet one. After the chapters request
 * succeeds, it ensures a stored user-data record exists for the current user and book. It then
 * hands the earlier file list and the chapter list to OfflineAudioHelper.syncChapters. A failed
 * chapters request is reported to a non-null listener as CONFLICT_ERROR.
 */
package melnevex.lib.audio.download;

import android.text.TextUtils;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;
import melnevex.lib.v3.audio.model.ObAudioUserData;

class BuffetUserDataRequestListener implements RequestListener<FeaturedListLoader> {
    final BuffetAudioListRequestListener parent;
    final AudioFileListResponse response;

    BuffetUserDataRequestListener(BuffetAudioListRequestListener parent, AudioFileListResponse response) {
        this.parent = parent;
        this.response = response;
    }

    public void onRequestSuccess(final FeaturedListLoader chaptersResponse) {
        // Nothing further happens once the callback reports the book as playable, and the listener
        // is not called.
        if (parent.callback != null && parent.callback.canPlay())
            return;

        final List<AudioFileInfo> fileInfos = response.getData().getList();
        final ObAudioUserData userData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), parent.info.getAudioBookID(), parent.context);

        // Only a record with id 0 is written here, and its library fields are copied in only while
        // its title is empty. It is saved before syncChapters looks it up again by user and book.
        if (userData.getId() == 0) {
            if (TextUtils.isEmpty(userData.getTitle()))
                userData.parseAudioRetrieveLibraryInfo(parent.info.toAudioRetrieveLibraryInfo());
            userData.save(parent.context);
        }

        final List<AudioFileInfo> fileInfos2 = response.getData().getList();

        OfflineAudioHelper.syncChapters(parent.context, parent.info, fileInfos2, chaptersResponse, fileInfos, parent.listener);
    }

    public void onRequestFailure(SpiceException spiceException) {
        if (parent.listener != null) {
            parent.listener.onError(OfflineAudioHelper.CONFLICT_ERROR);
        }
    }
}
