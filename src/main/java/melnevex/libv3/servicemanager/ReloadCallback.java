/*
 * A background task that asks its parent's ServiceObserveManager to sync the parent's issue list
 * for the parent's kind.
 */
package melnevex.libv3.servicemanager;

import common.concurrent.task.BackgroundTask;

class ReloadCallback implements BackgroundTask.Task {

    final LibraryIssueCallback parent;

    ReloadCallback(LibraryIssueCallback parent) {

        this.parent = parent;

    }

    @Override
    public void run() {
        parent.manager.syncLibraryKind(parent.issues, parent.kind);
    }
}
