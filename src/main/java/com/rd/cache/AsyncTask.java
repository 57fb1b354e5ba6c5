package com.rd.cache;

/**
 * The kit's background task: the platform's AsyncTask under the kit's package name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
        android.os.AsyncTask<Params, Progress, Result> {
}
