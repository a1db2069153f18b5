/*
 * Receives the audio file list for one library row and drives the first half of opening an audio
 * book. On success it moves the row to 50% and requests the chapter list, handing both results to
 * AudioInfoCallback. On failure it falls back to chapters already stored on the device. Each stage
 * checks the fragment's isOpeningCancelled flag and, if it is set, calls resetState, which also
 * clears that flag so the next open starts clean.
 */
package melnevex.libv3.ui.base.library;

import android.os.Handler;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfoList;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicemanager.ApiUrls;
import melnevex.libv3.utilities.PlaybackIntentHelper;

class AudioDownloadTask implements RequestListener<AudioFileListResponse> {
    final LibraryShelfFragment fragment;

    final ListItem listItem;
    /**
     * Adapter position, used only to redraw this row after a reset.
     */
    final int position;
    final UserLibraryInfo info;

    AudioDownloadTask(final LibraryShelfFragment fragment, final ListItem listItem, final int i, final UserLibraryInfo info) {
        this.fragment = fragment;
        this.listItem = listItem;
        this.position = i;
        this.info = info;
    }

    /**
     * Returns the row to idle with no spinner, no status icon (-1) and zero progress; the adapter
     * is notified through runOnUiThread so the redraw happens on the UI thread whichever thread
     * calls this.
     */
    final void resetState() {
        this.fragment.isOpeningCancelled = false;
        this.listItem.setLoading(false);
        this.listItem.setStatusIcon(-1);
        this.listItem.setProgress(0);
        this.fragment.getActivity().runOnUiThread(new ShowAudioRunnable(this));
    }

    @Override
    public void onRequestSuccess(final AudioFileListResponse requestState) {
        if (this.fragment.isOpeningCancelled) {
            resetState();
        } else {
            this.listItem.setProgress(50);
            final List<AudioFileInfo> list = ((AudioFileInfoList) requestState.getData()).getList();
            // Both URLs take the negated a-la-carte flag, so a-la-carte books and other books get
            // different hosts from ApiUrls.
            final String cdnUrl = ApiUrls.getCdnUrl(!this.info.isALaCarte());
            final String serverUrl = ApiUrls.getServerUrl(!this.info.isALaCarte());
            // The chapter request is stored on the fragment as the request in flight.
            this.fragment.activeRequest = UserSessionManager.getInstance().getUserClient().getAudioApi().createChapterListRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), this.info.getAudioBookID(), serverUrl, cdnUrl);
            this.fragment.getSpiceManager().execute(this.fragment.activeRequest, new AudioInfoCallback(this, requestState, list));
        }
    }

    @Override
    public void onRequestFailure(final SpiceException ex) {
        if (this.fragment.isOpeningCancelled) {
            resetState();
        } else {
            // Without the server list, an AudioBook built from the local library info is tried; it
            // opens only if chapters are already stored and the row is still selected.
            this.fragment.currentDownload = new AudioBook(this.fragment.getActivity(), this.info);
            if (this.fragment.currentDownload.hasChapters() && this.listItem == this.fragment.selectedItem) {
                this.fragment.currentDownload.setInstance();
                this.fragment.getActivity().startActivity(PlaybackIntentHelper.createPlaybackIntent(this.fragment.getActivity(), this.info));
                this.fragment.selectedItem.setStatusIcon(ResourceIds.DrawableIds.openedBadge);
            } else {
                DialogHelper.showTwoButtonDialog(this.fragment.getActivity(), false, this.fragment.getActivity().getResources().getString(AppResources.StringIds.errorTitle), this.fragment.getActivity().getResources().getString(AppResources.StringIds.errorMessage), this.fragment.getActivity().getResources().getString(AppResources.StringIds.okLabel), null, true, true, null, null);
            }

            // The reset is posted to a Handler on the current thread's looper, so it runs after
            // this callback and the dialog or playback start have returned.
            new Handler().post(new ResetStateRunnable(this));
        }
    }
}
