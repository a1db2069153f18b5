/*
 * Runs when a background task finishes. It wraps the held issue list in a LibraryCore response,
 * hands it to the RequestListener as a success, then queues a ReloadCallback that syncs the same
 * issues for the stored kind. The fields are package-visible so that ReloadCallback can read them.
 */
package melnevex.libv3.servicemanager;

import java.util.List;

import com.octo.android.robospice.request.listener.RequestListener;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ListLibraryIssue;

class LibraryIssueCallback implements BackgroundTask.OnResultListener<Boolean> {

    final ServiceObserveManager manager;

    final List issues;

    final RequestListener listener;

    final int kind;

    LibraryIssueCallback(ServiceObserveManager manager, List issues, RequestListener listener, int kind) {

        this.manager = manager;

        this.issues = issues;

        this.listener = listener;

        this.kind = kind;

    }

    @Override
    public void onResult(Boolean data) {
        ListLibraryIssue listLibraryIssue = new ListLibraryIssue();
        listLibraryIssue.setList(issues);
        ApiResponse<ListLibraryIssue> mediaInfoResponse = new LibraryCore();
        mediaInfoResponse.setData(listLibraryIssue);
        listener.onRequestSuccess(mediaInfoResponse);
        // The sync is queued only after the listener has received the list.
        BackgroundTask.execute(new ReloadCallback(this));
    }
}
