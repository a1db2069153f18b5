/*
 * Adapts a magazine's detail info to ShareInfo2. Every value except the head code is taken from
 * its available issue, and the issue's name is returned as the author names.
 */
package melnevex.libv3.share.info;

import android.content.Context;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

public class MagazineShareInfo implements ShareInfo2 {
	private final MagazineDetailInfo magazineDetailInfo;

	public MagazineShareInfo(MagazineDetailInfo magazineDetailInfo) { this.magazineDetailInfo = magazineDetailInfo; }

	@Override
	public String getAuthorNames() {
		return magazineDetailInfo.getAvailableIssue().getName();
	}

	@Override
	public String getShareText(Context context) {
		// Builds the issue prefix, a space, the issue name, a space, then the store prefix
		// followed directly by BookStore with no space between them.
		return context.getString(ResourceIds.StringIds.share_issue_prefix) + " " + getAuthorNames() + " " + context.getString(ResourceIds.StringIds.share_store_prefix) + "BookStore";
	}

	@Override
	public String getShareUrl() {
		return "http://www.bookstore.example/info.aspx?pid=" + magazineDetailInfo.getAvailableIssue().getCode();
	}

	@Override
	public String getCoverImageUrl() {
		return magazineDetailInfo.getAvailableIssue().getCoverImageUrl();
	}

	@Override
	public String getHeadCode() {
		return magazineDetailInfo.getHeadCode();
	}

	@Override
	public String getIssueCode() {
		return magazineDetailInfo.getAvailableIssue().getCode();
	}
}
