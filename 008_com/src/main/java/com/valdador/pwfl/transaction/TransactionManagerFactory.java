/*
 * Static accessors that fetch transaction managers from the Spring context through SpringContext,
 * for code that is not given them by injection.
 */
package com.valdador.pwfl.transaction;

import com.valdador.pwfl.util.SpringContext;

import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

public abstract class TransactionManagerFactory
{

    public static SharkTransactionManager getSharkTransactionManager()
    {
        return SpringContext.getBean("sharkTransactionManager", SharkTransactionManager.class);
    }

    public static PlatformTransactionManager getHibernateTransactionManager()
    {
        // Looks up by type alone, unlike the Shark lookup, which also names the bean.
        return SpringContext.getBean(HibernateTransactionManager.class);
    }

}
