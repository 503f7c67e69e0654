/*
 * Runs caller code inside Hibernate transactions, Shark transactions or JDBC connections, and
 * publishes the single Spring-built instance through a static accessor for code that cannot be
 * injected. Hibernate methods build a TransactionTemplate over the injected
 * HibernateTransactionManager and hand the callback the session bound to that transaction;
 * requires-new variants also run through TransactionWrapperHelper. Shark methods build a
 * SharkTransactionTemplate, optionally set read-only or propagation, and hand over the
 * SharkTransaction. Sneaky variants accept callbacks that throw checked exceptions and let them
 * escape through Lombok's @SneakyThrows.
 */
package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.database.DataSourceFactory;

import java.sql.Connection;
import java.sql.SQLException;

import javax.annotation.PreDestroy;

import lombok.SneakyThrows;

import org.enhydra.shark.api.SharkTransaction;
import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

@Component
public class TransactionWrapper {

	/**
	 * Set by the constructor and cleared on shutdown, so get() returns null before the bean is
	 * built and after it is destroyed.
	 */
	private static TransactionWrapper instance;
	
	@Autowired
	private HibernateTransactionManager hibernateTransactionManager;

	@Autowired
	private TransactionWrapperHelper transactionWrapperHelper;

    /**
     * Only one instance may exist at a time, and a second construction fails the assertion. The static field
     * is set before the autowired fields are injected.
     */
    private TransactionWrapper() {
        Assert.isNull(instance, "[Assertion failed] - the object argument must be null");
        instance = this;
    }

    /** Its context closes (the web application stops): a restart's context builds its own. */
    @PreDestroy
    void release() {
        // Without this reset, a context built later in the same class loader would fail the
        // constructor's null assertion.
        instance = null;
    }

    public static TransactionWrapper get() {
        return instance;
    }
    
    public void doInHibernateTransaction(HibernateRunnable runnable) {
        // A fresh template each call with the default PROPAGATION_REQUIRED, so a call made inside
        // a running Hibernate transaction joins it instead of opening another.
        TransactionTemplate transaction = new TransactionTemplate(hibernateTransactionManager);
    	transaction.execute(new TransactionCallbackWithoutResult() {			
			@Override
            public void doInTransactionWithoutResult(TransactionStatus status) {
                // getCurrentSession returns the session the manager bound to this thread for the
                // transaction, so the runnable's work commits or rolls back with it.
                runnable.run(hibernateTransactionManager.getSessionFactory().getCurrentSession());
			}
		});
    }
    
    public void doInSneakyHibernateTransaction(SneakyHibernateRunnable runnable) {
        TransactionTemplate transaction = new TransactionTemplate(hibernateTransactionManager);
    	transaction.execute(new TransactionCallbackWithoutResult() {			
			// @SneakyThrows lets the runnable's checked exception leave the callback undeclared;
			// TransactionTemplate then rolls back and rethrows it wrapped in
			// UndeclaredThrowableException, while runtime exceptions roll back and propagate
			// unchanged.
			@Override
            @SneakyThrows
            public void doInTransactionWithoutResult(TransactionStatus status) {
                runnable.run(hibernateTransactionManager.getSessionFactory().getCurrentSession());
			}
		});
    }

    /**
     * The lambda's result becomes the template's result; a lambda that returns a value binds to
     * this overload, a void one to the HibernateRunnable overload.
     */
    public <T> T doInHibernateTransaction(HibernateCallable<T> callable) {
        TransactionTemplate transaction = new TransactionTemplate(hibernateTransactionManager);
    	return transaction.execute(status -> callable.call(hibernateTransactionManager.getSessionFactory().getCurrentSession()));
    }
    
    public <T> T doInSneakyHibernateTransaction(SneakyHibernateCallable<T> callable) {
        TransactionTemplate transaction = new TransactionTemplate(hibernateTransactionManager);
        return transaction.execute(new TransactionCallback<T>() {
            // Same checked-exception path as the runnable form: rollback, then
            // UndeclaredThrowableException around the original.
            @SneakyThrows
            @Override
            public T doInTransaction(TransactionStatus status) {
            	return callable.call(hibernateTransactionManager.getSessionFactory().getCurrentSession());
            }
        });
    }

