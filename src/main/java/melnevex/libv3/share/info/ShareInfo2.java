/*
 * Declares the values a sharable item supplies: author names, share text and URL, cover image, and
 * head and issue codes.
 */
package melnevex.libv3.share.info;

import android.content.Context;

public interface ShareInfo2 {

	String getAuthorNames();

	String getShareText(Context context);

	String getShareUrl();

	String getCoverImageUrl();


	String getHeadCode();

	String getIssueCode();
}
