/*
 * Collects TaskRequest objects into success and failure lists and reports how many each holds.
 * Entries are added only through addSuccessList, which appends to the success list.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.download.TaskRequest;

public class RequestContextManagerInfo {
	private List<TaskRequest<?>> _listRequestSuccess = new ArrayList<TaskRequest<?>>();
	private List<TaskRequest<?>> _listRequestFail = new ArrayList<TaskRequest<?>>();
	
	public void addSuccessList(TaskRequest<?> taskRequest) {
		_listRequestSuccess.add(taskRequest);
	}
	
	public int failCount() {
		return _listRequestFail.size();
	}
	
	public int successCount() {
		return _listRequestSuccess.size();
	}
}
