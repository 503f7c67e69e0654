package com.valdador.pwfl.transaction;

import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.UserTransaction;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * A Spring transaction manager that also exposes the Shark, user and repository transactions bound
 * to the current thread.
 */
public interface SharkTransactionManager extends PlatformTransactionManager {
	
	/**
	 * Bean name shared by SharkTransactional, UserTransactional and TransactionManagerFactory.
	 * Renaming the bean breaks all three lookups.
	 */
	public static final String NAME = "sharkTransactionManager";
	
	/**
     * Return true if Shark transaction is actually active and is attached to thread
     */
    public boolean isSharkTransactionActive();
	
	/**
     * @see AssociatedSharkTransactionManager#getSharkTransaction()
     * 
     * @return active <code>SharkTransaction</code> instance or <code>null</code>
     * @throws IllegalStateException if Shark transaction is not active in current context
     */
    public SharkTransaction getSharkTransaction() throws IllegalStateException;
    
    /**
     * @see AssociatedSharkTransactionManager#getUserTransaction()
     * 
     * @return active <code>UserTransaction</code> instance or <code>null</code>
     * @throws IllegalStateException if Shark transaction is not active in current context
     */
    public UserTransaction getUserTransaction() throws IllegalStateException;
    
    /**
     * @see AssociatedSharkTransactionManager#getRepositoryTransaction()
     * 
     * @return active <code>RepositoryTransaction</code> instance or <code>null</code>
     * @throws IllegalStateException if Shark transaction is not active in current context
     */
    public RepositoryTransaction getRepositoryTransaction() throws IllegalStateException;
	
}
