/*
 * Checks, inside a Tomcat started by StartedTomcat, which classes the engine's transactions are
 * and how DODSExtendedTransactionFactory limits how many can be open at once. The first test asks
 * Shark for both kinds of transaction and releases them. The second builds its own factory for
 * tenant "pwfl", configures it from a map, and follows the count of open transactions through
 * creates and releases.
 */
package com.talrarex.enhydra.shark.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.support.UserTransactionAdapter;

import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.transaction.SharkInternalTransaction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The engine's transactions from the DODS factories that the engine properties (PlusWorkflow.conf)
 * name, one for each tenant, from the program's start.
 */
@ExtendWith(StartedTomcat.class)
class DodsTransactionFactoriesTest {

    @Test
    void engineTransactionsComeFromTheDodsFactories(Tomcat tomcat) throws Exception {
        SharkTransaction transaction = Shark.getInstance().createTransaction();
        assertTrue(transaction instanceof ExtendedSharkTransaction, String.valueOf(transaction));
        // Released right after the type check, so the test leaves no engine transaction open.
        transaction.release();
        UserTransaction userTransaction = Shark.getInstance().createUserTransaction();
        assertTrue(userTransaction instanceof UserTransactionAdapter, String.valueOf(userTransaction));
        userTransaction.release();
    }

    /** With one transaction allowed, the next one waits for its release and gives up after the timeout. */
    @Test
    void transactionWaitsForTheReleaseOfAnother(Tomcat tomcat) throws Exception {
        Map<String, String> properties = Map.of("DODSExtendedTransactionFactory.maxTransactionCount", "1",
                "DODSExtendedTransactionFactory.timeout", "1");
        DODSExtendedTransactionFactory factory = new DODSExtendedTransactionFactory(new Tenant("pwfl"));
        // configure reads each setting by key with a default. getOrDefault returns the map's value
        // for the two keys given here and the default for any other.
        factory.configure(properties::getOrDefault);
        SharkInternalTransaction first = factory.createTransaction();
        // The first transaction is still open, so with a limit of one the second request ends in a
        // TransactionException.
        assertThrows(TransactionException.class, factory::createTransaction);
        first.release();
        factory.createTransaction().release();
        // Both transactions were released, so the factory counts none open.
        assertEquals(0, factory.getCurrentTransactionCount());
    }
}
