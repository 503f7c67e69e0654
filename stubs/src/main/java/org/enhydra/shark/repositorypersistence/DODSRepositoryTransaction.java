/* Stand-in for org.enhydra.shark.repositorypersistence.DODSRepositoryTransaction of the workflow engine (outside code that no registry serves), written from the program's callers: a repository transaction over one DBTransaction. */
package org.enhydra.shark.repositorypersistence;

import com.lutris.appserver.server.sql.DBTransaction;

import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;

public class DODSRepositoryTransaction implements RepositoryTransaction {

	private final DBTransaction dbTransaction;

	public DODSRepositoryTransaction(DBTransaction dbTransaction) {
		this.dbTransaction = dbTransaction;
	}

	public DBTransaction getDODSTransaction() {
		return dbTransaction;
	}

	@Override
	public void commit() throws TransactionException {
		dbTransaction.commit();
	}

	@Override
	public void rollback() throws TransactionException {
		dbTransaction.rollback();
	}

	@Override
	public void release() throws TransactionException {
		dbTransaction.release();
	}
}
