package melnevex.lib.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps tasks waiting to run and the threads started for them.
 */
public class ThrottledTaskRunner
{
    List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>());
    List<Thread> runningThreads = new ArrayList<Thread>();
    Thread starterThread;
    
    public ThrottledTaskRunner()
    {
        // Keeps at most three pending tasks running, each on its own thread
        starterThread =  new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks for pending tasks and free slots until interrupted
                while(true)
                {
                    int total = 0;;
                    int index = 0;
                    List<Thread> threads = new ArrayList<Thread>();
                    // A finished thread frees its slot for the next pending task
                    for(index = runningThreads.size() - 1 ; index >= 0 ; index --)
                    {
                        if(!runningThreads.get(index).isAlive()) runningThreads.remove(index);
                    }
                    if(runningThreads.size() < 3)
                    {
                        total = pendingTasks.size();
                        // Each task taken is removed from the front, so the next one moves up to it.
                        for(index = 0 ; index < total && runningThreads.size() < 3 ; index ++)
                        {
                            Runnable nextTask = pendingTasks.get(0);
                            Thread newThread = new Thread(nextTask);
                            runningThreads.add(newThread);
                            threads.add(newThread);
                            pendingTasks.remove(0);
                        }
                    
                    }
                    // Threads are started only after selection, so the lists are not touched while the
                    // new tasks run.
                    for(Thread newThread : threads)
                    {
                        newThread.start();
                    }
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch(InterruptedException e)
                    {
                        return;
                    }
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
