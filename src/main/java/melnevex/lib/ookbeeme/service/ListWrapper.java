/*
 * Lets reply classes that hold one list expose it generically for reading and replacing.
 */
package melnevex.lib.ookbeeme.service;

import java.util.List;

public interface ListWrapper<T> {
	public List<T> getList();
	
	public void setList(List<T> list);
}
