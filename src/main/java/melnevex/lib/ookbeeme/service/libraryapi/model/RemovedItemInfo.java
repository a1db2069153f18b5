/*
 * Identifies a removed item by book code and numeric id, both read from JSON. A missing BookId
 * stays at the int default of 0.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RemovedItemInfo {
	@JsonProperty("BookCode")
	private String bookCode;
	@JsonProperty("BookId")
	private int bookId;
	
	public RemovedItemInfo() {
		
	}

	public String getBookCode() {
		return bookCode;
	}

	public int getBookId() {
		return bookId;
	}

	/**
	 * @param bookCode the bookCode to set
	 */
	public void setBookCode(String bookCode) {
		this.bookCode = bookCode;
	}

	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	public RemovedItemInfo(String bookCode, int bookId) {
		super();
		this.bookCode = bookCode;
		this.bookId = bookId;
	}	
	
}
