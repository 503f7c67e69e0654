package com.valdador.pwfl.persistence.support.hibernate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * A session factory as Spring's transaction managers see it: its current session is the one the
 * transaction manager bound to the thread for this factory.
 */
public final class SpringSessionFactory {

	private SpringSessionFactory() {
	}

	public static SessionFactory proxy(SessionFactory sessionFactory) {
		return (SessionFactory) Proxy.newProxyInstance(SpringSessionFactory.class.getClassLoader(),
				new Class<?>[] { SessionFactoryImplementor.class }, (proxy, method, args) -> {
					if (method.getName().equals("getCurrentSession")) {
						SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.getResource(proxy);
						if (holder != null) {
							return holder.getSession();
						}
					}
					try {
						return method.invoke(sessionFactory, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
