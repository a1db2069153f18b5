/*
 * Fetches account info through the service client, writes it encrypted to a file under the app
 * directory, then forwards the result to this task's listeners. onStart issues the request; the
 * callback saves only on success but posts the result in both cases, so failures still reach
 * callers.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.AccountInfo;
import melnevex.lib.device.StorageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoSaver extends Task<AccountInfo> {

	private ServiceClient serviceClient;
	/**
	 * Reused across saves; put replaces the "d" entry each time, so the file holds only the latest
	 * info.
	 */
	private JSONObject json = new JSONObject();
	private String folderName = null;

	public AccountInfoSaver(String saveFolder, ServiceClient serviceClient) {
		this.folderName = saveFolder;
		this.serviceClient = serviceClient;
	}

	private void saveInfo(AccountInfo info) {

		try {
			this.json.put("d", info.parseToJson());
			byte[] array = this.json.toString().getBytes("UTF-8");
			writeFile(array);

		} catch (UnsupportedEncodingException ex) {

			ex.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	private boolean writeFile(byte[] array) {
		File dir = new File(StorageHelper.getAppDir(), folderName);
		// mkdir creates only this last level, so the app directory itself must already exist.
		if (!(dir.isDirectory() && dir.exists())) {
			dir.mkdir();
		}
		File file = new File(dir, "accountInfomation.txt");

		try {
			FileOutputStream writer = new FileOutputStream(file);
			try {
				// The written bytes are the encrypted form of the UTF-8 JSON built in saveInfo.
				writer.write(ShareAndFileUtils.encryptBytes(array, true));
				writer.close();
				return true;
			} catch (IOException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onStart() {

		super.onStart();

		TaskRequest<AccountInfo> infoRequest = this.serviceClient.getAccountInfo();

		infoRequest.setListener(new RequestCallback<AccountInfo>() {

			@Override
			public void onCancelled() {
				// do nothing
			}

			@Override
			public void onResult(LoadResult<AccountInfo> result) {
				if (result.isSuccess()) {
					saveInfo(result.getData());
				}
				postResult(result);
			}
		});

		infoRequest.start(context);
	}
}
