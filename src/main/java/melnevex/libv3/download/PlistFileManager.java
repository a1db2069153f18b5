package melnevex.libv3.download;

import java.io.File;

import com.octo.android.robospice.SpiceManager;
import melnevex.lib.data.PListInfo;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryFileUtils;

/**
 * Plist loader whose plist file sits in the sample directory for the issue.
 */
public class PlistFileManager extends BufferPlistManager {
    private SpiceManager spiceManager4;
    private String plistUrl2, plistKey2;
    public PlistFileManager(IssueInfo issueInfo, int magazinelangTH, String issueEN, SpiceManager spiceManager) {
        super(issueInfo, magazinelangTH, issueEN, spiceManager);
        // Keeps its own copies because the parent's fields are private; the chosen values match
        // the parent's.
        spiceManager4 = spiceManager;
        plistUrl2 = AppConfig.getInstance().getDataFileName();
        plistKey2 = AppConfig.getInstance().getOptionalValue();
        if(issueInfo.isBeBuffet()){
            plistUrl2 = AppConfig.getInstance().getDeviceId();
            plistKey2 = AppConfig.getInstance().getEnvironmentLabel();
        }
    }

    @Override
    public File getPListFile(){
        File bookDir = LibraryFileUtils.getSampleDir(AppConfig.getInstance().getContext(), getIssue().getIssueCode());
        // The file is "plist.ob" in the issue's sample directory.
        return new File(bookDir, "plist.ob");
    }

    @Override
    public TaskRequest<PListInfo> createTask() {
        // Argument order is (key, url), matching the requester constructor.
        return new DefaultPlistRequester(this,spiceManager4,plistKey2,plistUrl2);
    }
}
