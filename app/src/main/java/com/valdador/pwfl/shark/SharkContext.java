package com.valdador.pwfl.shark;

import java.util.function.Function;

/**
 * The engine's settings for the calls of one thread: how long a call waits for the lock of a
 * process. An action that answers a user runs with shorter waits than the background work.
 */
public final class SharkContext {

	/** The context of the running thread. */
	public static final Local LOCAL = new Local();

	private static final long DEFAULT_LOCK_TIMEOUT_MILLIS = 60_000;
	private static final long SHORTER_LOCK_TIMEOUT_MILLIS = 10_000;

	private final long lockTimeoutMillis;

	private SharkContext(long lockTimeoutMillis) {
		this.lockTimeoutMillis = lockTimeoutMillis;
	}

	public static SharkContext ofShorterTimeouts() {
		return new SharkContext(SHORTER_LOCK_TIMEOUT_MILLIS);
	}

	public long getLockTimeoutMillis() {
		return lockTimeoutMillis;
	}

	public static final class Local {

		private final ThreadLocal<SharkContext> current = ThreadLocal.withInitial(() -> new SharkContext(DEFAULT_LOCK_TIMEOUT_MILLIS));

		private Local() {
		}

		public SharkContext get() {
			return current.get();
		}

		/** Runs a piece of work in the given context; the thread's own comes back afterwards. */
		public Scope withNewContext(SharkContext context) {
			return new Scope(context);
		}

		public final class Scope {

			private final SharkContext context;

			private Scope(SharkContext context) {
				this.context = context;
			}

			public <T> T execute(Function<SharkContext, T> work) {
				SharkContext previous = current.get();
				current.set(context);
				try {
					return work.apply(context);
				} finally {
					current.set(previous);
				}
			}
		}
	}
}
