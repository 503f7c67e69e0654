package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.TransactionManagerFactory;

import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.UserTransaction;

/**
 * Utility class to work with Shark transaction
 */
public abstract class SharkTransactionUtils {
	
	private static SharkTransactionManager tm;
	
	/**
	 * The manager is looked up once and reused. The first call needs the Spring context to be
	 * available.
	 */
	public static SharkTransactionManager getTransactionManager() {
		// Lazily resolved once with double-checked locking
		SharkTransactionManager tmp = tm;
		// The local copy means the field is read only once on the fast path.
		if (tmp == null) {
			synchronized (SharkTransactionUtils.class) {
				tmp = tm;
				if (tmp == null) {
					tm = tmp = TransactionManagerFactory.getSharkTransactionManager();
				}
			}
		}
		return tmp;
	}
	
	/**
     * Wrapper method for {@link SharkTransactionManager#getSharkTransaction()}
     */
    public static SharkTransaction currentSharkTransaction() {
        // When no Shark transaction is active, the outcome depends on the manager.
        return getTransactionManager().getSharkTransaction();
    }
    
    /**
     * Wrapper method for {@link SharkTransactionManager#getUserTransaction()}
     */
    public static UserTransaction currentUserTransaction() {
        return getTransactionManager().getUserTransaction();
    }
    
    /**
     * Wrapper method for {@link SharkTransactionManager#getRepositoryTransaction()}
     */
    public static RepositoryTransaction currentRepositoryTransaction() {
        return getTransactionManager().getRepositoryTransaction();
    }
	
}
