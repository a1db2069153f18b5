/*
 * Loader for one shop category page, keyed by category, subCategory, page and pageSize.
 * createSource reads the cached, encrypted JSON for that key from the user's shopbook/categories
 * folder and wraps the parsed issues in a ValueHolder, or an empty list when the file is absent or
 * unreadable. createRequest builds a MagazineUpdateTask once, fed by the metadata request for the
 * same key, and cancel forwards to that task.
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
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.device.StorageHelper;

public class ShopbookCategoryLoader extends AbstractLoader<List<MagazineIssueInfo>> {
	private String category;
	private String subCategory = "";
	private int page;
	private int pageSize;
	private Task<List<MagazineIssueInfo>> cachedLoader;
	public ShopbookCategoryLoader(String category,
			String subCategory, int start, int size) {
		this.category = category;
		this.subCategory = subCategory;
		this.page=start;
		this.pageSize = size;
	}


	
	/**
	 * The task is built once and then reused: later calls return it even if a different target
	 * holder is passed.
	 */
	@Override
	public Task<List<MagazineIssueInfo>> createRequest(ValueHolder<List<MagazineIssueInfo>> target) {
		if (cachedLoader != null) {
			return cachedLoader;
		} else {
		    ServiceClient client = AppContext.getInstance().getServiceClient();
			TaskRequest<List<MetaMagazineIssueInfo>> metaRequest = client.getMetaBookInfos(
					category, subCategory, page, pageSize);
			return cachedLoader = new MagazineUpdateTask(AppContext
					.getInstance().getApiRequest().getUsername(), target, metaRequest, client,
					category, subCategory, this.page, pageSize);
		}
	}


	@Override
	protected ValueHolder<List<MagazineIssueInfo>> createSource() {
	
		// mkdir creates only the final "categories" directory, so the <user>/shopbook path above
		// it must already exist for the creation to succeed.
		File dir = new File(
				StorageHelper.getAppDir(),
				AppContext.getInstance().getApiRequest().getUsername()
						+ "/shopbook/categories");
		if (!dir.exists() && !dir.isDirectory()) {
			dir.mkdir();
		}
		// Colons in subCategory become 'u' before it is used in the filename. For example,
		// category "A", subCategory "x:y", page 0 and size 20 give the file "Axuy020.txt".
		String query = subCategory.replace(':', 'u');
		
		// cached, encrypted result of this query
		File file = new File(dir, category + query + page + pageSize + ".txt");
		List<MagazineIssueInfo> issues = new ArrayList<MagazineIssueInfo>();
		if (file.exists()) {

			FileInputStream stream;
			try {
				stream = new FileInputStream(file);
				byte[] encrypted = ShareAndFileUtils.readAllBytes(stream);
				stream.close();
				// The file holds encrypted bytes. They are decrypted, decoded with the platform
				// default charset, and parsed as a list of issues.
				byte[] data = ShareAndFileUtils.decryptBytes(encrypted, true);
				String json = new String(data);
				MagazineIssueParser parser = new MagazineIssueParser();
				List<MagazineIssueInfo> list = parser.listConverter()
						.parse(json);
				issues=list;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonConvertException e) {
				TaggedLog.error("JsonConvertException", "convert json error");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return  new ValueHolder<List<MagazineIssueInfo>>(issues);
	}
	
	public String getCategory() {
		return category;
	}
	/**
	 * Two loaders ask for the same data when all four key parts match. category and subCategory
	 * must be non-null on this loader.
	 */
	public boolean isSameQuery(ShopbookCategoryLoader other) {
		return this.category.equals(other.category)
				&& this.subCategory.equals(other.subCategory)
				&& this.page == other.page
				&& this.pageSize == other.pageSize;
	}

	public void cancel() {
		if (cachedLoader != null) {
			cachedLoader.cancel();
		}
	}
}
