package melnevex.lib.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.SubscriptionInfo;
import melnevex.lib.device.StorageHelper;

import app.support.TaggedLog;

/**
 * Loads cached subscriptions from disk and builds a request to refresh them.
 */
public class SubscriptionLoader extends AbstractLoader<List<SubscriptionInfo>> {

	private String subscriptionId;

	@Override
	public Task<List<SubscriptionInfo>> createRequest(
			ValueHolder<List<SubscriptionInfo>> ownerKey) {
		ServiceClient client = AppContext.getInstance().getServiceClient();
		return new SubscriptionRequest(
				subscriptionId, client);

	}

	public SubscriptionLoader(String subscriptionId) {
		super();
		this.subscriptionId = subscriptionId;
	}

	@Override
	protected ValueHolder<List<SubscriptionInfo>> createSource() {
		// The path is shop/subscription/<id>.txt under the account folder.
		File file = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/shop/subscription/"
				+ subscriptionId + ".txt");
		List<SubscriptionInfo> subList = new ArrayList<SubscriptionInfo>();
		// A missing file or any read, decrypt or parse error leaves an empty list, never null.
		if (file.exists()) {
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);

				byte[] mybinaryobject = ShareAndFileUtils
						.readAllBytes(inputStream);
				inputStream.close();

				byte[] newArr = null;

				newArr = ShareAndFileUtils
						.decryptBytes(mybinaryobject, true);

				// The file is encrypted UTF-8 JSON, the same format the shop writers use.
				String json = new String(newArr, "UTF-8");
				SubscriptionJsonParser p = new SubscriptionJsonParser();
				subList = p.listConverter().parse(json);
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
			subList = new ArrayList<SubscriptionInfo>();
		}

		return new ValueHolder<List<SubscriptionInfo>>(subList);
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

}
