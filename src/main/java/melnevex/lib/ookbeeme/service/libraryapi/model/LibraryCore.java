/*
 * Wraps a library list response as an ApiResponse whose data is a ListLibraryIssue, set to an
 * empty list by the constructor, plus an update type that starts as MAGAZINE.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.io.Serializable;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LibraryCore extends ApiResponse<ListLibraryIssue> implements
		Serializable {

	private static final long serialVersionUID = -3626443226091162271L;

	public enum UpdateType {
		BOOK, MAGAZINE, AUDIO;
	}

	private UpdateType updateType = UpdateType.MAGAZINE;

	public LibraryCore() {
		this.setData(new ListLibraryIssue());
	}

	/**
	 * Copies only the data, through its own cloneObject; the copy's update type goes back to
	 * MAGAZINE whatever this object holds.
	 */
	public LibraryCore cloneObject() {
		LibraryCore object = new LibraryCore();
		object.setData(this.getData().cloneObject());
		return object;
	}

	public UpdateType getUpdateType() {
		return updateType;
	}

	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;
	}

}
