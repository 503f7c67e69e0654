/* Stand-in for org.enhydra.shark.usertransaction.SharkDODSUserTransaction of the workflow engine (outside code that no registry serves), written from the program's callers: a user transaction over one DBTransaction. */
package org.enhydra.shark.usertransaction;

import com.lutris.appserver.server.sql.DBTransaction;

import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;

public class SharkDODSUserTransaction implements UserTransaction {

	private final DBTransaction dbTransaction;

	public SharkDODSUserTransaction(DBTransaction dbTransaction) {
		this.dbTransaction = dbTransaction;
	}

	public DBTransaction getDODSTransaction() {
		return dbTransaction;
	}

	@Override
	public void commit() throws TransactionException {
		getDODSTransaction().commit();
	}

	@Override
	public void rollback() throws TransactionException {
		getDODSTransaction().rollback();
	}

	@Override
	public void release() throws TransactionException {
		getDODSTransaction().release();
	}
}
