/*
 * Carries out the removal of the chosen shelf rows once the user confirms. For each row backed by
 * a UserLibraryInfo, it logs a tracking event and then, depending on the a-la-carte, buffet,
 * writer and sample flags, marks the entry removed and saves it locally, deletes it, or deletes
 * the buffet copy. The entries are collected into a list and a please-wait dialog is shown. The
 * fragment's SettingsHolder then runs its requests, and RemoveItemsCallback finishes the work.
 */
package melnevex.libv3.ui.base.library;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.DisplayUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.utilities.SettingsHolder;

class RemoveItemsConfirm implements DialogHelper.OnConfirmListener {
  final AllMyLibraryFragment fragment;
  private final List items;
  /**
   * Passed through to restoreLibraryItems when all requests finish.
   */
  final boolean restore;

  RemoveItemsConfirm(final AllMyLibraryFragment fragment, final List items, final boolean restore) {
    this.fragment = fragment;
    this.items = items;
    this.restore = restore;
  }

  @Override
  public void onConfirmClick() {
    // A new SettingsHolder replaces any earlier one on the fragment.
    this.fragment.syncState = new SettingsHolder(this.fragment.spiceManager7.getSpiceManager());
    // Taken once, so every entry removed in this pass gets the same timestamp.
    final String currentDateAndTime = DisplayUtils.getCurrentDateTime();
    final ArrayList<UserLibraryInfo> list = new ArrayList<>();
    for (final ListItem listItem : (List<ListItem>) this.items) {
      // Rows whose item is not a UserLibraryInfo are skipped entirely and never reach the list.
      if (((ListItemEvent) listItem.getData()).getItem() instanceof UserLibraryInfo) {
        final UserLibraryInfo library = (UserLibraryInfo) ((ListItemEvent) listItem.getData()).getItem();
        final String magazineName = library.getMagazineName();
        final String magazineCode = library.getMagazineCode();
        final String issueCode = library.getIssueCode();
        // Types not matched below, such as WRITER, are logged with an empty product name and shelf
        // type.
        String productName = "";
        String shelfType = "";
        if (((ListItemEvent) listItem.getData()).getType() == ListItemEvent.ShelfItemType.BOOK) {
          productName = library.getMagazineName();
          shelfType = "Book";
        } else if (((ListItemEvent) listItem.getData()).getType() == ListItemEvent.ShelfItemType.AUDIO) {
          productName = library.getMagazineName();
          shelfType = "Audio";
        } else if (((ListItemEvent) listItem.getData()).getType() == ListItemEvent.ShelfItemType.MAGAZINE) {
          productName = library.getName();
          shelfType = "Magazine";
        } else if (((ListItemEvent) listItem.getData()).getType() == ListItemEvent.ShelfItemType.NEWSPAPER) {
          productName = library.getName();
          shelfType = "Newspaper";
        } else if (((ListItemEvent) listItem.getData()).getType() == ListItemEvent.ShelfItemType.DISNEY) {
          productName = library.getMagazineName();
          shelfType = "Disney";
        } else if (((ListItemEvent) listItem.getData()).getType() == ListItemEvent.ShelfItemType.SKILLLANE) {
          productName = library.getMagazineName();
          shelfType = "Skilllane";
        }

        this.fragment.getContextTracker().logCategory(magazineName, productName, magazineCode, shelfType, issueCode);
        // Added before any skip below, so entries passed over by a continue are still handed to
        // restoreLibraryItems.
        list.add(library);
        if (library.isALaCarte()) {
          // An entry that is both a-la-carte and buffet has its buffet copy deleted with false,
          // then still goes through the local removal below.
          if (library.isBuffet()) {
            this.fragment.deleteLibraryItem(library, false);
          }

          // Writer entries are marked removed even when they are samples; the sample check applies
          // only to the other types.
          if (((ListItemEvent) listItem.getData()).getType() == ListItemEvent.ShelfItemType.WRITER) {
            library.setTimestamp(currentDateAndTime);
            library.setRemove(true);
            library.setMustUpdateToServer(true);
            library.setRecentReadDate("2010-03-01T00:00:00Z");
            library.clearFormatOnDeleteFromLibrary();
            library.saveToDatabase(this.fragment.getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
          } else if (!library.isSample()) {
            library.setTimestamp(currentDateAndTime);
            library.setRemove(true);
            library.setMustUpdateToServer(true);
            if (library.isAudioType()) {
              final ObAudioUserData user = ObAudioUserData.findOrCreate(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), library.toAudioRetrieveLibraryInfo(), this.fragment.getContext());
              // Without a per-user audio record, the continue skips saving the library entry and
              // openAllFormats, although its fields were already set in memory.
              if (user == null) {
                continue;
              }

              user.setRecentReadDate("2010-03-01T00:00:00Z");
              user.save(this.fragment.getContext());
            }

            library.setRecentReadDate("2010-03-01T00:00:00Z");
            library.clearFormatOnDeleteFromLibrary();
            library.saveToDatabase(this.fragment.getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
          } else {
            // Samples are not marked for server update; they are only deleted from the local
            // database.
            library.deleteFromDatabase(this.fragment.getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
          }

          this.fragment.openAllFormats(library, false, ContentFormat2.NONE);
        } else {
          // Entries that are neither a-la-carte nor buffet are left unchanged apart from the
          // tracking log.
          if (!library.isBuffet()) {
            continue;
          }

          this.fragment.deleteLibraryItem(library, true);
        }
      }
    }

    // The dialog is created once and reused by later removals.
    if (this.fragment.loadingDialog == null) {
      this.fragment.loadingDialog = new AutoDismissDialog(this.fragment.getActivity());
    }

    this.fragment.loadingDialog.show(false, this.fragment.getString(ResourceIds.StringIds.pleaseWait));
    // The callback is attached before executeAll starts the requests.
    this.fragment.syncState.setCallback(new RemoveItemsCallback(this, list));
    this.fragment.syncState.executeAll();
  }
}
