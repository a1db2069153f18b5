/*
 * Page source for an issue's sample pages. createSource reads a previously saved page list from an
 * encrypted samplepagelist.ob file, and createRequest builds a page loader with fixed sample
 * source info to refresh it. The loader is created once and then reused. Reorder and cancel calls
 * reach it only after it exists.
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
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.LibraryFileUtils;

public class SamplePageSource extends IssuePageSource {

	private PageListLoader pageLoader;

	public SamplePageSource(PListLoader offlineDataSource) {
		super(offlineDataSource);
	}

	@Override
	public Task<List<PageInfo>> createRequest(ValueHolder<List<PageInfo>> value) {
		ServiceClient pageService = AppContext.getInstance().getServiceClient();

		// Later calls return the first loader and ignore the new value holder.
		if (pageLoader != null) {
			return pageLoader;
		}
		pageLoader = new PageListLoader(value, issueSource, pageService);
		// The source info is fixed: key "Sample", id "PAGE", version and revision 0.
		pageLoader.setSourceInfo("Sample", "PAGE", 0, 0);
		return pageLoader;
	}

	@Override
	protected ValueHolder<List<PageInfo>> createSource() {
		File dirRoot = LibraryFileUtils.getOrCreateFormatDir(
				ContentFormat2.PDF, issueSource.getIssue().getIssueCode(),
				AppContext.getInstance().getApiRequest().getUsername());
		File txtFile = new File(dirRoot, "samplepagelist.ob");
		FileInputStream fis = null;
		List<PageInfo> info = new ArrayList<PageInfo>();
		// No saved file gives an empty list, the same result as a read, decrypt or parse error
		// below.
		if (txtFile.exists() == false) {
			return new ValueHolder<List<PageInfo>>(info);
		}
		try {

			fis = new FileInputStream(txtFile);
			// The file is read fully and closed before decrypting; the decrypted bytes are UTF-8
			// JSON.
			byte[] fileData = ShareAndFileUtils.readAllBytes(fis);
			fis.close();
			byte[] decompressedData = ShareAndFileUtils.decryptBytes(fileData,
					true);
			String jsonString = new String(decompressedData, "UTF-8");
			PageInfoParser bookParser = new PageInfoParser();

			// Only a successful parse replaces the empty list.
			info = bookParser.listConverter().parse(jsonString);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonConvertException e) {
			TaggedLog.error("JsonConvertException", "convert json error");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ValueHolder<List<PageInfo>>(info);
	}

	@Override
	public void reorderPages(List<Integer> order) {
		// Before the first createRequest there is no loader, so a reorder is dropped.
		if (pageLoader != null) {
			pageLoader.prioritizePages(order);
		}
	}

	@Override
	public void cancelLoader() {
		// Cancelling before any loader exists does nothing.
		if (pageLoader != null) {
			pageLoader.cancel();
		}
	}

}
