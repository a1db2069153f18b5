/*
 * A variant of the buffer plist loader that keeps its plist file in the issue's sample directory
 * and sends requests through DefaultPlistRequester. It picks the same configuration pair from the
 * buffet flag as its parent. It holds its own copies because the parent's fields are private.
 */
package melnevex.libv3.download;

import java.io.File;

import com.octo.android.robospice.SpiceManager;
import melnevex.lib.data.PListInfo;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryFileUtils;

public class PlistFileManager extends BufferPlistManager {
    private SpiceManager spiceManager;
    private String plistUrl, plistKey;
    public PlistFileManager(IssueInfo issueInfo, int magazinelangTH, String issueEN, SpiceManager spiceManager) {
        super(issueInfo, magazinelangTH, issueEN, spiceManager);
        this.spiceManager = spiceManager;
        plistUrl = AppConfig.getInstance().getDataFileName();
        plistKey = AppConfig.getInstance().getOptionalValue();
        if(issueInfo.isBeBuffet()){
            plistUrl = AppConfig.getInstance().getDeviceId();
            plistKey = AppConfig.getInstance().getEnvironmentLabel();
        }
    }

    @Override
    public File getPListFile(){
        File bookDir = LibraryFileUtils.getSampleDir(AppConfig.getInstance().getContext(), getIssue().getIssueCode());
        // The plist is stored as plist.ob inside the sample directory named by the issue code.
        return new File(bookDir, "plist.ob");
    }

    @Override
    public TaskRequest<PListInfo> createTask() {
        // Same key-then-url order as the parent, so the pair reaches the requester as apiKey and
        // baseUrl.
        return new DefaultPlistRequester(this,spiceManager,plistKey,plistUrl);
    }
}
