/*
 * Stand-in for org.enhydra.shark.Shark of the workflow engine (outside code that no registry serves),
 * written from the program's callers: the entry to the stand-in engine. configure takes the engine
 * properties; the transaction factories and the repository are the classes those properties name
 * (TransactionManagerClassName, UserTransactionManagerClassName, RepositoryPersistenceManagerClassName,
 * XmlInterfaceClassName), or plain in-memory ones when none is named.
 */
package org.enhydra.shark;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.enhydra.dods.DODS;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfservice.AdminInterface;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;
import org.enhydra.shark.api.internal.transaction.TransactionFactory;
import org.enhydra.shark.api.internal.usertransaction.UserTransactionFactory;
import org.enhydra.shark.api.internal.working.CallbackUtilities;
import org.enhydra.shark.usertransaction.SharkDODSUserTransaction;

public class Shark {

	private static Shark instance;

	private final Properties properties;
	private final SharkEngineManager engine;
	private TransactionFactory transactionFactory;
	private UserTransactionFactory userTransactionFactory;

	private Shark(Properties properties) {
		this.properties = properties;
		this.engine = new SharkEngineManager(properties);
	}

	public static synchronized void configure(Properties properties) {
		instance = new Shark(properties);
		SharkEngineManager.setInstance(instance.engine);
	}

	/** Configures the engine from a properties file. */
	public static void configure(String configFile) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(configFile)) {
			properties.load(in);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Cannot read engine configuration " + configFile, ex);
		}
		configure(properties);
	}

	public static synchronized Shark getInstance() {
		if (instance == null) {
			configure(new Properties());
		}
		return instance;
	}

	public Properties getProperties() {
		return properties;
	}

	private final CallbackUtilities callbacks = new CallbackUtilities() {
		@Override
		public String getProperty(String name, String defaultValue) {
			return properties.getProperty(name, defaultValue);
		}
	};

	public SharkTransaction createTransaction() throws TransactionException {
		String factoryClass = properties.getProperty("TransactionManagerClassName");
		if (factoryClass == null) {
			return createUserTransaction();
		}
		synchronized (this) {
			if (transactionFactory == null) {
				transactionFactory = configured(SharkEngineManager.newInstance(factoryClass, null));
			}
		}
		return transactionFactory.createTransaction();
	}

	public UserTransaction createUserTransaction() throws TransactionException {
		String factoryClass = properties.getProperty("UserTransactionManagerClassName");
		if (factoryClass == null) {
			return new SharkDODSUserTransaction(DODS.getDatabaseManager().findLogicalDatabase("").createTransaction());
		}
		synchronized (this) {
			if (userTransactionFactory == null) {
				userTransactionFactory = configured(SharkEngineManager.newInstance(factoryClass, null));
			}
		}
		return userTransactionFactory.createTransaction();
	}

	private <T> T configured(T factory) throws TransactionException {
		try {
			if (factory instanceof TransactionFactory) {
				((TransactionFactory) factory).configure(callbacks);
			} else {
				((UserTransactionFactory) factory).configure(callbacks);
			}
			return factory;
		} catch (RootException ex) {
			throw new TransactionException("Cannot configure " + factory.getClass().getName(), ex);
		}
	}

	public RepositoryTransaction createRepositoryTransaction() throws TransactionException {
		return engine.getRepositoryPersistenceManager().createTransaction();
	}

	public RepositoryPersistenceManager getRepositoryManager() {
		return engine.getRepositoryPersistenceManager();
	}

	public AdminInterface getAdminInterface() {
		return new AdminInterface();
	}

	public SharkConnection getSharkConnection() {
		return new SharkConnection();
	}

	/** The engine's users are the program's own: an active user whose stored hash is the password's. */
	public boolean validateUser(String username, String password) {
		UserService users = ServiceFactory.getUserService();
		User user = users.getUser(username);
		return user != null && user.getPassword() != null && password != null
				&& user.getPassword().equals(users.hashPassword(password));
	}

	/** The stand-in keeps no caches apart from its state in memory: nothing to empty. */
	public void emptyCaches(SharkTransaction t) {
	}

	/** The stand-in locks each process only while it works on it: nothing is left to unlock. */
	public void unlockProcesses(SharkTransaction t) {
	}
}
