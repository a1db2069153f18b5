/*
 * Extends ExecutorService with submit methods that attach an int priority and a name to each task.
 * It adds methods named for resizing the pool and changing priorities, plus queries for first and
 * last task priority, pool size and active count.
 */
package app.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public interface PriorityExecutor extends ExecutorService {
	public <T> Future<T> submitRunnableWithResult(Runnable task, T result, int priority, String name);

	public Future<?> submitRunnableWithPriority(Runnable task, int priority, String name);

	public <T> Future<T> submitCallableWithPriority(Callable<T> task, int priority, String name);

	public <T> void setPoolSize(int min, int max);

  public <T> void setPriorityByName(String name, int priority);

	public void changePriority(int fromPriority, int toPriority);

	public int getLastTaskPriority();

	public int getFirstTaskPriority();

	public int getPoolSize();

	public int getActiveCount();
}
