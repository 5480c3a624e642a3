/*
 * Base for one-shot database jobs such as RtmDatabaseHelper.insertMessage.
 */
package com.test.sdk.agora.rtm.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on the one database thread, in order, and hands its result to onPostExecute on the main
 * thread.
 */
public abstract class RtmDatabaseTask<T> {
    /**
     * Static, so all tasks share one daemon thread and run one after another.
     */
    private static final ExecutorService DATABASE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RtmDatabase");
        thread.setDaemon(true);
        return thread;
    });

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    public void execute() {
        // Bound to the main looper here, so execute may be called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        DATABASE_THREAD.execute(() -> {
            // If this throws, onPostExecute never runs.
            final T result = doInBackground();
            mainHandler.post(() -> onPostExecute(result));
        });
    }
}
