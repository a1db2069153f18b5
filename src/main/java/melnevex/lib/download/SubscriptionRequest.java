package melnevex.lib.download;

import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.SubscriptionInfo;
import melnevex.lib.device.StorageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionRequest extends Task<List<SubscriptionInfo>> {

	private ServiceClient serviceClient;
	public JSONArray subscriptionJson = new JSONArray();
	private String subscriptionKey;

	public SubscriptionRequest(String subscriptionKey, ServiceClient serviceClient) {
		this.serviceClient = serviceClient;
		this.subscriptionKey = subscriptionKey;

	};

	private void appendSubscriptionJson(List<SubscriptionInfo> list) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			SubscriptionInfo subscription = list.get(i);
			subscriptionJson.put(subscription.parseToJson());
		}
	}
	
	private boolean saveSubscriptionFile(byte[] data) {

		File folderid = new File (StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername());
		if(!folderid.isDirectory() || !folderid.exists()) {
			folderid.mkdir();
		}
		File shopFolder = new File (folderid, "shop");

		if(!shopFolder.isDirectory() || !shopFolder.exists()) {
			shopFolder.mkdir();
		}
		File subscriptionFolder = new File (shopFolder, "subscription");

		if(!subscriptionFolder.isDirectory() || !subscriptionFolder.exists()) {
			subscriptionFolder.mkdir();
		}
		File txtFile = new File(subscriptionFolder, subscriptionKey+".txt");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(txtFile);
			byte[] encryptData = ShareAndFileUtils.encryptBytes(data, true);
			fos.write(encryptData);
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onStart() {
		TaskRequest<List<SubscriptionInfo>> request = serviceClient.getSubscriptionOptions(subscriptionKey);

		request.setListener(new RequestCallback<List<SubscriptionInfo>>() {

			@Override
			public void onResult(LoadResult<List<SubscriptionInfo>> obj) {
				if (obj.isSuccess()) {
					Message msg = new Message();
					msg.obj = obj;
					List<SubscriptionInfo> list = obj.getData();
					appendSubscriptionJson(list);
					JSONObject object = new JSONObject();
					try {
						object.put("d", subscriptionJson);
						String text = object.toString();
						byte[] encodedData = text.getBytes("UTF-8");
						saveSubscriptionFile(encodedData);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					postResult(obj);
				}

			}

			@Override
			public void onCancelled() {
			}
		});
		
		request.start(context);
	}
}
