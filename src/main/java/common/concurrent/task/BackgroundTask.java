package common.concurrent.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs a TaskBody off the main thread and hands its result to a ResultCallback on the main
 * thread. A task can be reused: cancel() drops a running body (its result is not delivered),
 * and execute()/start() runs the current body again.
 */
public class BackgroundTask<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskBody<T> body;
    private ResultCallback<T> resultCallback;
    private Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    private Future<?> running;
    private int generation;

    public BackgroundTask() {
    }

    /** Runs a plain job off the main thread. */
    public static void execute(final Task task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public BackgroundTask<T> setTaskBody(TaskBody<T> body) {
        this.body = body;
        return this;
    }

    public BackgroundTask<T> setBody(TaskBody<T> body) {
        return setTaskBody(body);
    }

    public BackgroundTask<T> setTask(TaskBody<T> body) {
        return setTaskBody(body);
    }

    public BackgroundTask<T> setResultCallback(ResultCallback<T> callback) {
        this.resultCallback = callback;
        return this;
    }

    public BackgroundTask<T> setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public synchronized void execute() {
        final TaskBody<T> taskBody = body;
        final ResultCallback<T> callback = resultCallback;
        final int run = ++generation;
        FutureTask<Void> future = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = taskBody != null ? taskBody.run() : null;
                } catch (final RuntimeException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrent(run)) {
                                throw e;
                            }
                        }
                    });
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(run)) {
                            onResult(callback, result);
                        }
                    }
                });
            }
        }, null);
        running = future;
        executor.execute(future);
    }

    public void start() {
        execute();
    }

    public synchronized void cancel() {
        generation++;
        if (running != null) {
            running.cancel(true);
            running = null;
        }
    }

    public void onResult(T result) {
        onResult(resultCallback, result);
    }

    private void onResult(ResultCallback<T> callback, T result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private synchronized boolean isCurrent(int run) {
        return run == generation;
    }

    /** The work, run off the main thread; implement one of run(), doInBackground() or doWork(). */
    public interface TaskBody<T> {
        default T run() {
            return doInBackground();
        }

        default T doInBackground() {
            return doWork();
        }

        default T doWork() {
            return null;
        }
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public interface FinishCallback<T> extends ResultCallback<T> {
    }

    public interface OnResultListener<T> extends ResultCallback<T> {
    }

    public interface Task {
        void run();
    }

    public static class Builder<T> {

        private final BackgroundTask<T> task = new BackgroundTask<>();

        public Builder<T> setTaskBody(TaskBody<T> body) {
            task.setTaskBody(body);
            return this;
        }

        public Builder<T> setTask(TaskBody<T> body) {
            return setTaskBody(body);
        }

        public Builder<T> setBody(TaskBody<T> body) {
            return setTaskBody(body);
        }

        public Builder<T> withTask(TaskBody<T> body) {
            return setTaskBody(body);
        }

        public Builder<T> setCallback(ResultCallback<T> callback) {
            task.setResultCallback(callback);
            return this;
        }

        public Builder<T> setResultCallback(ResultCallback<T> callback) {
            return setCallback(callback);
        }

        public Builder<T> withCallback(ResultCallback<T> callback) {
            return setCallback(callback);
        }

        public Builder<T> setExecutor(Executor executor) {
            task.setExecutor(executor);
            return this;
        }

        public Builder<T> withExecutor(Executor executor) {
            return setExecutor(executor);
        }

        public BackgroundTask<T> build() {
            return task;
        }
    }
}
