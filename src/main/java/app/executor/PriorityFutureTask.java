/*
 * Wraps a Runnable or Callable in a FutureTask that carries a name and a priority, and runs the
 * task with the executing thread's priority set to that value.
 */
package app.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<T> extends FutureTask<T> {
  private String name;
  private int priority;

  public PriorityFutureTask(Runnable task, T result, int priority, String name) {
    super(task, result);
    validatePriority(priority);
    this.priority = priority;
    this.name = name;
  }

  public PriorityFutureTask(Callable<T> callable, int priority, String name) {
    super(callable);
    validatePriority(priority);
    this.priority = priority;
    this.name = name;
  }

  /**
   * Only Thread.MIN_PRIORITY through Thread.MAX_PRIORITY pass, so run can hand the value straight
   * to Thread.setPriority.
   */
  private void validatePriority(int priority) {
    if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY)
	    throw new IllegalArgumentException("Priority should be between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY");
  }

  public String getName() {
  	return this.name;
  }

  public void setName(String name) {
  	this.name = name;
  }

  public void setPriority(int priority) {
    validatePriority(priority);
    this.priority = priority;
  }

  public int getPriority() {
  	return this.priority;
  }

  @Override
  public void run() {
  	int currentPriority = Thread.currentThread().getPriority();
  	Thread.currentThread().setPriority(this.priority);
  	super.run();
  	// Restores the thread's earlier priority. FutureTask.run records a task's exception instead of
  	// throwing it, so this line is reached after a failing task too.
  	Thread.currentThread().setPriority(currentPriority);
  }
 
  @Override 
  public String toString(){ 
    return "Priority: " + this.priority;
  } 
}
