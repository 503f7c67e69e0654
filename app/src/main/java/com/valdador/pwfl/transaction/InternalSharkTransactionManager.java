package com.valdador.pwfl.transaction;

/**
 * The engine's transaction manager as the program's own code uses it directly: a transaction
 * begun, its engine transaction, committed or rolled back by hand.
 */
public interface InternalSharkTransactionManager extends SharkTransactionManager {
}
