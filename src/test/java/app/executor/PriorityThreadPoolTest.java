package app.executor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The pool's queue is ordered by PriorityFutureTask priority, so tasks queued through the
 * inherited ExecutorService methods must be PriorityFutureTasks too.
 */
public class PriorityThreadPoolTest {

    @Test
    public void invokeAllQueuesBehindBusyThread() throws Exception {
        PriorityThreadPool pool = new PriorityThreadPool(1, 1, 1, TimeUnit.SECONDS);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Callable<String> a = () -> "a";
        Callable<String> b = () -> "b";
        List<Future<String>> results = pool.invokeAll(Arrays.asList(a, b));
        assertEquals("a", results.get(0).get());
        assertEquals("b", results.get(1).get());
        pool.shutdown();
    }
}
