/*
 * Runs PostTask jobs on a cached thread pool, which starts threads as needed and reuses idle ones.
 * When a Context is given, each Future is also recorded in a list kept for that Context. The
 * WeakHashMap lets that list go once the Context is no longer strongly reachable.
 */
package com.rd.recorder.net;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

class TaskRunner {

	private ThreadPoolExecutor executor;

	/**
	 * Keys are weak, so a list goes with its Context. Entries are weak references, so a completed
	 * Future can still be garbage-collected.
	 */
	private final Map<Context, List<WeakReference<Future<?>>>> futures;

	public TaskRunner() {
		executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		futures = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
	}

	/**
	 * Only reorders the arguments for the other overload.
	 */
	public void execute(Context context, String src, ResponseHandler handler,
			HashMap<String, String> params, String content,
			HashMap<String, String> headers) {
		execute(context, src, params, content, headers, handler);
	}

	public void execute(Context context, final String src,
			HashMap<String, String> params, String content,
			HashMap<String, String> headers, ResponseHandler handler) {
		Future<?> f = executor.submit(new PostTask(src, params, content,
				headers, handler));
		// Calls without a context, such as those from HttpClient2.post, are submitted but not
		// recorded.
		if (context != null) {
			List<WeakReference<Future<?>>> futureList = futures.get(context);
			if (futureList == null) {
				futureList = new LinkedList<WeakReference<Future<?>>>();
				futures.put(context, futureList);
			}
			futureList.add(new WeakReference<Future<?>>(f));
		}
	}

}
