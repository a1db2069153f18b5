/*
 * Wraps the "items" array of a message response as a ListWrapper. The list starts empty, so a
 * response without "items" gives an empty list rather than null; setList replaces the reference.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListMessageInfo  implements ListWrapper<MessageInfo> {
	@JsonProperty("items")
	private List<MessageInfo> _list = new ArrayList<MessageInfo>();
	public List<MessageInfo> getList() {
		return _list;
	}
	
	public void setList(List<MessageInfo> list) {
		this._list = list;
	}
	
}
