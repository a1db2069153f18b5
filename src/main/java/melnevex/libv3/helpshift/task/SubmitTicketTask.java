/*
 * Builds and posts a support ticket from what the user entered in HelpShiftActivity. The activity
 * is held from construction, and loadDataFromNetwork reads its contact fields, subject, message
 * and selected media at send time. It adds the signed-in account's ids from UserSessionManager,
 * app and device details, and stored purchase data, then posts the map as JSON and maps the reply
 * to UserMessageResponse. Only the media count is fixed at construction, so the activity's media
 * list must still hold at least that many items when the request runs.
 */
package melnevex.libv3.helpshift.task;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.helpshift.HelpShiftActivity;
import melnevex.libv3.helpshift.model.UserMessageResponse;

public class SubmitTicketTask extends BaseRestRequest<UserMessageResponse> {

    private String label;
    private HelpShiftActivity activity;

    private int imageCount;

    public SubmitTicketTask(final String url, HelpShiftActivity activity) {
        super(url, UserMessageResponse.class, StorageHelper.folderName);

        this.label = label;
        this.activity = activity;

        // The count of uploaded media given to the form is captured when the task is built. Media
        // added to the activity later does not change which image keys are sent.
        imageCount = activity.getSelectedMedia() == null ? 0 : activity.getSelectedMedia().size();
        setTokenVersion(1);
    }

    /**
     * Formats the SDK level and release name; for example, SDK_INT 33 with release "13" gives
     * "Android SDK: 33 (13)".
     */
    public String getOsInfo() {
        String appInfo = null;
        String osVerSdkInt = android.os.Build.VERSION.SDK_INT + "";
        String osVerName = Build.VERSION.RELEASE;
        appInfo = "Android SDK: " + osVerSdkInt + " (" + osVerName + ")";
        return appInfo;
    }

    @Override
    public UserMessageResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> request = new HashMap<>();
        request.put("contactName", activity.getName());
        request.put("contactEmail", activity.getEmail());
        request.put("tel", activity.getPhone());
        // Each profile lookup goes through session, account and profile in turn, so every one of
        // them must be non-null when the ticket is sent.
        request.put("melnevexId", UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexId());
        request.put("melnevexNumericId", UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexNumericId());
        request.put("melnevexMeId", UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexId());
        // Reads the versionName of this app's own package; a failed lookup propagates out of
        // loadDataFromNetwork, which declares Exception.
        request.put("appVersion", activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName);
        request.put("os", "Android");
        request.put("osVersion", getOsInfo());
        request.put("deviceModel", Build.MODEL);
        request.put("deviceId", StorageHelper.fallbackPath);
        request.put("subject", activity.getSubject());
        request.put("body", activity.getMessage());
        // Joins AppConfig.defaultName and the device id with a slash, giving "<name>/<deviceId>".
        request.put("buffetAppCode", AppConfig.defaultName +
                "/" + AppConfig.getInstance().getDeviceId());
        // Adds one imageUrlN key for each captured item, numbered from 1; with imageCount 2, the
        // body gets imageUrl1 and imageUrl2. A count of 0 or of more than 3 matches no case, so no
        // image keys are sent.
        switch (imageCount) {
            case 1:
                request.put("imageUrl1", activity.getSelectedMedia().get(0).getUrl());
                break;
            case 2:
                request.put("imageUrl1", activity.getSelectedMedia().get(0).getUrl());
                request.put("imageUrl2", activity.getSelectedMedia().get(1).getUrl());
                break;
            case 3:
                request.put("imageUrl1", activity.getSelectedMedia().get(0).getUrl());
                request.put("imageUrl2", activity.getSelectedMedia().get(1).getUrl());
                request.put("imageUrl3", activity.getSelectedMedia().get(2).getUrl());
                break;
        }

        // Null and empty purchase data both go out as an empty string, so the "technicalData" key
        // is always present in the body.
        String technicalData = SharedPreferenceUtils.getAllPurchaseSuccess(null,
                AppConfig.getInstance().getDataFileName());
        if(!TextUtils.isEmpty(technicalData)) {
            request.put("technicalData", technicalData);
        } else {
            request.put("technicalData", "");
        }

        // The flag is fixed at false, so every ticket is sent with "isSandbox": false.
        boolean isSandbox = false;

        request.put("isSandbox", isSandbox);

        return getCustomHeaderRest().postForObject(getUrl(), request, UserMessageResponse.class);
    }
}
