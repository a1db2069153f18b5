/*
 * Keeps a list of removed entries as strings for the current username, loaded once from a JSON
 * array file and written back with saveList. The type picks the file: 0 or 2 use
 * removeMagazine.txt and any other value uses removeBookMagazine.txt. Both files sit under the app
 * directory, in a folder named after the username.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.device.StorageHelper;

import org.json.JSONArray;

public class RemovedMagazineList extends AbstractLoader<List<String>> {

	private ValueHolder<List<String>> result;
	private int type;
	public static final String REMOVE_BOOK_MAGAZINE_FILE = "removeBookMagazine.txt";
	public static final String REMOVE_MAGAZINE_FILE = "removeMagazine.txt";
	
	public RemovedMagazineList(int type) {
		this.type = type;
	}

	private void fillList(List<String> list, JSONArray array) {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			// optString converts non-string entries to strings instead of throwing.
			list.add(array.optString(i));
		}
	}

	@Override
	protected ValueHolder<List<String>> createSource() {
		// the list is loaded once and kept in a ValueHolder
		if (result == null) {
			File file = null;
			if(type == 0 || type == 2){
				file = new File(StorageHelper.getAppDir(),AppContext.getInstance().getApiRequest().getUsername()+"/"+REMOVE_MAGAZINE_FILE );
			}else{
				file =new File(StorageHelper.getAppDir(),AppContext.getInstance().getApiRequest().getUsername()+"/"+REMOVE_BOOK_MAGAZINE_FILE);
			}
			List<String> list = new ArrayList<String>();
			// This file is read as plain UTF-8 JSON, without decryption; any read or parse error
			// leaves the list empty.
			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					byte[] array = ShareAndFileUtils.readAllBytes(in);
					in.close();
					String text = new String(array, "UTF-8");
					fillList(list, new JSONArray(text));
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				list = new ArrayList<String>();
			}

			this.result = new ValueHolder<List<String>>(list);
		}
		return this.result;
	}
	
	/**
	 * Requires createSource to have run first, since this reads the held list; it saves whatever
	 * the list holds now, so in-place edits are persisted.
	 */
	public void saveList(){
		List<String> list = this.result.getValue();
		JSONArray array = new JSONArray();
		for (String info : list) {
			array.put(info);
		}

		File file = null;
		if(type == 0 || type == 2){
			file = new File(StorageHelper.getAppDir(),AppContext.getInstance().getApiRequest().getUsername()+"/"+REMOVE_MAGAZINE_FILE );
		}else{
			file =new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername()+"/"+REMOVE_BOOK_MAGAZINE_FILE);
		}
		// Rewrites the whole file from the current list through writeFileAtomic.
		ShareAndFileUtils.writeFileAtomic(file, array.toString().getBytes(),
				false, true);
	}

}
