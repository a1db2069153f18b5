/*
 * Wraps the bookmark entries that arrive under a JSON "items" array; the list starts empty, not
 * null.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ListUserSyncBookMarkInfo{
	@JsonProperty("items")
	private List<UserSyncBookMarkInfo> _list = new ArrayList<UserSyncBookMarkInfo>();

	/**
	 * @return the _list
	 */
	public List<UserSyncBookMarkInfo> getList() {
		return _list;
	}

	/**
	 * @param _list the _list to set
	 */
	public void setList(List<UserSyncBookMarkInfo> _list) {
		this._list = _list;
	}

}
