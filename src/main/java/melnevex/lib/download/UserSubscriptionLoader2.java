/*
 * Loads the current user's subscriptions. createSource reads an encrypted JSON file from the
 * user's shop folder once and caches the list in a ValueHolder. createRequest builds a network
 * request from the app's service client. load returns the cached source through the base class.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.device.StorageHelper;

public class UserSubscriptionLoader2 extends AbstractLoader<List<UserSubscriptionInfo>> {

    private UserSubscriptionLoader subscriptionRequest;
    /**
     * Built on the first createSource call and reused afterwards, so later changes to the file are
     * not seen by this instance.
     */
    private ValueHolder<List<UserSubscriptionInfo>> cache;

    public UserSubscriptionLoader2() {
    }

    @Override
    public Task<List<UserSubscriptionInfo>> createRequest(ValueHolder<List<UserSubscriptionInfo>> source) {
        ServiceClient service = AppContext.getInstance().getServiceClient();
        subscriptionRequest = new UserSubscriptionLoader(service);
        return subscriptionRequest;
    }

    @Override
    protected ValueHolder<List<UserSubscriptionInfo>> createSource() {
        if (cache == null) {
            // The path is relative to the app directory, under a folder named by the current
            // username.
            File file = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/shop/subscription/usersubscription.txt");
            List<UserSubscriptionInfo> subscriptions = new ArrayList<UserSubscriptionInfo>();
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    byte[] read = ShareAndFileUtils.readAllBytes(fis);
                    fis.close();
                    // Decrypted with the same flag that the book sample file uses.
                    byte[] decode = ShareAndFileUtils.decryptBytes(read, true);
                    String json = new String(decode, "UTF-8");
                    UserSubscriptionParser parser = new UserSubscriptionParser();
                    subscriptions = (List<UserSubscriptionInfo>) parser.listConverter().parse(json);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonConvertException e) {
                    TaggedLog.error("JsonConvertException", "convert json error");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                subscriptions = new ArrayList<UserSubscriptionInfo>();
            }

            cache = new ValueHolder<List<UserSubscriptionInfo>>(subscriptions);
        }
        return cache;
    }

}
