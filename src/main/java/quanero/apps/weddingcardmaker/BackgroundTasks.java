/*
 * Pairs a shared thread pool with a main-thread Handler. execute runs an AsyncCallback's three
 * steps in order. The callback holds the Future and a volatile flag that cancel sets, and the pool
 * thread reads that flag once doInBackground returns.
 */
package quanero.apps.weddingcardmaker;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a task's background step off the main thread: onPreExecute runs at once on the calling
 * (main) thread, doInBackground on a pool thread, and onPostExecute on the main thread with its
 * result. A task cancelled before its background step ends gets no onPostExecute; a result that is
 * already on its way to the main thread still arrives.
 */
public class BackgroundTasks {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static <T> void execute(AsyncCallback<T> task) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        task.onPreExecute();
        // future is set only after submit returns, so a cancel that comes before then finds it
        // null and only sets the flag.
        task.future = executor.submit(() -> {
            T result = task.doInBackground();
            if (!task.cancelled) {
                mainHandler.post(() -> task.onPostExecute(result));
            }
        });
    }

    public abstract static class AsyncCallback<T> {

        /**
         * volatile, because cancel writes it on one thread and the pool thread reads it on
         * another.
         */
        private volatile boolean cancelled;
        private Future<?> future;

        public void onPreExecute() {
        }

        public abstract T doInBackground();

        public abstract void onPostExecute(T result);

        public void cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
            if (future != null) {
                future.cancel(mayInterruptIfRunning);
            }
        }
    }
}
