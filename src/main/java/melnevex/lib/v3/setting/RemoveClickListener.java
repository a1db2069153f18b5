/*
 * Handles a tap on a storage-usage row's remove control. It builds a label for the row's item,
 * then shows a two-button confirmation dialog whose confirm handler is a RemoveConfirmListener
 * holding this listener. The label is kept in removeText. The confirm handler reads the fragment
 * and item later, so both stay fixed for the listener's life.
 */
package melnevex.lib.v3.setting;

import android.view.View;

import melnevex.lib.R;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

class RemoveClickListener implements View.OnClickListener {
    final UsageItemTarget item;
    String removeText;
    final StorageUsageFragment fragment;

    RemoveClickListener(StorageUsageFragment fragment, UsageItemTarget item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A row with no item does nothing and shows no dialog.
        if (item == null) {
            return;
        }
        // Issue types other than 0 and 1 use the item's own text. Types 0 and 1 may build the
        // label from LibraryIssueInfo when the item is a library item.
        if (item.getMagazineIssueType() != 0 && item.getMagazineIssueType() != 1) {
            removeText = item.getText();
        } else {
            LibraryIssueInfo info = item.getLibraryIssueInfo();
            if (item.isLibraryItem()) {
                ContentType contentType = item.getLibraryIssueInfo().getContentType();
                // AUDIO, BOOK and DISNEYBOOK content is labelled with title plus author, so title
                // "X" and author "Y" give "X Y". Other content types use the small title instead.
                if (contentType.equals(ContentType.AUDIO) ||
                        contentType.equals(ContentType.BOOK) ||
                        contentType.equals(ContentType.DISNEYBOOK)) {
                    removeText = info.getTitle() + " " + info.getAuthor();
                } else {
                    removeText = info.getTitle() + " " + info.smallTitle();
                }
            } else {
                removeText = item.getText();
            }
        }

        // Passes this listener to the confirm handler so it can reach the same fragment and item
        // that built the message.
        DialogHelper.showTwoButtonDialog(fragment.getActivity(),
                true,
                fragment.getString(R.string.remove_dialog_title) + "",
                fragment.getString(R.string.remove_dialog_message) + "" + removeText + "",
                fragment.getString(R.string.dialog_ok),
                fragment.getString(R.string.dialog_cancel),
                true, true,
                new RemoveConfirmListener(this),
                null);
    }
}
