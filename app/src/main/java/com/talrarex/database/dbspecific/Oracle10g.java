package com.talrarex.database.dbspecific;

/**
 * The native SQL fragments of Oracle 10g and later. The program runs on PostgreSQL (see
 * {@link PostgreSQL}); code that must take another way on Oracle tells it by this type, of which
 * this program makes no instance.
 */
public abstract class Oracle10g extends AbstractNativeSql implements NativeSql {
}
