/*
 * Checks that the lock master database can be reached: each run looks up the data source, opens a
 * connection and tests it. Every outcome is logged, not thrown, so a failed check does not end the
 * Timer's thread or stop later runs.
 */
package com.talrarex.enhydra.shark.distributed;

import com.valdador.pwfl.database.LockMasterDataSourceFactory;

import java.sql.Connection;
import java.util.TimerTask;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

/**
 * Checks, while servers share process locks, that the lock master database answers.
 */
@Slf4j
public class DistributedLockMasterTimerTask extends TimerTask {

	public static final long PERIOD_BETWEEN_INVOCATIONS_MS = 30_000L;

	private static final int VALIDATION_TIMEOUT_SECONDS = 5;

	@Override
	public void run() {
		DataSource dataSource = LockMasterDataSourceFactory.findDataSource().orElse(null);
		if (dataSource == null) {
			log.warn("No lock master data source is bound");
			return;
		}
		try (Connection connection = dataSource.getConnection()) {
			// isValid waits up to five seconds. A false result only logs a warning, and the
			// try-with-resources closes the connection either way.
			if (!connection.isValid(VALIDATION_TIMEOUT_SECONDS)) {
				log.warn("Lock master database does not answer");
			}
		} catch (Exception e) {
			log.error("Lock master database is not reachable", e);
		}
	}
}
