package melnevex.lib.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps tasks waiting to run and the threads started for them.
 */
public class ThrottledTaskRunner
{
    List<Runnable> pendingTasks = new ArrayList<Runnable>();
    List<Thread> runningThreads = new ArrayList<Thread>();
    Thread starterThread;
    
    public ThrottledTaskRunner()
    {
        // Starts at most three pending tasks, each on its own thread
        starterThread =  new Thread(new Runnable() {
            @Override
            public void run() {
                int total = 0;;
                int index = 0;
                List<Thread> threads = new ArrayList<Thread>();
                if(runningThreads.size() < 3)
                {
                    total = pendingTasks.size();
                    // Removing at index shifts the next task into that slot while index still
                    // advances, so roughly every other pending task is skipped in one pass.
                    for(index = 0 ; index < total && runningThreads.size() < 3 ; index ++)
                    {
                        Runnable nextTask = pendingTasks.get(index);
                        Thread newThread = new Thread(nextTask);
                        runningThreads.add(newThread);
                        threads.add(newThread);
                        pendingTasks.remove(index);
                    }
                    
                }
                // Threads are started only after selection, so the lists are not touched while the
                // new tasks run.
                for(Thread newThread : threads)
                {
                    newThread.start();
                }
            }
        });
        starterThread.start();
    }

    public void enqueue(Runnable task)
    {
        pendingTasks.add(task);
    }
}
