/*
 * Opens each repository transaction on the DODS logical database named by the current tenant
 * identifier, so the database follows TenancyContext and falls back to the default database when
 * no tenant is set. Any failure is wrapped in TransactionException.
 */
package com.valdador.pwfl.tenancy;

import org.enhydra.dods.DODS;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.repositorypersistence.DODSRepositoryPersistenceManager;
import org.enhydra.shark.repositorypersistence.DODSRepositoryTransaction;

public class TenancyDODSRepositoryPersistenceManager extends DODSRepositoryPersistenceManager {

	@Override
	public RepositoryTransaction createTransaction() throws TransactionException {
        try {
            return new DODSRepositoryTransaction(
            		DODS.getDatabaseManager().findLogicalDatabase(TenancyContext.getTenant().getIdentifier())
            			.createTransaction());
        } catch (Exception ex) {
            throw new TransactionException(ex);
        }
	}

}
