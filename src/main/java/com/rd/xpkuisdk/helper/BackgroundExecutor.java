package com.rd.xpkuisdk.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one job at a time.
 */
public class BackgroundExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A job in three steps: onPreExecute on the calling thread, run (by default doInBackground)
     * in the background, then onPostExecute on the main thread.
     */
    public static abstract class Task implements Runnable {
        public void onPreExecute() {
        }

        public void doInBackground() {
        }

        public void onPostExecute() {
        }

        @Override
        public void run() {
            doInBackground();
        }
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void execute(final Task task) {
        task.onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute();
                    }
                });
            }
        });
    }
}
