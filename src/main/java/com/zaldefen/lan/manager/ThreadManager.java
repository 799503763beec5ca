package com.zaldefen.lan.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Named background queues for the connections' commands.
 *
 */
public class ThreadManager {

	/**
	 * One pool per name: every connection that asks for the same name shares its queue, so new
	 * connections do not add threads.
	 */
	private static final Map<String, ThreadPoolProxy> singlePools = new HashMap<>();

	/**
	 * Returns the pool of this name, creating it on first use. Its tasks run one at a time, in
	 * the order they were submitted, on a background thread carrying the name.
	 */
	public static ThreadPoolProxy getSinglePool(String name) {

		// The map itself is the lock. HashMap is not thread-safe, and two callers asking for one
		// name at once must still end up sharing a single pool.
		synchronized (singlePools) {
			ThreadPoolProxy proxy = singlePools.get(name);
			if (proxy == null) {
				proxy = new ThreadPoolProxy(name);
				// Pools are never removed or shut down, so each name's pool lasts as long as the
				// class.
				singlePools.put(name, proxy);
			}
			return proxy;
		}
	}

	public static class ThreadPoolProxy {

		private final ThreadPoolExecutor executor;

		private ThreadPoolProxy(final String name) {

			// At most one worker, so tasks never overlap and keep their order. The worker ends
			// after a minute without work and a new one starts with the next task. An exception
			// thrown by a task is not caught here: it reaches the thread's uncaught exception
			// handler, as on any other thread.
			executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

						@Override
						public Thread newThread(Runnable r) {
							// Naming the thread after the pool makes its stack traces show which
							// queue a task came from.
							Thread thread = new Thread(r, name);
							// A waiting queue must not keep the process alive.
							thread.setDaemon(true);
							return thread;
						}
					});
			// Without this the single core thread would never time out, and the 60-second
			// keep-alive would do nothing.
			executor.allowCoreThreadTimeOut(true);
		}

		public void execute(Runnable task) {
			// A null task is dropped here. ThreadPoolExecutor.execute would otherwise throw
			// NullPointerException.
			if (task != null) {
				executor.execute(task);
			}
		}
	}
}
