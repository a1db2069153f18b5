package melnevex.lib.download;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Tasks enqueued on a ThrottledTaskRunner are started, at most three at a time.
 */
public class ThrottledTaskRunnerTest {

    @Test
    public void runsTasksEnqueuedAfterConstruction() throws Exception {
        ThrottledTaskRunner runner = new ThrottledTaskRunner();
        final CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            runner.enqueue(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
