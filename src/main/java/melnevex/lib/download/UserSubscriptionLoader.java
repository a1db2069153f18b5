/*
 * Fetches the user's subscriptions through ServiceClient. On success it stores them as an
 * encrypted JSON file in the current user's shop/subscription folder, then passes the same result
 * on. onStart creates and starts the inner request and relays its result through postResult.
 * onCancel cancels that inner request before running the superclass cancel step.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.device.StorageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionLoader extends Task<List<UserSubscriptionInfo>> {
	
	private ServiceClient service;
	private TaskRequest<List<UserSubscriptionInfo>> loader;
	
	/**
	 * Collects every subscription serialised by addToJson; the saved file wraps this array as the
	 * value of d.
	 */
	public JSONArray subscriptionJson = new JSONArray();
	
	public UserSubscriptionLoader(ServiceClient service) {
		
		this.service = service;
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		loader = service.getUserSubscriptions();
		
		loader.setListener(new RequestCallback<List<UserSubscriptionInfo>>() {
			
			@Override
			public void onResult(LoadResult<List<UserSubscriptionInfo>> result) {
				
				// The file is written only on success, but the result is posted whatever its
				// outcome.
				if (result.isSuccess()) {
					
					List<UserSubscriptionInfo> subScription = result.getData();
					addToJson(subScription);
					
					JSONObject JsonObj = new JSONObject();
					
					try {
						JsonObj.put("d", subscriptionJson);
						
						String JsonObjStr = JsonObj.toString();
						
						// The bytes are taken as UTF-8, so the stored file does not depend on the
						// platform charset.
						saveToFile(JsonObjStr.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
				postResult(result);
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
		
		loader.start(context);
		
	}

	/**
	 * Appends, so each call adds to the entries already held in subscriptionJson.
	 */
	private void addToJson(List<UserSubscriptionInfo> subscriptionList) {
		
		int count = subscriptionList.size();
		
		for (int i = 0; i < count; i++) {
			UserSubscriptionInfo subscriptionInfo = subscriptionList.get(i);
			JSONObject jsonObj = subscriptionInfo.parseToJson();
			subscriptionJson.put(jsonObj);
		}
		
	}
	
	private boolean saveToFile(byte[] input) {
		
		// Builds the app dir, then username, shop and subscription, one level at a time, because
		// mkdir creates only the last folder of a path. Each save overwrites usersubscription.txt.
		File dir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername());
		if (!dir.isDirectory() || !dir.exists()) {
			dir.mkdir();
		}
		dir = new File(dir, "shop");
		if (!dir.isDirectory() || !dir.exists()) {
			dir.mkdir();
		}
		dir = new File(dir, "subscription");
		if (!dir.isDirectory() || !dir.exists()) {
			dir.mkdir();
		}
		
		File file = new File(dir, "usersubscription.txt");
		
		FileOutputStream os;
		try {
			
			os = new FileOutputStream(file);
			try {
				// The content is encrypted with ShareAndFileUtils.encryptBytes before it is
				// written. Any failure returns false, and onStart posts the result anyway.
				os.write(ShareAndFileUtils.encryptBytes(input, true));		
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onCancel() {
		
		// loader stays null until onStart has run.
		if (loader != null) {
			loader.cancel();
		}
		
		super.onCancel();
		
	}
	
}
