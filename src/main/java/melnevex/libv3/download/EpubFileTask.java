/*
 * Downloads an issue's EPUB after a file-info call to the settings service has returned.
 * requestBookPages sends that call for the signed-in user and the issue code, and turns the
 * returned profile data into the FileInfo the base downloader works from. It then calls
 * startDownload, while any failure goes straight to postResult. The spice manager is set from
 * outside after construction and is shared by the request and the cancel path.
 */
package melnevex.libv3.download;

import java.io.File;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.EpubDownloader;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileResultWrapper;
import melnevex.lib.ookbeeme.service.account2.UserProfile;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.app.AppConfig;

public class EpubFileTask extends EpubDownloader {

    private SpringAndroidSpiceRequest<ProfileResultWrapper> request;
    private SpiceManager spiceManager;
    /**
     * setSpiceManager must be called before requestBookPages or a cancel after it, because the
     * constructor leaves spiceManager unset.
     */
    public EpubFileTask(ValueHolder<EpubInfo> result, IssueInfo issue){
        super(result, issue, null);
    }

    private String getServerUrl(boolean isBeBuffet)
    {
        if(isBeBuffet)
            return AppConfig.getInstance().getDeviceId();
        return AppConfig.getInstance().getDataFileName();
    }
    private String getServerKey(boolean isBeBuffet){
        if(isBeBuffet)
            return  AppConfig.getInstance().getEnvironmentLabel();
        return AppConfig.getInstance().getOptionalValue();

    }

    @Override
    protected File getEpubDir() {
        // The EPUB directory is keyed by the issue code of the issue source.
        return BookFileStorage.ensureEpubDir(getIssueSource().getIssueCode());
    }

    @Override
    protected void requestBookPages(){
        // The user id comes from the current session's account token, and the content type is
        // parsed from the issue's magazine issue type.
        request = UserSessionManager.getInstance().getUserSession().getState().getSettingsApi().createFileInfoRequest(AppConfig.getInstance().getDataFileName(),
                AppConfig.getInstance().getOptionalValue(),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(),getIssueSource().getIssueCode(), ContentType.parseType(getIssueSource().getMagazineIssueType()));
        spiceManager.execute(request, new RequestListener<ProfileResultWrapper>() {
            @Override
            public void onRequestSuccess(final ProfileResultWrapper result) {
                UserProfile data = result.getData();
                // fileInfo is assigned and tagged with the issue code before startDownload, so the
                // download begins only after the service has answered.
                fileInfo = new FileInfo(data);
                fileInfo.setMagazineIssueCode(getIssueSource().getIssueCode());
                startDownload();
            }

            // On failure startDownload is never called; the failure is posted as the result.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                postResult(new LoadResult<EpubInfo>(null, spiceException.getMessage(), false));
            }
        });
    }
    public void setSpiceManager(SpiceManager spiceManager){
        this.spiceManager = spiceManager;
    }

    @Override
    protected void onCancel() {
        // request stays null until requestBookPages has run, so an earlier cancel skips the spice
        // call and only runs the base cancel.
        if(request !=null){
            spiceManager.cancel(request);
        }
        super.onCancel();
    }
}
