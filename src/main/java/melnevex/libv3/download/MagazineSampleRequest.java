/*
 * Loads the sample pages of a magazine as a PageLoader variant. startLoading requests the page
 * list through spiceManager; on success it keeps the response and pages, then calls
 * requestPageList. requestPageList downloads the metadata from the response's URL, saves and
 * parses it through pageListStore, posts the pages as an Add change, and requests the missing
 * pages using the user's token. Page files go to the sample directory, and createPageRequest
 * yields no request for FIRST_REQUEST_CODE. isSampleAvailable reads the viewer flag from the last
 * response.
 */
package melnevex.libv3.download;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.download.CoverDownloader;
import melnevex.lib.download.ListChange;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.PListLoader;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.CoverSubscriptionCallback;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorResultWrapper;
import melnevex.lib.ookbeeme.service.account2.BookPages;
import melnevex.lib.ookbeeme.service.account2.BookRest;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryFileUtils;

public class MagazineSampleRequest extends PageLoader {

    public static final String SAMPLE_PAGE_LIST_FILE = "pagelist_sample.ob";
    private PListLoader pageListStore;
    /**
     * Set by startLoading and read by requestPageList for the metadata URL and by
     * isSampleAvailable; it is null until the first response arrives.
     */
    private BookRest response;
    private int[] pageNumbers;

    // =================================    private variables     =================================
    private List<PageInfo> pages2;


    public MagazineSampleRequest(ValueHolder<List<PageInfo>> initialPages
            , IssueInfo issue, PListLoader store, com.octo.android.robospice.SpiceManager spiceManager) {

        super(initialPages, issue, store, spiceManager);

        this.pages2 = new ArrayList<>();
        this.pageListStore = store;
        // Requests stay off until enableRequests is called, as OfflinePageListLoader does before
        // returning this loader.
        requestsEnabled = false;
    }


    /**
     * Has to run after startLoading has stored response, because it reads the metadata URL from
     * response.getData().
     */
    private void requestPageList() {
        Log.d("20210424", "MagazineViewRequestPDFSample requestPlist()");
        CoverDownloader downloadTask = new CoverDownloader(response.getData(). getMetadataUrl(), false);
        downloadTask.setListener(new RequestCallback<byte[]>() {
            public void onResult(LoadResult<byte[]> result) {

                // A null result or null data posts a failure that carries the current pages and a
                // connection message.
                if (result == null) {
                    postResult(new LoadResult<List<PageInfo>>(pages, "Error in connection. Please try again later.", false));
                } else {
                    byte[] data = result.getData();
                    if (data == null) {
                        postResult(new LoadResult<>(pages, "Error in connection. Please try again later.", false));
                        return;
                    }
                    String listItem = new String(data);

                    // The raw bytes are saved before parsing, so they are stored even when parsing
                    // yields null.
                    pageListStore.savePList(result.getData());
                    PListInfo pList = pageListStore.parseString(listItem);

                    // If the loader is no longer requesting when the metadata arrives, nothing
                    // more is posted or requested.
                    if (!isRequesting()) {
                        return;
                    }

                    if (pList == null) {
                        postResult(new LoadResult<>(pages, "This magazine have a problem please contact support, error code : " + URLConstants.ERROR_CODE, false));
                        return;
                    }

                    // The parsed list becomes the store's current one before the pages are posted
                    // and missing pages requested.
                    pageListStore.setPList(pList);

                    postResult(pages, ListChange.ChangeType.Add);

                    List<PageInfo> missingPages = findMissingPages(pages);

                    // requestParams must hold the user's token before requestPages, which reads it.
                    requestParams = UserSessionManager.getInstance().getUserSession(). getAccount().getToken();
                    requestPages(pages, missingPages);

                }

            }

            public void onCancelled() {

            }
        });


        downloadTask.setSubscriptionCallback(new CoverSubscriptionCallback() {

            @Override
            public void onSubscription(CoverDownloader downloader) {
            }
        });
        downloadTask.start(context);
    }

    @Override
    protected FileDownloadRequest createPageRequest(int requestCode, File targetDir, int base, int num) {
        // Request code 8898 gets no request. Callers must accept null here.
        if (requestCode == FIRST_REQUEST_CODE) {
            return null;
        }
        // One request is built per page from the issue code and the app's data file name;
        // FileDownloadRequest takes requestCode as its page index.
        ApiServices client = UserSessionManager.getInstance(). getUserSession().getState();


        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AuthorResultWrapper> nxtItem = client.getSettingsApi().createRequest(issueInfo. getIssueCode(), AppConfig.getInstance().getDataFileName());


        return new FileDownloadRequest(nxtItem, targetDir, requestCode);
    }

    @Override
    protected File getIssueDirectory() {
        // Sample pages are kept in the sample directory rather than the per-user format directory.
        return LibraryFileUtils.getSampleDir(context, issueInfo. getIssueCode());
    }


    @Override
    protected void savePageList() {

    }

    @Override
    protected void startLoading() {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest listitemRequest = UserSessionManager.getInstance().getUserClient().getSettingsApi()
                .createPageListRequest(issueInfo. getIssueCode(), AppConfig.getInstance().getDataFileName());

        spiceManager.execute(listitemRequest, new com.octo.android.robospice.request.listener.RequestListener<BookRest>() {


            @Override
            public void onRequestSuccess(BookRest response) {
                // Stored before the success check so that isSampleAvailable reflects failed
                // responses too.
                MagazineSampleRequest.this.response = response;
                if (response.isSuccess()) {
                    // Server pages replace the current list before the metadata download starts.
                    pages = response.getData(). getList();

                    requestPageList();
                } else {
                    // A server-reported failure posts the current pages, while onRequestFailure
                    // below posts a fresh empty list.
                    postResult(new LoadResult<List<PageInfo>>(pages, "", false));
                }
            }

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                LoadResult<List<PageInfo>> data = new LoadResult<List<PageInfo>>(new ArrayList<PageInfo>(), "error request sample", false);
                postResult(data);
            }
        });

    }

    /**
     * Returns false until a response has arrived; the cast expects the response data to be
     * BookPages.
     */
    public boolean isSampleAvailable() {
        if (response != null)
            return ((BookPages) response.getData()).isViewerEnabled();
        return false;
    }
}
