package com.talrarex.enhydra.shark;

import com.lutris.appserver.server.sql.DBTransaction;

import org.slf4j.Logger;

/**
 * Logs, at trace level, which code asked for a new DODS transaction, to trace transactions that
 * are never released.
 */
public final class TransactionCalleeLogger {

	private TransactionCalleeLogger() {
	}

	public static void logCallee(Logger logger, DBTransaction transaction) {
		if (logger.isTraceEnabled()) {
			logger.trace("DBTransaction [{}] created by:", transaction == null ? -1 : transaction.hashCode(),
					new Throwable("transaction callee"));
		}
	}
}
