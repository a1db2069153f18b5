/*
 * Builds a UserLibraryInfo record from catalog magazine or book data and opens it in the PDF
 * viewer. openMagazine and openBook fill the same fields from their own sources, mark the item as
 * a sample and look up buffet and library-cache membership through LibrarySync. Each turns the
 * numeric itemType into a type name and then into an issue-type number before calling
 * openLibraryItem. openLibraryItem shows a wait dialog on the UI thread, gets a PDF viewer loader
 * from ReaderFactory whose callback dismisses the dialog, and hands the loader to the shared
 * ViewerController.
 */
package melnevex.libv3.download;

import androidx.fragment.app.FragmentActivity;

import melnevex.lib.BaseLoader;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

public class LibraryItemOpener {

    /**
     * magazineCode serves as the issue code and the LibrarySync key, while the record's magazine
     * code comes from info.getCode().
     */
    public void openMagazine(final FragmentActivity activity, String magazineCode, MagazineInfo info, int itemType) {

        UserLibraryInfo libraryInfo = new UserLibraryInfo();
        libraryInfo.setMagazineName(info.getTitle());
        libraryInfo.setIsBuffet(LibrarySync.isBuffetByCode(magazineCode));
        libraryInfo.setIsALaCarte(LibrarySync.isInLibraryCache(magazineCode));
        libraryInfo.setIssueCode(magazineCode);
        libraryInfo.setCoverUrl(info.getImageUrl());
        libraryInfo.setMagazineCode(info.getCode());
        libraryInfo.setAuthor(info.getSubTitle());
        libraryInfo.setMagazineName(info.getTitle());
        libraryInfo.setPermissionLevel(info.getPermissionLevel());
        libraryInfo.setItemType(itemTypeName(itemType));
        libraryInfo.setSupportPdf(info.isSupportsPdf());
        libraryInfo.setSupportEpub(info.isSupportsEpub());
        libraryInfo.setSupportIxvavel(info.isSupportsIxvavel());
        // Each item opened through these methods is flagged as a sample.
        libraryInfo.setSample(true);

        // The type checks run in order and the first match wins; if none match, the value stays 1.
        int magazineType = 1;
        if (libraryInfo.isBookType()) {
            magazineType = 1;
        } else if (libraryInfo.isMagazineType()) {
            magazineType = 0;
        } else if (libraryInfo.isNewsPaperType()) {
            magazineType = 2;
        } else if (libraryInfo.isAudioType()) {
            magazineType = 3;
        } else if (libraryInfo.isDisney()) {
            magazineType = 5;
        } else if (libraryInfo.isSkilllane()) {
            magazineType = 8;
        }

        libraryInfo.setMagazineIssueType(magazineType);


        openLibraryItem(activity, libraryInfo);

    }
    public void openBook(final FragmentActivity activity, String bookCode, BookInfo info, int itemType) {
        UserLibraryInfo libraryInfo = new UserLibraryInfo();
        libraryInfo.setMagazineName(info.getTitle());
        libraryInfo.setIsBuffet(LibrarySync.isBuffetByCode(bookCode));
        libraryInfo.setIsALaCarte(LibrarySync.isInLibraryCache(bookCode));
        libraryInfo.setIssueCode(bookCode);
        libraryInfo.setCoverUrl(info.getCoverUrl());
        libraryInfo.setMagazineCode(info.getCode());
        libraryInfo.setAuthor(info.getAuthor());
        libraryInfo.setMagazineName(info.getTitle());
        // Books get a fixed permission level of 3 instead of a value from the catalog record.
        libraryInfo.setPermissionLevel(3);
        libraryInfo.setItemType(itemTypeName(itemType));
        libraryInfo.setSupportPdf(info.isPDFFormat());
        libraryInfo.setSupportEpub(info.isEpubFormat());
        libraryInfo.setSupportIxvavel(info.isIxvavelFormat());
        libraryInfo.setSample(true);

        // Same derivation as for magazines: the first matching type check sets the number, and the
        // default is 1.
        int magazineType = 1;
        if (libraryInfo.isBookType()) {
            magazineType = 1;
        } else if (libraryInfo.isMagazineType()) {
            magazineType = 0;
        } else if (libraryInfo.isNewsPaperType()) {
            magazineType = 2;
        } else if (libraryInfo.isAudioType()) {
            magazineType = 3;
        } else if (libraryInfo.isDisney()) {
            magazineType = 5;
        } else if (libraryInfo.isSkilllane()) {
            magazineType = 8;
        }

        libraryInfo.setMagazineIssueType(magazineType);

        openLibraryItem(activity, libraryInfo);
    }

    /**
     * The dialog is shown through runOnUiThread so this can be called from any thread; building
     * the loader and starting the viewer then continue on the caller's thread.
     */
    public void openLibraryItem(final FragmentActivity activity, final UserLibraryInfo mMagazineItem) {
        final ReaderFactory factory = new ReaderFactory();
        final AutoDismissDialog dialog = new AutoDismissDialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show(true,activity.getResources().getString(ResourceIds.StringIds.wp));
            }
        });
        // Only onStart and onCancel dismiss the dialog; onComplete and onFinished do nothing.
        BaseLoader loader = factory.createPdfViewer(activity, mMagazineItem, mMagazineItem.getContentType(), ContentFormat2.PDF, new ReaderCallback() {
            @Override
            public void onComplete(IssueInfo viewerInfo, ContentFormat2 format) {

            }

            @Override
            public void onStart() {
                dialog.dismissDialog();
            }

            @Override
            public void onCancel() {
                dialog.dismissDialog();
            }

            @Override
            public void onFinished(boolean isSuccess) {

            }
        });
        ViewerController.getInstance().startViewer(loader);
    }

    /**
     * Maps 1, 2, 3, 5 and 8 to their names; any other value, including 0, becomes "Magazine". For
     * example, 5 returns "Disney" and 4 returns "Magazine".
     */
    private String itemTypeName(int itemType) {

        switch (itemType) {
            case 1:
                return  "Book";
            case 2:
                return  "Newspaper";
            case 3:
                return  "Audio";
            case 5:
                return  "Disney";
            case 8:
                return "Skilllane";
            default:
                return "Magazine";
        }

    }

}
