/*
 * Supplies EpubInfo for one issue. createSource reads an encrypted epInfo.ob from the current
 * user's Epub folder for the issue code. createRequest builds an EpubDownloader that fetches the
 * info through the shared service client. matchesIssue tells whether another IssueInfo has the
 * same issue code.
 */
package melnevex.lib.download;

import java.io.File;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class EpubInfoProvider extends AbstractLoader<EpubInfo>{
	private IssueInfo issueSource;
	
	public EpubInfoProvider(IssueInfo issueSource){
		this.issueSource = issueSource;
	}
	
	@Override
	protected ValueHolder<EpubInfo> createSource() {
		File dir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, this.issueSource.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername());
		
		File targetFile = new File(dir, "epInfo.ob");
		
		if(targetFile.exists()){
			File baseFile = new File(ShareAndFileUtils.getIssueDir(issueSource), "base/book.ob");
				
			// The stored info is used only when the issue's base/book.ob also exists; null is
			// returned when either file is missing.
			if(baseFile.exists()){
				
				byte [] epInfoByte = ShareAndFileUtils.readFileDecrypted(targetFile, false);
				// The decrypted bytes are decoded with the platform default charset.
				String epInfoStr = new String(epInfoByte);
				EpubInfo item = new  EpubInfo(epInfoStr);
				return new ValueHolder<EpubInfo>(item);
			}
			else{
				return null;
			}
		}
		else{
			return null;
		}
	}
	
	@Override
	public Task<EpubInfo> createRequest(ValueHolder<EpubInfo> result){
		return new EpubDownloader(result, issueSource, AppContext.getInstance().getServiceClient());
	}
	
	public boolean matchesIssue(IssueInfo other){
		return other.getIssueCode().equals(issueSource.getIssueCode());
	}
}
