package com.talrarex.database;

import com.talrarex.database.hibernate.HibernateUtil;

import org.hibernate.Session;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * A transaction's work on the Hibernate session that the transaction is bound to.
 */
public abstract class SessionAwareTransactionCallback<T> implements TransactionCallback<T> {

    @Override
    public T doInTransaction(TransactionStatus status) {
        return doWithSession(HibernateUtil.getSessionFactory().getCurrentSession());
    }

    public abstract T doWithSession(Session session);
}
