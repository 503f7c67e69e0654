package com.valdador.pwfl.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The program's pool for background work that outlives a request.
 */
public final class ThreadPoolExecutor {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private ThreadPoolExecutor() {
	}

	public static void execute(Runnable task) {
		executor.execute(task);
	}

	public static void shutdown() {
		executor.shutdown();
	}
}
