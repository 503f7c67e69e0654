package com.valdador.pwfl.transaction.support;

import java.util.function.Supplier;

/**
 * TransactionWrapper wraps every REQUIRES_NEW Hibernate transaction in this helper, because each
 * such transaction needs its own connection.
 */
interface TransactionWrapperHelper {

    /**
     * Runs the supplied code, allowing it to deliberately allocate a connection from the Hikari pool.
     *
     * @param callable Code to be run within exclusion.
     * @return returns value provided from provided code.
     * @param <T> Return type.
     */
    <T>T allowDeliberateHikariConnectionAllocation(Supplier<? extends T> callable);
}
