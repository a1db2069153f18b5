/*
 * Supplies an issue's page previews. createSource reads a cached list from previewlist.txt, and
 * createRequest builds the single PagePreviewLoader that fetches previews from the service. The
 * cache file sits in the issue's PDF folder for the current user id and is stored as encrypted
 * JSON.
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
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public class PreviewListLoader extends AbstractLoader<List<PageInfo>> {
	private String issueCode;
	private String pageKey;
	private PagePreviewLoader task;

	private int pageCount = 0;

	public PreviewListLoader(String issueCode, String pageKey, int pageCount) {
		this.issueCode = issueCode;
		this.pageKey = pageKey;
		this.pageCount = pageCount;
	}

	@Override
	public Task<List<PageInfo>> createRequest(ValueHolder<List<PageInfo>> holder) {
		ServiceClient session = AppContext.getInstance().getServiceClient();

		// The task is created only once; later calls return it and ignore the new holder.
		if (task != null) {
			return task;
		}
		task = new PagePreviewLoader(holder, issueCode, pageKey, session, pageCount); 

		task.setSourceInfo("Previews", "PAGEPREVIEW", 240, 320); 

		return task;

	}

	@Override
	protected ValueHolder<List<PageInfo>> createSource() {
		File homeDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, this.issueCode, String.valueOf(UserSessionManager
				.getInstance().getUserSession().getAccount().getToken().getUserId()));
		File file = new File(homeDir, "previewlist.txt");
		List<PageInfo> list = new ArrayList<PageInfo>();
		// A missing file, a read error or bad JSON each leave the list empty rather than failing.
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] array = ShareAndFileUtils.readAllBytes(in);
				in.close();
				array = ShareAndFileUtils.decryptBytes(array, true);
				
				String text = new String(array, "UTF-8");				
				
				PageInfoParser parser = new PageInfoParser();
				// PageInfoParser's list converter turns the whole decrypted text into PageInfo
				// entries.
				JsonConverter<List<PageInfo>> konv = parser.listConverter();
				list = konv.parse(text);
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
			list = new ArrayList<PageInfo>();
		}
		return new ValueHolder<List<PageInfo>>(list);
	}
	

	public String getIssueCode() {
		return this.issueCode;
	}

	public void cancel() {
		// Does nothing until createRequest has built the task.
		if (task != null) {
			task.cancel();
		}
	}

}
