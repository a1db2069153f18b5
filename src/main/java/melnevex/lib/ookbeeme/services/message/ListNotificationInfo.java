/*
 * Wraps the "items" array of notifications as a ListWrapper. The empty default covers a missing
 * key, but an explicit null in the JSON or setList(null) still leaves null. It is Serializable,
 * and ArrayList serializes each NotificationsInfo element with it.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListNotificationInfo implements ListWrapper<NotificationsInfo>,Serializable {
	
	private static final long serialVersionUID = 4706255596410051791L;
	@JsonProperty("items")
	private List<NotificationsInfo> _list = new ArrayList<NotificationsInfo>();
	
	
	public List<NotificationsInfo> getList() {
		return _list;
	}
	
	public void setList(List<NotificationsInfo> list) {
		this._list = list;
	}
	
}
