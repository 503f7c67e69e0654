/*
 * Tests how TransactionWrapper behaves when one transaction is nested inside another, against the
 * running application and its database. In the first test, a new Hibernate transaction opened
 * inside an outer one commits, and then the outer callback throws. In the second test, an engine
 * transaction fails inside another while the caller catches the failure.
 */
package com.valdador.pwfl.transaction.support;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper.SharkRunnable;
import com.valdador.pwfl.util.FinderFactory;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.transaction.UnexpectedRollbackException;

/**
 * The program's TransactionWrapper on PostgreSQL: work in a new transaction is committed on its
 * own, while the surrounding transaction rolls back.
 */
@ExtendWith(StartedTomcat.class)
class TransactionWrapperTest {

    @Test
    void newTransactionCommitsWhileTheSurroundingOneRollsBack() {
        // The nanoTime suffix makes both user names unique per run, so rows left in the shared
        // database by earlier runs cannot satisfy the lookups.
        String name = "tw" + System.nanoTime();
        TransactionWrapper wrapper = TransactionWrapper.get();
        assertThrows(IllegalStateException.class, () -> wrapper.doInHibernateTransaction((Session session) -> {
            session.save(new User(name + "-outer", "secret"));
            // This inner callback finishes and commits before the outer callback throws, which is
            // the order the test depends on.
            wrapper.doInNewHibernateTransaction((Session inner) -> {
                inner.save(new User(name + "-inner", "secret"));
            });
            throw new IllegalStateException("rolls the surrounding transaction back");
        }));
        // A separate transaction reads back the result: the inner user must exist and the outer
        // one must be absent.
        wrapper.doInHibernateTransaction((Session session) -> {
            assertNotNull(FinderFactory.getUserFinder().findByUserName(name + "-inner"));
            assertNull(FinderFactory.getUserFinder().findByUserName(name + "-outer"));
        });
    }

    /** A failed inner engine transaction rolls the surrounding one back, though the caller catches its error. */
    @Test
    void failedInnerEngineTransactionRollsTheSurroundingOneBack() {
        TransactionWrapper wrapper = TransactionWrapper.get();
        // The cast gives each lambda SharkRunnable as its target type. The inner assertThrows
        // swallows the inner failure, so only the outer call's own outcome reaches this assertion.
        assertThrows(UnexpectedRollbackException.class, () -> wrapper.doInSharkTransaction((SharkRunnable) transaction -> {
            assertThrows(IllegalStateException.class, () -> wrapper.doInSharkTransaction((SharkRunnable) inner -> {
                throw new IllegalStateException("fails the inner transaction");
            }));
        }));
    }
}
