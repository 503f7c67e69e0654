package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.transaction.InternalSharkTransactionManager;
import com.valdador.pwfl.util.SpringContext;

/**
 * The engine's transaction manager for code that begins and ends its transactions by hand.
 */
public final class SharkTransactionInternalUtils {

	private SharkTransactionInternalUtils() {
	}

	public static InternalSharkTransactionManager getInternalSharkTransactionManager() {
		return SpringContext.getBean(InternalSharkTransactionManager.class);
	}
}
