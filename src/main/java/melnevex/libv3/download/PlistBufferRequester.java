/*
 * Fetches an issue's plist in two steps and posts a PListInfo result. onStart first asks the
 * settings service for the issue's download data, using the user id and the loader's issue. On
 * success it stores the bookmark access flag for the issue, hands the data to the loader, and
 * downloads the file at the returned metadata address with a CoverDownloader. The loader saves and
 * parses the bytes, and each failure along the way posts an unsuccessful LoadResult with a
 * message. Without a loader no request is made and an error dialog is shown.
 */
package melnevex.libv3.download;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import app.support.TaggedLog;
import melnevex.lib.data.PListInfo;
import melnevex.lib.download.CoverDownloader;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.PListLoader;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.CoverSubscriptionCallback;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.IssueDownloadData;
import melnevex.lib.ookbeeme.service.account2.IssueDownloadResult;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.libv3.ResourceIds;

public class PlistBufferRequester extends TaskRequest<PListInfo> {
    /**
     * Static and public, so a change made anywhere alters the code shown in every later parse
     * failure message.
     */
    public static int errorCode = 503;
    private SpringAndroidSpiceRequest<IssueDownloadResult> request;
    private PListLoader manager;
    private SpiceManager spiceManager;
    /**
     * Passed unchanged as the second (apiKey) and first (baseUrl) arguments of the issue download
     * request.
     */
    private String apiKey, baseUrl;

    public PlistBufferRequester(PListLoader manager,  SpiceManager spiceManager, String apiKey, String baseUrl) {
        this.manager = manager;
        this.spiceManager = spiceManager;
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
    }

    @Override
    protected void onCancel() {
        // Only the service request is cancelled here; this method does not stop a CoverDownloader
        // that has already started.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    protected void onStart() {
        Log.d( "20210424","PlistBufferRequester startCore()");
        if (manager != null) {
            request = UserSessionManager.getInstance().getUserSession().getState().getSettingsApi()
                    .createIssueDownloadRequest(
                            baseUrl,
                            apiKey,
                            UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(),
                            manager.getIssue().getIssueCode(),
                            manager.getIssue().getMagazineIssueType());

            spiceManager.execute(request, new RequestListener<IssueDownloadResult>() {
                @Override
                public void onRequestSuccess(final IssueDownloadResult issueDownloadResult) {

                    // A reply that arrives but is not successful gets the same message as a
                    // transport failure, so the two cannot be told apart from the text.
                    if (issueDownloadResult == null || !issueDownloadResult.isSuccess()) {
                        postResult(new LoadResult(null, "Error in connection. Please try again later.", false));
                        return;
                    }
                    final IssueDownloadData metaBook = issueDownloadResult.getData();
                    // Access counts only when the bookmark access object is present and granted; a
                    // missing object is stored as false.
                    final boolean isBookMarkAccess = (metaBook.getBookmarkAccess() != null && metaBook.getBookmarkAccess().isGranted());
                    SharedPreferenceUtils.setBookmarkAccess(
                            AppConfig.getInstance().getContext(),
                            manager.getIssue().getIssueCode(),
                            isBookMarkAccess);
                    // The loader receives the download data before the plist fetch, so it keeps
                    // that data even if the fetch later fails.
                    manager.setMetabook(metaBook);
                    // Download the plist file from the URL returned by the service
                    CoverDownloader plist = new CoverDownloader(issueDownloadResult.getData().getMetadataUrl(), false);
                    plist.setListener(new RequestCallback<byte[]>() {
                        @Override
                        public void onResult(LoadResult<byte[]> result) {
                            if (result == null) {
                                postResult(new LoadResult<PListInfo>(null, "Error in connection. Please try again later.", false));
                                return;
                            }
                            byte[] data = result.getData();
                            if (data == null) {
                                postResult(new LoadResult<PListInfo>(null, "Error in connection. Please try again later.", false));
                                return;
                            }
                            // Decoded with the platform default charset.
                            String content = new String(data);
                            // The raw bytes are saved before parsing, so a file that fails to
                            // parse is still written.
                            manager.savePList(result.getData());
                            PListInfo pInfo = manager.parseString(content);

                            // If the task stopped requesting during the download and parse,
                            // nothing is posted, not even an error.
                            if (!isRequesting())
                                return;
                            if (pInfo == null) {
                                // The message carries errorCode, so with the default value it ends
                                // in "error code : 503".
                                postResult(new LoadResult<>(pInfo, "This magazine have a problem please contact support, error code : " + errorCode, false));
                                return;
                            }
                            // The loader is given the parsed plist before the success result is
                            // posted.
                            manager.setPList(pInfo);
                            postResult(new LoadResult<>(pInfo, "", true));
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                    plist.setSubscriptionCallback(new CoverSubscriptionCallback() {
                        @Override
                        public void onSubscription(CoverDownloader downloader) {

                        }
                    });
                    // Runs with the context inherited from TaskRequest, outside the spice manager.
                    plist.start(context);


                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    TaggedLog.debug("Spiceerror", "plist error");
                    postResult(new LoadResult<PListInfo>(null, "Error in connection. Please try again later.", false));
                }
            });

        } else {
            // This branch posts no LoadResult, so a caller waiting for a result receives none.
            DialogHelper.showTwoButtonDialog(context, false,
                    context.getResources().getString(ResourceIds.StringIds.error_title),
                    "Sorry, There is an error while open content. Please try to delete this issue and download again if still have this problem contact Brightshelf support team, Thank you.",
                    context.getResources().getString(ResourceIds.StringIds.button_ok),
                    "", true, false, null, null);
        }
    }
}
