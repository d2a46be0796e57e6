package com.melvozo.applock;

import android.os.AsyncTask;
import android.os.Build;

public class MyAsync {

    /**
     * Runs the task on the shared thread pool from API 11, where executeOnExecutor exists.
     */
    public static void callAsync(AsyncTask<Void, Void, Void> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
