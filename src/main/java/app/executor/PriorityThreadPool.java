/*
 * Extends ThreadPoolExecutor so that queued work waits in a deque ordered by PriorityComparator,
 * highest priority first, with submit and newTaskFor wrapping each task in a PriorityFutureTask
 * that carries a priority and a name. Queued tasks can be re-prioritised by name or by current
 * priority: each match is removed and offered again so it takes its new place. One lock and
 * condition let pause and resume hold worker threads just before each task starts.
 */
package app.executor;

import app.article.media.SectionDownloader;

import java.util.Comparator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PriorityThreadPool extends ThreadPoolExecutor implements PriorityExecutor {

  /**
   * Default for the shorter constructors: a submission that finds the pool saturated throws
   * RejectedExecutionException.
   */
  private static final RejectedExecutionHandler abortHandler = new ThreadPoolExecutor.AbortPolicy();

  private boolean paused = false;
  private ReentrantLock lock = new ReentrantLock();
  private Condition resumeCondition = lock.newCondition();

  /**
   * Field initialisers run after the super constructor, so getQueue returns the
   * PriorityBlockingDeque passed to super; the cast exposes peekFirst, peekLast and remove.
   */
  private final BlockingDeque<Runnable> taskQueue = (BlockingDeque<Runnable>) super.getQueue();


  public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit) {
    this(corePoolSize, maximumPoolSize, keepAliveTime, unit, Executors.defaultThreadFactory(), abortHandler);
  }

  public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
    this(corePoolSize, maximumPoolSize, keepAliveTime, unit, threadFactory, abortHandler);
  }

  public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit, RejectedExecutionHandler handler) {
    this(corePoolSize, maximumPoolSize, keepAliveTime, unit, Executors.defaultThreadFactory(), handler);
  }

  public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit,
                            ThreadFactory threadFactory, RejectedExecutionHandler handler) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
        new PriorityBlockingDeque(corePoolSize, new PriorityComparator()), threadFactory, handler);
  }

  @Override
  public <T> Future<T> submitRunnableWithResult(Runnable task, T result, int priority, String name) {
    if (task == null) throw new NullPointerException();
    RunnableFuture<T> f = newPriorityTask(task, result, priority, name);
    execute(f);
    return f;
  }

  @Override
  public Future<?> submitRunnableWithPriority(Runnable command, int priority, String name) {
    if (command == null) throw new NullPointerException();
    RunnableFuture<?> ftask = newPriorityTask(command, null, priority, name);
    execute(ftask);
    return ftask;
  }

  @Override
  public <T> Future<T> submitCallableWithPriority(Callable<T> callable, int priority, String name) {
    if (callable == null) throw new NullPointerException();
    RunnableFuture<T> ftask = newPriorityCallableTask(callable, priority, name);
    execute(ftask);
    return ftask;
  }

  public boolean isPaused() {
    return paused;
  }

  protected <T> RunnableFuture<T> newPriorityTask(Runnable runnable, T value, int priority, String name) {
    PriorityFutureTask<T> ftask = new PriorityFutureTask<T>(runnable, value, priority, name);
    return ftask;
  }

  protected <T> RunnableFuture<T> newPriorityCallableTask(Callable<T> callable, int priority, String name) {
    PriorityFutureTask<T> ftask = new PriorityFutureTask(callable, priority, name);
    return ftask;
  }

  /**
   * The inherited invokeAll and invokeAny build their tasks here; they get the default priority of
   * 5, so the queue holds only PriorityFutureTasks.
   */
  @Override
  protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
    return newPriorityTask(runnable, value, 5, getRunnableName(runnable));
  }

  @Override
  protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
    // Callables from the inherited submit and invoke paths are all named anonymous, so
    // setPriorityByName can reach them only through that name.
    return newPriorityCallableTask(callable, 5, "anonymous");
  }

  @Override
  protected void beforeExecute(Thread t, Runnable r) {
    super.beforeExecute(t, r);

    // Runs on the worker thread after the task has left the queue, so while the pool is paused
    // each idle worker still takes one task and waits with it. An interrupt ends the wait,
    // restores the thread's interrupt flag and lets the task run.
    lock.lock();
    try {
      while (paused) resumeCondition.await();
    } catch (InterruptedException ex) {
      t.interrupt();
    } finally {
      lock.unlock();
    }
  }

  public void pause() {
    lock.lock();
    try {
      paused = true;
    } finally {
      lock.unlock();
    }
  }

  public void resume() {
    lock.lock();
    try {
      paused = false;
      // signalAll wakes every worker blocked in beforeExecute, not just one of them.
      resumeCondition.signalAll();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public Future<?> submit(Runnable task) {
    return submit(task, 5);
  }

  private String getRunnableName(Runnable task) {
    if (task instanceof SectionDownloader) {
      // SectionDownloader tasks are named by their title, which is the name setPriorityByName
      // matches; any other Runnable is named anonymous.
      return ((SectionDownloader)task).getTitle();
    }
    return "anonymous";
  }

  @Override
  public <T> Future<T> submit(Runnable task, T result) {
    return submitRunnableWithResult(task, result, 5, getRunnableName(task));
  }

  @Override
  public <T> Future<T> submit(Callable<T> task) {
    return submitCallableWithPriority(task, 5, "anonymous");
  }

  @Override
  public <T> void setPoolSize(int min, int max) {
    // ThreadPoolExecutor rejects a maximum below the core size, so the order of calls depends on
    // direction: going from core 4 to (2, 3) lowers core to 2 before max becomes 3, while going to
    // (6, 8) raises max to 8 before core becomes 6.
    if (max < getCorePoolSize()) {
      setCorePoolSize(min);
      setMaximumPoolSize(max);
    } else {
      setMaximumPoolSize(max);
      setCorePoolSize(min);
    }
  }

  @Override
  public <T> void setPriorityByName(String fromName, int toPriority) {
    if (toPriority < 1 || toPriority > 10) {
      throw new IllegalArgumentException("Invalid fto priority values");
    }

    // Iterates a snapshot of the queue. remove returns false for a task a worker has already
    // taken, and that task keeps its old priority.
    PriorityFutureTask[] tasks = taskQueue.toArray(new PriorityFutureTask[0]);

    for (PriorityFutureTask task : tasks) {
      if (!task.getName().equals(fromName)) continue;
      if (taskQueue.remove(task)) {
        task.setPriority(toPriority);
        taskQueue.offer(task);
      }
    }
  }

  @Override
  public void changePriority(int fromPriority, int toPriority) {
    // Rejects equal values as well as values outside 1 to 10, e.g. (3, 3) and (0, 5) both throw.
    if(fromPriority < 1 || fromPriority > 10 || toPriority < 1 || toPriority > 10 || fromPriority == toPriority) {
      throw new IllegalArgumentException("Invalid from/to priority values");
    }

    PriorityFutureTask[] tasks = taskQueue.toArray(new PriorityFutureTask[0]);

    // Because only the snapshot is iterated, a task re-offered with its new priority is not
    // matched a second time.
    for (PriorityFutureTask task : tasks) {
      if (task.getPriority() != fromPriority) continue;
      if (taskQueue.remove(task)) {
        task.setPriority(toPriority);
        taskQueue.offer(task);
      }
    }
  }

  @Override
  public int getLastTaskPriority() {
    // An empty deque gives Integer.MIN_VALUE here and Integer.MAX_VALUE from getFirstTaskPriority,
    // which lie outside the 1 to 10 range.
    PriorityFutureTask task = (PriorityFutureTask) taskQueue.peekLast();
    if (task != null) {
      return task.getPriority();
    }
    return Integer.MIN_VALUE;
  }

  @Override
  public int getFirstTaskPriority() {
    PriorityFutureTask task = (PriorityFutureTask) taskQueue.peekFirst();
    if (task != null) {
      return task.getPriority();
    }
    return Integer.MAX_VALUE;
  }

  private static class PriorityComparator<T extends PriorityFutureTask> implements Comparator<T> {
    @Override
    public int compare(T t1, T t2) {
      // Higher priority sorts first: compare(p3, p8) = 8 - 3 = 5 > 0, so the priority 8 task comes
      // before the priority 3 task.
      return t2.getPriority() - t1.getPriority();
    }
  }

}
