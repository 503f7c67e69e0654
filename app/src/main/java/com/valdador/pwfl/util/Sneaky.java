package com.valdador.pwfl.util;

/**
 * Runs code that throws checked exceptions where only unchecked ones may leave (lambdas): the
 * exception is rethrown as it is, unwrapped and undeclared.
 */
public final class Sneaky {

	private Sneaky() {
	}

	@FunctionalInterface
	public interface ThrowingSupplier<T> {
		T get() throws Exception;
	}

	@FunctionalInterface
	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	public static <T> T throwing(ThrowingSupplier<T> supplier) {
		try {
			return supplier.get();
		} catch (Exception e) {
			throw Sneaky.<RuntimeException>rethrow(e);
		}
	}

	public static void throwing(ThrowingRunnable runnable) {
		try {
			runnable.run();
		} catch (Exception e) {
			throw Sneaky.<RuntimeException>rethrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E rethrow(Throwable throwable) throws E {
		throw (E) throwable;
	}
}