	public void doInNewHibernateTransaction(HibernateRunnable runnable){
		// Adapts the runnable to a callable that returns null, so both forms share one
		// requires-new path.
		doInNewHibernateTransaction(session -> {runnable.run(session); return null;});
	}

    public <T> T doInNewHibernateTransaction(HibernateCallable<T> callable) {
		// REQUIRES_NEW suspends any transaction already bound to the thread and commits this one
		// on its own, so its work stays even if the outer one rolls back.
		TransactionTemplate transaction = new TransactionTemplate(hibernateTransactionManager,
				new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
		// With an outer transaction suspended but still holding its connection, the new one needs
		// a second pool connection, so the whole template run goes through the helper that permits
		// that allocation.
		return transactionWrapperHelper.allowDeliberateHikariConnectionAllocation(
				() -> transaction.execute(status -> callable.call(hibernateTransactionManager.getSessionFactory().getCurrentSession())));
    }

	public <T> T doInNewHibernateTransaction(HibernateCallable<T> callable, boolean readOnly) {
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		// Set before the template is built, because the template copies the definition's settings
		// at construction.
		transactionDefinition.setReadOnly(readOnly);
		TransactionTemplate transaction = new TransactionTemplate(hibernateTransactionManager,
				transactionDefinition);
		return transactionWrapperHelper.allowDeliberateHikariConnectionAllocation(
				() -> transaction.execute(status -> callable.call(hibernateTransactionManager.getSessionFactory().getCurrentSession())));
	}

    @SneakyThrows
    public void doInSharkTransaction(SharkRunnable runnable) {
    	// The no-argument constructor takes the manager from SharkTransactionUtils, so the Shark
    	// methods use no injected field.
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	transaction.execute(new SharkTransactionCallbackWithoutResult() {

    		@Override
			public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) {
				// Here transaction is the callback's SharkTransaction parameter, which shadows the
				// template variable of the same name.
				runnable.run(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public void doInSneakySharkTransaction(SneakySharkRunnable runnable) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	transaction.execute(new SharkTransactionCallbackWithoutResult() {

    		@Override
            @SneakyThrows
			public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) {
				runnable.run(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public void doInSharkTransaction(SharkRunnable runnable, boolean readOnly) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	// Read-only must be set before execute, when the template's definition is handed to the
    	// manager to begin the transaction.
    	transaction.setReadOnly(readOnly);
    	transaction.execute(new SharkTransactionCallbackWithoutResult() {

    		@Override
			public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) {
				runnable.run(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public void doInSneakySharkTransaction(SneakySharkRunnable runnable, boolean readOnly) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	transaction.setReadOnly(readOnly);
    	transaction.execute(new SharkTransactionCallbackWithoutResult() {

    		@Override
            @SneakyThrows
			public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) {
				runnable.run(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public void doInSharkTransaction(SharkRunnable runnable, int propagationBehaviour) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	// Expects a TransactionDefinition PROPAGATION_ constant; the setter throws
    	// IllegalArgumentException for any other int, such as 42, before any transaction starts.
    	transaction.setPropagationBehavior(propagationBehaviour);
    	transaction.execute(new SharkTransactionCallbackWithoutResult() {

    		@Override
			public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) {
				runnable.run(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public void doInSharkTransaction(SharkRunnable runnable, int propagationBehaviour, boolean readOnly) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	transaction.setPropagationBehavior(propagationBehaviour);
    	transaction.setReadOnly(readOnly);
    	transaction.execute(new SharkTransactionCallbackWithoutResult() {

    		@Override
			public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) {
				runnable.run(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public <T> T doInSharkTransaction(SharkCallable<T> callable) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	return transaction.execute(new SharkTransactionCallback<T>() {

			@Override
			public T doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) {
				return callable.call(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public <T> T doInSneakySharkTransaction(SneakySharkCallable<T> callable) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	return transaction.execute(new SharkTransactionCallback<T>() {

            @SneakyThrows
			@Override
			public T doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) {
				return callable.call(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public <T> T doInSharkTransaction(SharkCallable<T> callable, boolean readOnly) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	transaction.setReadOnly(readOnly);
    	return transaction.execute(new SharkTransactionCallback<T>() {

			@Override
			public T doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) {
				return callable.call(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public <T> T doInSneakySharkTransaction(SneakySharkCallable<T> callable, boolean readOnly) {
    	SharkTransactionTemplate transaction = new SharkTransactionTemplate();
    	transaction.setReadOnly(readOnly);
    	return transaction.execute(new SharkTransactionCallback<T>() {

            @SneakyThrows
			@Override
			public T doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) {
				return callable.call(transaction);				
			}
		});
    }
    
    @SneakyThrows
    public void doInJdbcConnection(JdbcRunnable runnable) {
        // Takes a connection straight from DataSourceFactory, outside any Spring transaction;
        // try-with-resources closes it after the runnable, even when the runnable throws.
        try (Connection connection = DataSourceFactory.getDataSource().getConnection()) {
        	runnable.run(connection);
        }
	}
    
    @SneakyThrows
    public <T> T doInJdbcConnection(JdbcCallable<T> callable) {
        try (Connection connection = DataSourceFactory.getDataSource().getConnection()) {
        	// The result is computed before the connection closes, so the callable should not
        	// return anything that still reads from the connection afterwards.
        	return callable.call(connection);
        }
	}
    
    @SneakyThrows
    public void doInHibernateJdbcConnection(JdbcRunnable runnable) {
        // doWork lends the session's own connection, so the runnable's SQL runs inside the
        // Hibernate transaction and commits with it; doWork is void, so the lambda binds to the
        // HibernateRunnable overload.
        doInHibernateTransaction((Session session) -> session.doWork(runnable::run));
	}
    
    @SneakyThrows
    public <T> T doInHibernateJdbcConnection(JdbcCallable<T> callable) {
    	// doReturningWork hands back the callable's result, which the transaction template then
    	// returns.
    	return doInHibernateTransaction(session -> { return session.doReturningWork(callable::call); });
	}
    
    @SneakyThrows
    public <T> T doInSneakyHibernateJdbcConnection(SneakyJdbcCallable<T> callable) {
    	// An anonymous ReturningWork is needed, because @SneakyThrows on its execute lets the
    	// callable's checked exception through, which a method reference to
    	// SneakyJdbcCallable.call could not.
    	return doInHibernateTransaction(session -> { return session.doReturningWork(new ReturningWork<T>() {
            @Override
            @SneakyThrows
            public T execute(Connection connection) { 
            	return callable.call(connection);
            }
    	}); });
	}

	@FunctionalInterface
	public interface HibernateRunnable {
		void run(Session session);
	}

	@FunctionalInterface
	public interface SneakyHibernateRunnable {
		void run(Session session) throws Exception;
	}

	@FunctionalInterface
	public interface HibernateCallable<T> {
		T call(Session session);
	}
	
	@FunctionalInterface
	public interface SneakyHibernateCallable<T> {
		T call(Session session) throws Exception;
	}
	
	@FunctionalInterface
	public interface SharkRunnable {
		void run(SharkTransaction transaction);
	}

	@FunctionalInterface
	public interface SharkCallable<T> {
		T call(SharkTransaction transaction);
	}
	
	@FunctionalInterface
	public interface SneakySharkRunnable {
		void run(SharkTransaction transaction) throws Exception;
	}

	@FunctionalInterface
	public interface SneakySharkCallable<T> {
		T call(SharkTransaction transaction) throws Exception;
	}
	
	/**
	 * run declares SQLException like Hibernate's Work.execute, which is what lets runnable::run be
	 * passed to doWork.
	 */
	@FunctionalInterface
	public interface JdbcRunnable {
		void run(Connection connection) throws SQLException;
	}
	
	@FunctionalInterface
	public interface SneakyJdbcRunnable {
		void run(Connection connection) throws SQLException;
	}

	/**
	 * call declares no checked exception, so JDBC code in it must handle SQLException itself;
	 * SneakyJdbcCallable lifts that restriction.
	 */
	@FunctionalInterface
	public interface JdbcCallable<T> {
		T call(Connection connection);
	}
	
	@FunctionalInterface
	public interface SneakyJdbcCallable<T> {
		T call(Connection connection) throws Exception;
	}

}
