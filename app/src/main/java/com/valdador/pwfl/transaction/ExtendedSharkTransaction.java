package com.valdador.pwfl.transaction;

import com.lutris.appserver.server.sql.DBTransaction;

import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.transaction.SharkInternalTransaction;

/**
 * The engine transaction that the DODS transaction factories hand out: it runs on one DODS
 * transaction and tells its factory when it is released, so that the factory frees its slot.
 */
public class ExtendedSharkTransaction implements SharkInternalTransaction {

	public interface ReleaseHandler {
		void released(ExtendedSharkTransaction transaction);
	}

	private final DBTransaction dodsTransaction;
	private final ReleaseHandler releaseHandler;

	public ExtendedSharkTransaction(DBTransaction dodsTransaction, ReleaseHandler releaseHandler) {
		this.dodsTransaction = dodsTransaction;
		this.releaseHandler = releaseHandler;
	}

	public DBTransaction getDODSTransaction() {
		return dodsTransaction;
	}

	@Override
	public void commit() throws TransactionException {
		dodsTransaction.commit();
	}

	@Override
	public void rollback() throws TransactionException {
		dodsTransaction.rollback();
	}

	@Override
	public void release() throws TransactionException {
		try {
			dodsTransaction.release();
		} finally {
			releaseHandler.released(this);
		}
	}
}
