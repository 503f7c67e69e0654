package com.valdador.pwfl.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The program's pool for background work that outlives a request.
 */
public final class ThreadPoolExecutor {

	private static volatile ExecutorService executor = Executors.newCachedThreadPool();

	private ThreadPoolExecutor() {
	}

	public static void execute(Runnable task) {
		executor.execute(task);
	}

	public static void shutdown() {
		executor.shutdown();
		// a restart of the web application runs its background work in a new pool
		executor = Executors.newCachedThreadPool();
	}
}
