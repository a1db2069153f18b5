/*
 * Adapts a book's detail info to the ShareInfo2 sharing interface. The summary is the share text,
 * and the book code serves both as the issue code and as the pid in the share URL. Author names
 * are joined from the author list.
 */
package melnevex.libv3.share.info;

import android.content.Context;

import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailAuthor;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

public class BookShareInfo implements ShareInfo2 {
	private BookDetailInfo bookDetailInfo;

	public BookShareInfo(BookDetailInfo info) { this.bookDetailInfo = info; }

	@Override
	public String getAuthorNames() {
		String authors = "";

		// Names are appended with no separator, so authors "A" and "B" give "AB", and an empty
		// list gives an empty string.
		for (BookDetailAuthor author : bookDetailInfo.getAuthors()) {
			authors += author.getName();
		}
		return authors;
	}

	@Override
	public String getShareText(Context context) {
		return bookDetailInfo.getSummary();
	}

	@Override
	public String getShareUrl() {
		return "http://www.bookstore.example/info.aspx?pid=" + bookDetailInfo.getCode();
	}

	@Override
	public String getCoverImageUrl() {
		return bookDetailInfo.getCoverImageUrl();
	}

	@Override
	public String getHeadCode() {
		return bookDetailInfo.getHeadCode();
	}

	@Override
	public String getIssueCode() {
		return bookDetailInfo.getCode();
	}
}
