/*
 * Builds the loader that fetches an issue's plist through the settings service, choosing which
 * pair of configuration values goes to the request from the issue's buffet flag. The constructor
 * fixes that pair once, and each createTask call hands this loader, the spice manager and the pair
 * to a new PlistBufferRequester.
 */
package melnevex.libv3.download;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import melnevex.lib.data.PListInfo;
import melnevex.lib.download.PListLoader;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.app.AppConfig;

public class BufferPlistManager extends PListLoader {

    private String  plistKey;
    private String  plistUrl;
    private SpiceManager spiceManager;

    public BufferPlistManager(IssueInfo issueInfo, int magazinelangTH, String issueEN, SpiceManager spiceManager) {
        super(issueInfo, magazinelangTH, issueEN);
        this.spiceManager = spiceManager;
        plistUrl = AppConfig.getInstance().getDataFileName();
        plistKey = AppConfig.getInstance().getOptionalValue();

        // Buffet issues replace both values together, so a request never mixes one value from each
        // source.
        if(issueInfo.isBeBuffet()){
            plistUrl = AppConfig.getInstance().getDeviceId();
            plistKey = AppConfig.getInstance().getEnvironmentLabel();
        }

    }

    @Override
    public TaskRequest<PListInfo> createTask() {
        Log.d( "20210424","PlistManager_Buffer newRequestUpdate()");
        // Argument order matters: plistKey becomes the requester's apiKey and plistUrl its
        // baseUrl.
        return new PlistBufferRequester(this,spiceManager,plistKey,plistUrl);
    }

}
