package com.valdador.pwfl.transaction.support;

import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * The connection pool sets no limit on connections per thread, so a deliberate extra allocation
 * needs no permission: the work just runs.
 */
@Component
class TransactionWrapperHelperImpl implements TransactionWrapperHelper {

    @Override
    public <T> T allowDeliberateHikariConnectionAllocation(Supplier<? extends T> callable) {
        return callable.get();
    }
}
