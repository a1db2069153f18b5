/*
 * Builds the push-token registration request and holds two string helpers. createTokenRequest
 * fills the path template with the app name, the numeric user id and the device token, then
 * appends it to the push-registration base URL from ServiceUrls. It hands that URL, the auth info,
 * the token and the app name to a DeviceSessionRest. formatRanges is a static formatter of integer
 * runs that stands apart from the request path.
 */
package melnevex.lib.ookbeeme.service.devicetoken;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account.device.DeviceSessionRest;

public class DeviceTokenService {

    private static final String tokenPathFormat = "app/%s/user/%s/gcm/deviceToken/%s";
    private static final String authSegment = "auth";

    private String getBaseUrl() {
        return ServiceUrls.getPushRegUrl();
    }

    /**
     * Puts a comma before every item except the first. {"a","b","c"} gives "a,b,c", and an empty
     * list gives "".
     */
    private String joinWithComma(List<String> list) {
        boolean first = true;
        String joined = "";
        for (String item : list) {
            if (first) {
                first = false;
                joined += item;
            } else {
                joined += "," + item;
            }
        }
        return joined;
    }

    /*
     * Builds a compact range string such as "1-3,5" from the numbers in [start, end]
     * that are missing from selectedNumbers.
     */
    public static String formatRanges(int start, int end, ArrayList<Integer> selectedNumbers) {
        // The leading space marks that nothing has been added yet, which lets a lone first number
        // be widened into a range. replaceAll strips it at the end, so a start greater than end
        // returns "".
        String result = " ";

        while (start <= end) {
            boolean add = false;
            // Scans selectedNumbers by index. start counts as missing when the scan stops without
            // finding an element equal to it, so an empty list makes every number in the range
            // missing.
            for (int i = 0; ; i++) {
                if (i >= selectedNumbers.size() || i > end) {
                    add = true;
                    break;
                }

                if (start == selectedNumbers.get(i)) {
                    break;
                }
            }
            // Take start 2, end 6 and selected {3}. Number 2 gives " 2", and 3 is skipped. 4
            // follows a gap, so it is appended as ",4". 5 extends ",4" to ",4-5", and 6 turns "-5"
            // into "-6". The result is "2,4-6".
            if (add) {
                if (result.endsWith(" ")) {
                    result += start;
                } else if (result.endsWith("-" + (start - 1))) {
                    result = result.replace("-" + (start - 1), "-" + start);
                } else if (result.endsWith("," + (start - 1))) {
                    result = result.replace("," + (start - 1), "," + (start -1) + "-" + start);
                } else if (result.endsWith(" " + (start - 1))) {
                    result = result.replace(" " + (start - 1), (start -1) + "-" + start);
                } else {
                    result += "," + start;
                }
            }
            start++;
        }
        return result.replaceAll(" ", "");
    }

    public SpringAndroidSpiceRequest<SuccessResponse> createTokenRequest(AuthorizeInfo authInfo, String deviceToken, String appName) {
        int numericId = authInfo.getMelnevexNumericId();
        // A numeric id of -1 is sent as 0, and any other value, including other negatives, goes
        // into the path unchanged. The path is appended with no separator, so any slash between
        // the two has to come from the base URL.
        String path = String.format(tokenPathFormat, appName, "" + (numericId == -1 ? 0 : numericId), deviceToken);
        String url = getBaseUrl() + path;
        return new DeviceSessionRest(url, authInfo, deviceToken, appName);
    }

}
